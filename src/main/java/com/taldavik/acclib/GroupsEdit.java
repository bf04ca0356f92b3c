/*
 * Configures a search box over the Groups table, ordered by the Ord column. It can narrow the list
 * to POS-visible groups and, for a restricted non-admin user, to one assigned group and its direct
 * children. getReportGUID can replace an unset selection with that assigned group.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GroupsEdit extends ArbDbSearchEdit {

    public GroupsEdit(Context context) {
        super(context);
    }

    public GroupsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        execute(frm, false);
    }

    /**
     * isPOS replaces the visible-only filter with one that also requires IsViewPos.
     */
    public void execute(ArbDbStyleActivity frm, boolean isPOS) {
        tableName = "Groups";
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        whereField = "(IsView=1)";
        if (isPOS)
            whereField = "(IsView = 1) and (IsViewPos = 1) ";
        // For a restricted non-admin whose assigned group GUID differs from the fixed literal,
        // only that group and groups whose ParentGUID is that group remain. Groups two levels down
        // are not matched.
        if (User.customize.isShowAccountOnly && !User.isAdmin &&
                !ArbDbUser.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
            whereField += " and ";
            whereField += " (GUID = '" + ArbDbUser.customize.groupGUID +
                    "' or ParentGUID = '" + ArbDbUser.customize.groupGUID + "')";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return null;
        if (!ArbDbUser.isView("card_groups"))
            return null;
        return CardGroups.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_groups);
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL conSelect, String where) {
        GroupsAdapter adapter = new GroupsAdapter();
        adapter.execute(null, dlg, conSelect, where,
                isShowCode, "", nameField,
                -1, Setting.isShowImageCard);
        return adapter;
    }

    public String getReportGUID() {
        String group = getGUID();
        // Same substitution as AccountsEdit.getReportGUID, but with the assigned group. A
        // selection equal to the fixed literal is replaced, stored through setGUID, and returned.
        if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin
                && group.equals("00000000-0000-0000-0000-000000000000")
                && !User.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000"))
            setGUID(group = ArbDbUser.customize.groupGUID);
        return group;
    }
}
