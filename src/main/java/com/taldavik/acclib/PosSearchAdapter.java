/*
 * List adapter that shows each entry by its Name column and colors each row from its StateBill,
 * TypeBill and Printer values.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosSearchAdapter extends ArbDbBoxAdapter {

    public PosSearchAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        // The nameField argument is ignored, and Name is always passed to the base.
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, "Name", imageID, isShowImage);
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            // All three columns are read before any branch. A failure on any of them is logged as
            // Acc356 and leaves the row's color unchanged.
            int stateBill = cur.getInt("StateBill");
            int typeBill = cur.getInt("TypeBill");
            int printer = cur.getInt("Printer");
            // In state 0, the delivery bill type wins over the printer check. For other types, a
            // Printer value above zero picks a fixed color, and 0 or less picks white. States 2
            // and 3 use the same colors as PosMapAdapter.
            if (stateBill == 0) {
                if (typeBill == Const.typeBillDelivery) row[r].color = 0xffcba675;
                else {
                    if (printer > 0) {
                        row[r].color = 0xfff39200;
                    } else {
                        row[r].color = Color.WHITE;
                    }
                }

            } else if (stateBill == 1) {
                row[r].color = 0xffb7d167;
            } else if (stateBill == 2) {
                row[r].color = 0xffacc8e1;
            } else if (stateBill == 3) {
                row[r].color = 0xffe77980;
            } else
                row[r].color = Color.WHITE;
        } catch (Exception e) {
            Global.addError("Acc356", e);
        }
    }
}
