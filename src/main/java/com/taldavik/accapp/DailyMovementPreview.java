/*
 * Post-processes the daily movement preview after the adapter reloads. It colors each line by
 * direction, joins the bill name and number, and recomputes each line total from price, quantity,
 * extra, discount and VAT, optionally scaling the price by the bill's net-to-gross ratio. It then
 * formats the numeric cells and sums the in and out figures into footers. Column indices follow
 * DailyMovementReport.reloadColumn, so both must change together.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class DailyMovementPreview extends ReportPreview {
    @Override
    public void endReloadAdapter(PreviewAdapter Adapter) {
        super.endReloadAdapter(Adapter);
        try {
            boolean isEffectPrice = getIntent().getExtras().getBoolean("isEffectPrice");
            double qtyIn = 0, qtyOut = 0, totalIn = 0, totalOut = 0;
            // Row is indexed by column first, then by row, and the length of column 1 gives the
            // row count. The columns used are 2 IsInput, 9 Qty, 10 QtyIn, 11 QtyOut, 12 Price, 13
            // Disc, 14 Extra, 15 VAT, 16 Total, 22 BillTotal and 23 BillTotalNet.
            for (int i = 0; i < Adapter.Row[1].length; i++) {
                // Input bills are drawn black, all others blue.
                if (ArbConvert.StrToBool(Adapter.Row[2][i], true)) {
                    Adapter.color[i] = 0xFF000000;
                } else {
                    Adapter.color[i] = 0xFF3939FF;
                }
                Adapter.Row[3][i] = Adapter.Row[3][i] + ": " + Adapter.Row[0][i];

                double billTotal = ArbConvert.StrToDouble(Adapter.Row[22][i]);
                // With effect price on, the price is scaled by BillTotalNet over BillTotal: a
                // total of 200 and net of 180 give 90, so a price of 10 becomes 9. A zero bill
                // total skips the scaling, which avoids dividing by zero.
                if (!(billTotal == 0) && isEffectPrice) {
                    double percent = ArbConvert.StrToDouble(Adapter.Row[23][i]) * 100 / billTotal;
                    Adapter.Row[12][i] = Double.toString(ArbConvert.StrToDouble(Adapter.Row[12][i]) * percent / 100);
                }
                double materialTotal = ArbConvert.StrToDouble(Adapter.Row[12][i]);
                // Qty 3, price 9, extra 2 and disc 1 give 28, and VAT 4 makes 32. VAT is added
                // only when both it and the total are positive. With a zero price, the Total cell
                // keeps the query's value.
                if (!(materialTotal == 0)) {
                    materialTotal = ArbConvert.StrToDouble(Adapter.Row[12][i]) * ArbConvert.StrToDouble(Adapter.Row[9][i]) + ArbConvert.StrToDouble(Adapter.Row[14][i]) - ArbConvert.StrToDouble(Adapter.Row[13][i]);
                    double plusBill = ArbConvert.StrToDouble(Adapter.Row[15][i]);
                    if (plusBill > 0 && materialTotal > 0)
                        materialTotal = materialTotal + plusBill;
                    Adapter.Row[16][i] = ArbDbFormat.price(materialTotal);
                }
                // Formatting comes after the total so the arithmetic uses the raw query values.
                Adapter.Row[9][i] = ArbDbFormat.qty(Adapter.Row[9][i]);
                Adapter.Row[10][i] = ArbDbFormat.qty(Adapter.Row[10][i]);
                Adapter.Row[11][i] = ArbDbFormat.qty(Adapter.Row[11][i]);
                Adapter.Row[12][i] = ArbDbFormat.price(Adapter.Row[12][i]);
                Adapter.Row[13][i] = ArbDbFormat.price(Adapter.Row[13][i]);
                Adapter.Row[14][i] = ArbDbFormat.price(Adapter.Row[14][i]);
                Adapter.Row[15][i] = ArbDbFormat.price(Adapter.Row[15][i]);

                Adapter.sourcePreview[i].billGUID = Adapter.Row[20][i];
                Adapter.sourcePreview[i].materialGUID = Adapter.Row[21][i];

                ArbConvert.StrToDouble(Adapter.Row[9][i]);
                qtyIn += ArbConvert.StrToDouble(Adapter.Row[10][i]);
                qtyOut += ArbConvert.StrToDouble(Adapter.Row[11][i]);
                ArbConvert.StrToDouble(Adapter.Row[16][i]);
                // A line's total goes into the in or out sum according to which quantity column is
                // non-zero.
                if (ArbConvert.StrToDouble(Adapter.Row[10][i]) != 0) {
                    totalIn += ArbConvert.StrToDouble(Adapter.Row[16][i]);
                }
                if (ArbConvert.StrToDouble(Adapter.Row[11][i]) != 0) {
                    totalOut += ArbConvert.StrToDouble(Adapter.Row[16][i]);
                }
            }
            double qty = qtyIn - qtyOut;
            // The net quantity and net total footers appear only when they are non-zero, while the
            // in and out quantity footers are always set.
            if (qty != 0) {
                setFooter(0, Global.getLang(R.string.qty) + ": " + ArbDbFormat.qty(qty));
            }
            setFooter(1, Global.getLang(R.string.qty_in) + ": " + ArbDbFormat.qty(qtyIn, true));
            setFooter(2, Global.getLang(R.string.qty_out) + ": " + ArbDbFormat.qty(qtyOut, true));
            double total = totalIn - totalOut;
            if (total != 0) {
                setFooter(3, Global.getLang(R.string.total) + ": " + ArbDbFormat.price(total));
            }
        } catch (Exception e) {
            Global.addError("Acc362", e);
        }
    }
}
