package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.PosTouchBase;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsAdapter extends ArbDbBoxAdapter {

    /**
     * Boxes a line on the POS screen; 0 keeps the ArbDbBoxAdapter default.
     */
    public int materialCount = 0;
    /**
     * Menu POS: each box adds its material, and its price carries currencyCode.
     */
    public boolean isButtonAdd = false;
    public String currencyCode = "";

    private boolean isPOS = false;
    private boolean isQty = false;

    public MaterialsAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        isQty = false;
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField, imageID, isShowImage);
        this.imageID = R.drawable.material;
    }

    /**
     * The materials of the touch POS: a tap on a material adds it to the bill of pos. The price
     * and quantity columns, when the SQL has them, are shown under the name. boxID is the box
     * layout of the POS; the boxes themselves are built by ArbDbBoxAdapter.
     */
    public void execute(ArbDbStyleActivity frm, final PosTouchBase pos, Dialog dlg, ArbDbSQL conSelect,
                        String where, boolean isShowCode, String path, String nameField,
                        int boxID, boolean isShowImage) {
        isPOS = true;
        execute(frm, dlg, conSelect, where, isShowCode, path, nameField, -1, isShowImage);
        setOnSetRow(new ArbDbAdapter.OnSetRow() {
            public void onSetRow(ArbDbClass.ArRow row) {
                try {
                    pos.addMaterial(row.guid);
                } catch (Exception e) {
                    Global.addError("Acc1307", e);
                }
            }
        });
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            if (cur.getColumnIndex("Color") >= 0 && cur.getInt("Color") != 0)
                row[r].color = cur.getInt("Color");
            if (cur.getColumnIndex("Price") >= 0)
                row[r].price = ArbDbFormat.price(cur.getDouble("Price"));
            if (cur.getColumnIndex("Qty") >= 0) {
                isQty = true;
                row[r].qty = Double.toString(cur.getDouble("Qty"));
            }
            if (!isPOS)
                return;
            if (!row[r].price.equals("")) {
                row[r].name += "\n" + row[r].price;
                if (isButtonAdd)
                    row[r].name += currencyCode;
            }
            if (!row[r].qty.equals(""))
                row[r].name += "\n" + ArbDbFormat.qty(cur.getDouble("Qty"));
        } catch (Exception e) {
            Global.addError("Acc1308", e);
        }
    }

    /**
     * Stock of the material as the rows read it, or -9.999999E06 when the SQL had no quantity
     * column or the material is not among the rows; the POS then reads the stock itself.
     */
    public double getWarehouseQty(String materialsGUID) {
        if (!isQty || row == null)
            return -9.999999E06;
        for (int i = 0; i < rowCountFull; i++) {
            if (row[i] != null && row[i].guid.equals(materialsGUID))
                return ArbConvert.StrToDouble(row[i].qty);
        }
        return -9.999999E06;
    }

    @Override
    public void startSetting() {
        super.startSetting();
        if (materialCount > 0)
            columnCount = materialCount;
    }
}
