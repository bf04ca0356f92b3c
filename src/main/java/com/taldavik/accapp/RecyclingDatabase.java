/*
 * Starts a new accounting database from the current one, either as a fresh year or as a full copy.
 * clickRecyclingDatabase checks stock, registers a target in the local "db" table
 * (createDatabase), opens it and runs a schema script (openDatabase, openConnectionDB). It then
 * copies users, options and the chosen tables, and writes opening stock bills and an opening entry
 * bond. clickRebuildDatabase instead copies every table in DbTables.tablesAll and compares row
 * counts. The fields con and connection are set by openDatabase and read by every import and
 * balance writer, so the target must open first. The part labels from startPart key the option
 * checkboxes, so startPart must run before readSetting or any is* check.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbImportTable;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDeveloper;

/**
 * Screen and background worker in one activity: UI callbacks collect the target settings and
 * options, and the work itself runs on a plain Thread that reports back through runOnUiThread.
 */
public class RecyclingDatabase extends ArbDbPartActivity {

	private ArbDBEditText editName;
	private ArbDBEditText editServer;
	private ArbDBEditText editDatabase;
	private ArbDBEditText editUsername;
	private ArbDBEditText editPassword;
	private ArbDBEditText editPort;
	private RadioButton radioSqlite;
	private RadioButton radioMysql;
	private RadioButton radioMSSQL; 
	private RadioButton radioWeb;
	private AccountsEdit editAccountsProfit;
	private AccountsEdit editAccountsFirst;
	private BillsPatternsEdit editBillsPatterns;
	private CheckBox checkLockFiscalYear;
	private PricePolicySpinner spinnerPricePolicy;
	
	/**
	 * Account GUID used as the FinalGUID filter in setAccountBalances when a profit account is
	 * chosen; onCreate replaces this start value with the result of an account lookup.
	 */
	private String accBudget = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Each of these holds a localized part label set in startPart, and the same string is the key
	 * given to getCheckBoxPart, so they stay empty until startPart has run.
	 */
	private String materialBalancesID = "";
	private String accountBalancesID = "";
	private String accountsID = "";
	private String customersID = "";
	private String hostsID = "";
	private String tablesID = "";
    private String partsID = "";
	private String groupsID = "";
	private String materialsID = "";
	private String storesID = "";
	private String notesID = "";
	private String printersID = "";
	private String taxesID = "";
	private String pricesID = "";
	private String billsPatternsID = "";
	private String bondsPatternsID = "";
	private String galleryID = "";
	private String employeesID = "";
	private String manufactureFormID = "";
	/**
	 * isSuccessTrue drives the final message and the fiscal-year lock; the recycling path sets it
	 * true on success, while the rebuild path resets it and then sets it from the row-count
	 * comparison.
	 */
	private boolean isSuccessMes = false;
	private boolean isSuccessTrue = false;

	/**
	 * con is the target database opened by openConnectionDB; connection holds the settings it was
	 * opened with and is rebuilt by each openDatabase call.
	 */
	private ArbDbSQL con;
	private ArbSQLClass.TConnection connection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycling_database);
		try {
			
			Global.setLayoutLang(this, R.id.layout_main);
	    	((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.recycle_balances));
	    	
	    	// Looks for one specific account GUID in the current database; the comparison below
	    	// treats the zero GUID as "not found" and then falls back to a top-level account of
	    	// Type 2 with no parent or final account.
	    	accBudget = Global.conSync().getValueGuid("Accounts", "GUID", "GUID = '57CD48F6-B213-4717-A425-90068E56EFCD'");
	    	Global.addMes("accBudget: " + accBudget);
	    	if (accBudget.equals("00000000-0000-0000-0000-000000000000")) {accBudget = Global.conSync().getValueGuid("Accounts", "GUID", "ParentGUID = '00000000-0000-0000-0000-000000000000' and FinalGUID = '00000000-0000-0000-0000-000000000000' and Type = 2");} 
	    	Global.addMes("accBudget: " + accBudget);
	    	
			editName = (ArbDBEditText) findViewById(R.id.editName);
			editServer = (ArbDBEditText) findViewById(R.id.editServer);
			editDatabase = (ArbDBEditText) findViewById(R.id.editDatabase);
			editUsername = (ArbDBEditText) findViewById(R.id.editUsername);
			editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
			editPort = (ArbDBEditText) findViewById(R.id.editPort);
	    	radioSqlite = (RadioButton) findViewById(R.id.radioSqlite);
	    	// The client option is hidden, leaving SQLite, MySQL, MSSQL and Web as target types.
	    	findViewById(R.id.radioClient).setVisibility(android.view.View.GONE);
	    	radioMysql = (RadioButton) findViewById(R.id.radioMysql);
	    	radioMSSQL = (RadioButton) findViewById(R.id.radioMSSQL);
	    	radioWeb = (RadioButton) findViewById(R.id.radioWeb);
	    	checkLockFiscalYear = (CheckBox) findViewById(R.id.checkLockFiscalYear);
			
			editBillsPatterns = (BillsPatternsEdit) findViewById(R.id.editBillsPatterns);
			// execute is called before setGUID on each lookup widget, the same order used for the
			// accounts widgets below.
			editBillsPatterns.execute(this);
			editBillsPatterns.setGUID("8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2");

			spinnerPricePolicy = (PricePolicySpinner) findViewById(R.id.spinnerPricePolicy);
			spinnerPricePolicy.execute(this);
			// Index 1 is the default price policy; setMaterialBalances passes the chosen index to
			// Materials.getCost to price the opening stock.
			spinnerPricePolicy.setSelection(1);

			editAccountsFirst = (AccountsEdit) findViewById(R.id.editAccountsFirst);
			editAccountsFirst.execute(this);
			editAccountsFirst.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F");
			// If the upper-case GUID does not resolve, the lower-case form is tried, so the
			// default account is still found in a database that stores GUIDs in lower case.
			if(editAccountsFirst.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				editAccountsFirst.setGUID("7A6A6172-8912-405D-92A5-7059E5464F4F".toLowerCase());				
			}
			
			editAccountsProfit = (AccountsEdit) findViewById(R.id.editAccountsProfit);
			// The label view is given to the widget before execute is called.
			editAccountsProfit.textViewID = (TextView) findViewById(R.id.textAccountsProfit);
			editAccountsProfit.execute(this);

			// Changes to the SQLite, MySQL and MSSQL buttons all call changeTypeSQL to switch the
			// server fields on or off.
			radioSqlite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		        @Override 
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	        		changeTypeSQL();
		        } 
		    }); 

			radioMysql.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		        @Override 
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	        		changeTypeSQL();
		        } 
		    }); 

			radioMSSQL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
		        @Override 
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	        		changeTypeSQL();
		        } 
		    }); 

	    	((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
			((ImageView) findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());

			// Order matters: startPart creates the option checkboxes, readSetting restores their
			// saved state, and only then are the default name and field states set.
			startPart();
			
			readSetting();
			
			Global.setColorLayout(this, R.id.layout_main, true);
			
			editName.setText(getTextDatabase());
			// Turns the default name into one not yet used in the "db" table, e.g. "Database
			// 2025(1)" when "Database 2025" already exists.
			checkNameDatabase();
			changeTypeSQL();
			
			gravityLayoutView(R.id.layoutTitleMain);
			
    	} catch (Exception e) {
			Global.addError("Acc334", e);
		}
	}
	
	private void changeTypeSQL() {
		try {
    		// Only SQLite disables the connection fields; MySQL, MSSQL and Web all need server,
    		// database, user, password and port.
    		boolean isTypeServer = (!radioSqlite.isChecked());
			editServer.setEnabled(isTypeServer);
			editDatabase.setEnabled(isTypeServer);
			editUsername.setEnabled(isTypeServer);
			editPassword.setEnabled(isTypeServer);
			editPort.setEnabled(isTypeServer);
		} catch (Exception e) {
			Global.addError("Acc653", e);
		}
	}

	@Override
	public void startPart() {
		try {
			restartButtonMain();
			 
	    	// Builds one "options" part whose checkbox labels are the strings below; their order
	    	// here is the order they appear on screen.
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.layout_parts);
	    	
	    	accountBalancesID = Global.getLang(R.string.account_balances);
	    	materialBalancesID = Global.getLang(R.string.material_balances);
	    	accountsID = Global.getLang(R.string.accounts);
	    	customersID = Global.getLang(R.string.customers);
	    	hostsID = Global.getLang(R.string.waiters);
	    	tablesID = Global.getLang(R.string.tables);
	    	partsID = Global.getLang(R.string.parts);
	    	groupsID = Global.getLang(R.string.groups);
	    	materialsID = Global.getLang(R.string.materials);
	    	storesID = Global.getLang(R.string.stores);
	    	notesID = Global.getLang(R.string.notes);
	    	printersID = Global.getLang(R.string.printers);
	    	taxesID = Global.getLang(R.string.taxes);
	    	pricesID = Global.getLang(R.string.quick_price);
	    	billsPatternsID = Global.getLang(R.string.bills_patterns);
	    	bondsPatternsID = Global.getLang(R.string.bonds_patterns);
	    	galleryID = Global.getLang(R.string.gallery);
	    	employeesID = Global.getLang(R.string.employee);
	    	manufactureFormID = Global.getLang(R.string.manufacturing_form);
	    	
	    	String[] lines = {accountBalancesID, materialBalancesID, accountsID, customersID, hostsID, tablesID, partsID, groupsID, materialsID, storesID, notesID, printersID, taxesID
	    			, pricesID
	    			, billsPatternsID, bondsPatternsID, galleryID
	    			, employeesID, manufactureFormID
	    	};
	    	layout.addView(getPartMain(Global.getLang(R.string.options), lines, lines, false, false));
	    	
		} catch (Exception e) {
			Global.addError("Acc119", e);
		}
	}

	/**
	 * Each check reads the checkbox that startPart created for that label; these are also called
	 * from the background thread in recyclingDatabase.
	 */
	private boolean isMaterialBalances() {return getCheckBoxPart(materialBalancesID).isChecked();}
	private boolean isAccountBalances() {return getCheckBoxPart(accountBalancesID).isChecked();}
	private boolean isAccounts() {return getCheckBoxPart(accountsID).isChecked();}
	private boolean isCustomers() {return getCheckBoxPart(customersID).isChecked();}
	private boolean isHosts() {return getCheckBoxPart(hostsID).isChecked();}
	private boolean isTables() {return getCheckBoxPart(tablesID).isChecked();}
	private boolean isParts() {return getCheckBoxPart(partsID).isChecked();}
	private boolean isGroups() {return getCheckBoxPart(groupsID).isChecked();}
	private boolean isMaterials() {return getCheckBoxPart(materialsID).isChecked();}
	private boolean isStores() {return getCheckBoxPart(storesID).isChecked();}
	private boolean isNotes() {return getCheckBoxPart(notesID).isChecked();}
	private boolean isPrinters() {return getCheckBoxPart(printersID).isChecked();}
	private boolean isTaxes() {return getCheckBoxPart(taxesID).isChecked();}
	private boolean isPrices() {return getCheckBoxPart(pricesID).isChecked();}
	private boolean isGallery() {return getCheckBoxPart(galleryID).isChecked();}
	private boolean isEmployees() {return getCheckBoxPart(employeesID).isChecked();}
	private boolean isManufactureForm() {return getCheckBoxPart(manufactureFormID).isChecked();}
	
	private boolean isBillsPatterns() {return getCheckBoxPart(billsPatternsID).isChecked();}
	private boolean isBondsPatterns() {return getCheckBoxPart(bondsPatternsID).isChecked();}
	
	private void readSetting() {
		try {
	    	// Every option defaults to checked when no saved value exists; the keys must match
	    	// those in writeSetting.
	    	getCheckBoxPart(accountBalancesID).setChecked(Setting.getBool("isRecyclingAccountBalances", true));
	    	getCheckBoxPart(materialBalancesID).setChecked(Setting.getBool("isRecyclingMaterialBalances", true));
	    	getCheckBoxPart(accountsID).setChecked(Setting.getBool("isRecyclingAccounts", true));
	    	getCheckBoxPart(customersID).setChecked(Setting.getBool("isRecyclingCustomers", true));
	    	getCheckBoxPart(hostsID).setChecked(Setting.getBool("isRecyclingHosts", true));
	    	getCheckBoxPart(tablesID).setChecked(Setting.getBool("isRecyclingTables", true));
	    	getCheckBoxPart(partsID).setChecked(Setting.getBool("isRecyclingParts", true));
	    	getCheckBoxPart(groupsID).setChecked(Setting.getBool("isRecyclingGroups", true));
	    	getCheckBoxPart(materialsID).setChecked(Setting.getBool("isRecyclingMaterials", true));
	    	getCheckBoxPart(storesID).setChecked(Setting.getBool("isRecyclingStores", true));
	    	getCheckBoxPart(notesID).setChecked(Setting.getBool("isRecyclingNotes", true));
	    	getCheckBoxPart(printersID).setChecked(Setting.getBool("isRecyclingPrinters", true));
	    	getCheckBoxPart(taxesID).setChecked(Setting.getBool("isRecyclingTaxes", true));
	    	getCheckBoxPart(pricesID).setChecked(Setting.getBool("isRecyclingPrices", true));
	    	getCheckBoxPart(billsPatternsID).setChecked(Setting.getBool("isRecyclingBillsPatterns", true));
	    	getCheckBoxPart(bondsPatternsID).setChecked(Setting.getBool("isRecyclingBondsPatterns", true));
	    	getCheckBoxPart(galleryID).setChecked(Setting.getBool("isRecyclingGallery", true));
	    	getCheckBoxPart(employeesID).setChecked(Setting.getBool("isRecyclingEmployees", true));
	    	getCheckBoxPart(manufactureFormID).setChecked(Setting.getBool("isRecyclingManufactureForm", true));
	    	// The saved profit account defaults to whatever the widget already holds.
	    	editAccountsProfit.setGUID(Setting.getGUID("isRecyclingAccountsProfit", editAccountsProfit.getGUID()));
		} catch (Exception e) {
			Global.addError("Acc334", e);
		}
	}

	private void writeSetting() {
		try {
	    	Setting.setBool("isRecyclingAccountBalances", isAccountBalances());
	    	Setting.setBool("isRecyclingMaterialBalances", isMaterialBalances());
	    	Setting.setBool("isRecyclingAccounts", isAccounts());
	    	Setting.setBool("isRecyclingCustomers", isCustomers());
	    	Setting.setBool("isRecyclingHosts", isHosts());
	    	Setting.setBool("isRecyclingTables", isTables());
	    	Setting.setBool("isRecyclingParts", isParts());
	    	Setting.setBool("isRecyclingGroups", isGroups());
	    	Setting.setBool("isRecyclingMaterials", isMaterials());
	    	Setting.setBool("isRecyclingStores", isStores());
	    	Setting.setBool("isRecyclingNotes", isNotes());
	    	Setting.setBool("isRecyclingPrinters", isPrinters());
	    	Setting.setBool("isRecyclingTaxes", isTaxes());
	    	Setting.setBool("isRecyclingPrices", isPrices());
	    	Setting.setBool("isRecyclingBillsPatterns", isBillsPatterns());
	    	Setting.setBool("isRecyclingBondsPatterns", isBondsPatterns());
	    	Setting.setBool("isRecyclingGallery", isGallery());
	    	Setting.setBool("isRecyclingEmployees", isEmployees());
	    	Setting.setBool("isRecyclingManufactureForm", isManufactureForm());
	    	Setting.setGUID("isRecyclingAccountsProfit", editAccountsProfit.getGUID());
		} catch (Exception e) {
			Global.addError("Acc335", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 6 is handled: a successful result carries the scanned text in
		// SCAN_RESULT, and a cancelled one shows a message.
		if(requestCode == 6) {
			try {
				if (resultCode == RESULT_OK) { 
					setInfoDatabase(intent.getStringExtra("SCAN_RESULT"));
				} 
				else if (resultCode == RESULT_CANCELED) { 
					showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
				} 
			} catch (Exception e) {
				Global.addError("Acc631", e);
			}
		}
	}
	
    /**
     * Fills the connection fields from newline-separated text in the order name, server, database,
     * user, password, port, type. Empty lines are skipped without using a slot. The type code maps
     * 1 to MySQL, 3 to Web, and anything else to MSSQL, so SQLite is never chosen here. The port
     * is cleared first, so text with fewer lines leaves it empty. For example,
     * "A\nsrv\ndb\nsa\npw\n1433\n1" fills slots 0 to 5 in the loop, leaving "1" as the type
     * (MySQL).
     */
    public void setInfoDatabase(String text) {
		try {
			editPort.setText("");
			if(text.equals("")) {return;}
			int index = -1;
			int posSpr = 0;
			boolean b = true;
			// Each pass cuts off one line; the loop ends when no line break is left, and whatever
			// remains is handled after it.
			while (b) {
				posSpr = text.indexOf("\n");
				// A line break at position 0 gives an empty line, which is skipped without using
				// up a slot.
				if (posSpr >= 0) {
					String valText = text.substring(0, posSpr);
					text = text.substring(posSpr + 1, text.length());
					if (!valText.equals("")) {
						index++;
						if(index == 0){editName.setText(valText);}
						else if(index == 1){editServer.setText(valText);}
						else if(index == 2){editDatabase.setText(valText);}
						else if(index == 3){editUsername.setText(valText);}
						else if(index == 4){editPassword.setText(valText);}
						else if(index == 5){editPort.setText(valText);}
						else if(index == 6){
							if (ArbConvert.StrToInt(valText) == 1) {
								radioSqlite.setChecked(false);
								radioMSSQL.setChecked(false);
								radioMysql.setChecked(true);
								radioWeb.setChecked(false);
							} 
							else if (ArbConvert.StrToInt(valText) == 3) {
								radioSqlite.setChecked(false);
								radioMSSQL.setChecked(false);
								radioMysql.setChecked(false);
								radioWeb.setChecked(true);
							} 
							else {
								radioSqlite.setChecked(false);
								radioMysql.setChecked(false);
								radioMSSQL.setChecked(true);
								radioWeb.setChecked(false);
							} 
						}
					}
				} else {
					b = false;
				}
			}
			// The text after the last line break is the database type
			if (!text.equals("")) {
				// The trailing text counts as the type only if exactly six non-empty lines came
				// before it; after fewer lines it is ignored. A type line that ends in a line
				// break was already handled in the loop as slot 6.
				if (index + 1 == 6) {
					if (ArbConvert.StrToInt(text) == 1) {
						radioSqlite.setChecked(false);
						radioMSSQL.setChecked(false);
						radioMysql.setChecked(true);
						radioWeb.setChecked(false);
					} else if (ArbConvert.StrToInt(text) == 3) {
						radioSqlite.setChecked(false);
						radioMSSQL.setChecked(false);
						radioMysql.setChecked(false);
						radioWeb.setChecked(true);
					} else {
						radioSqlite.setChecked(false);
						radioMysql.setChecked(false);
						radioMSSQL.setChecked(true);
						radioWeb.setChecked(false);
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Acc630", e);
		}
    }
	
	@Override
	public void finish() {
		// Settings are saved on every close that goes through finish, including the menu button
		// and both success paths.
		writeSetting();
		super.finish();
	}
	
	private String getTextDatabase() {
		// Default target name: the localized word for database, a space, then the current year.
		return Global.getLang(R.string.database) + " " + Global.getYearNow();
	}

	/**
	 * Appends "(n)" with a rising n until no "db" row has that Text. For example, with "Sales" and
	 * "Sales(1)" taken, this gives "Sales(2)". Single quotes are doubled for the SQL literal. The
	 * field update is posted to the UI thread because recyclingDatabase and exportDatabase call
	 * this from a worker thread. On an exception it returns a new GUID as the name.
	 */
	private String checkNameDatabase() {
		try {
			String text = this.editName.getStr().trim();
			int count = 0;
			String text_new = text;
			while(ArbDbGlobal.conDB.getCount("db", "Text = '" + text_new.replace("'", "''") + "'" ) > 0){
				count = count + 1;
				text_new = text + "(" + Integer.toString(count) + ")";
			}
			final String finalText = text_new;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					editName.setText(finalText);
				}
			});
			return text_new;
		} catch (Exception e) {
			Global.addError("Acc629", e);
		}
		return Global.newGuid();
	}

	/**
	 * Registers the target in the local "db" table with Number one above the current maximum and
	 * returns that Number, which openDatabase uses as its key. The password is stored encrypted
	 * and IsView is 1. If anything throws, it returns 1000.
	 */
	private int createDatabase(String new_name) {
		String sql = "";
		int result = 1000;
    	try {
			String text = new_name;
			String server = editServer.getStr().trim();
			String database = editDatabase.getStr().trim();
			String username = editUsername.getStr().trim();
			String password = editPassword.getStr().trim();
			int port = ArbConvert.StrToInt(editPort.getStr().trim());
			int number = ArbDbGlobal.conDB.getValueMax("db", "Number", "") + 1;
			
			String GUID = Global.newGuid();
			sql = " insert into db ";
			// Database is bracketed because it is used as a column name here.
			sql += " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement st = ArbDbGlobal.conDB.compileStatement(sql);
			st.bindInt(1, number);
			st.bindStr(2, text);
			st.bindStr(3, server);
			st.bindStr(4, database);
			st.bindStr(5, username);
			st.bindStr(6, ArbDbGlobal.encrypt(password));
			st.bindStr(7, ArbDbGlobal.getDateNow());
			// The type codes written here (1 MySQL, 2 MSSQL, 3 Web, 0 SQLite) match the codes
			// setInfoDatabase reads from a scan.
			if(radioMysql.isChecked()) {st.bindInt(8, 1);} 	// MySQL
			else if (radioMSSQL.isChecked()) {st.bindInt(8, 2);} // MSSQL
			else if (radioWeb.isChecked()) {st.bindInt(8, 3);}  // Web
			else {st.bindInt(8, 0);} 						// SQLite
			st.bindInt(9, port);
			st.bindInt(10, 1);
			st.bindStr(11, GUID);
			st.executeInsert();
			
			result = number;
        } catch (Exception e) {
        	Global.addError("Acc173", e);
	    }
		return result;
	}

	private boolean openConnectionDB() {
		try {
			// Opens the target from the current connection settings, turns on its transaction
			// flag, and creates the schema from the raw script for its type; Web uses the MySQL
			// script. On failure the driver's mesSQL is logged and false is returned.
			con = new ArbDbSQL(this, connection, false);
			if (con.open()) {
				con.isTransaction = true;
				Global.showMes(R.string.arb_open_database);

				if(connection.type == ArbSQLClass.TypeSQL.SQLite2 || connection.type == ArbSQLClass.TypeSQL.ClientSQL) {
					con.executeFile(R.raw.tables_sqlite);
				}
				else if(connection.type == ArbSQLClass.TypeSQL.MySQL) {
					con.executeFile(R.raw.tables_mysql);
				}
				else if(connection.type == ArbSQLClass.TypeSQL.MSSQL) {
					con.executeFile(R.raw.tables_mssql);
				}
				else if(connection.type == ArbSQLClass.TypeSQL.Web) {
					con.executeFile(R.raw.tables_mysql);
				}
				return true;
			}
			Global.addMes("openConnectionDB: Error");
			Global.addMes(con.mesSQL);
			Global.addMes("openConnectionDB: Error------------------------------------------------------");
			
        } catch (Exception e) {
        	Global.addError("Acc628", e);
	    }
		return false;
	}

	/**
	 * Builds a fresh TConnection from the form, using key - 1 with key being the "db" Number from
	 * createDatabase. The password is encrypted the same way as in the registry row. A database
	 * name is set only for server types.
	 */
	private boolean openDatabase(String new_name, int key) {
    	try {
			String text = new_name;
			String server = editServer.getStr().trim();
			String database = editDatabase.getStr().trim();
			String username = editUsername.getStr().trim();
			String password = editPassword.getStr().trim();
			int port = editPort.getInt();
			
			// Replacing connection here means every later import and balance write goes to this
			// target.
			this.connection = new ArbSQLClass.TConnection(key - 1);
			if(radioSqlite.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.SQLite2;
			} else if(radioMysql.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.MySQL;
			} else if(radioMSSQL.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.MSSQL;
			} else if(radioWeb.isChecked()) {
				connection.type = ArbSQLClass.TypeSQL.Web;
			} 
			connection.server = server;
			connection.username = username;
			connection.password = ArbDbGlobal.encrypt(password);
			connection.port = port;
			if (!radioSqlite.isChecked()) {
				connection.database = database;
			}

			connection.text = text;
			 
			boolean isOpenDatabase = openConnectionDB();
			// A failed MSSQL open is tried once more before giving up; other types fail at once.
			if(!isOpenDatabase) {
				// MSSQL gets a second attempt
				if (connection.type == ArbSQLClass.TypeSQL.MSSQL) {
					isOpenDatabase = openConnectionDB();
				}
			}
			return isOpenDatabase;
        } catch (Exception e) {
        	Global.addError("Acc627", e);
	    }
		return false;
	}

	private boolean importTable(String tableName) {
		// Copies without the delete flag.
		return this.importTable(tableName, false);
	}
	
	/**
	 * Copies tableName into the target con through ArbDbImportTable, passing isDelete through; the
	 * transaction flag is always false here. The boolean result is checked only by exportDatabase.
	 */
	private boolean importTable(String tableName, boolean isDelete) {
		boolean isTransaction = false;
		return new ArbDbImportTable().importTable(con, tableName, isDelete, isTransaction, true, "");
	}

	/**
	 * Creates a new target database and copies users and options unconditionally. The other tables
	 * are copied per the option checkboxes, then opening balances are written. It returns false
	 * when the target does not open or an exception escapes.
	 */
	private boolean recyclingDatabase() {
    	// The name check must come before createDatabase so the registry row gets the unique name,
    	// and the returned key then identifies the connection opened in openDatabase.
    	try {
	    	String new_name = checkNameDatabase();
	    	int key = createDatabase(new_name);
	    	if(openDatabase(new_name, key)) {
		    	
	    		// Users
        		importTable("Users");
	    		importTable("UserOptions");
	    		
	    		// Options
	    		String sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con().execute(sql);
        		importTable("Options", true);
	    		// The Version row in the target gets the connection's database name.
	    		ArbDbStatement stVersion = con.compileStatement("update Options set Name = ? where KeyName = 'Version'");
	    		stVersion.bindStr(1, connection.database);
	    		stVersion.executeInsert();

    			// Currency follows the accounts option, and Cost below is copied whatever the
    			// options say.
    			if(isAccounts()){importTable("Accounts");}				
    			if(isAccounts()){importTable("Currency");}				
    			if(isParts()){importTable("Parts");}				
    			if(isGroups()){importTable("Groups");}				
    			if(isMaterials()){importTable("Materials");}				
    			if(isCustomers()){importTable("Customers");}				
    			if(isHosts()){importTable("Hosts");}				
    			if(isTables()){importTable("Tables");}				
    			if(isStores()){importTable("Stores");}				
    			if(isNotes()){importTable("Notes");}				
    			if(isPrinters()){importTable("Printers");}				
    			if(isTaxes()){importTable("Taxes");}				
    			if(isPrices()){importTable("Prices");}				
    			if(isGallery()){importTable("Gallery");}				
	    		importTable("Cost");
	    		if(isEmployees()){
		    		importTable("SalarySystems");				
		    		importTable("HrParts");	 				
		    		importTable("Shifts");	 				
		    		importTable("Jobs");							
	    			importTable("Employees");
	    		}
	    		if(isManufactureForm()){
			    	importTable("ManufactureForm");
	    			importTable("ManufactureFormItems");
	    		}
	    		
	    		// The bills-patterns option controls both the POS patterns and the bill and
	    		// transfer patterns.
	    		if(isBillsPatterns()){
			    	importTable("PosPatterns");
	        		importTable("PosBondsPatterns");
	    		}

	    		if(isBillsPatterns()){
			    	importTable("BillsPatterns");
	    			importTable("TransferPatterns");
	    		}
	    		
	    		if(isBondsPatterns()){importTable("BondsPatterns");}				
	    		
	    		// Stock is written first because its total value becomes an extra line in the
	    		// opening entry. With stock unchecked, val stays 0 and no stock line is added.
	    		double val = 0;

	    		if(isMaterialBalances()){val = setMaterialBalances();}
	    		if(isAccountBalances()){setAccountBalances(val);}
	    	} else {
	    		return false;
	    	}

	    	return true;
        } catch (Exception e) {
        	Global.addError("Acc133", e);
        	return false;
	    }
	}
	
	/**
	 * Works on the current database. If the account with the first GUID exists, it becomes the
	 * profit account. Otherwise, if the account with the second GUID exists, getAccountNew is
	 * called with both GUIDs and the localized "Net profit" name, and the first GUID is selected.
	 * If neither exists, the selection is left as it was. The choice is saved by the writeSetting
	 * call in finish.
	 */
	private void checkCurrentLiabilities() {
		try {
			String name = getLang("Net profit");
			if (Global.con().getCount("Accounts", "GUID = '" + "F8AF61AE-62EA-4569-9E28-9E677CCD9AC9" + "'") == 1) {
				editAccountsProfit.setGUID("F8AF61AE-62EA-4569-9E28-9E677CCD9AC9");
			} else if (Global.con().getCount("Accounts", "GUID = '" + "F82E60AD-62EF-4069-9E28-9E576CCD9AC9" + "'") == 1) {
				new ArbDbAccountNew().getAccountNew("F82E60AD-62EF-4069-9E28-9E576CCD9AC9", name, "Net profit", 0, true, "F8AF61AE-62EA-4569-9E28-9E677CCD9AC9", true);
				editAccountsProfit.setGUID("F8AF61AE-62EA-4569-9E28-9E677CCD9AC9");
			} 
		} catch (Exception e) {
			Global.addError("Acc133", e);
		}
	}
	
	/**
	 * Full copy: registers and opens a target like recyclingDatabase, then imports every table in
	 * DbTables.tablesAll in order and checks row counts per table.
	 */
	private boolean exportDatabase() {
    	try {
	    	String new_name = checkNameDatabase();
	    	int key = createDatabase(new_name);
	    	if(openDatabase(new_name, key)) {
	    		Global.addMes("Start Export Database");
	    		
	    		String sql = "";
	    		
	    		// Today's date is written into the current database's Options before the copy, so
	    		// the target receives it.
	    		sql = "update Options set Date = '" + Global.getDateNow() + "'";
				Global.con().execute(sql);
				Global.updateCustomerPos();
				
	    		for (int i = 0; i < DbTables.tablesAll.length; i++) {
	    			try {
	    				Global.showMes(DbTables.tablesAll[i] + "_" + Integer.toString(i+1) + "/" + Integer.toString(DbTables.tablesAll.length));
	    				// These tables are imported with isDelete set
	    				if(DbTables.tablesAll[i].equals("Serial") || DbTables.tablesAll[i].equals("Network") || DbTables.tablesAll[i].equals("StoresInventory") || DbTables.tablesAll[i].equals("UserAcc") || DbTables.tablesAll[i].equals("Options") 
	    						|| DbTables.tablesAll[i].equals("CurrencyBulletin") || DbTables.tablesAll[i].equals("LocationUser") || DbTables.tablesAll[i].equals("PosSeparate")
	    						|| DbTables.tablesAll[i].equals("BarcodeMat") || DbTables.tablesAll[i].equals("Banknotes") || DbTables.tablesAll[i].equals("BalanceReconciliation")
	    						|| DbTables.tablesAll[i].equals("RoleSystem") || DbTables.tablesAll[i].equals("PaymentTerms")) {
							importTable(DbTables.tablesAll[i], true);
	    				} else {
		    				if (!importTable(DbTables.tablesAll[i])) {
		    					Global.addMes("---------------------------ERROR: " + DbTables.tablesAll[i]);
		    					if(DbTables.tablesAll[i].equals("Pos")) {break;}
		    					return false;
		    				}
	    				}
	    			} catch (Exception e) {
	    				Global.addError("Acc623", e);
	    			}
	    		}

				int numDB = 0;
				int numTable = 0;
				int numAll = 0;
				int numTableAll = 0;
	    		// Compares each table's row count in the current database with the target. For
	    		// example, source tables of 10 and 5 rows copied as 10 and 4 give totals 15 and
	    		// 14, so isSuccessTrue ends false. Tables skipped after a Pos failure also lower
	    		// the target total.
	    		for (int i = 0; i < DbTables.tablesAll.length; i++) {
					String table = DbTables.tablesAll[i];
					numDB = Global.con().getCount(table);
					numTable = con.getCount(table); 
				
					numAll += numDB;
					numTableAll += numTable; 
					
					if(numDB == numTable) {
						Global.addMes("OK");
					} else {
						Global.addMes("---------------------------ERROR");
					}
					Global.addMes(table + "_" +  Integer.toString(numDB) + "_" +  Integer.toString(numTable));
					
				}
				String dbName = connection.database;
	    		// For server targets the Version row gets the name typed in the form; for SQLite
	    		// it gets connection.database.
	    		if(con.typeSQL == ArbSQLClass.TypeSQL.MySQL || con.typeSQL == ArbSQLClass.TypeSQL.MSSQL || con.typeSQL == ArbSQLClass.TypeSQL.Web) {
	    			dbName = this.editDatabase.getStr().trim();
	    			Global.addMes("db:_____0_____" + dbName);
	    		}
	    		Global.addMes("db:_____1_____" + dbName);
	    		ArbDbStatement stVersion = con.compileStatement("update Options set Name = ? where KeyName = 'Version'");
	    		stVersion.bindStr(1, dbName);
	    		stVersion.executeInsert();

				// Item rows whose parent header did not reach the target are removed; this runs
				// after the counts, so it does not affect isSuccessTrue.
				con.execute("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
				con.execute("delete from BillItems where ParentGUID not in (select GUID from Bills)");
				con.execute("delete from PosItems where ParentGUID not in (select GUID from Pos)");

				// The result flags are set only when the source had at least one row in total.
				if (numAll != 0){isSuccessMes = true; isSuccessTrue = (numAll == numTableAll);}
	    		
	    	} else {
	    		Global.addMes("Error Export Database");
	    		return false;
	    	}

	    	return true;
        } catch (Exception e) {
        	Global.addError("Acc178", e);
        	return false;
	    }
	}

	/**
	 * Builds the final message: the rebuild title followed by a success or error line.
	 */
	private String getMesExport(boolean val) {
		String result = Global.getLang(R.string.rebuild_database);
    	try {
    		if (val) {
    			result += "\n" + Global.getLang(R.string.meg_export_success);
    		} else {
    			result += "\n" + Global.getLang(R.string.meg_export_error);
    		}
        } catch (Exception e) {
        	Global.addError("Acc351", e);
	    }
		return result;
	}

	/**
	 * Writes one opening entry into the target: a Bonds header and an EntryBonds header that share
	 * the GUID, plus one item per account with a non-zero balance in the current database.
	 * Positive balances are debits and negative ones credits. With a profit account chosen, only
	 * accounts whose FinalGUID is accBudget are included, and a closing line balances the entry.
	 * Example: A +500, B -200 and stock 300 give A debit 500, B credit 200 and first-period debit
	 * 300; sum is 300 + 300 = 600, so profit gets credit 600 and debits equal credits at 800.
	 */
	private void setAccountBalances(double sumMaterial) {
		ArbDbCursor rs = null;
    	try {
			boolean isProfits = (!editAccountsProfit.getGUID().equals("00000000-0000-0000-0000-000000000000"));
    		String GUID = Global.newGuid();
			String currID = Global.getCurrencyDef();
			String bondsPatternsGUID = "8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2";
			String accountGUID = "00000000-0000-0000-0000-000000000000";

			// The Bonds EntryGUID is the EntryBonds GUID, and the same GUID is ParentGUID of every
			// item, which links the three tables.
			ArbDbStatement st = con.compileStatement(" insert into Bonds  (Number, Date, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, EditorGUID, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			st.bindInt(1, 1);
			st.bindDate(2, Global.getDateNow());
			st.bindStr(3, getLang(R.string.open_entry_bond));
			st.bindGuid(4, bondsPatternsGUID);
			st.bindGuid(5, accountGUID);
		    st.bindGuid(6, GUID);
			st.bindGuid(7, currID);
		    st.bindDouble(8, 1);
		    st.bindGuid(9, Global.newGuid());
			st.bindDateTime(10, Global.getDateTimeNow());
		    st.bindGuid(11, Global.userGUID);
		    st.bindGuid(12, Global.userGUID);
			st.executeInsert();

			st = con.compileStatement(" insert into EntryBonds  (Number, Date, Notes, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, UserGUID) values  (?, ?, ?, ?, ?, ?, ?, ?) ");
			st.bindInt(1, 1);
			st.bindDate(2, Global.getDateNow());
			st.bindStr(3, getLang(R.string.open_entry_bond));
			st.bindGuid(4, currID);
		    st.bindDouble(5, 0);
		    st.bindGuid(6, GUID);
			st.bindDate(7, Global.getDateTimeNow());
		    st.bindGuid(8, Global.userGUID);
			st.executeInsert();

			// One compiled statement is reused for every item row, so all 13 parameters are bound
			// again before each insert.
			st = con.compileStatement(" insert into EntryBondsItems  (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID, ModifiedDate, UserGUID) values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			String sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, EntryBondsItems.AccountGUID ";
			sql += " from EntryBondsItems  inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
			if (isProfits) {
				sql += " where (Accounts.FinalGUID = '" + accBudget + "')";
			}
			sql += " group by EntryBondsItems.AccountGUID ";
			rs = Global.con().rawQuery(sql);
			rs.moveToFirst();
			double sum = 0;
			int num = 0;
			while (!rs.isAfterLast()) {
				String accGUID = rs.getStr("AccountGUID");
				String costGUID = ArbDbAccountNew.getCostAccount(accGUID);
				double val = rs.getDouble("Balance");
				Global.addMes("-------------acc: " + accGUID);
				Global.addMes("Balance: " + Double.toString(val));
				// A balance is written only if it is non-zero and its formatted price is not
				// empty.
				if (val != 0 && !ArbDbFormat.price(val).equals("")) {
					num = num + 1;
					st.bindInt(1, num);
					st.bindGuid(2, accGUID);
					st.bindGuid(3, "00000000-0000-0000-0000-000000000000");
					if(val > 0) {
						st.bindDouble(4, val);
						st.bindDouble(5, 0);
					} else {
						st.bindDouble(4, 0);
						st.bindDouble(5, val * -1);
					}
					st.bindStr(6, "");
					st.bindGuid(7, Global.getCurrencyDef());
					st.bindDouble(8, 1);
					st.bindGuid(9, costGUID);
					st.bindGuid(10, GUID);
					st.bindGuid(11, Global.newGuid());
					st.bindDate(12, Global.getDateTimeNow());
					st.bindGuid(13, Global.userGUID);
					st.executeInsert();
					sum += val;
				}
				rs.moveToNext();
			}
			// Stock value goes to the first-period account with the same sign rule.
			if (sumMaterial != 0 && !ArbDbFormat.price(sumMaterial).equals("")) {
				String costGUID = ArbDbAccountNew.getCostAccount(editAccountsFirst.getGUID());
				
				num = num + 1;
				st.bindInt(1, num);
				st.bindGuid(2, editAccountsFirst.getGUID());
				st.bindGuid(3, "00000000-0000-0000-0000-000000000000");
				if(sumMaterial > 0) {
					st.bindDouble(4, sumMaterial);
					st.bindDouble(5, 0);
				} else {
					st.bindDouble(4, 0);
					st.bindDouble(5, sumMaterial * -1);
				}
				st.bindStr(6, "");
				st.bindGuid(7, Global.getCurrencyDef());
				st.bindDouble(8, 1);
				st.bindGuid(9, costGUID);
				st.bindGuid(10, GUID);
				st.bindGuid(11, Global.newGuid());
				st.bindDate(12, Global.getDateTimeNow());
				st.bindGuid(13, Global.userGUID);
				st.executeInsert();
			}
			// The profit line takes the opposite side of the accounts total plus stock, so the
			// entry balances; it is skipped when that total is zero.
			if (isProfits) {
				sum += sumMaterial;
				if (sum != 0 && !ArbDbFormat.price(sum).equals("")) {
					String costGUID = ArbDbAccountNew.getCostAccount(editAccountsProfit.getGUID());
					st.bindInt(1, num + 1);
					st.bindGuid(2, editAccountsProfit.getGUID());
					st.bindGuid(3, "00000000-0000-0000-0000-000000000000");
					if(sum > 0) {
						st.bindDouble(4, 0);
						st.bindDouble(5, sum);
					} else {
						st.bindDouble(4, sum * -1);
						st.bindDouble(5, 0);
					}
					st.bindStr(6, "");
					st.bindGuid(7, Global.getCurrencyDef());
					st.bindDouble(8, 1);
					st.bindGuid(9, costGUID);
					st.bindGuid(10, GUID);
					st.bindGuid(11, Global.newGuid());
					st.bindDate(12, Global.getDateTimeNow());
					st.bindGuid(13, Global.userGUID);
					st.executeInsert();
				}
			}

        } catch (Exception e) {
        	Global.addError("Acc187", e);
	    }
    	finally {
    		if(rs != null) { 
    			try {
    				rs.close(); 
    			} 
    			catch (Exception e) {}
    		} 
    	}
	}
	/**
	 * Inserts an empty bill header (zero totals, no customer, no entry) for one store in the
	 * target, numbered one above the highest Number already used for that pattern there. It
	 * returns the new bill GUID, used as ParentGUID of the stock items. The currID argument is
	 * bound to CustAccGUID.
	 */
	private String setFirstPeriodInventory(String billsPatternsID, String currID, String storeGUID) throws Exception {
		int number = con.getValueMax("Bills", "Number", "BillsPatternsGUID = '" + billsPatternsID + "'") + 1;
		String stockID = Global.newGuid();
		
		String sql = " insert into Bills ";
		sql += " (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsPrinted, IsImport, CurrencyGUID, CurrencyVal, Payment, Color, EntryGUID, GUID, ModifiedDate, UserGUID) ";
		sql += " values ";
		sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		ArbDbStatement st = con.compileStatement(sql);
		st.bindInt(1, number);
		st.bindDate(2, Global.getDateNow());
		st.bindStr(3, "");
		st.bindGuid(4, billsPatternsID);
		st.bindInt(5, 0);
		st.bindGuid(6, "00000000-0000-0000-0000-000000000000");
		st.bindGuid(7, currID);
		st.bindGuid(8, storeGUID);
		st.bindDouble(9, 0);
		st.bindDouble(10, 0);
		st.bindDouble(11, 0);
		st.bindDouble(12, 0);
		st.bindDouble(13, 0);
		st.bindDouble(14, 0);
		st.bindDouble(15, 0);
		st.bindDouble(16, 0);
		st.bindBool(17, false);
		st.bindBool(18, false);
		st.bindGuid(19, Global.getCurrencyDef());
		st.bindDouble(20, 1);
		st.bindInt(21, 0);
		st.bindInt(22, 16777215);
		st.bindGuid(23, "00000000-0000-0000-0000-000000000000");
		st.bindGuid(24, stockID);
	    st.bindDateTime(25, Global.getDateTimeNow());
	    st.bindGuid(26, Global.userGUID);
		st.executeInsert();
				
		return stockID;
	}

	/**
	 * Per-store cache held in two parallel arrays: storesFirstPeriodGUID holds the store and
	 * storesFirstPeriod its bill GUID. A known store returns its bill; otherwise the first empty
	 * slot (zero GUID) gets a newly inserted bill. When every slot is taken, the zero GUID is
	 * returned.
	 */
	private String getFirstPeriodInventory(String[] storesFirstPeriod, String[] storesFirstPeriodGUID, String billsPatternsID, String currID, String storeGUID) throws Exception {
		int i = 0;
		for (i = 0; i < storesFirstPeriod.length; i++) {
            if (storesFirstPeriodGUID[i].equals(storeGUID)) {
                return storesFirstPeriod[i];
            }
        }
		for (int j = 0; j < storesFirstPeriod.length; j++) {
            if (storesFirstPeriodGUID[j].equals("00000000-0000-0000-0000-000000000000")) {
                storesFirstPeriod[j] = setFirstPeriodInventory(billsPatternsID, currID, storeGUID);
                storesFirstPeriodGUID[j] = storeGUID;
                return storesFirstPeriod[j];
            }
        }
		return "00000000-0000-0000-0000-000000000000";
	}
	

	/**
	 * Blocks recycling when any stock goes negative. The source query sums bill quantities per
	 * store and material, adding input patterns and subtracting the rest. Only Type 0 materials
	 * and patterns with IsAutoWarehouses = 1 count. The sum divides each quantity by the default
	 * unit's factor and the loop multiplies it back; for factor 12, a summed 2 becomes 24. The
	 * first negative row shows its code, name and quantity and returns false.
	 */
	private boolean checkMaterialBalances() {
		ArbDbCursor rs = null;
    	try {
	    	
	    	String sql = "";

			// Materials
	    	sql =  " select ";
			sql += " Materials.Number, Materials.Code, Materials.Name, Materials.Guid as MaterialGUID, ";
			sql += " sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case " + "Materials.DefUnit" + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty,";
			sql += "Case " + "Materials.DefUnit" + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
			sql += ",Case Materials.DefUnit   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
			sql += " , Bills.StoreGUID ";
			sql += " , Materials.DefUnit as UnityID ";
			sql += " from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			sql += " where (Materials.Type = 0) and (BillsPatterns.IsAutoWarehouses = 1) ";
			sql += " group by Bills.StoreGUID, ";
			sql += " Materials.Guid, Materials.Number, Materials.Code, Materials.Name, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact";
			sql += " order by Materials.Number ";
			
			rs = Global.con().rawQuery(sql);
			rs.moveToFirst();

			double qty = 0;
			double unitFact = 0;
			while (!rs.isAfterLast()) {
				unitFact = rs.getDouble("UnitFact");
				// A zero factor is treated as 1 so the product does not collapse to zero.
				if(unitFact == 0) {unitFact = 1;}
				qty = rs.getDouble("Qty") * unitFact;

				if(qty < 0 && !ArbDbFormat.qty(qty).equals("") && !Global.isBalanceZero(qty)) {
					Global.addMes(rs.getGuid("MaterialGUID") + ": " + rs.getGuid("Name") + ": " + ArbDbFormat.qty(qty));
					Global.showMes(R.string.mes_balances_materials_negative);
					Global.showMes(rs.getStr("Code") + "-" + rs.getStr("Name") + "\n" + ArbDbFormat.qty(qty));
					return false;
				}
				
				rs.moveToNext();
			}

        } catch (Exception e) {
        	Global.addError("Acc207", e);
        	return false;
	    }
    	finally {
    		if(rs != null) { try {rs.close();} catch (Exception e) {}} 
    	}
		return true;
	}

	/**
	 * Writes opening stock into the target and returns its total value for setAccountBalances.
	 * Each store found in the source gets one first-period bill from getFirstPeriodInventory,
	 * created before the quantity test, so a store with no positive rows still gets an empty bill.
	 * Only positive quantities become items. Price is the policy cost times UnitFact and the
	 * subtotal is qty * price / unitFact. For example, 24 units with factor 12 and cost 1.5 give
	 * price 18 and subtotal 36. Errors are logged and the total so far is returned.
	 */
	private double setMaterialBalances() {
		ArbDbCursor rs = null;
		double result = 0;
    	try {

    		// Supports up to 100 stores; after that getFirstPeriodInventory returns the zero GUID
    		// as the parent bill.
    		final int maxStores = 100;
    		final String[] storesFirstPeriod = new String[maxStores];
    		final String[] storesFirstPeriodGUID = new String[maxStores];
    		for (int i = 0; i < maxStores; i++) {
    			storesFirstPeriod[i] = "00000000-0000-0000-0000-000000000000";
    			storesFirstPeriodGUID[i] = "00000000-0000-0000-0000-000000000000";
	        }

    		String billsPatternsID = editBillsPatterns.getGUID();

    		String currID = "00000000-0000-0000-0000-000000000000";
	    	// BillsPatterns
	    	String sql = "";
	    	// Reads the chosen pattern's DefCashAccGUID, which is passed on as the bills' customer
	    	// account; it stays the zero GUID if the pattern is not found.
	    	sql = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns  where GUID = '" + billsPatternsID + "'";
			rs = Global.con().rawQuery(sql);
			rs.moveToFirst();
			if (!rs.isAfterLast()) {
				currID = rs.getGuid("DefCashAccGUID");
			}
			// The first cursor is closed here because rs is reused for the materials query; the
			// finally block closes only the second one.
			if (rs != null) {
				rs.close();
			}
			
	
	    	sql =  " insert into BillItems ";
			sql += " (Number, GUID, MaterialGUID, Price, Qty, Unity, VAT, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement st = con.compileStatement(sql);
			
			// Materials
	    	sql =  " select ";
			sql += " Materials.Number, Materials.Guid as MaterialGUID, ";
			sql += " sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case " + "Materials.DefUnit" + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty,";
			sql += "Case " + "Materials.DefUnit" + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
			sql += ",Case Materials.DefUnit   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
			sql += " , Bills.StoreGUID ";
			sql += " , Materials.DefUnit as UnityID ";
			sql += " from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
			sql += " where (Materials.Type = 0) and (BillsPatterns.IsAutoWarehouses = 1) ";
			sql += " group by Bills.StoreGUID, ";
			sql += " Materials.Guid, Materials.Number, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact order by Materials.Number ";
			
			rs = Global.con().rawQuery(sql);
			rs.moveToFirst();

			int number = 0;
			
			String billItemsID;
			String materialGUID;
			String stockID;
			double qty = 0;
			double unitFact = 0;
			double price = 0;
			double subTotal = 0;
			int unityID = 0;
			result = 0;
			while (!rs.isAfterLast()) {

				stockID = getFirstPeriodInventory(storesFirstPeriod, storesFirstPeriodGUID, billsPatternsID, currID, rs.getGuid("StoreGUID"));
				
				materialGUID = rs.getGuid("MaterialGUID");
				unitFact = rs.getDouble("UnitFact");
				if(unitFact == 0) {unitFact = 1;}
				qty = rs.getDouble("Qty") * unitFact;
				unityID = rs.getInt("UnityID");
				price = Materials.getCost(materialGUID, spinnerPricePolicy.getIndex(), false, "", "") * rs.getDouble("UnitFact");

				if(qty > 0 && !ArbDbFormat.qty(qty).equals("") && !Global.isBalanceZero(qty)) {
				
					// Item numbers run on across all stores rather than restarting for each bill.
					number = number + 1;

					billItemsID = Global.newGuid();
					st.bindInt(1, number);
					st.bindGuid(2, billItemsID);
					st.bindGuid(3, materialGUID);
					st.bindDouble(4, price);
					st.bindDouble(5, qty);
					st.bindInt(6, unityID);
					st.bindDouble(7, 0);
					st.bindStr(8, "");
				    st.bindInt(9, 0);
					st.bindDateTime(10, Global.getDateTimeNow());
				    st.bindGuid(11, Global.userGUID);
					st.bindGuid(12, stockID);
					st.executeInsert();

					subTotal = qty * price / unitFact;
					result += subTotal;
				}
				
				rs.moveToNext();
			}
			
        } catch (Exception e) {
        	Global.addError("Acc207", e);
	    }
    	finally {
    		if(rs != null) { try {rs.close();} catch (Exception e) {}} 
    	}
    	return result;
	}
	
	/**
	 * Looks for entries in the target whose items do not balance (Debit - Credit summed per
	 * ParentGUID is non-zero). For each one it finds the bill that owns that entry and runs
	 * ArbDbEntryBondItems on that bill GUID against the target.
	 */
	private void rebuildBills() {
		String sql;
		ArbDbCursor rs = null;
    	try {
    		String str = "";
    		sql = " select sum(Debit-Credit) as Balance, ParentGUID from EntryBondsItems  group by ParentGUID";
			rs = con.rawQuery(sql);
			rs.moveToFirst();
			double balance = 0;
			while (!rs.isAfterLast()) {
				balance = rs.getDouble("Balance");
				if(balance != 0) {
					ArbDbGlobal.addMes("Balance: " + Double.toString(balance));
					String entryGUID = rs.getGuid("ParentGUID");
					String billGUID = con.getValueGuid("Bills", "GUID", "EntryGUID = '" + entryGUID + "'");
					new ArbDbEntryBondItems(con).execute(billGUID);
					if(str.equals("")) {
						str = "'" + entryGUID + "'";
					} else {
						str += ", " + "'" + entryGUID + "'";
					}
				}
				rs.moveToNext();
			}
			
        } catch (Exception e) {
        	Global.addError("Acc626", e);
	    }
    	finally {
    		if(rs != null) { 
    			try {rs.close();} catch (Exception e) {}
    		} 
    	}
	}

	/**
	 * Checks the current database for employees with a zero salary system, HR part, shift or job
	 * GUID. If any exist, it shows a message and returns true, which stops both recycling and
	 * rebuilding. On an exception it returns false.
	 */
	private boolean isCheckTableError() {
        try {
            String str = "";    
            str += "SalarySystemGUID = '00000000-0000-0000-0000-000000000000' ";
            str += " or HrPartGUID = '00000000-0000-0000-0000-000000000000' ";
            str += " or ShiftGUID = '00000000-0000-0000-0000-000000000000' ";
            str += " or JobGUID = '00000000-0000-0000-0000-000000000000' ";
            if(Global.con().getCount("Employees", str) > 0) {
            	showMes(R.string.mes_please_check_employee_records);
            	return true;
            }
        } catch (Exception e) {
        	Global.addError("Acc351", e);
        }
		return false;
	}
	
	
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) { 
        	// Closing through finish also saves the options.
        	finish();
         }
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View v) { 
        	// Opens the scanner; its result comes back to onActivityResult and fills the
        	// connection fields.
        	try{Global.openBarcode(RecyclingDatabase.this); }
        	catch (Exception e) {Global.addError("Acc632", e);}
         }
    }

	/**
	 * Order: reject bad employee records, save the options, pick the profit account, then show a
	 * progress dialog and work on a new thread. A failed stock check shows the negative-stock
	 * message; a failed copy only logs. On success, the UI thread optionally locks the fiscal
	 * year, closes the current database, opens database management with the result message and
	 * finishes. The dialog is cancelled in finally on every path.
	 */
	public void clickRecyclingDatabase(View v) {
		if(isCheckTableError()) {return;}
    	writeSetting();
    	checkCurrentLiabilities();
		final ProgressDialog dialogWait = android.app.ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		Thread simpleThread = new Thread() {
			@Override
			public void run() {
				try {
					// Waits one second before starting the work.
					sleep(1000);
					if(!checkMaterialBalances()) {
						Global.showMes(R.string.mes_balances_materials_negative);
					} else if (recyclingDatabase()) {
						isSuccessTrue = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() { 
								try {
									if(ArbDeveloper.isApp) {
										Global.addMes("RecyclingDatabase: Start------------------------------------------------------");
										Global.addMes(con.mesSQL);
										Global.addMes("RecyclingDatabase: End------------------------------------------------------");
									}
									// isSuccessTrue was just set true, so the lock depends only on
									// the checkbox.
									if(isSuccessTrue && checkLockFiscalYear.isChecked()) {
										Setting.setBool("isLockFiscalYear", true, "00000000-0000-0000-0000-000000000000");
									}
									Global.act.closeDB();
									Global.act.showDatabaseManagement(false, getMesExport(isSuccessTrue));
						    		finish();
								} 
								catch (Exception e) { 
									Global.addError("Acc351", e);
								}
							}
						});
					}
				} catch (Exception e) {
					Global.addError("Acc351", e);
				} finally {
					dialogWait.cancel();
				}
			}
		};
		simpleThread.start();
	}
	
	/**
	 * Resets the result flags, saves the options and runs exportDatabase on a new thread behind a
	 * progress dialog. The stock and profit-account steps are not done here. On success it closes
	 * the current database and opens database management with a message that reflects the
	 * row-count match. The dialog is cancelled in finally.
	 */
	public void clickRebuildDatabase(View v) {
		if(isCheckTableError()) {return;}
		isSuccessMes = false;
		isSuccessTrue = false;
    	writeSetting();
		
    	final ProgressDialog dialogWait = android.app.ProgressDialog.show(this, "", Global.getLang(R.string.sync_please_wait), true);
		Thread simpleThread = new Thread() {
			@Override
			public void run() {
				try {
					// maxMessage is raised to 500000 before the export, which logs several lines
					// per table.
					ArbConst.maxMessage = 500000;
					
					if (exportDatabase()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() { 
								try {
									Global.addMes("ExportDatabase: Start------------------------------------------------------");
									Global.addMes("ExportDatabase: End------------------------------------------------------");
									Global.act.closeDB();
									Global.act.showDatabaseManagementTime(false, getMesExport(isSuccessTrue));
						    		finish();
								} 
								catch (Exception e) { 
									Global.addError("Acc351", e);
								}
							}
						});
					}
				} catch (Exception e) {
					Global.addError("Acc351", e);
				} finally {
					dialogWait.cancel();
				}
			}
		};
		simpleThread.start();
	}

	
}
