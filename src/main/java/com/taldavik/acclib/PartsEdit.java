/*
 * Points the inherited ArbDbSearchEdit at the parts table: execute fills in the table name, the
 * two name fields Global supplies, the code display setting and the filter, then runs the search
 * on Global.conSync.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;

public class PartsEdit extends ArbDbSearchEdit {

    public PartsEdit(Context context) {
        super(context);
    }

    public PartsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.parts;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        // IsView = 1 keeps hidden parts out of the lookup.
        whereField = "(IsView=1)";
        execute(frm, Global.conSync(), 0);
    }
}
