/*
 * A developer settings screen. It shows a checkbox tied to the inherited isDeveloperChangeFact
 * flag and a date picker that sets the purge cutoff, and its button handlers run maintenance SQL
 * on Global.con(). The handlers purge records dated before the cutoff, delete manufacture
 * operations with their bills, undo imported bills and reset POS export marks, rerun update
 * scripts from a typed version, repair VAT, insert a test row and recompute material offer prices.
 * onCreate must run first, because it assigns the view fields that the handlers and setting
 * methods read.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass.TypeSQL;
import com.dalvevex.arbstandard.ArbDeveloper;

public class SettingDeveloper extends Setting {

	/**
	 * Mirrors the inherited isDeveloperChangeFact flag: setSettingComponent loads it into the box
	 * and writeSettingComponent copies it back.
	 */
	private CheckBox checkDeveloperChangeFact;
	/**
	 * Cutoff for clickDeleteAll, which deletes dated rows whose Date is strictly before this
	 * value.
	 */
	private CalendarEdit editDateDeleteAll;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_developer);
		try{
			ImageView menu = (ImageView) findViewById(R.id.imageMenu);
			menu.setOnClickListener(new Setting.menu_click());
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(R.string.acc_setting);
		    textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
		    textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			
			checkDeveloperChangeFact = (CheckBox) findViewById(R.id.checkDeveloperChangeFact);

			editDateDeleteAll = (CalendarEdit) findViewById(R.id.editDateDeleteAll);
			editDateDeleteAll.execute(this);
			// Moves the preset date forward one day. Because the purge uses a strict less-than,
			// rows dated exactly on the shown date are kept.
			editDateDeleteAll.incDay(1);
			
			// Runs after the view fields are assigned, so setSettingComponent never sees a null
			// checkbox. Any failure here is logged as Acc330 instead of crashing the screen.
			startSettingComponent();
			setSettingComponent();
		}
		catch (Exception e) {
			Global.addError("Acc330", e);
		}
	}

	private void startSettingComponent(){
	}
	
	private void setSettingComponent(){
		checkDeveloperChangeFact.setChecked(isDeveloperChangeFact);
	}
	
	@Override
	public void writeSettingComponent(){
		// The base class writes its settings before this screen copies the checkbox state into the
		// shared flag.
		super.writeSettingComponent();
		try{
			isDeveloperChangeFact = checkDeveloperChangeFact.isChecked();
		}
		catch (Exception e) {
			Global.addError("Acc330", e);
		}
	}

	/**
	 * Silently returns in demo mode, returns unless this is a developer build when the main
	 * connection is not SQLite2, and always requires an admin user. The user gets no message in
	 * any of these cases.
	 */
	public void clickDeleteAll(View v){
		try{
			if(ArbDbSecurity.isDemo())
				return;
			if(Global.getTypeMain() != TypeSQL.SQLite2)
				if(!ArbDeveloper.isDeveloperApp(this)) 
					return;
			if(!User.isAdmin)
				return;
			
		
			String date = editDateDeleteAll.getDate();

			Global.con().execute("delete from TransferOperation" +" where Date <" + Conv.quotedDate(date));
			Global.con().execute("delete from ManufactureOperation" +" where Date <" + Conv.quotedDate(date));
			Global.con().execute("delete from AssembleOperation" +" where Date <" + Conv.quotedDate(date));
			// Child rows go before their parent Bills. Each child delete selects GUIDs from Bills,
			// so deleting Bills first would match nothing and leave the children behind.
			Global.con().execute("delete from PaymentTerms" +" where RefGUID in (select GUID from Bills where Date  <" + Conv.quotedDate(date) + ")");
			Global.con().execute("delete from BillExtra" +" where ParentGUID in (select GUID from Bills where Date  <" + Conv.quotedDate(date) + ")");
			Global.con().execute("delete from BillItems" +" where ParentGUID in (select GUID from Bills where Date  <" + Conv.quotedDate(date) + ")");
			Global.con().execute("delete from Bills" +" where Date  <" + Conv.quotedDate(date));

			// Entry items are removed while their EntryBonds parents still exist, for the same
			// reason as the bill children.
			Global.con().execute("delete from EntryBondsItems" +" where ParentGUID in (select GUID from EntryBonds where Date  <" + Conv.quotedDate(date) + ")");
			Global.con().execute("delete from EntryBonds" +" where Date  <" + Conv.quotedDate(date));
			Global.con().execute("delete from Bonds" +" where Date  <" + Conv.quotedDate(date));
			Global.con().execute("delete from Permanences" +" where Date  <" + Conv.quotedDate(date));
			
			// Unlike the dated deletes, these tables are emptied completely, whatever the cutoff.
			Global.con().execute("delete from StoresInventory");

			Global.con().execute("delete from CurrencyBulletin");
			Global.con().execute("delete from Banknotes");
			Global.con().execute("delete from Reservations");
			
			Global.con().execute("delete from PosSeparate");
			// Pos items are filtered through their parent's date before the Pos rows themselves
			// are removed.
			Global.con().execute("delete from PosItems" +" where ParentGUID in (select GUID from Pos where Date  <" + Conv.quotedDate(date) + ")");
			Global.con().execute("delete from Pos" +" where Date  <" + Conv.quotedDate(date));
			Global.con().execute("delete from PosBonds" +" where Date  <" + Conv.quotedDate(date));

			Global.con().execute("delete from OrdersWeb");
			Global.con().execute("delete from OrdersItemsWeb");
			Global.con().execute("delete from PaymentsWeb");

			// Material quantities are set to zero rather than recomputed from the remaining
			// documents.
			Global.con().execute("update Materials set Qty = 0, QtyPos = 0" );
			Global.con().execute("delete from UserStatus" );
			Global.con().execute("delete from LocationUser" );
			Global.con().execute("delete from Serial" );
			
			Global.con().execute("delete from RoleSystem" );
			
			// The subscription tables are purged only when the inherited isSubscription flag is
			// set.
			if(isSubscription){
				Global.con().execute("delete from SubscriptionBondItems" +" where ParentGUID in (select GUID from SubscriptionBonds where Date  <" + Conv.quotedDate(date) + ")");
				Global.con().execute("delete from SubscriptionBonds" +" where Date  <" + Conv.quotedDate(date));
			}
			// Runs only after every statement above, so the repair step sees the purged data.
			Global.act.showRepairDatabase(this);
		}
		catch (Exception e) {
			Global.addError("Acc662", e);
		}
	}

	public void clickDeleteManufacture(View v){
		// Declared outside the try so the finally block can close it. It stays null if a guard
		// returns early.
		ArbDbCursor curTran = null;
		try{
			if(ArbDbSecurity.isDemo())
				return;
			if(Global.getTypeMain() != TypeSQL.SQLite2)
				if(!ArbDeveloper.isDeveloperApp(this)) 
					return;
			if(!User.isAdmin)
				return;
			// Reads every manufacture operation. No date filter applies here.
			curTran = Global.con().rawQuery("select GUID, BillOutGUID, BillInGUID from ManufactureOperation ");
			curTran.moveToFirst();
			while(!curTran.isAfterLast()) {
				String guid = curTran.getGuid("GUID");
				String billOutGUID = curTran.getGuid("BillOutGUID");
				String billInGUID = curTran.getGuid("BillInGUID");
				// Each operation row is deleted, then both of its linked bills are deleted through
				// proDeleteBill.
				Global.con().execSQL("delete from ManufactureOperation where GUID = '"+ guid + "'");
				Global.proDeleteBill(billInGUID);
				Global.proDeleteBill(billOutGUID);
				curTran.moveToNext();
			}
		}
		catch (Exception e) {
			Global.addError("Acc662", e);
		}
		finally {
			if(curTran != null)
				curTran.close();
		}
	}

	/**
	 * Runs without the demo, developer or admin checks that the purge handlers apply.
	 */
	public void clickReintegration(View v){
		try{
			// Entry bonds are found through Bills.EntryGUID, so they must go before the imported
			// Bills are deleted.
			Global.con().execute("delete from EntryBondsItems" +" where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execute("delete from EntryBonds" +" where GUID in (select EntryGUID from Bills where IsImport = 1)");
			
			Global.con().execute("delete from BillItems" +" where ParentGUID in (select GUID from Bills where IsImport = 1)");
			Global.con().execute("delete from Bills" +" where IsImport = 1 ");
			
			// Clears export and tax marks on every Pos row, not only those linked to imported
			// bills.
			Global.con().execute("update Pos set IsExport = 0, TaxID = 0"  );
			Global.con().execute("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' "  );
			
		}
		catch (Exception e) {
			Global.addError("Acc663", e);
		}
	}

	public void clickFixDatabase(View v){
		try{
			// The typed version is passed to updateFile for the chosen script. SQLite2 and
			// ClientSQL share the sqlite script, and MySQL and Web share the mysql one. Other
			// connection types get no main update.
			int version = ((ArbDBEditText) findViewById(R.id.editVersionCodeSetting)).getInt();
			if(Global.con().typeSQL == TypeSQL.SQLite2 || Global.con().typeSQL == TypeSQL.ClientSQL)
				Global.con().updateFile(R.raw.update_sqlite, version);
			else if(Global.con().typeSQL == TypeSQL.MySQL)
				Global.con().updateFile(R.raw.update_mysql, version);
			else if(Global.con().typeSQL == TypeSQL.Web)
				Global.con().updateFile(R.raw.update_mysql, version);
			else if(Global.con().typeSQL == TypeSQL.MSSQL)
				Global.con().updateFile(R.raw.update_mssql, version);
				
			// The sync connection is updated only when it is SQLite2, using the same version.
			if(Global.conSync().typeSQL == TypeSQL.SQLite2)
				Global.conSync().updateFile(R.raw.update_sqlite, version);
			
		}
		catch (Exception e) {
			// Nested so that a failure while logging is itself recorded under a separate code.
			try{
				Global.addError("Acc663", e);
			}
			catch (Exception e2) {
				Global.addError("Acc314", e2);
			}
		}
	}

	public void clickVAT(View v){
		// The dialog opens on the UI thread and the repair runs on a background thread. Cancelling
		// in finally closes the dialog even when the repair throws.
		final ProgressDialog dialogWait = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);
		Thread waitThread = new Thread() {
			public void run() {
				try {
					// Waits one second before the repair starts.
					Thread.sleep(1000);
					ArbDbRepairDatabase repairDatabase = new ArbDbRepairDatabase();
					repairDatabase.repairVAT("PosItems", "");
				}
				catch (Exception e) {
					Global.addError("Acc624", e);
				}
				finally {
					dialogWait.cancel();
				}
			}
		};
		waitThread.start();
	}

	public void clickDiscountCorrect(View v){
		// Passing true stores truncated whole-number offers; clickDiscountMaterials passes false
		// for formatted prices.
		discountMaterials(true);
	}
	
	public void clickDiscountMaterials(View v){
		discountMaterials(false);
	}

	public void clickTest(View v){
		try{
			ArbDbProcessorActivity.clearMes();
			Global.addMes("-----------------------Test");
			
			// The next number is the current maximum plus one, so a table whose highest Number is
			// 41 gets 42.
			int number = Global.getMaxNumber("NotesCancel") + 1;
			String guid= Global.newGuid();
			String code= "Code";
			String name= "\u0645\u0631\u062d\u0628\u0627";
			String latinName= "LatinName";
			String salesGUID= "00000000-0000-0000-0000-000000000000";
			String groupGUID= "00000000-0000-0000-0000-000000000000";
			String notes= "Notes";
			int ord= 100;
			int color= 0;
			int isView= 0;
			String modifiedDate= Global.getDateTimeNow();
			String userGUID= Global.userGUID;
			
			Global.addMes("Number: " + Integer.toString(number));
			Global.addMes("GUID: " + guid);
			Global.addMes("Code: " + code);
			Global.addMes("Name: " + name);
			Global.addMes("LatinName: " + latinName);
			Global.addMes("Notes: " + notes);
			Global.addMes("ModifiedDate: " + modifiedDate);
			Global.addMes("UserGUID: " + userGUID);
			// Values are concatenated straight into the statement text. The MaterialGUID column
			// receives salesGUID, and the statement is logged before it runs.
			String sql = "" +
			" insert into NotesCancel " + 
			" (Number, GUID, Code, Name, LatinName, MaterialGUID, GroupGUID, Notes, Ord, Color, IsView, ModifiedDate, UserGUID) " +
			" values " +
			" (" + 
			Integer.toString(number)+ 
			", '" + guid+ "'" +
			", '" + code+ "'" +
			", '" + name+ "'" +
			", '" + latinName+ "'" +
			", '" + salesGUID+ "'" +
			", '" + groupGUID+ "'" +
			", '" + notes+ "'" +
			", " + Integer.toString(ord)+ 
			", " + Integer.toString(color)+ 
			", " + Integer.toString(isView)+ 
			", '" + modifiedDate+ "'" +
			", '" + userGUID+ "'" +
			")"
			;
			Global.addMes("------------");
			Global.addMes(sql);
			Global.addMes("------------");
			// execute reports success as a boolean. Both outcomes are logged and shown to the
			// user, then showProcessorMes displays the collected log.
			if(Global.con().execute(sql)){
				Global.addMes("Success");
				Global.showMes(R.string.success);
			}
			else{
				Global.addMes("Error");
				Global.showMes(R.string.acc_error);
			}
			showProcessorMes();
		}
		catch (Exception e) {
			Global.addError("Acc661", e);
		}
	}

	public void discountMaterials(boolean isCorrect){
		ArbDbCursor cur = null;
		try{
			// A percentage of zero or below, including a negative entry, leaves all materials
			// unchanged.
			double parcent = ((ArbDBEditText) findViewById(R.id.editDiscountMaterials)).getDouble();
			if(parcent <= 0)
				return;
			cur = Global.con().rawQuery("select GUID, Code, Name, Consumer from Materials ");
			cur.moveToFirst();
			while(!cur.isAfterLast()) {
				String materialGUID = cur.getGuid("GUID");
				double consumer = cur.getDouble("Consumer");
				// For example, consumer 250 at 10 percent gives 250 - 25 = 225, and consumer 99.9
				// at 10 percent gives 89.91.
				double offer = consumer - (consumer * parcent / 100);
				// Warns when the offer reaches zero, for example at 100 percent or a zero consumer
				// price. The update still runs.
				if(offer == 0){
					Global.showMes(cur.getStr("Code") + "-" + cur.getStr("Name") + ": 0");
				}
				// The int cast truncates toward zero, so 89.91 is stored as 89. The other branch
				// stores the value formatted by ArbDbFormat.price.
				if(isCorrect)
					Global.con().execute("update Materials set Offer = " + Integer.toString((int) offer) + " where GUID = '"+ materialGUID + "'");
				else
					Global.con().execute("update Materials set Offer = " + ArbDbFormat.price(offer, true) + " where GUID = '"+ materialGUID + "'");
				cur.moveToNext();
			}
		}
		catch (Exception e) {
			Global.addError("Acc661", e);
		}
		finally {
			// Closes the cursor whether the loop finished or threw. The null check covers the
			// early return on a non-positive percentage.
			if(cur != null)
				cur.close();
		}
	}
}
