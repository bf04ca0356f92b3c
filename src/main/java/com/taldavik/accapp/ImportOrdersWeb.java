/*
 * Moves web orders from the shop database into the local database in one pass. The constructor
 * does all the work. It reads every enabled shop order in ID order and inserts an OrdersWeb row
 * with a fresh GUID and the next number. It then copies that order's lines through saveOrderItems,
 * deletes the order from the shop and records the bill's state there. After the loop it shows a
 * success message and, on the UI thread, optionally opens OrderWeb and re-enables the calling
 * view.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ImportOrdersWeb {
	
	public ImportOrdersWeb(final POS act, final boolean isShowOrderWeb, final View view) {
		try {
			Global.openConnectionShop();
			 
			ArbDbCursor cursor = Global.conShop.rawQuery(" select * from orders where IsEnable=1 Order by ID");
			try {
			// Numbers continue from the current maximum: if it is 10, three imported orders get
			// 11, 12 and 13.
			int maxNumber = Global.getMaxNumber("OrdersWeb");
			String orderGUID = "";
			while (cursor.isAfterLast() == false) {
				int webID = cursor.getInt("ID");
				String custGUID = cursor.getGuid("CustGUID");
				int payType = cursor.getInt("PayType");
				String billGUID = cursor.getGuid("BillGUID");
				String date = cursor.getDate("Date");
				String note = cursor.getStr("Notes");
				int addressID = cursor.getInt("AddressID");
				// Any note containing "Address2" overrides the shop's address ID with 1.
				if ((note.indexOf("Address2")) >= 0)
					addressID = 1;

				//insert to server
				orderGUID = Global.newGuid();
				maxNumber++;

				ArbDbStatement statement = Global.con().compileStatement(" insert into OrdersWeb "
						+ " (Number, GUID, CustomerGUID, Date, DateTime, PayType, BillGUID, AddressID, Notes, WebID, ModifiedDate, UserGUID) "
						+ " values "
						+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				statement.bindInt(1, maxNumber);
				statement.bindGuid(2, orderGUID);
				statement.bindGuid(3, custGUID);
				// Date takes the current date, while DateTime takes the order date read from the
				// shop.
				statement.bindDateTime(4, Global.getDateNow());
				statement.bindDate(5, date);
				statement.bindInt(6, payType);
				statement.bindGuid(7, billGUID);
				statement.bindInt(8, addressID);
				statement.bindStr(9, note);
				statement.bindInt(10, webID);
				statement.bindDateTime(11, Global.getDateTimeNow());
				statement.bindGuid(12, Global.userGUID);
				statement.executeInsert();

				// Items are copied before the shop rows are deleted below, because saveOrderItems
				// still reads them from orderitems by webID; orderGUID links each item to this
				// order as its parent.
				saveOrderItems(webID, orderGUID);
		        
				// The history batch is cleared first so statements queued for an earlier order are
				// not run again. It then removes the lines, the order and any old state row, and
				// inserts state 1, so each bill ends with one state row.
				Global.conShop.clearHistorySql();
				Global.conShop.addHistorySql(" delete from orderitems where OrderID = " + Integer.toString(webID));
				Global.conShop.addHistorySql(" delete from orders where ID = " + Integer.toString(webID));
				Global.conShop.addHistorySql(" delete from statebill where BillGUID = '" + quoteText(billGUID) + "'");
				Global.conShop.addHistorySql(" insert into statebill (BillGUID, State) values ('" + quoteText(billGUID) + "', " + Integer.toString(1/*order*/) + ") ");
				Global.conShop.executeHistorySql();
				
				cursor.moveToNext();
			}
			}
			finally {
				cursor.close();
			}

			Global.showMes(R.string.meg_added_successfully);
			act.runOnUiThread(new Runnable() {
	            public void run() {
	            	try {
	            		if (isShowOrderWeb) {
		            		Intent intent = new Intent(act, OrderWeb.class);
		            		intent.putExtra("IsAutoReload", false);
		            		act.startActivity(intent);
	            		}
	            		
		            	// The view may be null; when given it is enabled again once the import has
		            	// finished.
		            	if (view != null)
		            		view.setEnabled(true);
	            	}
		            catch (Exception e) {
		       			Global.addError("Acc929", e);
		       		}
	            }
			});
		}
		catch (Exception e) {
			// A failure anywhere is only logged; orders handled before it stay imported and
			// deleted from the shop.
			Global.addError("Acc928", e);
		}
	}
	
	
	/**
	 * Escapes text for a single-quoted SQL literal by doubling backslashes and quotes, e.g. ab'c
	 * becomes ab''c; null passes through as null.
	 */
	private static String quoteText(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private void saveOrderItems(int webID, String orderGUID) throws Exception {
		String sql = " select * from orderitems where OrderID = " + Integer.toString(webID);
		sql += " Order by OrderID";
		ArbDbCursor cursor = Global.conShop.rawQuery(sql);
		try {

        int number = 0;
		while (cursor.isAfterLast() == false) {
			cursor.getInt("OrderID");
			String prodGUID = cursor.getGuid("MatGUID");
			double qty = cursor.getDouble("Qty");
			double price = cursor.getDouble("Price");
			int unity = cursor.getInt("Unity");
			String notes = cursor.getStr("Notes");
			
			// A zero price is replaced by the material's Consumer price from the sync connection,
			// or 0.0 when none is found.
			if (price == 0) {
				price = Global.conSync().getValueDouble("Materials", "Consumer", "GUID = '" + quoteText(prodGUID) + "'", 0.0);
			}
			
        	//insert to server
        	number++;
 
    		ArbDbStatement statement = Global.con().compileStatement(" insert into OrdersItemsWeb "
                  + " (Number, GUID, MaterialGUID, Qty, Price, VAT, Unity, Notes, Printer, ParentGUID, ModifiedDate, UserGUID) "
                  + " values "
                  + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
    		statement.bindInt(1, number);
    		statement.bindGuid(2, Global.newGuid());
    		statement.bindGuid(3, prodGUID);
    		statement.bindDouble(4, qty);
    		statement.bindDouble(5, price);
    		// VAT and Printer are stored as 0 for every imported line.
    		statement.bindDouble(6, 0.0d);
    		statement.bindInt(7, unity);
    		statement.bindStr(8, notes);
    		statement.bindInt(9, 0);
    		statement.bindGuid(10, orderGUID);
    		statement.bindDateTime(11, Global.getDateTimeNow());
    		statement.bindGuid(12, Global.userGUID);
    		statement.executeInsert();

			cursor.moveToNext();
		}
		}
		finally {
			cursor.close();
		}
	}
	

}
