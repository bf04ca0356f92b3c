/*
 * Holds the list-search and balance-display logic shared by bond screens. A subclass sets
 * whereField and isEntryBonds, and getSqlAdapter combines them with the user's search text into
 * the query for the record list. changeBalance shows an account's balance in textBalanceTop: the
 * balance is computed on a background thread, and the text is set on the UI thread.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class BondsBase extends ArbDbPrinterActivity {
	
	/**
	 * When true, the search skips the NumberRegester column.
	 */
	public boolean isEntryBonds = false;

	/**
	 * Returns whereField, which the subclass sets.
	 */
	public String getwhereAdapter() {
		super.getwhereAdapter();
		return whereField;
	}
	
	public void changeBalance(String guidAcc){
		changeBalance(guidAcc, "");
	}
	
	public void changeBalance(final String guidAcc, String titleBalance){
		// Does nothing unless Setting.isPrintBalanceAcc is on.
		if(!Setting.isPrintBalanceAcc) return;
		
		Global.addMes("changeBalance");
		
		try{
			
			// The customer GUID is looked up before the zero-GUID check, so that query runs even
			// when the label is then hidden.
			final String guidCus = Global.conSync().getValueGuid("Customers", "GUID", "AccountGUID = '" + guidAcc + "'");
			
		    final TextView textBalanceTop = (TextView)findViewById(R.id.textBalanceTop);
		    
			if(guidAcc.equals("00000000-0000-0000-0000-000000000000")){
				textBalanceTop.setVisibility(View.INVISIBLE);
				return;
			}
			
			// An empty title falls back to the current-balance label.
			final String title = titleBalance.equals("") ? getLang(R.string.current_balance) : titleBalance;
			changeBalanceThread(textBalanceTop, guidAcc, guidCus, title);
			
		}catch(Exception e){
			Global.addError("Acc859", e);
		}
		
	}
	
	/**
	 * The balance query runs on a new thread. Only the TextView update is posted back to the UI
	 * thread, and errors on either side are logged.
	 */
	private void changeBalanceThread(final TextView textBalanceTop, final String guidAcc, final String guidCus, final String ti){
		
		new Thread(){
			public void run() {
				try{
					final double balance = Global.getBalanceAccount(guidAcc, guidCus);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								
								// For example, with the title "Current balance" the text reads
								// "Current balance: " followed by the balance formatted by
								// ArbDbFormat.price.
								textBalanceTop.setText(ti + ": " + ArbDbFormat.price(balance, true));
								textBalanceTop.setVisibility(View.VISIBLE);
								textBalanceTop.setGravity(Gravity.CENTER);
							}catch(Exception e){
								Global.addError("Acc856", e);
							}
						}
					});
					
				}catch(Exception e){
					Global.addError("Acc857", e);
				}
			}
		}.start();
		
	}

	public String getSqlAdapter(String search) {
		String sql = "";
		super.getSqlAdapter(search);
		
		try{
			String where = getwhereAdapter();
			// Search text "12" matches Notes containing 12, a NumberRegester of exactly 12 (for
			// non-entry bonds), or a Number of exactly 12. On MSSQL the number is converted to
			// varchar before comparing.
			if(!search.equals("")){
				// escape quotes so the search text stays a literal
				search = search.replace("'", "''");
				String columnSearch = " ((Bonds.Notes LIKE '%" + search + "%') ";
				if(!isEntryBonds) 
					columnSearch += " or (Bonds.NumberRegester = '" + search + "') ";
				
				if(Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
					columnSearch += " or (CONVERT(varchar, Bonds.Number) = '" + search + "') ";
				else
					columnSearch += " or (Bonds.Number = '" + search + "') ";
				columnSearch += ") ";
				
				search = columnSearch;
			}
				
			sql = " select ";
			// The row cap is Setting.showMaxSearch: MSSQL uses TOP here, and other servers add
			// LIMIT at the end.
			if(Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select  top " + Integer.toString(Setting.showMaxSearch);
					
			// Name carries the bond number and Notes carries the account name. The bond's own
			// notes come back as Notes2.
			sql += " Bonds.Number, Bonds.GUID, '' as Code, Bonds.Number as Name, Bonds.Date as Date, ";
									
			sql += " coalesce(Accounts." + Global.getFieldName() + ", '') as Notes, ";
			sql += " Bonds.Notes as Notes2 from Bonds as Bonds ";
				
			sql += " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";

			// The search clause comes first, joined to the subclass filter with and. Either one
			// can appear alone.
			if(!search.equals("")){
				sql += " where " + search; 
				if(!where.equals(""))
					sql += " and " + where; 
			} else if(!where.equals(""))
				sql += " where " + where; 
			
			// Newest bonds first. For the same date, the higher number comes first.
			sql += " order by Bonds.Date DESC, Bonds.Number DESC";
				
			if(Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
			
	    } catch(Exception e){
			 Global.addError("Acc259", e);
			 // After a failure, the partly built SQL is logged and also returned.
			 Global.addMes(sql);
		}
		
		return sql;
	}
	
	

	
	public void previewBill(View v){
		
	}
	
	public void previewLatin(View v){}

	public void printingLatin(View v){}
	
	
}
