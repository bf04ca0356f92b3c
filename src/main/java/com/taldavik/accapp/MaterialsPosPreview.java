/*
 * Post-processes the loaded rows of a materials preview: each row gets a derived unit price, a
 * formatted quantity and an adjusted amount, and the amounts and scaled quantities are summed into
 * two footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsPosPreview extends ReportPreview {


    @Override
    public void endReloadAdapter(PreviewAdapter adapAdapter) {
        super.endReloadAdapter(adapAdapter);
        int row;
        double totalCusto = 0;
        double totalQTY = 0;

        try {
            // The length of column 1 gives the row count; column 8 is read as the quantity and
            // column 12 as the amount.
            for (row = 0; row < adapAdapter.Row[1].length; row++) {
                double qty = ArbConvert.StrToDouble(adapAdapter.Row[8][row]);
                double price = ArbConvert.StrToDouble(adapAdapter.Row[12][row]);
                if (qty != 0) {
                    // Column 9 becomes amount divided by quantity, e.g. 100 / 4 = 25; a quantity
                    // of 0 leaves column 9 as loaded.
                    adapAdapter.Row[9][row] = ArbDbFormat.price(price / qty);
                }
                adapAdapter.Row[8][row] = ArbDbFormat.qty(adapAdapter.Row[8][row]);
                // Column 12 becomes column 12 plus column 11 minus column 10, e.g. 100 + 5 - 10 =
                // 95, after the amount was used for the price.
                adapAdapter.Row[12][row] = ArbDbFormat.price(ArbConvert.StrToDouble(adapAdapter.Row[12][row]) + ArbConvert.StrToDouble(adapAdapter.Row[11][row]) - ArbConvert.StrToDouble(adapAdapter.Row[10][row]));
                adapAdapter.sourcePreview[row].materialGUID = adapAdapter.Row[17][row];
                adapAdapter.sourcePreview[row].posGUID = adapAdapter.Row[18][row];

                totalCusto = totalCusto + ArbConvert.StrToDouble(adapAdapter.Row[12][row]);
                // Each quantity is multiplied by column 19 before it is added to the total.
                totalQTY = totalQTY + (ArbConvert.StrToDouble(adapAdapter.Row[8][row]) * ArbConvert.StrToDouble(adapAdapter.Row[19][row]));

            }
            setFooter(0, getLang(R.string.total) + ": " + ArbDbFormat.price(totalCusto, true));
            setFooter(1, getLang(R.string.qty) + ": " + ArbDbFormat.qty(totalQTY, true));

        } catch (Exception e) {
            // An exception stops the loop, so the footers are not set.
            Global.addError("Acc366", e);
        }
    }

}
