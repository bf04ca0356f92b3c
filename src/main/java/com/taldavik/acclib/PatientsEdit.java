/*
 * Sets up the inherited ArbDbSearchEdit to search the patients table by the name and Latin name
 * fields Global gives, showing codes as Setting.isShowCode says.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;

public class PatientsEdit extends ArbDbSearchEdit {

    public PatientsEdit(Context context) {
        super(context);
    }

    public PatientsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatientsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.patients;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        // Runs only after every field above is set, on the Global.conSync connection, and lists
        // only rows that have IsView = 1.
        execute(frm, Global.conSync(), 0);
    }
}
