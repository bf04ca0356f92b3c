/*
 * Drives the activation report form: it binds the filter widgets, makes sure the activation server
 * connection exists, and declares the 22 report columns. clickOK turns the filters into SQL and
 * opens SalesActivePreview with that SQL. The column order set in reloadColumn, the select lists
 * built in clickOK and the fixed indexes in SalesActivePreview must stay aligned one for one. When
 * no customer is chosen, getCustomerAll supplies every customer GUID for the IN filter. The
 * connection is opened on a worker thread, and the form closes with a message if it cannot be
 * opened.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class SalesActiveReport extends GeneralReport{
	@Override
	public int getTitleID(){
		return R.string.activation_report;
	}

	@Override
	public int getLayoutID(){	
		// Also sets optionSaveGUID as a side effect, so it is set whenever the base class asks for
		// the layout.
		optionSaveGUID   = "activation_report";
		return R.layout.sales_active_report;
	}
	
	private CustomersEdit    editCustomers;
	private ArbDbBarcodeEdit editBillNum;
	private CheckBox         checkDetailsBill;
	private CheckBox         checkFullOnly;
	private CheckBox         checkUndocumented;
	private CheckBox         checkIsBlock;
	
	@Override
	public void startReport(View v){
		super. startReport(v);
		editBillNum  = (ArbDbBarcodeEdit) v.findViewById(R.id.editBillNum);  editBillNum.execute(this);
		editCustomers = (CustomersEdit) v.findViewById(R.id.editCustomers); editCustomers.execute(this);
		checkDetailsBill  = (CheckBox) v.findViewById(R.id.checkDetailsBill);
		checkFullOnly = (CheckBox) v.findViewById(R.id.checkFullOnly);
		checkUndocumented = (CheckBox) v.findViewById(R.id.checkUndocumented);
		checkIsBlock      = (CheckBox) v.findViewById(R.id.checkIsBlock);
		//check sql windows
		if (ActivationOptions.conExport == null) openConnectionWeb();
		
	}//startReport
	
	// Opens the activation server's database as ManagerActivity.openConnectionWeb does; when it can't, the report closes with a message
	public void openConnectionWeb(){
		// The connection is opened on a worker thread, since Android forbids network access on the
		// main thread; the null check and close are posted back with runOnUiThread. conExport is
		// set only when open() succeeds. If an exception escapes first, it is only logged and the
		// form stays open.
		new Thread() {
			@Override
			public void run() {
				try {
					ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
					connection.type = ArbSQLClass.TypeSQL.Web;
					connection.server = "activation.example/activates";
					ArbDbSQL con = new ArbDbSQL(SalesActiveReport.this, connection, false);
					if (con.open()) ActivationOptions.conExport = con;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (ActivationOptions.conExport == null) errorSettingClose();
						}
					});
				}
				catch (Exception e){
					Global.addError("Acc868", e);
				}
			}
		}.start();
	}//openConnectionWeb
	
	/**
	 * Shows the check-settings message and finishes this activity.
	 */
	public void errorSettingClose(){
		try {
			Global.showMes(R.string.mes_please_check_the_settings);
			finish();
		}
		catch (Exception e){
			Global.addError("Acc866", e);
		}
	}//errorSettingClose
	//..........................................................................................
	//..........................................................................................
	@Override
	public void reloadColumn(){
		super.reloadColumn();
		
		// Declares 22 columns whose positions fix the indexes used by SalesActivePreview and the
		// select lists in clickOK. Inserting or reordering a column shifts both.
		startColumn(22);
		addColumnStr(1.5, "Customer", R.string.customer);
		addColumnStr(1.0, "ID", R.string.number);
		addColumnDate(1.0, "Date", R.string.acc_date).isView = false;
		addColumnDate(1.0, "Modify", R.string.last_updated).isView = false;
		addColumnDate(1.0, "Version", R.string.version).isView = false;
		addColumnDate(1.0, "Reference", R.string.bill_number);
		addColumnStr(1.5, "Name", R.string.acc_name).isView = false;
		addColumnStr(1.0, "Qty", R.string.qty).isView = false;
		addColumnStr(1.0, "System", R.string.system);
		addColumnStr(2.5, "Type", R.string.acc_type);
		addColumnStr(1.0, "State", R.string.active);
		addColumnStr(1.0, "User", R.string.user).isView = false; 
		
		addColumnStr(1.0, "Phone", R.string.phone).isView = false; 
		addColumnStr(1.0, "Email", R.string.email).isView = false; 
		addColumnStr(1.0, "Notes", R.string.notes).isView = false; 
		addColumnStr(1.0, "Country", R.string.country).isView = false;
		
		// These hidden columns carry the values the preview reads: AppID at 16, Bills at 17,
		// CustomerGUID at 18, UserGUID at 19 and IsBlock at 20.
		addColumnGuid("AppID");
		addColumnGuid("Bills");
		addColumnGuid("CustomerGUID");
		addColumnGuid("UserGUID");
		addColumnGuid("IsBlock");
		addColumnDate(1.0, "DateKey", R.string.activate_date).isView = false;
	}//reload column
	//############################################################################################
	//############################################################################################
	@Override
	public void clickOK(boolean isShow, String sKey){
		//customer guid
		String customerID = editCustomers.getGUID();
		// The customer GUID is read before the base handler runs.
		super.clickOK(isShow, sKey);
		try {
			//################################################
			//report parameters
			String sDate1 = editStartDate.getDate(); 
			String sDate2 = editEndDate.getDateEnd();
			
			boolean detailsMode = checkDetailsBill.isChecked();
			boolean isFullOnly  = checkFullOnly.isChecked(); 
			boolean isUndocumented  = checkUndocumented.isChecked(); 
			checkIsBlock.isChecked(); 
			int billNum = editBillNum.getInt();
			
			String userGUID = editUsers.getGUID();
			//...............................................................................
			//columns
			if (!detailsMode){
				boolean format = !isFullOnly;
				getColumn("State").isView =  format;
				getColumn("ID").isView = false;
				getColumn("Date").isView = false;
				getColumn("Name").isView = false;
				getColumn("Qty").isView = true;
				getColumn("Modify").isView = false;
				getColumn("Version").isView = false;
				getColumn("Phone").isView = false;
				getColumn("Email").isView = false;
				getColumn("Notes").isView = false;
				getColumn("Country").isView = false;
				getColumn("DateKey").isView = false;
				ReportPreview.setColumn(colReport);
				//.............................................................................	
			}else {	
				boolean format = !isFullOnly;
				getColumn("State").isView =  format;
				getColumn("Qty").isView = false;
				ReportPreview.setColumn(colReport);
			}
			//#############################################################################
			//#############################################################################
			String sql1 = "";
			String sqlCustomers = "";
			
			// The all-zero GUID means no customer was picked, so the filter expands to every
			// customer. If that list is empty, a message is shown and no preview opens.
			if (customerID.equals("00000000-0000-0000-0000-000000000000")){
				sqlCustomers = getCustomerAll();
				if ((sqlCustomers.equals("00000000-0000-0000-0000-000000000000"))||(sqlCustomers.equals(""))){
					Global.showMes(R.string.meg_check_customer);
					return;
				}
			}//all customer GUID
			else {
				sqlCustomers = "'" + customerID + "'";
			}
			
			// The where clause grows one filter at a time, each joined with and. IsBlockFull = 0
			// always applies.
			sql1 += " where " + "CustomerGUID" + " in (" + sqlCustomers + ") ";
			
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")){
				sql1 += " and " + "UserGUID" + " = '" + userGUID + "' ";
			}
			if (isUndocumented) sql1 += " and " + "Reference" + " = '' ";
			if (billNum != 0)   sql1 += " and " + "Reference" + " = '" + Integer.toString(billNum) + "'";
			sql1 += " and (IsBlockFull = 0) ";
			// Full-only keeps rows with a non-empty Key1, not blocked, and with a Bills value in
			// the listed full editions, including any value starting with "full_".
			if (isFullOnly){
				sql1 += " and (Key1 <> '') and (" + "IsBlock" + " = 0) " + 
					"and " +
						  "(Bills like 'full_%' or " +
						   "Bills = 'full' or " +
						   "Bills = 'pos' or " +
						   "Bills = 'acc' or " +
                           "Bills = 'accpos' or " +
						   "Bills = 'server'" +
						  ") ";
				
			}
			String sql2 = "";
			// Details mode returns one row per activation with Qty fixed at 1. It moves the
			// customer text into Name and leaves Customer '' for the preview's headers.
			if (detailsMode){	
				sql2 += " select " +
						"'' as Customer, ID, Date, Modify, Version, Reference, Customer as Name, 1 as Qty, '' as System, '' as Type, '' as State, '' as User, " +
						"Phone, Email, Notes, Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, DateKey  from activates " + sql1;	
				sql2 += " order by CustomerGUID, Reference, AppID, Bills, ID ";
			}
			else{	
				// Summary mode counts activations per AppID, Bills, Reference, customer, user and
				// block state. Ordering by CustomerGUID first keeps each customer's rows together,
				// which the preview's header insertion and caches rely on.
				sql2 += " select " + 
						"'' as Customer, '' as ID, '' as Date, '' as Modify, '' as Version, Reference, '' as Name, count(*) as Qty, '' as System, '' as Type, " +
						"'' as State, '' as User, '' as Phone, '' as Email, '' as Notes, '' as Country, AppID, Bills, CustomerGUID, UserGUID, IsBlock, '' as DateKey  from activates " + sql1;	
				sql2 += " group by AppID, Bills, Reference, CustomerGUID, UserGUID, IsBlock ";
				sql2 += " order by CustomerGUID, Reference, AppID, Bills ";
            }
			
			
			
			//.........................................................
			Intent intent = new Intent(this, SalesActivePreview.class);
			if (editCustomers.getName().equals("")){
				intent.putExtra("title", Global.getLang(R.string.activation_report));
			}
			else {
				intent.putExtra("title", Global.getLang(R.string.activation_report) +  ": " + editCustomers.getName());
			}
			intent.putExtra("date", Global.getDateReport(sDate1, sDate2));
			intent.putExtra("currency", "");
			intent.putExtra("sql", sql2);
			// A second query lists bill numbers and GUIDs for one fixed bill pattern.
			intent.putExtra("sql2", 
					  " select " + "Number" + ", " + "GUID" + "" + 
					  " from " + "Bills" + 
					  " where " + "BillsPatternsGUID" + " = '" + "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2" + "' ");
                    
			// Tells the preview whether the rows are per activation or grouped.
			intent.putExtra("isDetailsBill", detailsMode);
			startActivity(intent);
		}
		catch (Exception e) {
			Global.addError("Acc307", e);
		}
	}//clickOK
	
	
	//..........................................................................................
	//..........................................................................................
	private String getCustomerAll(){
		// Returns quoted GUIDs joined by ", ", for example "'g1', 'g2'" for two customers. It
		// returns "" when there are none or when the query fails, and the cursor is closed in
		// finally either way.
		String custID = "";
		ArbDbCursor rec = null;
		try {
			//select customers
			String sql = "select " + "GUID" + "" +
						 " from " + "Customers" + 
						 "";
			rec = Global.conSync().rawQuery(sql);
			rec.moveToFirst();
			while (!rec.isAfterLast()){
				String userID = rec.getGuid("GUID");
				if (!custID.equals("")) custID += ", ";
				custID += "'" + userID + "'";
				rec.moveToNext();
			}
		}
		catch (Exception e){
			Global.addError("Acc027", e);
		}
		finally{
			try {
				if (rec != null) rec.close();
			}
			catch (Exception e){
				Global.addError("Acc027", e);
			}
		}
		return custID;
	}//getCustomerAll
}
