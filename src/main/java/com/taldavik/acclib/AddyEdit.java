/*
 * Search box over the address (addy) table on the sync connection, offering visible rows in Ord
 * order, whose card opens CardAddy when the app and user allow it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAddy;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class AddyEdit extends ArbDbSearchEdit {

    public AddyEdit(Context context) {
        super(context);
    }

    public AddyEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddyEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.addy;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        // Only rows with IsView=1 are offered, sorted by Ord, with codes shown according to
        // Setting.isShowCode.
        whereField = "(IsView=1)";
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        // Returns null instead of CardAddy in the sync app, or for a user without the card_address
        // view right.
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_address"))
            return null;
        return CardAddy.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_regions);
    }
}
