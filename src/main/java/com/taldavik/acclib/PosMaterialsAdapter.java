package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

/**
 * Offer materials as boxes. Each row keeps the offer quantity (Hold) in hold1 and the Price,
 * Fact, UnityID and UnityName columns in the fields of the same name, which the POS reads back.
 */
public class PosMaterialsAdapter extends ArbDbBoxAdapter {

    public PosMaterialsAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField, imageID, isShowImage);
        this.imageID = R.drawable.material;
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            if (cur.getColumnIndex("Color") >= 0 && cur.getInt("Color") != 0)
                row[r].color = cur.getInt("Color");
            row[r].hold1 = Double.toString(cur.getDouble("Hold"));
            row[r].price = Double.toString(cur.getDouble("Price"));
            row[r].fact = Double.toString(cur.getDouble("Fact"));
            row[r].unityID = Integer.toString(cur.getInt("UnityID"));
            row[r].unityName = cur.getStr("UnityName");
        } catch (Exception e) {
            Global.addError("Acc1311", e);
        }
    }
}
