/*
 * Shows bills as boxes through ArbDbBoxAdapter: execute runs the inherited query and then switches
 * the box image to the bills drawable, and loadRow copies each row's Hold column into hold1.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * POS bills as boxes; the SQL gives the bill number as Hold.
 */
public class PosBillsAdapter extends ArbDbBoxAdapter {

    public PosBillsAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField, imageID, isShowImage);
        // Assigned after super.execute, so the bills drawable is what imageID holds afterwards,
        // whatever value the caller passed in, -1 included.
        this.imageID = R.drawable.bills;
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            // Hold is optional: when the SQL has no such column, hold1 is left as it was and
            // nothing is logged.
            if (cur.getColumnIndex("Hold") >= 0)
                row[r].hold1 = cur.getStr("Hold");
        } catch (Exception e) {
            // Cursor failures are logged under the code Acc1309 and not rethrown.
            Global.addError("Acc1309", e);
        }
    }
}
