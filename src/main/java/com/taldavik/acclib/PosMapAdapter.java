/*
 * List adapter that shows each entry by its Name column and colors each row by its StateBill
 * value.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosMapAdapter extends ArbDbBoxAdapter {

    public PosMapAdapter() {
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
            int stateBill = cur.getInt("StateBill");
            // StateBill 2 and 3 each get a fixed color, and any other value gets white. If reading
            // StateBill fails, the error is logged under Acc508 and the row keeps its previous
            // color.
            if (stateBill == 2) row[r].color = 0xffacc8e1;
            else if (stateBill == 3) row[r].color = 0xffe77980;
            else row[r].color = Color.WHITE;
        } catch (Exception e) {
            Global.addError("Acc508", e);
        }
    }
}
