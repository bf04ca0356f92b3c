/*
 * Draws the printed paper form of bills and vouchers on an Android Canvas, row by row, using the
 * layout helpers inherited from GeneralPrint. Most draw methods take the current vertical position
 * and return the position below what they drew, so a caller chains them to stack item rows, tax
 * tables, totals, balances, codes and footer text; the item-row drawDetails instead returns the
 * height of its row. startTax and addTax fill a ten-slot tax table that drawTax, drawTaxTotal and
 * drawTaxDetails read, so startTax must run first. The item-row drawDetails records its total
 * column in rectTotalHold, and drawTotalRow uses it to line values up under that column. Customer,
 * user and balance figures come from database queries, and QR and CODE_128 images are built with
 * ZXing.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.EnumMap;
import java.util.Map;

public class PaperBillPrint extends GeneralPrint {
	/**
	 * Chooses the purchases label over the sales label for the value row in drawTaxTotal.
	 */
	public boolean isInput = false;
	/**
	 * Gates only the text lines of drawCustInfo1; the customer QR code there depends on a separate
	 * setting.
	 */
	public boolean isPrintCustInfo = false;
	public boolean isTax = true;
	/**
	 * When set and the customer has a second address, drawCustInfo1 prints and encodes that
	 * address instead of the first.
	 */
	public boolean isPrintAddress2 = false;
	/**
	 * Read by drawBalanceCustomer, which prints nothing while this still holds its initial value.
	 */
	public String customerGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Read by drawBalanceAccount, which prints nothing while this still holds its initial value.
	 */
	public String accountGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Divisor applied to account balances before printing; with 1 they print unchanged.
	 */
	public double currencyVal = 1;
	/**
	 * Appended after the net amount in drawTotal; drawTotal clears the field itself when it trims
	 * to "1".
	 */
	public String currencyCode = "";
	/**
	 * When not empty, getTaxName uses it instead of the localized tax label.
	 */
	private String taxNameHold = "";
	/**
	 * Rectangle of the total column from the latest item row drawn by drawDetails; null until such
	 * a row is drawn, after which drawTotalRow can align values under it.
	 */
	private Rect rectTotalHold = null;

	/**
	 * Sizes the page from the number of rows in tableName whose ParentGUID matches, passing that
	 * count to the inherited setPageHeight; if the count fails, the error is logged and
	 * setPageHeight is not called.
	 */
	public void setPageHeightTable(String tableName, String parentGUID){
		try{
			setPageHeight(Global.con().getCount(tableName, "ParentGUID = '" + parentGUID + "'"));
		}catch (Exception e){
			Global.addError("Acc722", e);
		}
	}

	/**
	 * Ten-slot table of accumulated taxes; a slot whose ratio is -1 is treated as free by addTax
	 * and skipped by the draw methods. It stays null until startTax runs.
	 */
	public ArbDbClass.TaxField taxField[];

	/**
	 * Replaces the tax table with ten fresh slots; call it before each bill so addTax and the tax
	 * rows start from an empty table.
	 */
	public void startTax(){
		taxField = new ArbDbClass.TaxField[10];
		for (int i=0; i<taxField.length; i++)
			taxField[i] = new ArbDbClass.TaxField();
	}

	/**
	 * Merges one tax line into the table: an entry with the same ratio and GUID gets vat and price
	 * added, otherwise the first free slot takes all five values. A vat of zero is ignored. With
	 * all ten slots used, a new tax is dropped without notice; called before startTax, the null
	 * table throws and the error is logged.
	 */
	public void addTax(String GUID, String name,double ratio,double price,double vat){

		boolean isNew = true;

		if (vat == 0)
			return;

		try{
			for(int i=0;i<taxField.length;i++){
				// Example: two lines at ratio 15 with the same GUID, vat 3 and 4, price 20 and 27,
				// end in one slot with vat 7 and price 47.
				if(taxField[i].ratio == ratio && taxField[i].guid.equals(GUID) ){
					taxField[i].vat += vat;
					taxField[i].price += price;
					isNew = false;
				}
			}
			if (isNew){
				// Take the first free slot
				for(int i=0;i<taxField.length;i++){
					if(taxField[i].ratio == -1){
						taxField[i].guid = GUID;
						taxField[i].ratio = ratio;
						taxField[i].vat = vat;
						taxField[i].price = price;
						taxField[i].name = name;
						return;
					}
				}
			}

		}catch (Exception e){
			Global.addError("Acc127", e);
		}

	}

	/**
	 * Formats the numeric quantity, bonus, price, discount and total with ArbDbFormat and
	 * delegates to the string overload, returning its row height.
	 */
	public int drawDetails(Canvas canvas, int i,boolean bold,
			String name, String latinName, double qty,double autoBonus,double price,double disc,double total,
			String bonus,String unit,String notes,String tax,
			boolean isUnit,boolean isNotes,boolean isTax,boolean isBonus,
			boolean isCompact,boolean isPrice,boolean isQty,boolean isFontBold){

		return drawDetails(canvas, i, bold, name, latinName, ArbDbFormat.qty(qty), ArbDbFormat.qty(autoBonus), ArbDbFormat.price(price), ArbDbFormat.price(disc), ArbDbFormat.price(total), bonus, unit, notes, tax, isUnit, isNotes, isTax, isBonus, isCompact, isPrice, isQty, isFontBold);

	}

	/**
	 * Draws one item row starting at y = row and returns the height it used, which the caller adds
	 * to its position. The row grows for a second-language name and for a discount line. Column
	 * widths follow the visible columns, and right-to-left languages mirror the order so the name
	 * ends at the right edge.
	 */
	public int drawDetails(Canvas canvas, int row,boolean bold,
			String name, String latinName,
			String qty,String autoBonus,String price,String disc,String total,
			String bonus,String unit,String notes,String tax,
			boolean isUnit,boolean isNotes,boolean isTax,boolean isBonus,
			boolean isCompact,boolean isPrice,boolean isQty,boolean isFontBold){

		// A differing Latin name replaces the base height; a nonzero discount then adds to
		// whichever base was chosen.
		int rowHeight = pageRowHeight;

		try{
			boolean isLatin = false;
			// The second name is shown only when it is present and differs from the main name.
			if (!latinName.equals("") && !latinName.equals(name)){
				rowHeight = getPageRowHeightLatin();
				isLatin = true;
			}
			boolean isDisc = false;
			if (ArbConvert.StrToDouble(disc) != 0){
				rowHeight += getPageRowHeightDisk();
				isDisc = true;
			}
			String bonusQty = "";
			// An automatic bonus is appended to the quantity text, so qty "5" with bonus "1"
			// prints as "5 +1".
			if (ArbConvert.StrToDouble(autoBonus) != 0)
				bonusQty = " +" + autoBonus;

			int nameWidth;
			int qtyWidth;
			int priceWidth;
			int totalWidth;
			int unitWidth;
			int notesWidth;
			int taxWidth;
			int bonusWidth;

			// Example: width 560 with price, tax and unit gives colWidth 80, name 160, price 80,
			// qty 80 and unit 80, and tax takes the rest, 160. Notes and bonus get zero width
			// here.
			if (isCompact){
				// Narrow layout without a total column
				int colWidth;
				if (isPrice){
					colWidth = canvas.getWidth() / 4;
					if (isTax && isUnit)
						colWidth = canvas.getWidth() / 7;
					else if (isTax)
						colWidth = canvas.getWidth() / 6;
					else if (isUnit)
						colWidth = canvas.getWidth() / 5;
					nameWidth = colWidth * 2;
					priceWidth = colWidth;
					qtyWidth = colWidth;
				}else{
					colWidth = canvas.getWidth() / 3;
					if (isTax && isUnit)
						colWidth = canvas.getWidth() / 6;
					else if (isTax)
						colWidth = canvas.getWidth() / 5;
					else if (isUnit)
						colWidth = canvas.getWidth() / 4;
					nameWidth = colWidth * 2;
					priceWidth = 0;
					qtyWidth = colWidth;
				}
				unitWidth = isUnit ? colWidth : 0;
				taxWidth = isTax ? canvas.getWidth() - (nameWidth + priceWidth + qtyWidth + unitWidth) : 0;
				notesWidth = 0;
				bonusWidth = 0;
				totalWidth = 0;
			}else{
				// Columns are counted in units of colWidth: name 3 and qty 1, plus 1 each for
				// price and total when price is on; tax counts 2, bonus 0.5, unit 1 and notes 1.5.
				// Example: width 560 with price and unit only gives colCount 7 and colWidth 80.
				float colCount = 4;
				if (isPrice)
					colCount = 6;
				if (isTax)
					colCount += 2;
				if (isBonus)
					colCount += 0.5;
				if (isUnit)
					colCount += 1;
				if (isNotes)
					colCount += 1.5;

				int colWidth = (int) (canvas.getWidth() / colCount);
				nameWidth = colWidth * 3;
				if (isPrice){
					priceWidth = colWidth;
					totalWidth = colWidth;
				}else{
					priceWidth = 0;
					totalWidth = 0;
				}
				// Without a quantity column, price and total each widen to 1.5 units, even when
				// price is off.
				if (!isQty){
					totalWidth = (int) (colWidth * 1.5);
					priceWidth = totalWidth;
					qtyWidth = 0;
				}else
					qtyWidth = colWidth;
				bonusWidth = isBonus ? colWidth / 2 : 0;
				unitWidth = isUnit ? colWidth : 0;
				notesWidth = isNotes ? colWidth + colWidth / 2 : 0;

				// The last visible column takes the remaining width
				if (isTax && isBonus)
					taxWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth + totalWidth + bonusWidth + unitWidth + notesWidth);
				else if (!isTax){
					// Without tax, the last present column in left-to-right order among bonus,
					// notes, unit, total and quantity absorbs the rounding leftover; in the
					// example above, unit becomes 560 - 480 = 80.
					if (isBonus)
						bonusWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth + unitWidth + notesWidth + totalWidth);
					else if (isNotes)
						notesWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth + totalWidth + unitWidth);
					else if (isUnit)
						unitWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth + totalWidth);
					else if (isPrice)
						totalWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth);
					else
						qtyWidth = canvas.getWidth() - nameWidth;
					taxWidth = 0;
				}else
					taxWidth = canvas.getWidth() - (nameWidth + qtyWidth + priceWidth + unitWidth + notesWidth + totalWidth);
			}

			// x walks across the canvas from the left edge, and each drawn cell advances it by its
			// width.
			int x = 0;
			// Right-to-left order: bonus, tax, notes, unit, total, price, quantity, name.
			if (isUseRightLang()){
				if (isBonus){
					rectTextCenter(canvas, new Rect(x, row, x + bonusWidth, row + rowHeight), bonus, bold, true, isFontBold);
					x += bonusWidth;
				}
				if (isTax){
					rectTextCenter(canvas, new Rect(x, row, x + taxWidth, row + rowHeight), tax, bold, true, isFontBold);
					x += taxWidth;
				}
				if (isNotes){
					rectTextCenter(canvas, new Rect(x, row, x + notesWidth, row + rowHeight), notes, bold, true, isFontBold);
					x += notesWidth;
				}
				if (isUnit){
					rectTextCenter(canvas, new Rect(x, row, x + unitWidth, row + rowHeight), unit, bold, true, isFontBold);
					x += unitWidth;
				}
				// An item with empty price and total text gets one merged cell holding the gift
				// label across both columns.
				if (price.equals("") && total.equals("") && priceWidth != 0 && totalWidth != 0){
					rectTextCenter(canvas, new Rect(x, row, x + priceWidth + totalWidth, row + rowHeight), Global.getNameGift(), bold, true, isFontBold);
					x += priceWidth + totalWidth;
				}else{
					if (totalWidth != 0){
						Rect rectTotal = new Rect(x, row, x + totalWidth, row + rowHeight);

						// Saved before drawing so that drawTotalRow can later place totals under
						// this column.
						rectTotalHold = rectTotal;
						// With a discount the cell is split: the upper half shows the total as
						// given and the lower half shows total plus discount, so total "90" with
						// disc "10" shows 100, formatted as a price.
						if (isDisc){
							rectTextCenter(canvas, rectTotal, "", bold, true, isFontBold);
							rectTextCenter(canvas, new Rect(x, row, x + totalWidth, row + (rowHeight / 2)), total, false, true, true);
							rectTextCenter(canvas, new Rect(x, row + (rowHeight / 2), x + totalWidth, row + rowHeight), ArbDbFormat.price(ArbConvert.StrToDouble(total) + ArbConvert.StrToDouble(disc)), false, true, isFontBold);
						}else
							rectTextCenter(canvas, rectTotal, total, bold, true, isFontBold);
						x += totalWidth;
					}
					if (priceWidth != 0){
						rectTextCenter(canvas, new Rect(x, row, x + priceWidth, row + rowHeight), price, bold, true, isFontBold);
						x += priceWidth;
					}
				}
				if (isQty){
					Rect rect = new Rect(x, row, x + qtyWidth, row + rowHeight);
					// A negative quantity is drawn with an extra 1.5F factor passed to
					// rectTextCenter.
					if (ArbConvert.StrToDouble(qty) < 0)
						rectTextCenter(canvas, rect, qty + bonusQty, bold, 1.5F, true, isFontBold);
					else
						rectTextCenter(canvas, rect, qty + bonusQty, bold, true, isFontBold);
					x += qtyWidth;
				}
				// The first call with empty text covers the whole cell, and the two names are then
				// drawn into its upper and lower halves.
				if (isLatin){
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + rowHeight), "", bold, true, isFontBold);
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + (rowHeight / 2)), name, false, true, isFontBold);
					rectTextCenter(canvas, new Rect(x, row + (rowHeight / 2), x + nameWidth, row + rowHeight), latinName, false, true, isFontBold);
				}else
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + rowHeight), name, bold, true, isFontBold);
			}else{
				// Left-to-right order: name, quantity, price, total, unit, notes, tax, bonus.
				if (isLatin){
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + rowHeight), "", bold, true, isFontBold);
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + (rowHeight / 2)), name, false, true, isFontBold);
					rectTextCenter(canvas, new Rect(x, row + (rowHeight / 2), x + nameWidth, row + rowHeight), latinName, false, true, isFontBold);
				}else
					rectTextCenter(canvas, new Rect(x, row, x + nameWidth, row + rowHeight), name, bold, true, isFontBold);
				x += nameWidth;
				if (isQty){
					Rect rect = new Rect(x, row, x + qtyWidth, row + rowHeight);
					if (ArbConvert.StrToDouble(qty) < 0)
						rectTextCenter(canvas, rect, qty + bonusQty, bold, 1.5F, true, isFontBold);
					else
						rectTextCenter(canvas, rect, qty + bonusQty, bold, true, isFontBold);
					x += qtyWidth;
				}
				if (price.equals("") && total.equals("") && priceWidth != 0 && totalWidth != 0){
					rectTextCenter(canvas, new Rect(x, row, x + priceWidth + totalWidth, row + rowHeight), Global.getNameGift(), bold, true, isFontBold);
					x += priceWidth + totalWidth;
				}else{
					if (priceWidth != 0){
						rectTextCenter(canvas, new Rect(x, row, x + priceWidth, row + rowHeight), price, bold, true, isFontBold);
						x += priceWidth;
					}
					if (totalWidth != 0){
						Rect rectTotal = new Rect(x, row, x + totalWidth, row + rowHeight);

						rectTotalHold = rectTotal;
						if (isDisc){
							rectTextCenter(canvas, rectTotal, "", bold, true, isFontBold);
							rectTextCenter(canvas, new Rect(x, row, x + totalWidth, row + (rowHeight / 2)), total, false, true, true);
							rectTextCenter(canvas, new Rect(x, row + (rowHeight / 2), x + totalWidth, row + rowHeight), ArbDbFormat.price(ArbConvert.StrToDouble(total) + ArbConvert.StrToDouble(disc)), false, true, isFontBold);
						}else
							rectTextCenter(canvas, rectTotal, total, bold, true, isFontBold);
						x += totalWidth;
					}
				}
				if (isUnit){
					rectTextCenter(canvas, new Rect(x, row, x + unitWidth, row + rowHeight), unit, bold, true, isFontBold);
					x += unitWidth;
				}
				if (isNotes){
					rectTextCenter(canvas, new Rect(x, row, x + notesWidth, row + rowHeight), notes, bold, true, isFontBold);
					x += notesWidth;
				}
				if (isTax){
					rectTextCenter(canvas, new Rect(x, row, x + taxWidth, row + rowHeight), tax, bold, true, isFontBold);
					x += taxWidth;
				}
				if (isBonus){
					rectTextCenter(canvas, new Rect(x, row, x + bonusWidth, row + rowHeight), bonus, bold, true, isFontBold);
				}
			}

		}catch (Exception e) {
			Global.addError("Acc094", e);
		}

		// After an error, the height computed so far is still returned, so the caller keeps
		// advancing.
		return rowHeight;
	}

	/**
	 * Formats both values as prices and delegates to the string overload.
	 */
	public void drawDetails(Canvas canvas, int i,
			boolean bold, String name, double value1, double value2,
			String extra, boolean isExtra){

		drawDetails(canvas, i, bold, name, ArbDbFormat.price(value1), ArbDbFormat.price(value2), extra, isExtra);

	}

	/**
	 * Draws a name with two values and an optional extra column in one pageRowHeight row, mirrored
	 * for right-to-left languages. Example: width 560 with the extra column gives value columns of
	 * 80, a name of 240 and an extra of 160; without it, the value columns are 112 and the name
	 * takes the remaining 336.
	 */
	public void drawDetails(Canvas canvas, int i,
			boolean bold, String name, String value1, String value2,
			String extra, boolean isExtra){

		try{
			int numWidth = (canvas.getWidth() / 5);
			int typeWidth = isExtra ? (canvas.getWidth() / 7) : numWidth;
			int nameWidth = typeWidth * 3;
			int extraWidth;
			int x = 0;

			if (isExtra)
				extraWidth = canvas.getWidth() - (nameWidth + typeWidth + typeWidth);
			else{
				nameWidth = canvas.getWidth() - (typeWidth + typeWidth);
				extraWidth = 0;
			}

			if (isUseRightLang()){
				if (isExtra){
					rectTextCenter(canvas, new Rect(x, i, x + extraWidth, i + pageRowHeight), extra, bold, true);
					x += extraWidth;
				}
				rectTextCenter(canvas, new Rect(x, i, x + typeWidth, i + pageRowHeight), value2, bold, true);
				x += typeWidth;
				rectTextCenter(canvas, new Rect(x, i, x + typeWidth, i + pageRowHeight), value1, bold, true);
				x += typeWidth;
				rectTextCenter(canvas, new Rect(x, i, x + nameWidth, i + pageRowHeight), name, bold, true);
			}else{
				rectTextCenter(canvas, new Rect(x, i, x + nameWidth, i + pageRowHeight), name, bold, true);
				x += nameWidth;
				rectTextCenter(canvas, new Rect(x, i, x + typeWidth, i + pageRowHeight), value1, bold, true);
				x += typeWidth;
				rectTextCenter(canvas, new Rect(x, i, x + typeWidth, i + pageRowHeight), value2, bold, true);
				x += typeWidth;
				if (isExtra)
					rectTextCenter(canvas, new Rect(x, i, x + extraWidth, i + pageRowHeight), extra, bold, true);
			}

		}catch (Exception e) {
			Global.addError("Acc097", e);
		}

	}

	/**
	 * Draws a name, a one-seventh value column and a last column that takes the rest. Example:
	 * width 560 gives name 240, value1 80 and value2 240; integer division leftovers go to the
	 * last column.
	 */
	public void drawDetails(Canvas canvas, int i,
			boolean bold, String name, String value1, String value2){

		try{
			int colWidth = canvas.getWidth() / 7;
			int nameWidth = colWidth * 3;
			int lastWidth = canvas.getWidth() - (nameWidth + colWidth);
			int x = 0;

			if (isUseRightLang()){
				rectTextCenter(canvas, new Rect(x, i, x + lastWidth, i + pageRowHeight), value2, bold, true);
				x += lastWidth;
				rectTextCenter(canvas, new Rect(x, i, x + colWidth, i + pageRowHeight), value1, bold, true);
				x += colWidth;
				rectTextCenter(canvas, new Rect(x, i, x + nameWidth, i + pageRowHeight), name, bold, true);
			}else{
				rectTextCenter(canvas, new Rect(x, i, x + nameWidth, i + pageRowHeight), name, bold, true);
				x += nameWidth;
				rectTextCenter(canvas, new Rect(x, i, x + colWidth, i + pageRowHeight), value1, bold, true);
				x += colWidth;
				rectTextCenter(canvas, new Rect(x, i, x + lastWidth, i + pageRowHeight), value2, bold, true);
			}

		}catch (Exception e) {
			Global.addError("Acc098", e);
		}

	}

	/**
	 * Prints the footer text one full-width row per line and returns the row below it;
	 * branchsInfo.PrintInfo, when not empty, replaces Setting.printerInformation. Blank lines are
	 * skipped, so "a\n\nb" takes two rows, and text that is empty or only whitespace draws
	 * nothing.
	 */
	public int drawInformationBottom(Canvas canvas, int row){
		try{
			String temp = "";
			String val = Setting.printerInformation;
			if (!branchsInfo.PrintInfo.equals(""))
				val = branchsInfo.PrintInfo;

			temp = val.trim();
			if (temp.equals(""))
				return row;
			
			// Each pass prints the text before the next newline and keeps the rest; the part after
			// the last newline is left for the check below.
			while(temp.indexOf("\n") >= 0){
				int enter = temp.indexOf("\n");
				String string = temp.substring(0, enter);
				
				temp = temp.substring(enter + 1, temp.length());
				if (!string.equals("")){
					rectTextCenter(canvas, new Rect(0, row, canvas.getWidth(), row + pageRowHeight), string, false);
					row += pageRowHeight;
				}
			}

			if (!temp.equals("")){
				rectTextCenter(canvas, new Rect(0, row, canvas.getWidth(), row + pageRowHeight), temp, false);
				row += pageRowHeight;
			}

		}catch (Exception e) {
			Global.addError("Acc028", e);
		}
		return row;
	}
	
	/**
	 * When Setting.isPrintUser is on, prints the current user's name after the editor label, then
	 * the address and notes when they are not empty, and returns the row below them. The cursor is
	 * closed in finally, and rows drawn before an error still count in the returned position.
	 */
	public int drawUser(Canvas canvas, int row){
		try{
			if (Setting.isPrintUser){
				
				ArbDbCursor cursor = null;
				try{
					String sql = "select " + getFieldName() + " as Name, Address, Notes from Users where GUID = '" + Global.userGUID + "'";
					cursor = Global.conSync().rawQuery(sql);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()){
						String name = cursor.getStr("Name");
						String address = cursor.getStr("Address");
						String info = cursor.getStr("Notes");

						String rectStr = getLangName(R.string.editor) + ": " + name;
						rectTextCenter(canvas, new Rect(0, row, canvas.getWidth(), row + pageRowHeight), rectStr, false);
						row += pageRowHeight;

						if (!address.equals("")){
							rectTextCenter(canvas, new Rect(0, row, canvas.getWidth(), row + pageRowHeight), address, false);
							row += pageRowHeight;
						}
						if (!info.equals("")){
							rectTextCenter(canvas, new Rect(0, row, canvas.getWidth(), row + pageRowHeight), info, false);
							row += pageRowHeight;
						}
										
					}
				}finally{
					if(cursor != null)
						cursor.close();
				}

			}

		}catch (Exception e) {
			Global.addError("Acc028", e);
		}
		return row;
	}

	/**
	 * Chooses between the per-rate tax table and the two-row summary by Setting.isPrintTaxDetails;
	 * only the table uses the tax argument.
	 */
	public int drawTax(Canvas canvas, int i,double tax){

		if (Setting.isPrintTaxDetails)
			return drawTaxDetails(canvas, i, tax);
		else
			return drawTaxTotal(canvas, i);

	}

	/**
	 * Sums the tax table into a value row and a tax row, and draws nothing when the summed tax is
	 * zero. A negative vat is treated as tax already inside the price: the price is reduced by it
	 * and its absolute value counts as tax, so price 115 with vat -15 contributes price 100 and
	 * tax 15.
	 */
	public int drawTaxTotal(Canvas canvas, int i){
		String rectStr = "";

		double total = 0;
		double price = 0;

		try{
			for (int m=0; m<taxField.length; m++){
				// The tax row label keeps the name and ratio of the last used slot that has a
				// nonzero ratio and a name; otherwise it stays empty.
				if(taxField[m].ratio != -1){

					// Add vat 
					if(taxField[m].ratio != 0 && !taxField[m].name.equals(""))
						rectStr = taxField[m].name + " " + ArbDbFormat.price(taxField[m].ratio) + "% ";

					double vat = taxField[m].vat;
					if(taxField[m].vat < 0)
						vat *= (double) -1;

					total += vat;

					price += taxField[m].price;
					if(taxField[m].vat < 0)
						price += taxField[m].vat;

				}
			}
	
			if (total == 0)
				return i;
			
			// Both directions draw the same two rows, and drawTotalRow does the aligning.
			if (isUseRightLang()){
				Rect rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				if(isInput){
					drawTotalRow(canvas, rect, getLangName(R.string.purchases_value), ArbDbFormat.price(price), false);
				}else{
					drawTotalRow(canvas, rect, getLangName(R.string.sales_value), ArbDbFormat.price(price), false);
				}
				i += pageRowHeight;

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				drawTotalRow(canvas, rect, rectStr, ArbDbFormat.price(total), false);
				i += pageRowHeight;
			}else{
				Rect rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				if(isInput){
					drawTotalRow(canvas, rect, getLangName(R.string.purchases_value), ArbDbFormat.price(price), false);
				}else{
					drawTotalRow(canvas, rect, getLangName(R.string.sales_value), ArbDbFormat.price(price), false);
				}
				i += pageRowHeight;

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				drawTotalRow(canvas, rect, rectStr, ArbDbFormat.price(total), false);
				i += pageRowHeight;
			}
		}catch (Exception e) {
			Global.addError("Acc409", e);
		}

		return i;
	}

	/**
	 * Draws a tax table with a header and one row per used slot, showing rate, net and tax amount,
	 * plus a gross column when the gross summed over all slots differs from the tax argument.
	 * Example: price 100 with vat 15 shows net 100, amount 15 and gross 115; price 115 with vat
	 * -15 shows the same figures.
	 */
	public int drawTaxDetails(Canvas canvas, int i,double tax){

		double totalAll = 0;

		try{
			for (int m=0; m<taxField.length; m++)
				if(taxField[m].ratio != -1)
					totalAll += taxField[m].vat < 0.0 ? taxField[m].price : taxField[m].price + taxField[m].vat;

			// The comparison is exact equality on raw doubles.
			boolean isSum = totalAll != tax;
			boolean isFirst = true;

			int x = 0;

			for (int m=0; m<taxField.length; m++)
				if(taxField[m].ratio != -1){

					Rect rect;
					String taxName;
					String taxAmount;
					// The header is drawn once, just above the first used slot, so an empty table
					// draws nothing and returns i unchanged.
					if (isFirst){
						isFirst = false;
						taxName = getLangName(R.string.vat_ratio);
						taxAmount = getLangName(R.string.vat_amount);

						String net = getLangName(R.string.net);
						String total = getLangName(R.string.total);

						int columns = 3;
						if (isSum)
							columns = 4;

						// Example: width 600 gives 200 per column, or 150 when the gross column is
						// added.
						int width = canvas.getWidth() / columns;

						if (isUseRightLang()){

							// Right-to-left puts the gross column at the left edge, and the other
							// columns follow it so the rate ends at the right.
							if(isSum){
								x += width;
								rect = new Rect(0, i, x, i + pageRowHeight);
								rectTextCenter(canvas, rect, total, false);
							}

							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, taxAmount, false);
							x += width;

							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, net, false);
							x += width;

							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, taxName, false);
						}else{
							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, taxName, false);
							x += width;

							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, net, false);
							x += width;

							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, taxAmount, false);
							x += width;

							if(isSum){
								rect = new Rect(x, i, x + width, i + pageRowHeight);
								rectTextCenter(canvas, rect, total, false);
							}
						}
						i += pageRowHeight;
					}

					taxName = taxField[m].name;
					taxName += "  " + ArbDbFormat.price(taxField[m].ratio) + " %";

					taxAmount = "";
					if (taxField[m].vat < 0.0)
						taxAmount = ArbDbFormat.price(taxField[m].vat * -1);
					else
						taxAmount = ArbDbFormat.price(taxField[m].vat);

					String net = "";
					String total = "";

					if (taxField[m].vat < 0.0){
						net = ArbDbFormat.price(taxField[m].price + taxField[m].vat);
						total = ArbDbFormat.price(taxField[m].price);
					}else{
						net = ArbDbFormat.price(taxField[m].price);
						total = ArbDbFormat.price(taxField[m].price + taxField[m].vat);
					}

					int columns = 3;
					if (isSum)
						columns = 4;

					int width = canvas.getWidth() / columns;

					if (isUseRightLang()){
						x = 0;

						if(isSum){
							x += width;
							rect = new Rect(0, i, x, i + pageRowHeight);
							rectTextCenter(canvas, rect, total, false);
						}

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, taxAmount, false);
						x += width;

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, net, false);
						x += width;

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, taxName, false);
					}else{
						x = 0;

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, taxName, false);
						x += width;

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, net, false);
						x += width;

						rect = new Rect(x, i, x + width, i + pageRowHeight);
						rectTextCenter(canvas, rect, taxAmount, false);
						x += width;

						if(isSum){
							rect = new Rect(x, i, x + width, i + pageRowHeight);
							rectTextCenter(canvas, rect, total, false);
						}
					}
					i += pageRowHeight;

				}

		}catch (Exception e) {
			Global.addError("Acc409", e);
		}

		return i;
	}

	/**
	 * When Setting.isPrintTotalQty is on, prints the total quantity in a block one and a half rows
	 * tall and returns the position below it; with pageRowHeight 40, both the block and the step
	 * are 60.
	 */
	public int drawTotalQty(Canvas canvas, int i,double qty){
		if (!Setting.isPrintTotalQty)
			return i;

		try{
			int qtyRow = i + (int)(pageRowHeight * 1.5);
			String strTotal = getLangName(R.string.total_mats) + ": " + ArbDbFormat.qty(qty);

			rectTextCenter(canvas, new Rect(0, i, canvas.getWidth(), qtyRow), strTotal, true, 1.2F, false, false);

			qtyRow = (int) (i + (pageRowHeight * 1.5));

			i = qtyRow;

		}catch (Exception e) {
			Global.addError("Acc409", e);
		}

		return i;
	}

	/**
	 * Uses the configured Setting.nameExtra label, or the localized default when that is empty.
	 */
	public String getNameExtra(){
		try{
			String rectStr = "";
			if (!Setting.nameExtra.equals(""))
				rectStr = Setting.nameExtra;
			else
				rectStr = getLangName(R.string.acc_extra);
				
			return rectStr;		
		}catch (Exception e) {
			Global.addError("Acc079", e);
		}	
		return "";
	}
	
	/**
	 * Prints the bill's closing figures from i downward and returns the position below them. A
	 * total row appears only when discount, tax, extra or first payment is nonzero, followed by
	 * each nonzero one, then paid and residual rows when something was paid, and finally the net
	 * amount in a double-height row with currencyCode appended.
	 */
	public int drawTotal(Canvas canvas, int i,
			double perDisc, double disc, 
			double perExtra, double tax, double extra, double netTry, 
			double total, double payed, double net){

		try{
			// A currency code of "1" is cleared on the field, so it stays cleared for later calls.
			if(currencyCode.trim().equals("1"))
				currencyCode = "";

			String sDisc = "";
			String sTax = "";

			// A nonzero percentage is printed before the amount, separated by two spaces.
			if(perDisc != 0)
				sDisc = ArbDbFormat.price(perDisc) + "%  ";
			sDisc += ArbDbFormat.price(disc);

			if(perExtra != 0)
				sTax = ArbDbFormat.price(perExtra) + "%  ";
			sTax += ArbDbFormat.price(tax);

			Rect rect;
			if (isUseRightLang()){

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				if (disc != 0 || tax != 0 || extra != 0 || netTry != 0){
					drawTotalRow(canvas, rect, getLangName(R.string.total), ArbDbFormat.price(total), false);
					i += pageRowHeight;
				}

				if (disc != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.discount1), sDisc, false);
					i += pageRowHeight;
				}

				if (extra != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getNameExtra(), ArbDbFormat.price(extra), false);
					i += pageRowHeight;
				}

				if (tax != 0){
					// A configured Setting.taxNamePrint replaces the label and also drops the
					// percentage prefix.
					if (Setting.taxNamePrint.equals("")){
						rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
						drawTotalRow(canvas, rect, getTaxName(), sTax, false);
						i += pageRowHeight;
					}else{
						rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
						drawTotalRow(canvas, rect, Setting.taxNamePrint, ArbDbFormat.price(tax), false);
						i += pageRowHeight;
					}
				}

				if (netTry != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.first_payment), ArbDbFormat.price(netTry), false);
					i += pageRowHeight;
				}

				// Residual is paid minus net; for example, paid 100 against net 80 prints 20.
				if (payed != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.paid), ArbDbFormat.price(payed, true), false);
					i += pageRowHeight;

					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.residual), ArbDbFormat.price(payed - net, true), false);
					i += pageRowHeight;
				}

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight * 2);

				String lang = getLangName(R.string.net);
				Global.addMes("************indexLangUser: " + Setting.indexLangUser);
				// User language index 5 switches the label from net to gross.
				if(Setting.indexLangUser == 5)
					lang = getLangName(R.string.gross);

				String strTotal = lang + ": " + ArbDbFormat.pricePrint(net) + currencyCode;

				rectTextCenter(canvas, rect, strTotal, true, 1.5F, false, false);

				i += pageRowHeight * 2;
			}else{

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
				if (disc != 0 || tax != 0 || extra != 0 || netTry != 0){
					drawTotalRow(canvas, rect, getLangName(R.string.total), ArbDbFormat.price(total), false);
					i += pageRowHeight;
				}

				if (disc != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.discount1), sDisc, false);
					i += pageRowHeight;
				}

				if (extra != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getNameExtra(), ArbDbFormat.price(extra), false);
					i += pageRowHeight;
				}

				if (tax != 0){
					if (Setting.taxNamePrint.equals("")){
						rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
						drawTotalRow(canvas, rect, getTaxName(), sTax, false);
						i += pageRowHeight;
					}else{
						rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
						drawTotalRow(canvas, rect, Setting.taxNamePrint, ArbDbFormat.price(tax), false);
						i += pageRowHeight;
					}
				}

				if (netTry != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.first_payment), ArbDbFormat.price(netTry), false);
					i += pageRowHeight;
				}

				if (payed != 0){
					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.paid), ArbDbFormat.price(payed, true), false);
					i += pageRowHeight;

					rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight);
					drawTotalRow(canvas, rect, getLangName(R.string.residual), ArbDbFormat.price(payed - net, true), false);
					i += pageRowHeight;
				}

				rect = new Rect(0, i, canvas.getWidth(), i + pageRowHeight * 2);

				String lang = getLangName(R.string.net);
				Global.addMes("************indexLangUser: " + Setting.indexLangUser);
				if(Setting.indexLangUser == 5)
					lang = getLangName(R.string.gross);

				String strTotal = lang + ": " + ArbDbFormat.pricePrint(net) + currencyCode;

				rectTextCenter(canvas, rect, strTotal, true, 1.5F, false, false);

				i += pageRowHeight * 2;
			}

		}catch (Exception e) {
			Global.addError("Acc044", e);
		}
		return i;
	}

	/**
	 * Draws a label and a value in one row. Once an item row has recorded its total column and
	 * Setting.isPrintTotalDown is on, the label is aligned to the reading side and the value is
	 * centered within the x-span of that column; otherwise label and value are joined and aligned
	 * together.
	 */
	public void drawTotalRow(Canvas canvas, Rect rect, String name, String value, boolean bold){
		if (rectTotalHold != null && Setting.isPrintTotalDown){
			// Value goes under the total column of the details
			if (isUseRightLang()){
				rectTextRight(canvas, rect, name + ": ", bold);
			}else{
				rectTextLeft(canvas, rect, name + ": ", bold);
			}

			// The copy keeps the row's vertical bounds and takes only left and right from the
			// saved column.
			Rect rectTemp = new Rect(rect);
			rectTemp.left = rectTotalHold.left;
			rectTemp.right = rectTotalHold.right;

			rectTextCenter(canvas, rectTemp, value, bold, false, false);
		}else{
			if (isUseRightLang())
				rectTextRight(canvas, rect, name + ": " + value, bold);
			else
				rectTextLeft(canvas, rect, name + ": " + value, bold);
		}

	}

	/**
	 * Falls back to the localized tax label when taxNameHold is empty.
	 */
	private String getTaxName(){
		if (!taxNameHold.equals(""))
			return taxNameHold;
		else
			return getLangName(R.string.tax);
	}

	/**
	 * Looks up the customer's contact fields and, when isPrintCustInfo is set, prints each
	 * nonempty one on its own row. Then, when Setting.isPrintCustInfoQr is on outside demo mode,
	 * it draws a QR code of those fields. Returns row unchanged when custGUID equals the same
	 * placeholder GUID the class fields start with.
	 */
	public int drawCustInfo1(Canvas canvas, String custGUID, int row){

		if (custGUID.equals("00000000-0000-0000-0000-000000000000"))
			return row;

		try{

			// The fields stay empty when no customer row is found, so no lines are printed and the
			// QR text is empty.
			String phone = ("");
			String mobile = ("");
			String address = ("");
			String address2 = ("");
			String notes = ("");
			String latitude = ("");
			String longitude = ("");

			ArbDbCursor cursor = null;
			try{

				String sql =
						" select Phone, Mobile, Address, " +
						" Address2, Notes, Latitude, Longitude from Customers" +
						" where GUID = '" + custGUID + "'";

				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()){

					phone = cursor.getStr("Phone");
					mobile = cursor.getStr("Mobile");
					address = cursor.getStr("Address");
					address2 = cursor.getStr("Address2");
					notes = cursor.getStr("Notes");
					latitude = cursor.getStr("Latitude");
					longitude = cursor.getStr("Longitude");
				}

			}finally{
				if(cursor != null)
					cursor.close();
			}

			if (isPrintAddress2 && !address2.equals(""))
				address = address2;

			boolean isPrint = false;

			if (isPrintCustInfo){

				Rect rect;
				if (isUseRightLang()){
					if (!phone.equals("")){
						// The row is advanced before each line is drawn, so the first line sits
						// one row below the starting position; one more row is added after the
						// block when anything was printed.
						row += pageRowHeight;
						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.phone) + ": " + phone;
						rectTextRight(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!mobile.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.mobile) + ": " + mobile;
						rectTextRight(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!address.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.address) + ": " + address;
						rectTextRight(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!notes.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.notes) + ": " + notes;
						rectTextRight(canvas, rect, temp, false, true);
						isPrint = true;
					}

				}else{
					if (!phone.equals("")){
						row += pageRowHeight;
						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.phone) + ": " + phone;
						rectTextLeft(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!mobile.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.mobile) + ": " + mobile;
						rectTextLeft(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!address.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.address) + ": " + address;
						rectTextLeft(canvas, rect, temp, false, true);
						isPrint = true;
					}

					if(!notes.equals("")){
						row += pageRowHeight;

						rect = new Rect(0, row, canvas.getWidth(), row + pageRowHeight);

						String temp = getLangName(R.string.notes) + ": " + notes;
						rectTextLeft(canvas, rect, temp, false, true);
						isPrint = true;
					}

				}

				if (isPrint)
					row += pageRowHeight;

			}

			// Runs whether or not the text lines were printed. The QR text joins the nonempty
			// fields with newlines and adds a map link when both coordinates exist; encodeQR
			// returns null for empty text, and then nothing is drawn and row does not move.
			if (Setting.isPrintCustInfoQr && !ArbDbSecurity.isDemo()){
				String barcode = "";
				if(!phone.equals(""))
					barcode += phone + "\n";
				if(!mobile.equals(""))
					barcode += mobile + "\n";
				if(!address.equals(""))
					barcode += address + "\n";
				if(!notes.equals(""))
					barcode += notes + "\n";
				if(!latitude.equals("") && !longitude.equals(""))
					barcode += "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;

				// The QR code is five rows square and centered horizontally on pageWidth after a
				// half-row gap; with pageRowHeight 40 it is 200 pixels.
				int size = pageRowHeight * 5;
				Bitmap bitmap = encodeQR(size, barcode);
				if (bitmap != null){
					row += pageRowHeight / 2;

					int x = (pageWidth - size) / 2;
					Rect rectQR = new Rect(x, row, x + size, row + size);

					canvas.drawBitmap(bitmap, null, rectQR, null);

					row += size;
				}
			}
		}catch (Exception e) {
			Global.addError("Acc092", e);
		}

		return row;
	}

	/**
	 * Outside demo mode, draws a CODE_128 barcode of guid and then a QR code of barcode, each
	 * behind its own setting, each after a half-row gap and centered on pageWidth, and returns the
	 * position below them.
	 */
	public int drawBarcodeInvoice(Canvas canvas, String barcode, String guid, int i){
		if (ArbDbSecurity.isDemo())
			return i;
		try{
			if (Setting.isPrintBarcodeInvoice){
				// The barcode is two rows tall and five times as wide, for example 80 by 400 for
				// pageRowHeight 40.
				int sizeH = pageRowHeight * 2;
				int sizeW = (sizeH * 5);
				Bitmap bitmap = encodeBarcode(sizeW, sizeH, guid);
				if (bitmap != null){
					i += pageRowHeight / 2;
					int x = (pageWidth - sizeW) / 2;
					Rect rect = new Rect(x, i, x + sizeW, i + sizeH);
					canvas.drawBitmap(bitmap, null, rect, null);
					i += sizeH;
				}
			}

			// Qr Invoice
			if (Setting.isPrintQrInvoice || (Global.isConOffline1 && Setting.isPrintQrInvoiceOffline)){
				// This block is also reached when the offline flag Global.isConOffline1 and its
				// offline QR setting are both on.
				int size = pageRowHeight * 5;
				Bitmap bitmap;
				bitmap = encodeQR(size, barcode);
				if (bitmap != null){
					i += pageRowHeight / 2;

					int x = (pageWidth - size) / 2;
					Rect rect = new Rect(x, i, x + size, i + size);

					canvas.drawBitmap(bitmap, null, rect, null);

					i += size;
				}
			}
		}catch (Exception e) {
			Global.addError("Acc093", e);
		}
		return i;
	}

	/**
	 * Renders text as a square QR bitmap with UTF-8 encoding, sized from the returned BitMatrix
	 * and copied into ARGB pixels row by row at offset y * w. Returns null for empty text or after
	 * any encoding error, which is logged.
	 */
	private Bitmap encodeQR(int size, String text){
		try{
			if (text.equals(""))
				return null;
			Map<EncodeHintType, Object> hintsMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hintsMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hintsMap);

			int w = bitMatrix.getWidth();
			int h = bitMatrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
			  int offset = y * w;
			  for (int x = 0; x < w; x++) {
			    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
			  }
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

			return bitmap;

		}catch (Exception e) {
			Global.addError("Acc506", e);
		}
		return null;
	}
	
	/**
	 * Renders text as a CODE_128 bitmap sized from the returned matrix; empty text or an error
	 * gives null.
	 */
	private Bitmap encodeBarcode(int sizeW, int sizeH, String text){
		try{
			if (text.equals(""))
				return null;
			
			// Pad to at least 9 characters
			String s = text;
			// Left-pads with zeros to nine characters, so "1234" becomes "000001234"; longer text
			// is unchanged.
			while(s.length() < 9)
				s = "0" + s;

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix matrix = writer.encode(s, BarcodeFormat.CODE_128, sizeW, sizeH, null);
			if (matrix == null)
				return null;

			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
			  int offset = y * w;
			  for (int x = 0; x < w; x++) {
			    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			  }
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

			return bitmap;

		}catch (Exception e) {
			Global.addError("Acc684", e);
		}
		return null;
	}
	
	/**
	 * When Setting.isPrintBalanceCust is on, prints the bill customer's account balance in a big
	 * row and returns the position below it. It skips the placeholder GUID, one further fixed GUID
	 * and a zero balance.
	 */
	public int drawBalanceCustomer(Canvas canvas, int row){

		try{
			if (!Setting.isPrintBalanceCust)
				return row;

			if (customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				return row;
			if (customerGUID.equals("E7F21F09-86BA-4784-BE31-7E13BB6A9492"))
				return row;

			// This local accountGUID is looked up from the customer and shadows the field, which
			// is not changed.
			String accountGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGUID + "'");
			double balance = Global.getBalanceAccount(accountGUID, customerGUID);
			// Converts to the bill currency; for example, balance 300 with currencyVal 2 prints
			// 150.
			balance /= currencyVal;
			if (balance == 0)
				return row;

			Rect rect = new Rect(0, row, canvas.getWidth(), row + getPageRowHeightBig());
			String rectStr = getLangName(R.string.current_balance) + ": " + ArbDbFormat.price(balance);

			rectTextCenter(canvas, rect, rectStr, false, 2.0F);

			row += getPageRowHeightBig();

		}catch (Exception e) {
			Global.addError("Acc048", e);
		}
		return row;
	}
	
	/**
	 * Works like drawBalanceCustomer but starts from the accountGUID field under
	 * Setting.isPrintBalanceAcc, finding the customer that owns that account for the balance
	 * lookup.
	 */
	public int drawBalanceAccount(Canvas canvas, int row){

		try{
			if (!Setting.isPrintBalanceAcc)
				return row;

			if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				return row;

			String custGUID = Global.conSync().getValueGuid("Customers", "GUID", "AccountGUID = '" + accountGUID + "'");
			double balance = Global.getBalanceAccount(accountGUID, custGUID);
			balance /= currencyVal;
			if (balance == 0)
				return row;

			Rect rect = new Rect(0, row, canvas.getWidth(), row + getPageRowHeightBig());
			String rectStr = getLangName(R.string.current_balance)  + ": " + ArbDbFormat.price(balance);

			rectTextCenter(canvas, rect, rectStr, false, 2.0F);

			row += getPageRowHeightBig();

		}catch (Exception e) {
			Global.addError("Acc048", e);
		}
		return row;
	}

	/**
	 * Prints the configured tax number after its label in one row, or nothing when
	 * Setting.taxNumber is empty.
	 */
	public int drawTaxNumber(Canvas canvas, int i){
		try{
			String num = Setting.taxNumber;
			if (num.equals(""))
				return i;

			rectTextCenter(canvas, new Rect(0, i, canvas.getWidth(), i + pageRowHeight), getLangName(R.string.tax_number) + " " + num, false);
			i += pageRowHeight;
		}catch (Exception e) {
			Global.addError("Acc910", e);
		}

		return i;
	}

	/**
	 * Prints a voucher with caption, number, party, date, optional currency and notes, amount and
	 * a bold total, aligned to the reading side, and returns the position below it. Info rows
	 * advance by pageRowHeight times 1.2, truncated, for example 48 for 40.
	 */
	public int drawBondSmart(String paperSize, Canvas canvas, int i, String mainCapt, String num, String date, String name, String notes, double debit, double credit, String cur){

		try{

			double value = 0;
			// The amount line shows the larger side and the total line their difference, so debit
			// 50 and credit 200 print amount 200 and total 150.
			if (debit > credit)
				value = debit;
			else
				value = credit;

			String printNum = "";
			// Numbers printed while offline get an "F" prefix.
			if (Global.isConOffline1)
				printNum = "F" + num;
			else
				printNum = num;

			if (isUseRightLang()){
				rectTextCenter(canvas, new Rect(0, i, canvas.getWidth(), i + getPageRowHeightBig()), mainCapt, false, 1.3F);
				// The caption is drawn in a big-height rectangle but advances only one row.
				i += this.pageRowHeight;

				float sizeInfo = 1.2F;

				Rect rect = new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight);
				String rectStr = getLangName(R.string.number) + ": " + printNum;
				rectTextRight(canvas, rect, rectStr, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * sizeInfo);

				rect = new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight);
				// Credit above debit uses the received-from label; equal values or debit above
				// credit use paid-to.
				if(debit < credit)
					rectStr = getNameReceivedFrom() + ": " + name;
				else
					rectStr = getNamePaidTo() + ": " + name;
				rectTextRight(canvas, rect, rectStr, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * sizeInfo);

				rectTextRight(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * sizeInfo);
				
				if(!cur.equals("")){
					rectTextRight(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.currency) + ": " + cur, false, sizeInfo);
					i = (int) (i + this.pageRowHeight * sizeInfo);
				}

				if(!notes.equals("")){
					rectTextRight(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.notes) + ": " + notes, false, sizeInfo);
					i = (int) (i + this.pageRowHeight * sizeInfo);
				}

				rectTextRight(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.amount) + ": " + ArbDbFormat.price(value), false, sizeInfo);
				i = (int) (i + this.pageRowHeight * 1.2F);

				rect = new Rect(0, i, canvas.getWidth(), i + getPageRowHeightBig());
				if (debit >= credit)
					rectTextCenter(canvas, rect, getLangName(R.string.total) + ": " + ArbDbFormat.price(debit - credit), true, 1.5F, false, false);
				else
					rectTextCenter(canvas, rect, getLangName(R.string.total) + ": " + ArbDbFormat.price(credit - debit), true, 1.5F, false, false);
				i += this.pageRowHeight * 2;

			}else{

				// Left-to-right prints the date before the party line, while right-to-left prints
				// it after.
				rectTextCenter(canvas, new Rect(0, i, canvas.getWidth(), i + getPageRowHeightBig()), mainCapt, false, 1.3F);
				i += this.pageRowHeight;

				double sizeInfo = 1.2F;

				Rect rect = new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight);
				String rectStr = getLangName(R.string.number) + ": " + printNum;
				rectTextLeft(canvas, rect, rectStr, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * 1.2F);

				rectTextLeft(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.acc_date) + ": " + date, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * 1.2F);

				rect = new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight);
				if(debit < credit)
					rectStr = getNameReceivedFrom() + ": " + name;
				else
					rectStr = getNamePaidTo() + ": " + name;
				rectTextLeft(canvas, rect, rectStr, false, sizeInfo);
				i = (int) (i + this.pageRowHeight * 1.2F);
				
				if(!cur.equals("")){
					rectTextLeft(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.currency) + ": " + cur, false, sizeInfo);
					i = (int) (i + this.pageRowHeight * 1.2F);
				}

				if(!notes.equals("")){
					rectTextLeft(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.notes) + ": " + notes, false, sizeInfo);
					i = (int) (i + this.pageRowHeight * 1.2F);
				}

				rectTextLeft(canvas, new Rect(0, i, canvas.getWidth(), i + this.pageRowHeight), getLangName(R.string.amount) + ": " + ArbDbFormat.price(value), false, sizeInfo);
				i = (int) (i + this.pageRowHeight * 1.2F);

				rect = new Rect(0, i, canvas.getWidth(), i + getPageRowHeightBig());
				if(debit >= credit)
					rectTextCenter(canvas, rect, getLangName(R.string.total) + ": " + ArbDbFormat.price(debit - credit), true, 1.5F, false, false);
				else
					rectTextCenter(canvas, rect, getLangName(R.string.total) + ": " + ArbDbFormat.price(credit - debit), true, 1.5F, false, false);
				i += this.pageRowHeight * 2;

			}

		}catch (Exception e) {
			Global.addError("Acc049", e);
		}

		return i;
	}

	/**
	 * The configured Setting.nameReceivedFrom wins; otherwise the localized label is used, and an
	 * error gives an empty string.
	 */
	public String getNameReceivedFrom(){
		try{
			if (!Setting.nameReceivedFrom.equals(""))
				return Setting.nameReceivedFrom;
			else
				return getLangName(R.string.received_from);	
		}catch (Exception e) {
			Global.addError("Acc088", e);
		}
		return "";
	}

	/**
	 * The configured Setting.namePaidTo wins; otherwise the localized label is used, and an error
	 * gives an empty string.
	 */
	public String getNamePaidTo(){
		try{
			if(!Setting.namePaidTo.equals(""))
				return Setting.namePaidTo;
			else
				return getLangName(R.string.paid_to);			
		}catch (Exception e) {
			Global.addError("Acc164", e);
		}
		return "";
	}


}
