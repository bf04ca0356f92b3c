/*
 * Formats a users report once its rows are loaded and adds column totals as footers. The rows are
 * stored column-first, so Row[c][i] is column c of row i, and the column count of 1 is used as the
 * row count. Cash, bank, futures and both quantity columns are summed while the cells still hold
 * raw numbers. After summing, the price and quantity cells are rewritten in display format, and
 * the totals are written to footers 0 to 4.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * @see UsersReport
 */
public class UsersPreview extends ReportPreview {

    //---------------------------------------------------------------
	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
        double sumBox = 0;
        double sumBank = 0;
		double sumFutures = 0;
		double sumQty = 0;
		double sumQtyGift = 0;
        try {

            // Column 1 is the user GUID column. It has one entry per row, so its length gives the
            // row count.
            int last = adapter.Row[1].length;
            for(int i = 0; i < last; i++) {
                // The sums must be taken before the cells below are overwritten with formatted
                // strings. Otherwise StrToDouble would read display text instead of raw values.
                sumBox += ArbConvert.StrToDouble(adapter.Row[6][i]);
                sumBank += ArbConvert.StrToDouble(adapter.Row[7][i]);
                sumFutures += ArbConvert.StrToDouble(adapter.Row[8][i]);
                sumQty += ArbConvert.StrToDouble(adapter.Row[10][i]);
                sumQtyGift += ArbConvert.StrToDouble(adapter.Row[11][i]);

                adapter.Row[3][i] = ArbDbFormat.price(adapter.Row[3][i]);
                adapter.Row[4][i] = ArbDbFormat.price(adapter.Row[4][i]);
                adapter.Row[5][i] = ArbDbFormat.price(adapter.Row[5][i]);
                adapter.Row[6][i] = ArbDbFormat.price(adapter.Row[6][i]);
                adapter.Row[7][i] = ArbDbFormat.price(adapter.Row[7][i]);
                adapter.Row[8][i] = ArbDbFormat.price(adapter.Row[8][i]);
                adapter.Row[9][i] = ArbDbFormat.price(adapter.Row[9][i]);
                adapter.Row[10][i] = ArbDbFormat.qty(adapter.Row[10][i]);
                adapter.Row[11][i] = ArbDbFormat.qty(adapter.Row[11][i]);
            }

            setFooter(0,Global.getLang(R.string.box) + ": " + ArbDbFormat.price(sumBox));
            setFooter(1,Global.getLang(R.string.bank) + ": " + ArbDbFormat.price(sumBank));
            setFooter(2,Global.getLang(R.string.futures) + ": " + ArbDbFormat.price(sumFutures));
            // The two quantity footers are set only for non-zero totals. A total of 0 leaves
            // footers 3 and 4 unset.
            if (sumQty != 0) {
                setFooter(3,Global.getLang(R.string.qty) + ": " + ArbDbFormat.qty(sumQty));
            }
            if (sumQtyGift != 0) {
                setFooter(4,Global.getLang(R.string.gift_qty) + ": " + ArbDbFormat.qty(sumQtyGift));
            }
        }
        catch (Exception ex) {
            // Any failure is logged under "Acc366". The loop and the footer steps that come after
            // the failure are then skipped.
            Global.addError("Acc366", ex);
        }

	}
    //---------------------------------------------------------------
}
