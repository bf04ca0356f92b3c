/*
 * Completes a point-of-sale VAT preview after its rows load. It reads the daily flag from the
 * intent and runs sql2 into parallel key and VAT arrays. For each row it looks up VAT by the date
 * cell (daily) or the POS GUID cell. It then derives before-tax, tax and after-tax values, formats
 * the money cells and writes three footer totals. Cells are addressed through fixed column-index
 * constants.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class TaxPosPreview extends ReportPreview {
	/**
	 * guid2 and vat2 are parallel: entry i of each comes from the same sql2 row.
	 */
	private String guid2[];
	private double vat2[];
	private final int dateID = 2;
	private final int timeID = 3;
	private final int beforeVATID = 5;
	private final int totalVATID = 6;
	private final int afterVATID = 7;
	private final int totalID = 8;
	private final int discID = 9;
	private final int extraID = 10;
	private final int taxID = 11;
	private final int vatID = 12;
	private final int paymentID = 13;
	private final int netID = 14;
	
	private final int closeTypeID = 20;
	private final int userNameID = 21;
	private final int posGUIDID = 24;
	
	/**
	 * The default is replaced from the intent in endReloadAdapter before setSql2 runs.
	 */
	private boolean isShowDaily = true;
	
	private void setSql2() {
		ArbDbCursor cur = null;
		try {
			try {
				cur = Global.con().rawQuery(sql2);
				// Columns are read by position: column 0 is the lookup key and column 1 is the VAT
				// amount.
				String fieldName[] = new String[cur.getColumnCount()];
				for (int i = 0; i < fieldName.length; i++)
					fieldName[i] = cur.getColumnName(i);
				
				guid2 = new String[cur.getCountRow()];
				vat2 = new double[cur.getCountRow()];
				
				int i = -1;
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					i++;
					guid2[i] = cur.getStr(fieldName[0]);
					if (isShowDaily) {
						// In daily mode the key is passed through ArbDbFormat.date before it is
						// compared with the row's dateID cell.
						guid2[i] = ArbDbFormat.date(guid2[i]);
					}
					vat2[i] = cur.getDouble(fieldName[1]);
					cur.moveToNext();
				}//while
			} finally {
				if (cur != null) cur.close();
			}//finally
		} catch (Exception e) {
			Global.addError("Acc016", e);
			Global.addMes(sql2);
		}
	}//setSql2
	
	/**
	 * Linear search that returns the first match, or 0 when the key is absent.
	 */
	private double getVat(String guid) {
		for (int i = 0; i < guid2.length; i++) {
			if (guid2[i].equals(guid))
				return vat2[i];
		}//for
		return 0;
	}//getVat
	
	@Override
	public void endReloadAdapter(PreviewAdapter pa) {
		super.endReloadAdapter(pa);
		
		try {
			Bundle b = getIntent().getExtras();
			isShowDaily = b.getBoolean("isShowDaily");
			
			setSql2();
			
			double tBeforeVAT = 0;
			double tTotalVAT = 0;
			double tAfterVAT = 0;
			
			for (int i = 0; i < pa.Row[0].length; i++) {
				double item = getVat(
					isShowDaily ? pa.Row[dateID][i] : pa.Row[posGUIDID][i]
				);
				// A negative VAT sum is made positive.
				if (item < 0)
					item = item * -1;
				// For example, total 115, tax 0 and VAT 15 give beforeVAT 100, totalVAT 15 and
				// afterVAT 115.
				double beforeVAT = ArbConvert.StrToDouble(pa.Row[totalID][i]) - item;
				double totalVAT = ArbConvert.StrToDouble(pa.Row[taxID][i]) + item;
				double afterVAT = beforeVAT + totalVAT;
				
				pa.Row[vatID][i] = Double.toString(item);
				
				double total = ArbConvert.StrToDouble(pa.Row[totalID][i]);
				double disc = ArbConvert.StrToDouble(pa.Row[discID][i]);
				double extra = ArbConvert.StrToDouble(pa.Row[extraID][i]);
				double tax = ArbConvert.StrToDouble(pa.Row[taxID][i]);
				double net = ArbConvert.StrToDouble(pa.Row[netID][i]);
				
				tBeforeVAT += beforeVAT;
				tTotalVAT += totalVAT;
				tAfterVAT += afterVAT;
				
				// Formatting comes after the arithmetic, because the calculations above read the
				// raw totalID and taxID strings.
				pa.Row[timeID][i] = ArbDbFormat.time(pa.Row[timeID][i]);
				pa.Row[beforeVATID][i] = ArbDbFormat.price(beforeVAT);
				pa.Row[totalVATID][i] = ArbDbFormat.price(totalVAT);
				pa.Row[afterVATID][i] = ArbDbFormat.price(afterVAT);
				
				pa.Row[totalID][i] = ArbDbFormat.price(pa.Row[totalID][i]);
				pa.Row[discID][i] = ArbDbFormat.price(pa.Row[discID][i]);
				pa.Row[extraID][i] = ArbDbFormat.price(pa.Row[extraID][i]);
				pa.Row[taxID][i] = ArbDbFormat.price(pa.Row[taxID][i]);
				pa.Row[paymentID][i] = ArbDbFormat.price(pa.Row[paymentID][i]);
				pa.Row[netID][i] = ArbDbFormat.price(pa.Row[netID][i]);
				pa.Row[vatID][i] = ArbDbFormat.price(pa.Row[vatID][i]);
				
				
				
				// A close type of 0 is replaced with the row's user name.
				if (ArbConvert.StrToInt(pa.Row[closeTypeID][i]) == 0)
					pa.Row[closeTypeID][i] = pa.Row[userNameID][i];
				
				pa.setPosGUID(i, pa.Row[posGUIDID][i]);
				
			}//for
			
			// The footers show the sums of the three derived columns over all rows.
			String h = Global.getLang(R.string.total_before_tax);
			setFooter(0, h + ": " + ArbDbFormat.price(tBeforeVAT));
			h = Global.getLang(R.string.total_tax);
			setFooter(1, h + ": " + ArbDbFormat.price(tTotalVAT));
			h = Global.getLang(R.string.total_after_tax);
			setFooter(2, h + ": " + ArbDbFormat.price(tAfterVAT));
			
		} catch (Exception e) {
			Global.addError("Acc020", e);
		}//try
		
	}//endreload
}
