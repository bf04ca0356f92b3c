/*
 * Sets up the inherited ArbDbSearchEdit to look up visible showrooms sorted by Ord, and lets it
 * open the showrooms card. openCard returns the card class only when ArbDbGlobal.isAppSync is
 * false and the user may view card_showrooms, and getCardText gives the caption for that card.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardShowrooms;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class ShowroomsEdit extends ArbDbSearchEdit {

    public ShowroomsEdit(Context context) {
        super(context);
    }

    public ShowroomsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowroomsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.showrooms;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        // Ord orders the showrooms, unlike parts or printers, which set no order field.
        orderField = "Ord";
        whereField = "(IsView=1)";
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_showrooms"))
            return null;
        return CardShowrooms.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_showrooms);
    }
}
