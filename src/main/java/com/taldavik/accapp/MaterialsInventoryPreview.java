/*
 * Reads the report options from the launching intent, then post-processes the rows the base
 * preview loaded into the adapter: it may drop zero-quantity rows, revalues each row, marks
 * negative stock red, formats the cells and writes quantity and value totals to two footers. The
 * adapter stores rows column-major, as adapter.Row[column][row]. endReloadAdapter uses the flags
 * set by reloadExtras, and the field defaults apply if those were not read.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * The stock of each material (MaterialsInventoryReport): the quantity in and out of the bills that
 * move the stores, valued at the chosen price, or at the cost of the price policy when isCost.
 * Column indexes follow MaterialsInventoryReport.reloadColumn: 4 Qty, 6 Price, 7 Total,
 * 9 MaterialGUID, 10 UnitFact.
 */
public class MaterialsInventoryPreview extends ReportPreview {
    /**
     * Column indexes into adapter.Row; the qtyPosID column is only reformatted as a quantity and
     * is never summed.
     */
    private final int qtyID = 4, qtyPosID = 5, priceID = 6, totalID = 7, materialGUIDID = 9, unitFactID = 10;

    private boolean isCost = false;
    private int indexCost = 1;
    private String startDate = "";
    private String endDate = "";
    private boolean isTaxProfits = true;
    private boolean isEmptyMaterials = true;

    @Override
    public void reloadExtras() {
        super.reloadExtras();
        try {
            isCost = getIntent().getExtras().getBoolean("isCost");
            indexCost = getIntent().getExtras().getInt("indexCost");
            startDate = getIntent().getExtras().getString("StartDate");
            endDate = getIntent().getExtras().getString("EndDate");
            isTaxProfits = getIntent().getExtras().getBoolean("isTaxProfits");
            isEmptyMaterials = getIntent().getExtras().getBoolean("isEmptyMaterials");
        } catch (Exception e) {
            // A failure here keeps the values of the fields read before it and the defaults for
            // the rest.
            Global.addError("Acc1801", e);
        }
    }

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            // the procedure leaves out the empty materials itself
            if (!isEmptyMaterials && !isUseReportWin) {
                int rowCount = 0;
                // The buffer has room for every row; kept rows are packed at its front, so
                // quantities 3, 0, -2 give rowCount 2 holding rows 0 and 2.
                String[][] rows = new String[adapter.Row.length][adapter.Row[0].length];
                for (int i = 0; i < adapter.Row[0].length; i++) {
                    if (ArbConvert.StrToDouble(adapter.Row[qtyID][i]) != 0) {
                        for (int j = 0; j < adapter.Row.length; j++)
                            rows[j][rowCount] = adapter.Row[j][i];
                        rowCount++;
                    }
                }
                // Row is reallocated at exactly rowCount rows so the loop below walks only the
                // kept rows.
                adapter.Row = new String[rows.length][rowCount];
                for (int i = 0; i < rowCount; i++)
                    for (int j = 0; j < rows.length; j++)
                        adapter.Row[j][i] = rows[j][i];
                adapter.setRowCount(rowCount);
            }

            double qtyAll = 0;
            double total = 0;
            for (int i = 0; i < adapter.Row[0].length; i++) {
                double qty = ArbConvert.StrToDouble(adapter.Row[qtyID][i]);
                double price = ArbConvert.StrToDouble(adapter.Row[priceID][i]);
                double value;
                // With the report window the total column already holds the value, and the price
                // cell is only reformatted.
                if (isUseReportWin) {
                    value = ArbConvert.StrToDouble(adapter.Row[totalID][i]);
                } else {
                    // the cost of a base unit by the price policy, times the factor of the unit
                    if (isCost)
                        price = Materials.getCost(adapter.Row[materialGUIDID][i], indexCost, isTaxProfits, startDate, endDate)
                                * ArbConvert.StrToDouble(adapter.Row[unitFactID][i]);
                    value = qty * price;
                }

                // a negative stock in red
                if (qty < 0)
                    adapter.color[i] = 0xffff0000;

                // Quantities are summed in base units, so a quantity of 2 with a unit factor of 12
                // adds 24.
                qtyAll += qty * ArbConvert.StrToDouble(adapter.Row[unitFactID][i]);
                total += value;

                // The numeric cells are overwritten with display strings only after every value in
                // the row has been read.
                adapter.Row[qtyID][i] = ArbDbFormat.qty(qty);
                adapter.Row[qtyPosID][i] = ArbDbFormat.qty(ArbConvert.StrToDouble(adapter.Row[qtyPosID][i]));
                adapter.Row[priceID][i] = ArbDbFormat.price(price);
                adapter.Row[totalID][i] = ArbDbFormat.price(value);
                adapter.setMaterialGUID(i, adapter.Row[materialGUIDID][i]);
            }

            setFooter(0, Global.getLang(R.string.qty) + ": " + ArbDbFormat.qty(qtyAll, true));
            setFooter(1, Global.getLang(R.string.total) + ": " + ArbDbFormat.price(total, true));
        } catch (Exception e) {
            Global.addError("Acc1802", e);
        }
    }
}
