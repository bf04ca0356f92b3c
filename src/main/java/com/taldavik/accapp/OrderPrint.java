/*
 * Renders an order printout for one bill into a Bitmap. Excute copies its options into inherited
 * PaperBillPrint state, runs one query that returns bill header columns repeated on every item
 * row, and sizes the page from the row count. It then draws in order: drawBill for the header
 * lines, drawDetails for the item table and optional total, and drawUser, each taking the current
 * vertical offset and returning the next. The single cursor is shared and each step rewinds it.
 * Finally the bitmap is cropped to the used height, and every item GUID read is appended to
 * guidOrder[0] for the caller.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPrint extends PaperBillPrint {

	/**
	 * Returns null when the query has no rows or any step throws; guidOrder must have at least one
	 * element with a non-null guidOrder[0], because drawDetails calls equals on it.
	 */
	public Bitmap Excute(final String guidBill,  final String guidPart, 
			String textHeaderBill, final int maxWidth, final boolean isBoldText, final boolean isUseLatinName, final int TempSize, final int mFootPrint, final String[] guidOrder) {
		try
		{
			//--------------
			isBold = isBoldText;
			// These inherited fields are read by setBigSize and the drawing methods, so they must
			// be set before any drawing.
			previewSize = maxWidth;
			isLatinName = isUseLatinName;
			footerPrint = mFootPrint;
			//------------------------------------------------
			setBigSize(TempSize);
			//--------------
			ArbDbCursor recBill  = null;
			try {
				//--------------
				String sql = " select PosPatterns.Code as PatternsCode, Pos.NumberDay, Pos.DateTime, coalesce(Customers." + getFieldName() + ", '') as CustomerName,   " +
							 " coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, Pos.TypeBill, Pos.Notes as NotesMain ";
				// UnityName and Fact follow PosItems.Unity: 1 to 4 pick Unit2 to Unit5 and their
				// factors; any other value picks the base unit name and factor 1.
				sql = sql + " , PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, PosItems.Qty, PosItems.BonusQty, " +
					  " PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
					  " , PosItems.Unity as UnityID " +
					  " ,case PosItems.Unity " +
					  "   When 1 then Materials.Unit2 " +
					  "   When 2 then Materials.Unit3 " +
					  "   When 3 then Materials.Unit4 " +
					  "   When 4 then Materials.Unit5 " +
					  "   else ";
				// When unit printing is off, base-unit rows get an empty unit name, which can
				// leave the unit column disabled in drawDetails.
				if (isPrintUnityBill)
				{
					sql = sql + " Materials.Unity ";
				}else{
					sql = sql + " '' ";
				}
				sql = sql + " end as UnityName " +
				  " ,case PosItems.Unity " +
				  " 	When 1 then Materials.Unit2Fact " +
				  "   When 2 then Materials.Unit3Fact " +
				  "   When 3 then Materials.Unit4Fact " +
				  "   When 4 then Materials.Unit5Fact " +
				  "   else 1 " +
				  " end as Fact " +
				  " , Materials.PartGUID as PartGUID " +
				  " , Parts.IsMaster " +
				  " from Pos " +
				  " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
				  " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
				  " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
				  " inner join Parts on Parts.GUID = Materials.PartGUID " +
				  " left join Customers on Customers.GUID = Pos.CustomerGUID " +
				  " left join Tables on Tables.GUID = Pos.TableGUID " +
				  " left join Hosts on Hosts.GUID = Pos.HostGUID ";
				sql = sql + " where PosItems.ParentGUID = '" + guidBill + "'";
				// A specific part limits rows to that part unless department printing is on; the
				// all-zero GUID limits rows to master parts; Printer 0 is required in every case.
				if (!guidPart.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments)
					sql = sql + " and Materials.PartGUID = '" + guidPart + "' ";
				if (guidPart.equals("00000000-0000-0000-0000-000000000000"))
					sql = sql + " and Parts.IsMaster = 1 ";
				sql = sql + " and PosItems.Printer = 0 ";
				// With department printing, rows of guidPart score 2 and others 1, so sorting
				// descending puts guidPart's rows first, each group ordered by Number.
				if (Setting.isPrintOrdersDepartments)
					sql = sql + " order by case Materials.PartGUID when '" + guidPart + "' then 2 else 1 end desc, PosItems.Number";
				else
					sql = sql + " order by PosItems.Number ";
				//--------------
				recBill = Global.con().rawQuery(sql);
				recBill.moveToFirst();
				// An empty result returns before any bitmap is created; the finally block still
				// closes the cursor.
				if(recBill.isAfterLast()) return null;
				//--------------
				setPageHeight(recBill.getCountRow());
				//--------------
				Bitmap image = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(image); 
				// The canvas starts white, so undrawn areas print blank.
				canvas.drawColor(Color.WHITE);
				//-----------------
				int mTop = 0;
				// The header starts at y = 0 and each following step continues from the returned
				// offset.
				mTop = drawBill(canvas, recBill, textHeaderBill);
				//-----------------
				mTop = drawDetails(canvas, recBill, guidPart, mTop, guidOrder);
				//-----------------
				mTop = drawUser(canvas, mTop);
				//-----------------
				Bitmap result = Bitmap.createBitmap(image, 0, 0, image.getWidth(), drawSpace(canvas, mTop, TempSize));
				// The crop height comes from drawSpace, which receives the final offset; the
				// full-size bitmap is freed once the cropped copy exists.
				Global.freeBitmap(image);
				//-----------------
				return result;
			}finally{
				// Closed on every path, including the early null return and exceptions.
				if (recBill != null)
				{
					recBill.close();
				}
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc603", ex);
		}
		return null;
	}

	
	/**
	 * Reads header values from the first cursor row, draws them in a right-to-left or
	 * left-to-right arrangement, and returns the y below the last line, or 0 after an exception.
	 */
	public int drawBill(Canvas canvas, final ArbDbCursor recBill, String textHeaderBill)
	{
		int top = 0;
		try
		{
			recBill.moveToFirst();
			// Type Bill
			// ===================================
			String strTypeBill = "",
				   // Code Pattern ------------------
				   strPatternsCode = "",
				   // No Bill and Customer and Table ---
				   strNumberDay = "",
				   strCustomerName = "",
				   strTableName = "",
				   strHostName = "",
				   strNotesMain = "",
				   // Date Print ---------------------
				   strDate = "",
				   // Time Print ---------------------
				   strTime = "";
			
			// On an empty cursor every value stays an empty string, so table, customer, host and
			// notes lines are skipped.
			if(!recBill.isAfterLast())
			{
				// Type Bill -----------------------
				strTypeBill = getLangName(Const.itemsTypeBill[recBill.getInt("TypeBill")]);
				// Code Pattern --------------------
				strPatternsCode = recBill.getStr("PatternsCode");
				// No Bill and Customer and Table --
				strNumberDay = Global.converNumberDay(recBill.getInt("NumberDay"));
				strTableName = recBill.getStr("TableName");
				strCustomerName = recBill.getStr("CustomerName");
				strHostName = recBill.getStr("HostName");
				strNotesMain = recBill.getStr("NotesMain");
				// Date Print ----------------------
				strDate = ArbDbFormat.date(Global.getDateNow());
				// Time Print ----------------------
				strTime = ArbDbFormat.time(Global.getDateTimeNow());
			}
			// On an offline connection the daily number gets an F prefix, so the printout shows it
			// came from the offline connection.
			if(Global.isConOffline1) {
				strNumberDay ="F" + strNumberDay;
			}
			// right-to-left language
			// ===========================================
			if(isUseRightLang())
			{
				// Header and Type Bill --------------------------------------
				rectTextCenter(canvas, new Rect(0, 0, canvas.getWidth(),  getPageRowHeightBig() + 0), textHeaderBill + ": " + strTypeBill,  false, 2f);
				
				// The title line uses the big row height; every later line starts below it.
				top = 0 + getPageRowHeightBig();
				// Customer Name --------------------------------------------
				if (!strTableName.equals(""))
				{
					// A table name wins over the customer name, and the customer is shown only
					// when no table is set and the setting allows it; in this layout it fills the
					// left half of the line.
					rectTextRight(canvas, new Rect(0, top, canvas.getWidth() / 2, pageRowHeight + top), getLangName(R.string.table) + ": " + strTableName, false, true);
				}else if (!strCustomerName.equals("") && Setting.isShowCustomerOrdersPrint){
					rectTextRight(canvas, new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight), getLangName(R.string.customer) + ": " + strCustomerName, false, true);
				}
				
				// NumberPatternsCode ------------
				String sNumbersize = strNumberDay;
				// With pattern codes on, the code is joined with an underscore, e.g. code A and
				// number F12 give A_F12.
				if(Setting.isPatternsCodePrint)
				{
					sNumbersize = strPatternsCode + "_" + sNumbersize;
				}
				
				// The daily number fills the right half of the same line as the table or customer.
				rectTextRight(canvas, new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight), getLangName(R.string.no_daily) + ": " +  sNumbersize,  false, true, false, 1.5d);
				
				// The line advances once, after both halves have been drawn.
				top = top + pageRowHeight;
				// Date And Time ---------------------------------------------
				rectTextRight(canvas, new Rect(0, top, canvas.getWidth(),  pageRowHeight + top), getLangName(R.string.acc_date) + ": " + strDate + "   " + strTime,  false);
				top = top + pageRowHeight;
				// Host Name -------------------------------------------------
				if (!strHostName.equals("")){
					rectTextRight(canvas, new Rect(0, top, canvas.getWidth(),  pageRowHeight + top), getLangName(R.string.waiter) + ": " + strHostName,  false);
					top = top + pageRowHeight;
				}
				// Notes Main ------------------------------------------------
				if (!strNotesMain.equals("")){
					// Bill notes get the big row height and are the last header line.
					rectTextRight(canvas, new Rect(0, top, canvas.getWidth(),  getPageRowHeightBig() + top), strNotesMain,  true, true);
					top = top + getPageRowHeightBig();
				}
			}
			else{
				// left-to-right language
				// ------------------------------------------------------------
				// Header and Type Bill --------------------------------------
				rectTextCenter(canvas, new Rect(0, 0, canvas.getWidth(),  getPageRowHeightBig() + 0), textHeaderBill + ": " + strTypeBill,  false, 2f);
				
				// Same title line as the right-to-left layout; only the halves below are mirrored.
				top = 0 + getPageRowHeightBig();
				// No Daily --------------------------------------------------
	
				// NumberPatternsCode ------------
				String sNumbersize = strNumberDay;
				if(Setting.isPatternsCodePrint)
				{
					sNumbersize = strPatternsCode + "_" + sNumbersize;
				}
				
				// In left-to-right order the daily number takes the left half and the table or
				// customer the right half.
				rectTextLeft(canvas, new Rect(0, top, canvas.getWidth() / 2, pageRowHeight + top), getLangName(R.string.no_daily) + ": " +  sNumbersize,  false, true, false, 1.5d);
				// Customer Name ---------------------------------------------
				if (!strTableName.equals(""))
				{
					rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight), getLangName(R.string.table) + ": " + strTableName, false, true);
				}else if (!strCustomerName.equals("") && Setting.isShowCustomerOrdersPrint){
					rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight), getLangName(R.string.customer) + ": " + strCustomerName, false, true);
				}
				// Date And Time ---------------------------------------------
				top = top + pageRowHeight;
				rectTextLeft(canvas, new Rect(0, top, canvas.getWidth(),  pageRowHeight + top), getLangName(R.string.acc_date) + ": " + strDate + "   " + strTime,  false);
				// Host Name -------------------------------------------------
				top = top + pageRowHeight;
				if (!strHostName.equals("")){
					// The waiter line is drawn, and the offset advanced, only when a host name
					// exists.
					rectTextLeft(canvas, new Rect(0, top, canvas.getWidth(),  pageRowHeight + top), getLangName(R.string.waiter) + ": " + strHostName,  false);
					top = top + pageRowHeight;
				}
				// Notes Main ------------------------------------------------
				
				if (!strNotesMain.equals(""))
				{
					// Bill notes use the big row height, as in the right-to-left layout.
					rectTextLeft(canvas, new Rect(0, top, canvas.getWidth(),  getPageRowHeightBig() + top), strNotesMain,  true, true);
					top = top + getPageRowHeightBig();
				}
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc060", ex);
			top = 0;
		}
		return top;
	}
	//------------------------------------------------------------------
	public int drawDetails(final Canvas canvas, final ArbDbCursor recBill, final String guidPart, int Top, final String[] guidOrder)
	{
		int mtop = Top;
		
		try
		{
			String name = "", latinName = "";
			double
			 qty = 0, bonusQty = 0, price = 0, fact = 0,
			 total = 0;
			boolean isMaster = true, isPrintRow = false,isDepartment = false;
			
			recBill.moveToFirst();
			String notes = "";
			String unityName = "";
			boolean isEnableUnity = false;
			boolean isEnableNotes = false;
			
			String partGuid = "";
			String itemGUID = "";
			
			// First pass: the notes column is enabled as soon as any row has non-empty notes, and
			// the scan stops there.
			while (!recBill.isAfterLast()) 
			{
				 notes = recBill.getStr("Notes");
				 if (!notes.equals(""))
				 {
					 isEnableNotes = true;
					 break;
				 }
				 recBill.moveToNext();
			}
			//-------------- IsEnableUnity --------------
			recBill.moveToFirst();
			// Second pass does the same for the unit column, then logs the result.
			while (!recBill.isAfterLast()) 
			{
				 unityName = recBill.getStr("UnityName");
				 if (!unityName.equals(""))
				 {
					 isEnableUnity = true;
					 break;
				 }
				 recBill.moveToNext();
			}
			if(isEnableUnity){
				Global.addMes("isEnableUnity:TRUE");
			}else {
				Global.addMes("isEnableUnity:FALSE");
			}
			// Draws the column titles with the overloaded drawDetails, using the same column
			// switches as the item rows so the columns line up.
			mtop = mtop + drawDetails(canvas, mtop, true, getLangName(R.string.acc_name), "", 
			getLangName(R.string.qty), "", getLangName(R.string.price), "", 
			getLangName(R.string.total), getLangName(R.string.tax), 
			getLangName(R.string.unity), getLangName(R.string.barcode), getLangName(R.string.notes), isEnableUnity, false, isEnableNotes, false, true, Setting.isPriceOrder, true, false);
			// Third pass draws the items, so the cursor is rewound again.
			recBill.moveToFirst();
			while(!recBill.isAfterLast()) 
			{
				 partGuid = recBill.getGuid("PartGUID");
				 itemGUID = recBill.getGuid("GUID");
				 name = recBill.getStr("MaterialName");
				 latinName = recBill.getStr("MaterialLatinName");
				 fact = recBill.getDouble("Fact");
				// Only with a specific part and department printing on are rows of other parts
				// flagged as department rows.
				if (!guidPart.equals("00000000-0000-0000-0000-000000000000") && Setting.isPrintOrdersDepartments)
					isDepartment = !partGuid.equals(guidPart);
				else
					isDepartment = false;
				 
				 // A zero factor is treated as 1 so the division cannot fail; e.g. Qty 12 with
				 // Fact 6 prints 2 units.
				 if (fact == 0)
					 fact = 1;
				 qty = recBill.getDouble("Qty") / fact;
				 bonusQty = recBill.getDouble("BonusQty") / fact;
				 price = recBill.getDouble("Price");
				 notes = recBill.getStr("Notes");
				 unityName = recBill.getStr("UnityName");
				 isMaster = recBill.getBool("IsMaster");
				 
				 isPrintRow = true;
				 // Latin names print only when the setting allows it.
				 if (!Setting.isPrintShowLatinOrder)
				 {
					 latinName = "";
				 }
				 // rows of another department are printed only when their part is master
				 if (isDepartment)
				 {
					 isPrintRow = isMaster;
				 }
				 // The total is that of the printed rows.
				 if (isPrintRow)
				 {
						// The total uses the converted quantity, e.g. 2 units at price 5 add 10.
						total += qty * price;
						mtop = mtop + drawDetails(canvas, mtop, true, name, latinName, qty, bonusQty, price, 0, qty * price, "", unityName, "", notes, isEnableUnity, false, isEnableNotes, false, true, Setting.isPriceOrder, true, isDepartment);
				 }
				 // The cursor moves first, but itemGUID was read earlier, so each appended GUID is
				 // still the current row's; rows that are not printed are appended too.
				 recBill.moveToNext();
				 //---------------- add guidOrder -----------------------
					 if (guidOrder[0].equals(""))
						 guidOrder[0] = guidOrder[0] + " '" + itemGUID + "' ";
					 else
						 guidOrder[0] = guidOrder[0] + ", '" + itemGUID + "' ";
			}
			 // The total is drawn only when the setting allows, after a gap of a quarter row.
			 if (Setting.isTotalOrder)
			{
				mtop = mtop + (pageRowHeight / 4);
				mtop = drawTotal(canvas, mtop, 0, 0, 0, 0, 0, 0, 0, 0, total);
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc061", ex);
			// After an exception the offset still advances by one row, so later drawing does not
			// overlap.
			mtop = mtop + pageRowHeight;
		}
		return mtop;
	}
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------
	//---------------------------------------------------------------------

}
