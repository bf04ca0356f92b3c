/*
 * Turns a stored bill into a single receipt bitmap. Excute resolves the bill, optionally through a
 * transfer operation, and runs one query that yields a row per item with the bill's header columns
 * repeated on each. It sizes the page from the row count and passes the same cursor to drawBill,
 * drawDetails and drawTotal in that order. Each of these rewinds the cursor and returns the next
 * vertical position. drawBill sets fields that later steps read, such as currencyVal, isTax and
 * numberBarcode, so it must run before the other two.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Bill-specific layout built on the drawing helpers, page sizes and shared print fields of
 * PaperBillPrint.
 */
public class BillPrint extends PaperBillPrint{
	
	/**
	 * Filled only by the transfer lookup in Excute; drawBill shows these in place of the bill's
	 * own number and name only when both are non-empty.
	 */
	private String transferNumber  = "";
	private String transferName = "";
	/**
	 * Set in drawBill to the bill number before the transfer or offline prefix changes it, then
	 * passed to drawBarcodeInvoice.
	 */
	private String numberBarcode = "";
	/**
	 * When false in merged mode, only the per-part summary rows are drawn and the individual item
	 * rows are skipped; it is changed only when isMerged is set.
	 */
	private boolean isDetailsMaterials = true;
	/**
	 * Read from the pattern's IsPrice column; it controls the payment line, the price columns and
	 * whether the totals section is drawn.
	 */
	private boolean isPrintPrice = true;

	/**
	 * Returns the finished receipt, or null when the bill has no item rows or when any step
	 * throws; exceptions are logged under Acc144.
	 */
	public android.graphics.Bitmap Excute(String billGUID, int previewSize
										 ,boolean isBold, boolean isLatinName, int paperSize, int footerPrint, boolean isMerged, boolean isTransferOperation){
		
		ArbDbCursor cursor = null;
		java.lang.String query = "";
		Bitmap result = null;

		try {
			setBigSize(paperSize);

			isPrintCustInfo = Setting.isPrintCustInfo;

			this.isBold = isBold;
			this.previewSize = previewSize;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			
			// The currency code suffix is set only when the setting asks for it; otherwise the
			// inherited value stays as it is.
			if(Setting.isPrintShowCurrency)
				currencyCode = " " + Global.getCurrencyCodeDef();
			if(isMerged)
				isDetailsMaterials = Setting.getBool("merger_and_send_billing_155", isDetailsMaterials);

			// A transfer GUID is mapped to the bill it created, and billGUID is replaced so that
			// both the main query and the invoice barcode use that bill; if no row matches,
			// billGUID is left unchanged.
			if(isTransferOperation){
				query = " select TransferOperation.BillInGUID, TransferOperation.Number as Number, TransferPatterns." + getFieldName() + " as Name from TransferOperation ";
				query += " inner join TransferPatterns on TransferPatterns.GUID = TransferOperation.TransferPatternsGUID ";
				query += " where TransferOperation.GUID = '" + billGUID + "'";

				cursor = Global.con().rawQuery(query);
				// The inner finally closes the transfer cursor even when reading a column fails.
				try {
					cursor.moveToFirst();

					if((!cursor.isAfterLast())){
						transferNumber = cursor.getStr("Number");
						transferName = cursor.getStr("Name");
						billGUID = cursor.getGuid("BillInGUID");
					}

				} finally {
					if(cursor != null) cursor.close();
				}
			}
			
			// Cleared so the outer finally does not close the transfer cursor again if the main
			// query throws.
			cursor = null;

			try {

				// Header columns repeat on every item row, which is why drawBill and drawTotal
				// read only the first row.
				query = " select BillItems.Number as ItemsNumber, BillsPatterns.Number as PatternNumber, Bills.Number, Bills.PayType, BillsPatterns.IsInput, BillsPatterns.BillType, BillsPatterns." + getFieldName() + " as BillName, ";
				query += " coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Currency." + getFieldName() + ", '') as CurrencyName, Bills.CurrencyVal, coalesce(Accounts." + getFieldName() + ", '') as AccountName , BillsPatterns.IsPrice, Bills.Date, Bills.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, DefTaxAccGUID ";
				query += " , Bills.Extra as ExtraAll, Bills.Total as TotalAll, Bills.TotalNet as TotalNetAll, Bills.Payment as PaymentAll, Bills.Tax as TaxValueAll, Bills.Disc as DiscValueAll, Bills.DiscCelsius as DiscCelsiusAll, Bills.TaxCelsius as TaxCelsiusAll ";
				query += " , Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, BillItems.Qty, BillItems.BonusQty, BillItems.VAT, BillItems.Price, BillItems.Disc as Disc, BillItems.DiscCelsius, BillItems.Extra as Extra, BillItems.ExtraCelsius, BillItems.Notes  ";
				query += " ,BillItems.Unity as UnityID  ";
				// Unity values 1 to 4 select Unit2 to Unit5; any other value falls back to the
				// base unit name, or to an empty string when isPrintUnityBill is off. Empty names
				// let drawDetails hide the unit column.
				query += " ,case BillItems.Unity   ";
				query += " 	When 1 then Materials.Unit2   ";
				query += " 	When 2 then Materials.Unit3   ";
				query += " 	When 3 then Materials.Unit4   ";
				query += " 	When 4 then Materials.Unit5   ";


				if(isPrintUnityBill)
					query += " else Materials.Unity ";
				else
					query += " else '' ";

				query += " end as UnityName  ";

				// Conversion factor of the chosen unit, with 1 for the base unit; drawDetails
				// divides stored quantities by it.
				query += " ,case BillItems.Unity   ";
				query += " 	When 1 then Materials.Unit2Fact   ";
				query += " 	When 2 then Materials.Unit3Fact   ";
				query += " 	When 3 then Materials.Unit4Fact   ";
				query += " 	When 4 then Materials.Unit5Fact   ";
				query += " 	else 1  ";
				query += " end as Fact  ";

				// Barcode of the unit the item was entered in, chosen by the same Unity mapping.
				query += " ,case BillItems.Unity   ";
				query += " 	When 1 then Materials.Barcode2   ";
				query += " 	When 2 then Materials.Barcode3   ";
				query += " 	When 3 then Materials.Barcode4   ";
				query += " 	When 4 then Materials.Barcode5   ";
				query += " 	else Materials.Barcode  ";
				query += " end as Barcode  ";
				query += " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName  ";
				query += " , Coalesce(Taxes.Price, 0) as TaxPrice  ";
				query += " , Taxes.GUID as TaxGUID  ";

				query += " , Coalesce(Parts." + getFieldName() + ", '') as PartName  ";

				query += " from Bills  ";
				query += " inner join BillItems on BillItems.ParentGUID = Bills.GUID  ";
				query += " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID  ";
				query += " inner join Currency on Currency.GUID = Bills.CurrencyGUID  ";
				query += " inner join Materials on Materials.GUID = BillItems.MaterialGUID  ";
				query += " left join Customers on Customers.GUID = Bills.CustGUID  ";
				query += " left join Accounts on Accounts.GUID = Bills.CustAccGUID  ";
				// Uses the item's own VatGUID, or the material's default tax when the item's
				// VatGUID is the zero GUID.
				query += " left join Taxes on (Taxes.GUID = BillItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and BillItems.VatGUID = '00000000-0000-0000-0000-000000000000'))  ";
				query += " left join Parts on Parts.GUID = Materials.PartGUID ";

				query += " where Bills.GUID = '" + billGUID + "'";

				// Merged prints sort by part name so that rows of one part are adjacent;
				// drawDetails groups rows by detecting a change in PartName and depends on this
				// order.
				if(isMerged)
					query += " order by Parts." + getFieldName() + ", BillItems.Number";
				else
					query += " order by BillItems.Number";
				
				cursor = Global.con().rawQuery(query);
				cursor.moveToFirst();
				// The joins to pattern, currency and materials are inner joins, so a bill with no
				// items, or with any of these rows missing, gives no rows and no image.
				if((cursor.isAfterLast())){
					return null;
				}
				
				java.lang.String custGUID = cursor.getGuid("CustomerGUID");
				// Read here because drawBill, drawDetails and the check before drawTotal all
				// depend on it.
				isPrintPrice = cursor.getBool("IsPrice");

				// Height is derived from the row count and doubled for merged prints to leave room
				// for the per-part summary rows.
				if(isMerged)
					setPageHeight(cursor.getCountRow() * 2);
				else
					setPageHeight(cursor.getCountRow());
				
				Bitmap b = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				c.drawColor(Color.WHITE);
				
				int pageY = 0;
				
				// The order matters: each step starts at the y that the previous step returns.
				pageY = drawHeading(c, pageY);
				pageY = drawTaxNumber(c, pageY);
				pageY = drawBill(cursor, c, pageY, isMerged);
				pageY = drawDetails(cursor, c, pageY, isMerged);
				// Position just after the item table, passed to getPrintFinal together with
				// footerY and the final height.
				int detailsY = pageY;
				if(isPrintPrice)
					pageY = drawTotal(cursor, c, pageY, isMerged);
				pageY = drawBalanceCustomer(c, pageY);
				if(Setting.isPrintCustInfo || Setting.isPrintCustInfoQr)
					pageY = drawCustInfo1(c, custGUID, pageY);
				pageY = drawBarcodeInvoice(c, billGUID, numberBarcode, pageY);

				pageY = drawUser(c, pageY);
				pageY = drawInformationBottom(c, pageY); //رسالة الفوتر
				int footerY = pageY;
				pageY = drawSpace(c, pageY, paperSize); //إعطاء مساحة بعد الفوتر
				
				result = getPrintFinal(b, pageY, footerY, detailsY);
				
				// The working bitmap is released only after getPrintFinal has built the result
				// from it.
				Global.freeBitmap(b);
				
			} finally {
				if(cursor != null) cursor.close();
			}

			return result;
			
		}catch(Exception ex){
			
			Global.addError("Acc144", ex);
			
		}
		return null;
	}
	//--------------------------------------------------------------------------------------------------------
	public int drawBill(ArbDbCursor cursor, Canvas c, int pageY, boolean isMerged){
		
		try {
			
			java.lang.String custTypeStr = getLangName(R.string.customer);
			
			cursor.moveToFirst();
			
			java.lang.String billName = "";
			java.lang.String number = "";
			java.lang.String payTypeStr = "";
			java.lang.String custName = "";
			java.lang.String accName = "";
			java.lang.String currencyName = "";
			java.lang.String notes = "";
			java.lang.String date = "";
			
			if(!(cursor.isAfterLast())){

				isInput = cursor.getBool("IsInput");
				// Tax printing is turned on when the pattern's default tax account is anything
				// other than the zero GUID.
				isTax = !cursor.getGuid("DefTaxAccGUID").equals("00000000-0000-0000-0000-000000000000");
				billName = cursor.getStr("BillName");
				if(isMerged)
					billName = getLangName(R.string.bill_margins);
				number = cursor.getStr("Number");
				payTypeStr = Global.getLang(Const.itemsPayment[cursor.getInt("PayType")]);
				date = ArbDbFormat.date(cursor.getDate("Date"));
				custName = cursor.getStr("CustomerName");
				accName = cursor.getStr("AccountName");
				notes = cursor.getStr("NotesMain");
				customerGUID = cursor.getGuid("CustomerGUID");
				int billType = cursor.getInt("BillType");

				// A note containing the marker Address2 turns on isPrintAddress2; a note that is
				// exactly the marker is cleared so it is not printed as a note.
				isPrintAddress2 = notes.indexOf("Address2") >=0;

				if(notes.equals("Address2"))
					notes = "";

				// A rate of zero is treated as 1 so the divisions in drawDetails and drawTotal
				// stay finite. The currency name is shown only when the rate differs from 1.
				currencyVal = cursor.getDouble("CurrencyVal");
				if(currencyVal == 0)
					currencyVal = 1;

				if(currencyVal != 1)
					currencyName = cursor.getStr("CurrencyName");

				numberBarcode = number;

				// Bill types 1 and 3 label the party as customer; every other type labels it as
				// supplier.
				if(billType != 1 && billType != 3)
					custTypeStr = getLangName(R.string.supplier);
			}

			if(!transferNumber.equals("") && !transferName.equals("")){
				number = transferNumber;
				billName = transferName;
			}

			// Offline connections prefix the displayed number with F, for example 57 becomes F57.
			if(Global.isConOffline1)
				number = "F" + number;

			// The right-to-left branch places payment on the left half and number on the right
			// half; the left-to-right branch swaps them. The account name is printed only when
			// there is no customer name.
			if(isUseRightLang()){

				pageY +=
						drawTypeBill(c, new Rect(0, pageY, c.getWidth(), pageY + getPageRowHeightBig()), billName);

				if(isPrintPrice)
					rectTextRight(c, new Rect(0, pageY, c.getWidth() / 2, pageY + pageRowHeight), getLangName(R.string.payment) + ": " + payTypeStr, false);
				rectTextRight(c, new Rect(c.getWidth() / 2, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.number) + ": " + number, false);

				pageY += pageRowHeight;

				Rect r = new Rect(0, pageY, c.getWidth() / 2, pageY + pageRowHeight);
				if(custName.equals("") && !accName.equals(""))
					rectTextRight(c, r, getLangName(R.string.account) + ": " + accName, false);
				else
					if(!custName.equals(""))
						rectTextRight(c, r, custTypeStr + ": " + custName, false);

				rectTextRight(c, new Rect(c.getWidth() / 2, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);
				pageY += pageRowHeight;

				if(!currencyName.equals("")){
					rectTextRight(c, new Rect(0, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
					pageY += pageRowHeight;
				}

				if(!notes.equals("")){
					rectTextRight(c, new Rect(0, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false);
					pageY += pageRowHeight;
				}
			}else{

				pageY +=
						drawTypeBill(c, new Rect(0, pageY, c.getWidth(), pageY + getPageRowHeightBig()), billName);

				rectTextLeft(c, new Rect(0, pageY, c.getWidth() / 2, pageY + pageRowHeight), getLangName(R.string.number) + ": " + number, false);
				if(isPrintPrice)
					rectTextLeft(c, new Rect(c.getWidth() / 2, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.payment) + ": " + payTypeStr, false);
				pageY += pageRowHeight;

				rectTextLeft(c, new Rect(0, pageY, c.getWidth() / 2, pageY + pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false);

				Rect r = new Rect(c.getWidth() / 2, pageY, c.getWidth(), pageY + pageRowHeight);
				if(custName.equals("") && !accName.equals(""))
					rectTextLeft(c, r, getLangName(R.string.account) + ": " + accName, false);
				else
					if(!custName.equals(""))
						rectTextLeft(c, r, custTypeStr + ": " + custName, false);


				pageY += pageRowHeight;

				if(!currencyName.equals("")){
					rectTextLeft(c, new Rect(0, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.currency) + ": " + currencyName, false);
					pageY += pageRowHeight;
				}

				if(!notes.equals("")){
					rectTextLeft(c, new Rect(0, pageY, c.getWidth(), pageY + pageRowHeight), getLangName(R.string.notes) + ": " + notes, false);
					pageY += pageRowHeight;
				}
			}

		}catch (Exception e){

			Global.addError("Acc048", e);

		}
		
		return pageY;
	}
	//--------------------------------------------------------------------------------------------------------
	public int drawTotal(ArbDbCursor cursor, Canvas c, int pageY, boolean isMerged){
		
		try {
			
			cursor.moveToFirst();
			
			double discCelsius = 0;
			double discValue = 0;
			double taxCelsius = 0;
			double taxValue = 0;
			double extra = 0;
			double payment = 0;
			double total = 0;
			double sum = 0;
			double totalNet = 0;
			
			if(!(cursor.isAfterLast())){
				
				discCelsius = cursor.getDouble("DiscCelsiusAll");
				discValue = cursor.getDouble("DiscValueAll") / currencyVal;
				taxCelsius = cursor.getDouble("TaxCelsiusAll");
				taxValue = cursor.getDouble("TaxValueAll") / currencyVal;
				extra = cursor.getDouble("ExtraAll") / currencyVal;
				payment = cursor.getDouble("PaymentAll") / currencyVal;
				total = cursor.getDouble("TotalAll") / currencyVal;
				totalNet = cursor.getDouble("TotalNetAll") / currencyVal;
			}
			
			pageY = drawTotal(c, pageY, discCelsius, discValue, taxCelsius, taxValue, extra, payment, total, sum, totalNet);
			
			// For merged prints with quick balances and account balance printing enabled, box,
			// bank and bond balances follow the totals, each on its own line and only when it is
			// non-zero.
			if(isMerged){
				if(Setting.isShowBalancesQuick()){
					if(Setting.isPrintBalanceAcc){

							double b = Global.act.getBalanceBox();
							double bank = Global.act.getBalanceBank();
							double bonds = Global.act.getBalanceBondsPOS();
							if(b != 0){
								java.lang.String accName = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accBox + "'", "");

								rectTextCenter(c, new Rect(0, pageY, c.getWidth(), pageY + getPageRowHeightBig()), accName + ": " + ArbDbFormat.price(b),false, 2, false, false);
								pageY += getPageRowHeightBig();
							}

							b = bank;
							if(b != 0){

								java.lang.String accName = Global.con().getValueStr("Accounts", Global.getFieldName(), "GUID = '" + Setting.accBank + "'", "");

								rectTextCenter(c, new Rect(0, pageY, c.getWidth(), pageY + getPageRowHeightBig()), accName + ": " + ArbDbFormat.price(b), false, 2, false, false);
								pageY += getPageRowHeightBig();
							}

							b = bonds;
							if(b != 0){

								java.lang.String accName = Global.getLang(R.string.bonds);

								rectTextCenter(c, new Rect(0, pageY, c.getWidth(), pageY + getPageRowHeightBig()), accName + ": " + ArbDbFormat.price(b), false, 2, false, false);
								pageY += getPageRowHeightBig();
							}

					}
				}
			}
			
		}catch (Exception e){
			
			Global.addError("Acc413", e);
			
		}
		
		return pageY;
	}
	//--------------------------------------------------------------------------------------------------------
	public int drawDetails(ArbDbCursor cursor, Canvas c, int pageY, boolean isMerged){
		
		try {
			
			startTax();
			startTax();
			
			int i = -1;
			java.lang.String lastPartName = "-";
			java.lang.String matName = "";
			java.lang.String matLatinName = "";
			double qty = 0;
			double bonusQty = 0;
			double price = 0;
			double discVal = 0;
			double vat = 0;
			java.lang.String unityName = "";
			java.lang.String barcode = "";
			java.lang.String taxName = "";
			double taxPrice = 0;
			java.lang.String taxGUID = "";
			java.lang.String notes = "";
			boolean isUnity = false;
			boolean isBarcode = false;
			boolean isTax = false;
			boolean isNotes = false;
			
			// Sized by the row count because there cannot be more part groups than rows.
			double []qtys = new double[cursor.getCountRow()];
			double []bonusQtys = new double[cursor.getCountRow()];
			double []values = new double[cursor.getCountRow()];
			
			int ii = -1;
			
			// التحقق في كل الصفوف ما اذا كان في باركود، ملاحظة،..
			cursor.moveToFirst();
			
			// A column is shown if any single row has a value for it. lastPartName starts as a
			// dash so the first row opens group 0.
			while(!(cursor.isAfterLast())){
				
				if(!cursor.getStr("Notes").equals(""))
					isNotes = true;
				if(!cursor.getStr("UnityName").equals(""))
					isUnity = true;
				if(!cursor.getStr("Barcode").equals(""))
					isBarcode = true;
				if(cursor.getDouble("VAT") != 0)
					isTax = true;
				
				if(isMerged){
					double fact = cursor.getDouble("Fact");
					if(fact == 0)
						fact = 1;
					
					// A part's value adds qty times price plus extra minus discount. For example,
					// Qty 24, Fact 12, Price 5, Extra 1 and Disc 3 at rate 1 give a quantity of 2
					// and add 2*5+1-3 = 8.
					double discVal2 = cursor.getDouble("Extra") - cursor.getDouble("Disc");
					double qty2 = cursor.getDouble("Qty") / fact;
					double bonusQty2 = cursor.getDouble("BonusQty") / fact;
					double price2 = cursor.getDouble("Price") / currencyVal;
					
					if(!lastPartName.equals(cursor.getStr("PartName"))){
						lastPartName = cursor.getStr("PartName");
						ii++;
						qtys[ii] = 0;
						bonusQtys[ii] = 0;
						values[ii] = 0;
					}
					
					qtys[ii] += qty2;
					bonusQtys[ii] += bonusQty2;
					values[ii] += discVal2 + (qty2 * price2);
				}
				
				cursor.moveToNext();
			}
			
			// Settings can hide the barcode and tax columns even when the data has values; unit
			// and notes depend on the data only.
			if(!Setting.isPrintBarocdeMat) isBarcode = false;
			
			if(!Setting.isPrintTaxDetails) isTax = false;
			
			pageY += drawDetails(c, pageY, true, getLangName(R.string.acc_name), "", getLangName(R.string.qty), "", getLangName(R.string.price), getLangName(R.string.discount), getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes), isUnity, isBarcode, isNotes, isTax,
			false, isPrintPrice, true, false);
			
			// -----------------------------------------------------
			
			cursor.moveToFirst();
			
			// Reset so that the second pass advances i at the same part changes where the first
			// pass advanced ii, keeping the summary rows aligned with their sums.
			lastPartName = "-";
			double fact = 1;
			double totalNet = 0;
			double qty2 = 0;
			
			while(!(cursor.isAfterLast())){
				
				discVal = cursor.getDouble("Extra") - cursor.getDouble("Disc");
				
				if(isMerged && !lastPartName.equals(cursor.getStr("PartName"))){
					
					lastPartName = cursor.getStr("PartName");
					i++;
					// A half-row gap separates the groups only when item rows are printed under
					// them.
					if(isDetailsMaterials)
						pageY += pageRowHeight / 2;
					pageY += drawDetails(c, pageY, !isDetailsMaterials, lastPartName, "", ArbDbFormat.qty(qtys[i]), ArbDbFormat.qty(bonusQtys[i]), "", "", ArbDbFormat.qty(values[i]), "", "", "", "", isUnity,
					isBarcode, isNotes, isTax, false, isPrintPrice, true, false);
				}
				
				matName = cursor.getStr("MaterialName");
				matLatinName = cursor.getStr("MaterialLatinName");
				fact = cursor.getDouble("Fact");
				if(fact == 0)
					fact = 1;
				vat = cursor.getDouble("VAT") / currencyVal;
				qty = cursor.getDouble("Qty") / fact;
				bonusQty = cursor.getDouble("BonusQty") / fact;
				price = cursor.getDouble("Price") / currencyVal;
				notes = cursor.getStr("Notes");
				unityName = cursor.getStr("UnityName");
				barcode = cursor.getStr("Barcode");
				taxName = cursor.getStr("TaxName");
				taxPrice = cursor.getDouble("TaxPrice");
				taxGUID = cursor.getGuid("TaxGUID");
				// The value is the same on every row; the last one read feeds drawTax after the
				// loop.
				totalNet = cursor.getDouble("TotalNetAll");
				
				// Adds this item to the running tax breakdown, with a base of qty times price plus
				// the net extra.
				addTax(taxGUID, taxName, taxPrice, (qty * price) + discVal, vat);
				
				java.lang.String matNameH = "";
				if(Setting.isPrintShowLatin)
					matNameH = matLatinName;
				
				// Includes bonus quantity and counts items even when their rows are not drawn.
				qty2 += qty + bonusQty;
				
				if(isDetailsMaterials)
					pageY += drawDetails(c, pageY, true, matName, matNameH, qty, bonusQty, price, discVal, (qty * price) , taxName, unityName, barcode, notes, isUnity,
							isBarcode, isNotes, isTax,
							false, isPrintPrice, true, false);
				
				cursor.moveToNext();
			}
			
			pageY = drawTotalQty(c, pageY, qty2);
			
			// This is the field set in drawBill from the pattern's tax account, not the local flag
			// that controls the tax column.
			if(this.isTax)
				pageY = drawTax(c, pageY, totalNet / currencyVal);
			
		}catch (Exception e){
			
			Global.addError("Acc412", e);
			
		}
		
		return pageY;
	}
	//--------------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------------
}
