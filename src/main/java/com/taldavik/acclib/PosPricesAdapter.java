/*
 * List adapter that turns each query row's Price0 to Price14 columns into grid cells, skipping
 * zero prices. It runs the base execute first, then rebuilds row from its own query and pads it to
 * a whole number of grid rows of columnCount cells. startSetting sets columnCount from
 * Setting.priceCount, and getConnection always returns the sync connection.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import java.util.Arrays;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPricesAdapter extends ArbDbBoxAdapter {

    public PosPricesAdapter() {
        super();
    }

    @Override
    public ArbDbSQL getConnection() {
        return Global.conSync();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField,
                imageID, isShowImage);

        // Overrides the image ID passed in, after the base execute has run.
        this.imageID = R.drawable.bills;

        ArbDbCursor cur = null;
        int r = -1;
        try {
            indexSelect = -1;
            try {
                cur = conSelect.rawQuery(where);
                // Initial capacity only; rowCount is recomputed below as the number of grid rows.
                rowCount = columnCount + 12;
                row = new ArbDbClass.ArRow[rowCount];
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Each query row is scanned for 15 price columns. When r reaches the array's
                    // length, the array grows to r + 15 slots.
                    for (int i = 0; i < 15; i++) { // For loop price
                        r++;
                        if (r >= row.length) row = Arrays.copyOf(row, r + 15);
                        // A zero price leaves its slot empty and steps r back, so the next price
                        // reuses that slot and filled cells stay contiguous.
                        if (!addPrice(cur, r, i, path)) r--;
                        rowCountFull = r + 1;
                    }
                    cur.moveToNext();
                }
            } finally {
                // The cursor is closed even on failure. A failure is logged as Acc664 and leaves
                // rowCount 0, without calling setStartSetting.
                if (cur != null) cur.close();
            }
        } catch (Exception e) {
            Global.addError("Acc664", e);
            rowCount = 0;
            return;
        }

        try {
            r++;
            // Ceiling division. Example: 7 prices and columnCount 3 give r = 7 and rowCount 7 / 3
            // = 2; since 6 < 7, rowCount becomes 3, and slots 7 and 8 are set to null. An empty
            // result gives r = 0 and rowCount 0.
            rowCount = r / columnCount;
            if (rowCount * columnCount < r) rowCount++;
            if (row.length < rowCount * columnCount) row = Arrays.copyOf(row, rowCount * columnCount);
            for (int i = r; i < rowCount * columnCount; i++)
                row[i] = null;
        } catch (Exception e) {
            Global.addError("Acc666", e);
        }
        setStartSetting();
        if (rowCount < 1) rowCount = 0;
    }

    /**
     * Reads the PriceN column for index i. A non-zero value fills slot r with a white cell holding
     * the formatted price and i as text, and returns true; zero leaves the slot alone and returns
     * false.
     */
    private boolean addPrice(ArbDbCursor cur, int r, int i, String path) throws Exception {
        double Price = cur.getDouble("Price" + Integer.toString(i));
        if (Price != 0) {
            row[r] = new ArbDbClass.ArRow();
            row[r].setRow(i, "", ArbDbFormat.price(Price), Integer.toString(i));
            row[r].color = Color.WHITE;
            return true;
        }
        return false;
    }

    @Override
    public void startSetting() {
        super.startSetting();
        columnCount = Setting.priceCount;
    }
}
