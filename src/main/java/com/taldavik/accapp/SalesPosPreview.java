/*
 * Post-processes a sales preview's rows after the adapter loads. For each row it normalises
 * negative VAT, formats times and money, picks a display name for the close column, and passes the
 * row's GUIDs to the adapter. After the loop it writes the summary footers. adapter.Row is indexed
 * by column first and row second, and the constants below fix the column positions in the query
 * result.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesPosPreview extends ReportPreview {

	/**
	 * These positions must match the select order of the query this preview is opened with.
	 */
	private final int dateID = 2;
	private final int timeID = 3;
	private final int hostNameID = 6;
	private final int totalID = 7;
	private final int discID = 8;
	private final int extraID = 9;
	private final int taxID = 10;
	private final int vatID = 11;
	private final int paymentID = 12;
	private final int netID = 13;
	private final int closeTypeID = 19;
	private final int userNameID = 20;
	private final int posGUIDID = 24;
	private final int CustomerGUIDID = 25;
	/**
	 * Reread from the intent's isShowVAT extra on each reload. When it is false no VAT is summed,
	 * so the VAT footer is never set.
	 */
	private boolean isShowVAT = true;

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);

		try {
			isShowVAT = getIntent().getExtras().getBoolean("isShowVAT");

			double totalRes = 0;
			double discRes = 0;
			double extraRes = 0;
			double taxRes = 0;
			double netRes = 0;
			double vatRes = 0;
			double vat = 0;

			// Row[0].length is the row count, because the first index is the column.
			for (int r = 0; r < adapter.Row[0].length; r++) {
				if (isShowVAT) {
					vat = ArbConvert.StrToDouble(adapter.Row[vatID][r]);

					// a negative VAT is moved into the total and shown as positive
					if (vat < 0) {
						double total = ArbConvert.StrToDouble(adapter.Row[totalID][r]);
						adapter.Row[totalID][r] = Double.toString(total + vat);
						vat *= -1;
						adapter.Row[vatID][r] = Double.toString(vat);
					}

					vatRes += vat;
				}

				// Sums are taken from the raw cell values before the cells are replaced with
				// formatted text; Payment is formatted but never summed.
				totalRes += ArbConvert.StrToDouble(adapter.Row[totalID][r]);
				discRes += ArbConvert.StrToDouble(adapter.Row[discID][r]);
				extraRes += ArbConvert.StrToDouble(adapter.Row[extraID][r]);
				taxRes += ArbConvert.StrToDouble(adapter.Row[taxID][r]);
				netRes += ArbConvert.StrToDouble(adapter.Row[netID][r]);

				adapter.Row[timeID][r] = ArbDbFormat.time(adapter.Row[timeID][r]);

				adapter.Row[totalID][r] = ArbDbFormat.price(adapter.Row[totalID][r]);
				adapter.Row[discID][r] = ArbDbFormat.price(adapter.Row[discID][r]);
				adapter.Row[extraID][r] = ArbDbFormat.price(adapter.Row[extraID][r]);
				adapter.Row[taxID][r] = ArbDbFormat.price(adapter.Row[taxID][r]);
				adapter.Row[paymentID][r] = ArbDbFormat.price(adapter.Row[paymentID][r]);
				adapter.Row[netID][r] = ArbDbFormat.price(adapter.Row[netID][r]);
				adapter.Row[vatID][r] = ArbDbFormat.price(adapter.Row[vatID][r]);

				// The close-type cell is overwritten with a name: type 0 shows the user name, and
				// any other value shows the host name.
				if (ArbConvert.StrToInt(adapter.Row[closeTypeID][r]) == 0) {
					adapter.Row[closeTypeID][r] = adapter.Row[userNameID][r];
				} else {
					adapter.Row[closeTypeID][r] = adapter.Row[hostNameID][r];
				}
				Global.addMes("PosGUID: " + adapter.Row[posGUIDID][r]);
				adapter.setPosGUID(r, adapter.Row[posGUIDID][r]);
				adapter.setCustomerGUID(r, adapter.Row[CustomerGUIDID][r]);
			}

			// The gross total footer is written only when some discount, extra, tax or VAT sum is
			// non-zero; the net footer is always written.
			if (discRes != 0 || extraRes != 0 || taxRes != 0 || vatRes != 0) {
				setFooter(0, Global.getLang(R.string.total) + ": " + ArbDbFormat.price(totalRes));
			}

			if (discRes != 0) {
				setFooter(1, Global.getLang(R.string.discount) + ": " + ArbDbFormat.price(discRes));
			}

			if (extraRes != 0) {
				setFooter(2, Global.getNameExtra() + ": " + ArbDbFormat.price(extraRes));
			}

			if (taxRes != 0) {
				setFooter(3, Global.getLang(R.string.tax) + ": " + ArbDbFormat.price(taxRes));
			}

			if (vatRes != 0) {
				setFooter(4, Global.getLang(R.string.vat) + ": " + ArbDbFormat.price(vatRes));
			}

			setFooter(5, Global.getLang(R.string.net) + ": " + ArbDbFormat.price(netRes));

		} catch (Exception e) {
			Global.addError("Acc020", e);
		}
	}
}
