/*
 * Renders a receipt bitmap listing canceled items, meaning POS item rows with negative quantity,
 * for the POS bills whose ExportGUID appears in guids. Excute sizes the page from a count of those
 * rows, then draws a title with date and time, a header row plus one row per item, and trailing
 * space. It then crops the bitmap to the height actually used. guids is pasted verbatim into SQL
 * IN clauses, so it must already be a valid SQL value list.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CancelPrint extends PaperBillPrint {
	/**
	 * Each draw step takes the current y and returns the next free y. The final createBitmap keeps
	 * only rows 0..y, trimming the unused height reserved by setPageHeight. On any exception the
	 * error is logged and null is returned instead of an image.
	 */
	public Bitmap Excute(String guids, int previewSize, boolean isBold, boolean isLatinName ,
			         int bigSize, int footerPrint) {
		try {
			this.isBold = isBold;
			this.previewSize = previewSize;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			setBigSize(bigSize);
			setPageHeight("PosItems", guids);
			
			Bitmap image = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(image);

			// Print
			c.drawColor(Color.WHITE);
			int y = 0;
			
			y = drawBill(c, y);
			
			y = drawDetails(guids, c, y);
			
			y = drawSpace(c, y, bigSize);
			
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), y);
			
			return image;
		} catch (Exception e) {
			Global.addError("Acc595", e);
			return null;
		}
	}
	
	/**
	 * Uses the same negative-quantity and ExportGUID filter as drawDetails, so the reserved height
	 * matches the number of item rows drawn.
	 */
	public void setPageHeight(String tablename , String guids) {
		try {
			int rowsCount = Global.con().getCount(tablename , "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in ("+guids+"))");
			setPageHeight(rowsCount);
		}catch(Exception e) {
			Global.addError("Acc730", e);
		}
	}
	
	public int drawBill(Canvas c, int y) {

		try {
			
			String date = ArbDbFormat.date(Global.getDateNow());
			String time = ArbDbFormat.time(Global.getDateTimeNow());
			
			// The right-to-left layout mirrors the left-to-right one. Time goes in the left half
			// and date in the right half, both right-aligned. Otherwise date is on the left and
			// time on the right, both left-aligned.
			if (isUseRightLang()) {
				Rect rect  = new Rect(0 , y , c.getWidth(), y + getPageRowHeightBig());
				rectTextCenter(c , rect , getLangName(R.string.canceled_material) , false , 2 , false,false);
				y += getPageRowHeightBig();

				rect  = new Rect(0 , y , c.getWidth()/2 , y + pageRowHeight);
				rectTextRight(c , rect , getLangName(R.string.time)+ ": "+time , false);

				rect  = new Rect(c.getWidth()/2 , y , c.getWidth() , y + pageRowHeight);
				rectTextRight(c , rect , getLangName(R.string.acc_date)+ ": "+date , false);
			
			} else {
				Rect rect  = new Rect(0 , y , c.getWidth(), y + getPageRowHeightBig());
				rectTextCenter(c , rect , getLangName(R.string.canceled_material) , false , 2);
				y += getPageRowHeightBig();

				rect  = new Rect(0 , y , c.getWidth()/2 , y + pageRowHeight);
				rectTextLeft(c , rect , getLangName(R.string.acc_date)+ ": "+date , false);

				rect  = new Rect(c.getWidth()/2 , y , c.getWidth() , y + pageRowHeight);
				rectTextLeft(c , rect , getLangName(R.string.time)+ ": "+time , false);
			}
			
			y += pageRowHeight;
			return y;
		} catch (Exception e) {
			Global.addError("Acc065", e);
		}
		return y;
	}

	/**
	 * "%#0" is replaced by getFieldName() in both the material and user columns, so one call
	 * chooses which name column is printed. The inner join drops items whose material row is
	 * missing, while the left joins keep items with no bill or user. On error, one extra row
	 * height is returned, and the cursor is closed in every case.
	 */
	public int drawDetails(String guids, Canvas c, int y) {
		ArbDbCursor cursor = null;
		try {
			
		    startTax();
		    
			String where = " where (PosItems.Qty < 0) and PosItems.ParentGUID in (select GUID from Pos where ExportGUID in ("+guids+"))";
				   
			String q = " select Materials.%#0 as MaterialName, PosItems.Qty, Pos.Number as NumBill, Users.%#0 as UserName " + 
					  " from PosItems as PosItems " + 
					  " left join Pos on Pos.GUID = PosItems.ParentGUID "+
					  " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID "+
					  " left join Users on Users.GUID = Pos.UserGUID "+
					  where;
			
			q = q.replace("%#0", getFieldName());
			
			cursor = Global.con().rawQuery(q);

			drawDetails(c, y, true, getLangName(R.string.acc_name), getLangName(R.string.qty),getLangName(R.string.notes) );
			y += pageRowHeight;
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				String materialName = cursor.getStr("MaterialName");
				double qty = cursor.getDouble("Qty");
				// The notes column combines bill number and user name, for example bill 15 gives
				// "15/" followed by the user name.
				String numBill = cursor.getStr("NumBill")+"/"+cursor.getStr("UserName");
			
				drawDetails(c, y , true, materialName ,  ArbDbFormat.qty(qty) ,numBill );
				
				y += pageRowHeight;
				
				cursor.moveToNext();
			} 
		} catch (Exception e) {
			Global.addError("Acc076", e);
			return y + pageRowHeight;
		}finally {
			if(cursor != null) {
				try {
					cursor.close();
					cursor = null;
				}catch(Exception e) {
					Global.addError("Acc076", e);
					return y + pageRowHeight;
				}
			}
		}
		return y;
	}

}
