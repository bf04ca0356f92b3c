/*
 * Search box over the bill patterns table on the sync connection; it offers visible rows and, for
 * a non-admin limited to his patterns, only the patterns in his list.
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

public class BillsPatternsEdit extends ArbDbSearchEdit {

    public BillsPatternsEdit(Context context) {
        super(context);
    }

    public BillsPatternsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillsPatternsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.billsPatterns;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        // A non-admin limited to his patterns sees only the bill patterns he may view.
        if (User.customize.isShowPatternsOnly && !User.isAdmin && !ArbDbUser.billListGUID.equals("")) {
            // billListGUID goes right after 'in', and the trailing ')' closes the '(GUID' group,
            // so the list must carry its own parentheses, as in ('a','b'). An empty list adds no
            // clause, and setColorUsers is called only when the clause is added.
            whereField += " and (GUID in " + ArbDbUser.billListGUID + ")";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }
}
