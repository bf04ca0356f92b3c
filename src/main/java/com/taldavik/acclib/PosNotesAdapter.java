package com.taldavik.acclib;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Notes as boxes; the SQL gives the price of a note as Hold, read back from hold1.
 */
public class PosNotesAdapter extends ArbDbBoxAdapter {

    public PosNotesAdapter() {
        super();
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            if (cur.getColumnIndex("Color") >= 0 && cur.getInt("Color") != 0)
                row[r].color = cur.getInt("Color");
            if (cur.getColumnIndex("Hold") >= 0)
                row[r].hold1 = cur.getStr("Hold");
        } catch (Exception e) {
            Global.addError("Acc1310", e);
        }
    }
}
