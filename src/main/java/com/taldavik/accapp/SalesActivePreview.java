/*
 * Reshapes the activation rows loaded by the report form into a list grouped by customer. Each
 * customer gets a coloured header row, and each activation row gets readable System, Type, State
 * and User text. endReloadAdapter rebuilds adapter.Row in two passes: the first inserts a header
 * whenever CustomerGUID changes, and the second decorates data rows, colours them by block state
 * or key age, and gathers bill GUIDs. Three one-entry caches cut repeated lookups, because rows
 * arrive sorted by customer and reference. Footers then show the activation count, the sold
 * quantity on the referenced bills, and the counts of aged keys.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SalesActivePreview extends ReportPreview{
	/**
	 * Column indexes into adapter.Row, which is stored column-first as Row[column][row]. They
	 * follow the 22-column layout the report form declares, so 18 is CustomerGUID and 21 is
	 * DateKey.
	 */
	private final int customerID     =  0;
	private final int numberID       =  1;
	private final int referenceID    =  5; 
	private final int qtyID          =  7; 
	private final int systemID       =  8; 
	private final int typeID         =  9; 
	private final int stateID        = 10; 
	private final int userID         = 11; 
	private final int appID          = 16; 
	private final int billsID        = 17;
	private final int custGuidID     = 18;
	private final int userGuidID     = 19;
	private final int isBlockID      = 20;
	private final int dateKeyID      = 21;
	
	@Override
	public ArbDbSQL conReport(){
		return ActivationOptions.conExport;
	}
	
	/**
	 * One-entry cache: a lookup runs only when the bill number differs from the previous call.
	 * References 12, 12, 15 cost two queries, not three. Zero returns the all-zero GUID without a
	 * query. The lookup uses Global.con(), not the report connection.
	 */
	private int holdBillNum = 0; 
	private String holdBillGUID = "00000000-0000-0000-0000-000000000000";
	private String getBillNum(int billNum){
		if (billNum== 0)  return "00000000-0000-0000-0000-000000000000";
		if (holdBillNum == billNum) return holdBillGUID;
		holdBillNum = billNum;
		holdBillGUID = Global.con().getValueGuid("Bills", 
                                                 "GUID", 
                                                 "Number" + " = " + Integer.toString(billNum));
		return holdBillGUID;
	}//getBillNum
	
	private String holdCustGUID  = "00000000-0000-0000-0000-000000000000";
	private String holdCustName  = "";
	/**
	 * Same one-entry cache keyed by customer GUID and read through Global.conSync(). Repeats hit
	 * the cache because the report query orders rows by CustomerGUID.
	 */
	private String getCustName(String guid){
		if (guid.equals("00000000-0000-0000-0000-000000000000")) return "00000000-0000-0000-0000-000000000000";
		if (holdCustGUID.equals(guid)) return holdCustName;
		holdCustGUID = guid;
		holdCustName = Global.conSync().getValueGuid("Customers", "Name", "GUID" + " = " + "'" + guid + "'");
		return holdCustName;
	}//getCustName
	
	private String holdUserGUID  = "00000000-0000-0000-0000-000000000000";
	private String holdUserName  = "";
	/**
	 * One-entry cache for user names from Users, read through Global.conSync() like customer
	 * names.
	 */
	private String getUserName(String guid){
		if (guid.equals("00000000-0000-0000-0000-000000000000")) return "00000000-0000-0000-0000-000000000000";
		if (holdUserGUID.equals(guid)) return holdUserName;
		holdUserGUID = guid;
		holdUserName  = Global.conSync().getValueGuid("Users", "Name", "GUID" + " = " + "'" + guid + "'");
		return holdUserName;
	}//getUserName
	//..........................................................................................
	//..........................................................................................
	@Override
	public void endReloadAdapter(PreviewAdapter adapter){
		super.endReloadAdapter(adapter);
		try {
			Bundle extra = getIntent().getExtras();
			extra.getBoolean("isDetailsBill");
			
			// The scratch table holds at most 100000 rows, headers included. Color and Background
			// start at -1 and -2, which rows without special highlighting keep.
			int allRow = 100000;
			String[][] newRow = new String[adapter.Row.length][allRow];
			int[] Color = new int[allRow];
			int[] Background = new int[allRow];
			for (int i = 0; i < allRow; i++){
				Color[i] = -1;
				Background[i] = -2;
			}//for 
			//..........................................................................................		
			//clear new data
			for (int j = 0; j < newRow[1].length; j++){//clear row
				for (int i = 0; i <newRow.length; i++){//clear columns
					newRow[i][j] = "";
				}
			}
			
			//..........................................................................................
			int newNum = -1;
			// This local hides the field of the same name. Starting at "" makes the first row
			// always open a header.
			String holdCustGUID = "";
			int activeQty = 0;
			// Example: CustomerGUIDs A, A, B become header A, A, A, header B, B. newNum ends at 4,
			// so the rebuilt table has 5 rows.
			for (int j = 0; j < adapter.Row[1].length; j++){//add every row to new row
				//check header
				if (!holdCustGUID.equals(adapter.Row[custGuidID][j])){
					holdCustGUID = adapter.Row[custGuidID][j];
					newNum++;
					newRow[customerID][newNum] = getCustName(adapter.Row[custGuidID][j]);
					newRow[custGuidID][newNum] = adapter.Row[custGuidID][j];
					Color[newNum] = 0xFF0000FF;//show customer with color
					Background[newNum] = 0xFFF0FFFF;
				}
				//..................................................................................
				//add one line from adapter to new adapter
				newNum++;
				for (int i = 0; i <newRow.length; i++){
					// Column 0 is skipped so the data row keeps "" there, even if the query
					// returned text for it.
					if (i != customerID) newRow[i][newNum] = adapter.Row[i][j];
				}//for	
			}//for adapter.Row[1].length  
			
			// Only the newNum + 1 filled rows are copied back, trimming the unused scratch rows.
			adapter.Row = new String[newRow.length][newNum + 1];	
			for (int j = 0; j < adapter.Row[1].length; j++){//add every row to new row
				for (int i = 0; i < adapter.Row.length; i++){
					adapter.Row[i][j] = newRow[i][j];
				}
			}
			
			// The colour, background and source arrays are rebuilt at the new row count, because
			// header rows changed the length.
			adapter.rowCount = adapter.Row[1].length;
			adapter.color = new int[adapter.rowCount];
			adapter.background = new int[adapter.rowCount];
			adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];
			for (int j = 0; j < adapter.rowCount; j++){
				adapter.color[j] = Color[j];
				adapter.background[j] = Background[j];
				adapter.sourcePreview[j] = new PreviewAdapter.SourcePreview();
			}
			
			String custID = "";
			int qtyFull = 0;
			int qtyDelete = 0;
			int qtyAlert = 0;
			for (int i = 0; i < adapter.Row[0].length; i++){
				//..................................................................................
				//header rows carry the customer name, data rows have it empty
				if (adapter.Row[0][i].equals("")){//data
                    String appName = adapter.Row[appID][i];
                    String bills = adapter.Row[billsID][i];
					// Type comes from the app id and Bills value; System is Windows only for that
					// one app id and Android for every other.
					adapter.Row[typeID][i] = getLang(ActivationOptions.getTypeApp(appName, bills, true));
                    if (appName.equals("com.taldavik.windows")){
                        adapter.Row[systemID][i] = getLang(com.taldavik.accapp.R.string.windows);
                    }else {
                        adapter.Row[systemID][i] = getLang(com.taldavik.accapp.R.string.android);
                    }
					// Example: "accpos" shows the full-version text and "google" the limited text,
					// while "server" or "full_x" are shown as they stand.
					if (bills.equals("full") || bills.equals("pos") || bills.equals("acc") || bills.equals("accpos")){
						adapter.Row[stateID][i] = getLang(R.string.full_version_2);
					}
					else if (bills.equals("demo") || bills.equals("google")){
						adapter.Row[stateID][i] = getLang(R.string.limited_version);
					}
					else {
						adapter.Row[stateID][i] = bills;
					}
					
					String userName = getUserName(adapter.Row[userGuidID][i]); 
					adapter.Row[userID][i] = userName;
					
					// An empty or non-numeric Reference is expected to convert to 0, which yields
					// the all-zero GUID and adds nothing. A bill referenced by several rows is
					// listed several times, but the IN query still sums each item row once.
					int billNum = ArbConvert.StrToInt(adapter.Row[referenceID][i]);
					String billGUID = getBillNum(billNum);
					if (!billGUID.equals("00000000-0000-0000-0000-000000000000")){
						if (!custID.equals("")) custID += ", ";
						custID += "'" + billGUID + "'";
					}
					//..........................................................................................
					boolean isBlock = ArbConvert.StrToBool(adapter.Row[isBlockID][i]);
					// Blocked rows take a red background and skip the age check, so they never
					// count toward qtyDelete or qtyAlert.
					if (isBlock) {
						adapter.color[i] = -2;
						adapter.background[i] = 0xFFFF0000;
					}
					else {
						String dateStr = adapter.Row[dateKeyID][i];
						// Only undocumented rows with a DateKey are aged; in summary mode the
						// query sends DateKey as '', so no row is aged there. Example: a key 40
						// days old has day 62 ahead and day 31 passed, so it shows red text and
						// counts in qtyAlert. At 70 days it gets an orange background and counts
						// in qtyDelete. At 10 days it shows green.
						if (adapter.Row[referenceID][i].equals("") && !dateStr.equals("")){
							Date dateKey = ArbDateTime.strToDate(adapter.Row[dateKeyID][i]);
							Date dateDelete = ArbDateTime.addDay(dateKey, 31);
							Date dateAlret = ArbDateTime.addDay(dateKey, 62);
							adapter.background[i] = -2; 
							if (!checkDateKey(dateAlret)){
								adapter.color[i] = 0xFFFF0000;
								adapter.background[i] = 0xFFFCCB8D; 
								qtyDelete++;
							}//if check  date key 
							else if (!checkDateKey(dateDelete)){
								adapter.color[i] = 0xFFFF0000;
								qtyAlert++;
							}//if check  date key 
							else {
								adapter.color[i] = 0xFF009640; 
							}//if check  date key 
						}
					}
					adapter.setBillGUID(i, billGUID);
					adapter.setActiveNum(i, ArbConvert.StrToInt(adapter.Row[numberID][i]));
					//..........................................................................................
					activeQty += ArbConvert.StrToDouble(adapter.Row[qtyID][i]);
				}//not new header
				//set customer guid
				adapter.setCustomerGUID(i, adapter.Row[custGuidID][i]);
			}//for
			///..........................................................................................
			double salesBill = 0;
			// With no referenced bills, no query runs and the sales footer stays hidden.
			if (!custID.equals("")){
				String sql   =  "select sum(Qty) as Qty from BillItems where ParentGUID in (" + custID + ")";
				salesBill = Global.con().getDoubleSQL(sql, "Qty", 0.0);
			}
			// Each footer slot is filled only when its figure is nonzero.
			if (activeQty != 0) setFooter(0, Global.getLang(R.string.activation_qty) + ": " + ArbDbFormat.qty(activeQty));
			if (salesBill != 0) setFooter(1, Global.getLang(R.string.sales_qty)      + ": " + ArbDbFormat.qty(salesBill));
			if (qtyDelete != 0) setFooter(2, Global.getLang(R.string.delete_qty)     + ": " + ArbDbFormat.qty(qtyDelete));
			if (qtyAlert  != 0) setFooter(3, Global.getLang(R.string.alert_qty)      + ": " + ArbDbFormat.qty(qtyAlert));
		}
		catch (Exception e){
			Global.addError("Acc025", e);
		}
	}
	
	/**
	 * Formats the date as that day at midnight and compares the text with Global.getDateNow(),
	 * which follows date order only if both use the same year-first layout. Returns false once
	 * that midnight is at or before now, and true while it is still ahead or when formatting
	 * throws.
	 */
	public boolean checkDateKey(Date date){
		try {
			SimpleDateFormat simpleDateMin = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
			String min = simpleDateMin.format(date);
			String now = Global.getDateNow();
			int c = min.compareTo(now);
			if (c <= 0) return false;
		}
		catch (Exception e){
			Global.addError("Acc025", e);
		}
		return true;
	}
}
