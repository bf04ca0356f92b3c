/*
 * Search box over cost centers on the sync connection. For a restricted non-admin user, both the
 * offered list and the value used by reports are pinned to his customized cost center.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;

public class CostEdit extends ArbDbSearchEdit {

    public CostEdit(Context context) {
        super(context);
    }

    public CostEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CostEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.cost;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        // A restricted non-admin sees only the customized cost center and its direct children.
        if (User.customize.isShowAccountOnly && !User.isAdmin &&
                !ArbDbUser.customize.costGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // With customized cost center X, the filter reads (IsView=1) and (GUID = 'X' or
            // ParentGUID = 'X'), so descendants below the direct children are not offered.
            whereField += " and ";
            whereField += " (GUID = '" + ArbDbUser.customize.costGUID +
                    "' or ParentGUID = '" + ArbDbUser.customize.costGUID + "')";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    /**
     * Same substitution as GroupsEdit.getReportGUID: an all-zero GUID is replaced by the
     * customized cost center and stored back with setGUID.
     */
    public String getReportGUID() {
        String cost = getGUID();
        // All three conditions must hold: a restricted non-admin, the all-zero GUID in the box,
        // and a customized cost center. Otherwise the box's GUID is returned as it is, the
        // all-zero one included.
        if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin
                && cost.equals("00000000-0000-0000-0000-000000000000")
                && !ArbDbUser.customize.costGUID.equals("00000000-0000-0000-0000-000000000000"))
            setGUID(cost = ArbDbUser.customize.costGUID);
        return cost;
    }
}
