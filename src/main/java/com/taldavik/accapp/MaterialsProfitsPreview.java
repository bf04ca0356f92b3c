/*
 * Builds the on-screen materials profit report from the rows its query returned. reloadExtras
 * reads the filter values that MaterialsProfitsReport.clickOK puts on the intent, and
 * endReloadAdapter then works on the filled adapter. In local-query mode it can drop rows whose
 * purchases equal their sales, then computes each row's balance, cost, average sale price, profit
 * and ratio. In report-window mode the figures already come computed, so it only formats the ratio
 * and colours each row. Both modes total profit and quantities into three footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsProfitsPreview extends ReportPreview {
	/**
	 * These six fields take the extras set by MaterialsProfitsReport.clickOK; an initial value
	 * survives only if reloadExtras fails before reaching that field.
	 */
	private boolean isCost = true;
	private int indexCost = 1;
	private String startDate = "";
	private String endDate = "";
	private boolean isTaxProfits = true;
	private boolean isEmptyMaterials = true;

	/**
	 * Scratch copy used while filtering rows; laid out column-major like adapter.Row and sized to
	 * the unfiltered row count.
	 */
	private String[][] rows;

	@Override
	public void reloadExtras() {
		super.reloadExtras();

		try {
			isCost = getIntent().getExtras().getBoolean("isCost");
			indexCost = getIntent().getExtras().getInt("indexCost");
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			isTaxProfits = getIntent().getExtras().getBoolean("isTaxProfits");
			isEmptyMaterials = getIntent().getExtras().getBoolean(
					"isEmptyMaterials");

			if (isCost) {
				Global.addMes("indexCost: " + Integer.toString(indexCost));
			}

		} catch (Exception e) {
			// Any failure while reading the extras, including missing extras, is logged and not
			// rethrown, so the preview still loads with whatever values were set.
			Global.addError("Acc493", e);
		}
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);

		try {
			// Filtering happens here only for the local query; in report-window mode
			// isEmptyMaterials is passed to the stored procedure instead.
			if (!isEmptyMaterials && !isUseReportWin) {
				// Keep only the rows with a non-zero balance column
				int rowCount = -1;
				// adapter.Row is column-major (Row[column][row]), so Row[1].length is the row
				// count. The balance is purchases (column 5) less sales (column 6); the query
				// leaves Balance (column 4) at 0 and the loop below fills it.
				rows = new String[adapter.Row.length][adapter.Row[1].length];
				for (int i = 0; i < adapter.Row[1].length; i++) {
					if (ArbConvert.StrToDouble(adapter.Row[5][i]) - ArbConvert.StrToDouble(adapter.Row[6][i]) != 0) {
						// rowCount starts at -1 so that after the increment it is the index of the
						// next free slot in rows.
						rowCount++;
						for (int j = 0; j < adapter.Row.length; j++) {
							rows[j][rowCount] = adapter.Row[j][i];
						}
					}
				}
				// Turns the last used index into a count; for example three kept rows leave
				// rowCount at 2, which becomes 3, and no kept rows give 0.
				rowCount++;
				adapter.setRowCount(rowCount);
				// Fresh arrays sized to the kept rows replace adapter.Row, so the loop below sees
				// only the filtered rows.
				adapter.Row = new String[rows.length][rowCount];
				for (int i = 0; i < adapter.Row[1].length; i++) {
					for (int j = 0; j < adapter.Row.length; j++) {
						adapter.Row[j][i] = rows[j][i];
					}
				}
			}

			double purchasesQty = 0;
			double salesQty = 0;
			double profit = 0;

			double qty = 0;
			double purchaseQty = 0;
			double saleQty = 0;
			double salesCost = 0;
			double priceCost = 0;
			double unityQty = 0;
			double total = 0;
			double profitRatio = 0;
			for (int i = 0; i < adapter.Row[1].length; i++) {
				// The stored procedure has already filled profit (column 9) and ratio (column 10),
				// so they are only summed, formatted and used for the colour.
				if (isUseReportWin) {
					purchasesQty += ArbConvert.StrToDouble(adapter.Row[5][i]);
					salesQty += ArbConvert.StrToDouble(adapter.Row[6][i]);
					profit += ArbConvert.StrToDouble(adapter.Row[9][i]);
					total = ArbConvert.StrToDouble(adapter.Row[9][i]);
					profitRatio = ArbConvert.StrToDouble(adapter.Row[10][i]);

					if (profitRatio != 0) {
						adapter.Row[10][i] = ArbDbFormat.price(profitRatio, true)
								+ "%";
					} else {
						adapter.Row[10][i] = "";
					}

					if (total == 0) {
						adapter.color[i] = 0xff009640;
					} else {
						if (total > 0) {
							adapter.color[i] = 0xff000000;
						} else {
							adapter.color[i] = 0xffff0000;
						}
					}
				} else {
					purchaseQty = ArbConvert
							.StrToDouble(adapter.Row[5][i]);
					saleQty = ArbConvert.StrToDouble(adapter.Row[6][i]);
					qty = purchaseQty - saleQty;
					priceCost = ArbConvert.StrToDouble(adapter.Row[15][i]);
					// When the price choice is the cost entry (isCost), the material's cost for
					// the period is used instead of the listed price and scaled by the unit factor
					// in column 13.
					if (isCost)
						priceCost = Materials.getCost(adapter.Row[12][i],
								indexCost, isTaxProfits, startDate, endDate)
								* ArbConvert.StrToDouble(adapter.Row[13][i]);
					salesCost = ArbConvert.StrToDouble(adapter.Row[8][i]);
					// Guards the average sale price against division by zero for items with no
					// sales.
					if (saleQty != 0) {
						unityQty = salesCost / saleQty;
					} else {
						unityQty = 0;
					}
					// Example: sales cost 500 over 10 units gives an average of 50; with a cost of
					// 40 the profit is 50*10 - 40*10 = 100 and the ratio (50-40)*100/40 = 25.
					total = unityQty * saleQty - priceCost * saleQty;
					// The ratio stays 100 when the cost is zero and is forced to 0 when nothing
					// was sold, which leaves the column blank.
					profitRatio = 100;
					if (priceCost != 0) {
						profitRatio = (unityQty - priceCost) * 100
								/ priceCost;
					}
					if (saleQty == 0) {
						profitRatio = 0;
					}
					// Row colour follows the sign of the profit: one colour for zero, opaque black
					// for positive and red for negative.
					if (total == 0) {
						adapter.color[i] = 0xff009640;
					} else {
						if (total > 0) {
							adapter.color[i] = 0xff000000;
						} else {
							adapter.color[i] = 0xffff0000;
						}
					}

					// Raw numbers in columns 4 to 10 are replaced with formatted text, so these
					// columns must not be parsed again after this point.
					adapter.Row[5][i] = ArbDbFormat.qty(purchaseQty);
					adapter.Row[6][i] = ArbDbFormat.qty(saleQty);
					adapter.Row[4][i] = ArbDbFormat.price(qty);
					adapter.Row[7][i] = ArbDbFormat.price(priceCost);
					adapter.Row[8][i] = ArbDbFormat.price(unityQty);
					adapter.Row[9][i] = ArbDbFormat.price(total);
					if (profitRatio != 0) {
						adapter.Row[10][i] = ArbDbFormat.price(profitRatio,
								true) + "%";
					} else {
						adapter.Row[10][i] = "";
					}

					adapter.setMaterialGUID(i, adapter.Row[12][i]);

					purchasesQty += purchaseQty;
					salesQty += saleQty;
					profit += total;
				}
			}

			// Footer slots 0 to 2 hold the totals collected over whichever rows are left after
			// filtering.
			setFooter(0, Global.getLang(R.string.profit) + ": "
					+ ArbDbFormat.price(profit, true));
			setFooter(1, Global.getLang(R.string.purchases_qty) + ": "
					+ ArbDbFormat.price(purchasesQty, true));
			setFooter(2, Global.getLang(R.string.sales_qty) + ": "
					+ ArbDbFormat.price(salesQty, true));
		} catch (Exception e) {
			Global.addError("Acc1024", e);
		}
	}
}
