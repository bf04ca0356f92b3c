/*
 * Looks up visible stores ordered by Ord through the inherited ArbDbSearchEdit and offers the
 * stores card when ArbDbGlobal.isAppSync is false and the user may view card_stores. It also
 * confines a user with isShowAccountOnly to the store set in his customization: execute narrows
 * the list through whereField and setColorUsers, and getReportGUID writes that store back into the
 * edit when none is chosen, so both the lookup and the report condition stay on it.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class StoresEdit extends ArbDbSearchEdit {

    public StoresEdit(Context context) {
        super(context);
    }

    public StoresEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoresEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.stores;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        whereField = "(IsView=1)";
        // A restricted non-admin sees only the customized store and its direct children.
        if (User.customize.isShowAccountOnly && !User.isAdmin &&
                !ArbDbUser.customize.storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
            whereField += " and ";
            // The store GUID is put in quotes inside the SQL text; with storeGUID S the filter
            // reads (IsView=1) and (GUID = 'S' or ParentGUID = 'S'), so stores two levels below S
            // are left out.
            whereField += " (GUID = '" + ArbDbUser.customize.storeGUID +
                    "' or ParentGUID = '" + ArbDbUser.customize.storeGUID + "')";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_stores"))
            return null;
        return CardStores.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_stores);
    }

    /**
     * Same substitution as GroupsEdit.getReportGUID: an all-zero GUID is replaced by the
     * customized store and stored back with setGUID.
     */
    public String getReportGUID() {
        String store = getGUID();
        // Only a non-admin with isShowAccountOnly, the all-zero GUID as the current choice and a
        // customized store set gets the substitution; otherwise the chosen GUID, the all-zero one
        // included, is returned unchanged.
        if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin
                && store.equals("00000000-0000-0000-0000-000000000000")
                && !ArbDbUser.customize.storeGUID.equals("00000000-0000-0000-0000-000000000000"))
            setGUID(store = ArbDbUser.customize.storeGUID);
        return store;
    }
}
