/*
 * Search field over the users table that can open the users card. execute fills the inherited
 * lookup settings, which are the table, the name columns, the code display and the IsView=1
 * filter, and then calls the base execute with the sync connection. openCard returns null, so no
 * card is offered, in sync mode or when the user may not view card_users.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class UsersEdit extends ArbDbSearchEdit {

    public UsersEdit(Context context) {
        super(context);
    }

    public UsersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UsersEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.users;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_users"))
            return null;
        return CardUsers.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_users);
    }
}
