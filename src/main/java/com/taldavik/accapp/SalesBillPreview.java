/*
 * Post-processes the rows of a bills report for display. For each row it may fold a negative VAT
 * into the total, adds the amounts to running sums, subtracting rows flagged IsInput, and formats
 * the money and time columns. Each row gets its bill GUID. The sums become footers, with net
 * always shown.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesBillPreview extends ReportPreview{
	/**
	 * Column indexes into adapter.Row, stored column-first as Row[column][row].
	 */
	private final int dateID      = 2;  
	private final int timeID      = 3;
	private final int totalID      = 6;
	private final int discID      = 7;
	private final int extraID      = 8;
	private final int taxID      = 9;
	private final int vatID      = 10;
	private final int paymentID   = 11;
	private final int netID        = 12;
	private final int isInputID = 15;
	private final int userNameID = 18;
	private final int billGUIDID = 19;
	/**
	 * Read from the intent extras; Bundle.getBoolean gives false when the key is absent.
	 */
	private boolean isShowVAT = true;
	
	@Override
	public void endReloadAdapter(PreviewAdapter adapter){
		super.endReloadAdapter(adapter);
		try {
			Bundle extra = getIntent().getExtras();
			isShowVAT = extra.getBoolean("isShowVAT");
			
			double  disc = 0;
			double  extras = 0;
			double  tax = 0;
			double  vat = 0;
			double  total = 0;
			double  net = 0;
			for (int i = 0; i < adapter.Row[0].length; i++){
				//show vat
				if (isShowVAT){
					double Vat = ArbConvert.StrToDouble(adapter.Row[vatID][i]);
					// A negative VAT is moved into Total and shown positive. Example: Total 100
					// and Vat -15 become Total 85 and Vat 15. The total sum below then reads 85.
					if (Vat < 0){
						double Total = ArbConvert.StrToDouble(adapter.Row[totalID][i]);
						adapter.Row[totalID][i]  = Double.toString(Total + Vat);
						Vat = Vat * -1;
						adapter.Row[vatID][i] = Double.toString(Vat);
					}//if Vat < 0
					// VAT is subtracted for rows flagged IsInput, like the other totals.
					if (ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1) vat -= Vat; else vat += Vat;
				}//if isShowVAT				
				//................................................................
				
				if (ArbConvert.StrToInt(adapter.Row[isInputID][i]) == 1){
					total -= ArbConvert.StrToDouble(adapter.Row[totalID][i]);
					disc -= ArbConvert.StrToDouble(adapter.Row[discID][i]);
					extras -= ArbConvert.StrToDouble(adapter.Row[extraID][i]);
					tax -= ArbConvert.StrToDouble(adapter.Row[taxID][i]);
					net -= ArbConvert.StrToDouble(adapter.Row[netID][i]);
				}
				else{
					total += ArbConvert.StrToDouble(adapter.Row[totalID][i]);
					disc += ArbConvert.StrToDouble(adapter.Row[discID][i]);
					extras += ArbConvert.StrToDouble(adapter.Row[extraID][i]);
					tax += ArbConvert.StrToDouble(adapter.Row[taxID][i]);
					net += ArbConvert.StrToDouble(adapter.Row[netID][i]);
				}
				// Formatting happens after the sums have read the raw numbers in this row.
				adapter.Row[timeID][i]     = ArbDbFormat.time(adapter.Row[timeID][i]);
				adapter.Row[totalID][i]     = ArbDbFormat.price(adapter.Row[totalID][i]);
				adapter.Row[discID][i]     = ArbDbFormat.price(adapter.Row[discID][i]);
				adapter.Row[extraID][i]     = ArbDbFormat.price(adapter.Row[extraID][i]);
				adapter.Row[taxID][i]     = ArbDbFormat.price(adapter.Row[taxID][i]);
				adapter.Row[paymentID][i]     = ArbDbFormat.price(adapter.Row[paymentID][i]);
				adapter.Row[netID][i]     = ArbDbFormat.price(adapter.Row[netID][i]);
				adapter.Row[vatID][i]     = ArbDbFormat.price(adapter.Row[vatID][i]);
				adapter.setBillGUID(i, adapter.Row[billGUIDID][i]);
				
			}//for 
			//...................................................................
			//add summation
			if (((disc != 0)||(extras != 0)||(tax != 0)||(vat != 0))){
				setFooter(0, Global.getLang(R.string.total)    + ": " + ArbDbFormat.price(total));
			}
			if (disc != 0) setFooter(1, Global.getLang(R.string.discount)   + ": " + ArbDbFormat.price(disc));
			if (extras != 0)  setFooter(2, Global.getNameExtra() + ": " + ArbDbFormat.price(extras));
			if (tax != 0)  setFooter(3, Global.getLang(R.string.tax)        + ": " + ArbDbFormat.price(tax));
			if (vat != 0)  setFooter(4, Global.getLang(R.string.vat)        + ": " + ArbDbFormat.price(vat));
			setFooter(5, Global.getLang(R.string.net)        + ": " + ArbDbFormat.price(net));
		}
		catch (Exception e){
			Global.addError("Acc025", e);
		}
	}
}
