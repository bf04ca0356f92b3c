/*
 * Turns the loaded tax-bill rows into pre-VAT, VAT and post-VAT figures and adds three footer
 * totals. After the parent has filled the adapter, endReloadAdapter reads isShowDaily and calls
 * setSql2, which loads VAT amounts from sql2 into parallel arrays keyed by date or bill GUID and
 * by pattern. Each row then gets its VAT from getVat, its computed columns are written back as
 * formatted prices, and its amounts are added to or subtracted from the totals depending on
 * whether it is an input bill.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class TaxBillPreview extends ReportPreview {
	/**
	 * Column positions in adp.Row, which is indexed by column and then by row; they must match the
	 * order of the report query's columns.
	 */
	private final int dateID = 1;
	private final int beforeVATID = 4;
	private final int totalVATID = 5;
	private final int afterVATID = 6;
	private final int totalID = 7;
	private final int discID = 8;
	private final int extraID = 9;
	private final int taxID = 10;
	private final int vatID = 11;
	private final int paymentID = 12;
	private final int netID = 13;
	private final int isInputID = 16;
	private final int userNameID = 19;
	private final int billGUIDID = 20;
	private final int patternsID = 21;

	/**
	 * Overwritten from the intent extras before setSql2 uses it to choose between date keys and
	 * bill-GUID keys.
	 */
	private boolean isShowDaily = true;

	/**
	 * Parallel arrays with one entry per sql2 row: the key, its VAT amount and its pattern GUID.
	 */
	private String[] guid2, patterns2;
	private double[] vat2;

	/**
	 * Reads sql2's first three columns by name, in order: key, VAT and pattern. The arrays are
	 * sized by getCountRow, and j starts at -1 so that the first row lands at index 0.
	 */
	private void setSql2() {
		ArbDbCursor cur2 = null;
		try {
			cur2 = Global.con().rawQuery(sql2);
			try {
				int colLen = cur2.getColumnCount();

				String[] fields = new String[colLen];

				for (int i = 0; i < colLen; i++)
					fields[i] = cur2.getColumnName(i);
				guid2 = new String[cur2.getCountRow()];
				vat2 = new double[cur2.getCountRow()];
				patterns2 = new String[cur2.getCountRow()];

				cur2.moveToFirst();
				int j = -1;
				while (cur2.isAfterLast() == false) {
					j++;
					guid2[j] = cur2.getStr(fields[0]);
					// In daily mode the key is formatted as a date, and getVat compares it with
					// the row's date column.
					if (isShowDaily)
						guid2[j] = ArbDbFormat.date(guid2[j]);
					vat2[j] = cur2.getDouble(fields[1]);
					patterns2[j] = cur2.getGuid(fields[2]);
					cur2.moveToNext();
				}
			} finally {
				if (cur2 != null) {
					cur2.close();
				}
			}
		} catch (Exception ex) {
			// Logs the error and then the SQL text that failed.
			Global.addError("Acc016", ex);
			Global.addMes(sql2);
		}
	}

	/**
	 * Scans linearly and returns the first entry whose key and pattern both match, or 0 when none
	 * does, which leaves that row's VAT at zero.
	 */
	private double getVat(String guid, String patters) {
		for (int i = 0; i < guid2.length; i++) {
			if (guid2[i].equals(guid)) {
				if (patterns2[i].equals(patters)) {
					return vat2[i];
				}
			}
		}
		return 0;
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adp) {
		super.endReloadAdapter(adp);
		try {
			Bundle b = getIntent().getExtras();
			isShowDaily = b.getBoolean("isShowDaily");
			setSql2();
			double sumBefore = 0, sumTotalVat = 0, sumAfter = 0;

			double beforeIN = 0, extraIN = 0, discIN = 0, totalIN = 0, netIN = 0;
			double beforeOUT = 0, extraOUT = 0, discOUT = 0, totalOUT = 0, netOUT = 0;

			// Row[0].length gives the number of rows.
			for (int i = 0; i < adp.Row[0].length; i++) {

				double vatD, taxV, beforeD, afterD = 0;
				String dateStr = ( isShowDaily)?adp.Row[dateID][i]:adp.Row[billGUIDID][i];
				String patterns = adp.Row[patternsID][i];
				vatD = getVat(dateStr,patterns);
				


				// Only the magnitude of the VAT is used.
				if (vatD < 0) {
					vatD = vatD * -1;
				}
				taxV = ArbConvert.StrToDouble(adp.Row[taxID][i]);

				// Example: total 100, VAT -15, tax -5 gives vatD 15, beforeD 100-15-5=80, taxV 5,
				// totalD 20, afterD 100. A positive tax of 3 instead leaves beforeD at 85 and
				// gives totalD 18 and afterD 103.
				beforeD = ArbConvert.StrToDouble(adp.Row[totalID][i]) - vatD;

				if (!(taxV > 0)) {
					beforeD = beforeD + taxV;
					taxV = taxV * -1;
				}
				double totalD = vatD + taxV;
				afterD = beforeD + totalD;

				adp.Row[vatID][i] = Double.toString(vatD);

				// Rows with the input flag 1 subtract from the footer sums and all others add to
				// them, so the footers show a net figure.
				if (ArbConvert.StrToInt(adp.Row[isInputID][i]) == 1) {

					beforeIN += ArbConvert.StrToDouble(adp.Row[totalID][i]);
					extraIN += ArbConvert.StrToDouble(adp.Row[extraID][i]);
					discIN += ArbConvert.StrToDouble(adp.Row[discID][i]);
					totalIN += ArbConvert.StrToDouble(adp.Row[taxID][i]);
					netIN += ArbConvert.StrToDouble(adp.Row[netID][i]);

					sumBefore = sumBefore - beforeD;
					sumTotalVat = sumTotalVat - totalD;
					sumAfter = sumAfter - afterD;
				} else {
					beforeOUT += ArbConvert.StrToDouble(adp.Row[totalID][i]);
					extraOUT += ArbConvert.StrToDouble(adp.Row[extraID][i]);
					discOUT += ArbConvert.StrToDouble(adp.Row[discID][i]);
					totalOUT += ArbConvert.StrToDouble(adp.Row[taxID][i]);
					netOUT += ArbConvert.StrToDouble(adp.Row[netID][i]);

					sumBefore = sumBefore + beforeD;
					sumTotalVat = sumTotalVat + totalD;
					sumAfter = sumAfter + afterD;
				}

				// The raw columns are formatted only after all the StrToDouble reads above,
				// because later parsing of formatted strings is not relied on.
				adp.Row[beforeVATID][i] = ArbDbFormat.price(beforeD);
				adp.Row[totalVATID][i] = ArbDbFormat.price(totalD);
				adp.Row[afterVATID][i] = ArbDbFormat.price(afterD);

				adp.Row[totalID][i] = ArbDbFormat.price(adp.Row[totalID][i]);
				adp.Row[discID][i] = ArbDbFormat.price(adp.Row[discID][i]);
				adp.Row[extraID][i] = ArbDbFormat.price(adp.Row[extraID][i]);
				adp.Row[taxID][i] = ArbDbFormat.price(adp.Row[taxID][i]);
				adp.Row[paymentID][i] = ArbDbFormat.price(adp.Row[paymentID][i]);
				adp.Row[netID][i] = ArbDbFormat.price(adp.Row[netID][i]);
				adp.Row[vatID][i] = ArbDbFormat.price(adp.Row[vatID][i]);
				adp.setBillGUID(i, adp.Row[billGUIDID][i]);
			}

			// The footer slots 0–2 hold the net totals before tax, of tax, and after tax.
			setFooter(0, Global.getLang(R.string.total_before_tax) + ": "
					+ ArbDbFormat.price(sumBefore));
			setFooter(1, Global.getLang(R.string.total_tax) + ": "
					+ ArbDbFormat.price(sumTotalVat));
			setFooter(2, Global.getLang(R.string.total_after_tax) + ": "
					+ ArbDbFormat.price(sumAfter));
		} catch (Exception ex) {
			Global.addError("Acc025", ex);
		}
	}
}
