/*
 * Shows and saves a stock transfer between two stores, recorded as one TransferOperation row that
 * links an outgoing bill and an incoming bill. onCreate picks a layout and calls
 * reloadSettingBill, which reads the transfer pattern joined with its out and in bill patterns and
 * then calls startSetting to bind the views. saveBill checks the rows and stores. addRow or
 * modifiedRow then writes the outgoing bill, the incoming bill from the same item totals, and
 * finally the TransferOperation row. The bill and pattern GUID fields are the state every step
 * shares: clearRow makes new bill GUIDs, and getRecord loads them from a stored transfer.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * A transfer is kept as two linked bills, one drawing from the source store and one adding to the
 * destination store, both carrying the same items.
 */
public class TransferOperation extends BillsBase {
	/**
	 * Read from the transfer pattern's name column chosen by Global.getFieldName().
	 */
	public String billName = "";

	/**
	 * Source (out) and destination (in) store pickers; saveBill requires both set and different.
	 */
	private StoresEdit editStoresOut, editStoresIn;

	/**
	 * GUIDs of the current transfer's two bills; clearRow replaces them with new GUIDs, getRecord
	 * loads them from the stored row, and the save paths pass them on as the bill GUIDs.
	 */
	private String billOutGUID = "00000000-0000-0000-0000-000000000000", billInGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Defaults filled from the incoming bill pattern row by reloadSettingBill; clearRow uses
	 * defStoreInGUID to preset the destination store.
	 */
	private String patternsInGUID = "00000000-0000-0000-0000-000000000000",
			defBillAccInGUID = "00000000-0000-0000-0000-000000000000", defDiscAccInGUID = "00000000-0000-0000-0000-000000000000", defCashAccInGUID = "00000000-0000-0000-0000-000000000000",
			defBankAccInGUID = "00000000-0000-0000-0000-000000000000", defExtraAccInGUID = "00000000-0000-0000-0000-000000000000", defTaxAccInGUID = "00000000-0000-0000-0000-000000000000",
			defStoreInGUID = "00000000-0000-0000-0000-000000000000", defCostInGUID = "00000000-0000-0000-0000-000000000000";
	private int defPayTypeIn = 0;

	/**
	 * Defaults filled from the outgoing bill pattern row; patternsOutGUID and patternsInGUID are
	 * replaced in getRecord by the patterns of the bills actually loaded.
	 */
	private String patternsOutGUID = "00000000-0000-0000-0000-000000000000",
			defBillAccOutGUID = "00000000-0000-0000-0000-000000000000", defDiscAccOutGUID = "00000000-0000-0000-0000-000000000000", defCashAccOutGUID = "00000000-0000-0000-0000-000000000000",
			defBankAccOutGUID = "00000000-0000-0000-0000-000000000000", defExtraAccOutGUID = "00000000-0000-0000-0000-000000000000", defTaxAccOutGUID = "00000000-0000-0000-0000-000000000000",
			defStoreOutGUID = "00000000-0000-0000-0000-000000000000", defCostOutGUID = "00000000-0000-0000-0000-000000000000";
	private int defPayTypeOut = 0;

	/**
	 * butSource00 and layoutSource00 belong to the incoming bill, butSource01 and layoutSource01
	 * to the outgoing bill.
	 */
	private ArbDbButton butSourceIn, butSourceOut;
	private LinearLayout layoutSourceIn, layoutSourceOut;
	private boolean isShowSuppliers = false; 

	/**
	 * Filled from the outgoing pattern's DefPrice column.
	 */
	private int indexOutCast = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// setContentView must come before reloadSettingBill, because startSetting looks up
			// views in this layout.
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.move_stores_landscape);
			else 
				setContentView(R.layout.move_stores_portrait);
			reloadSettingBill();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception err) { Global.addError("Acc286", err); }
	}
	@Override
	public String getDetailsGUID() { 
		// Item details belong to the outgoing bill; both bills are written from the same total, so
		// these details cover the incoming bill as well.
		return billOutGUID; 
	}
	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. ab'c becomes
	 * ab''c; null is returned as null.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Reads the transfer pattern in two queries, out side then in side, and closes the screen
	 * through errorSettingClose if either join finds no row or anything throws.
	 */
	private void reloadSettingBill() {
		try {
			// The PatternsGUID extra is required; if the extras are missing the call throws and
			// the catch below closes the screen.
			billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");
			// The inner join returns no row when the transfer pattern is missing or its
			// PatternsOutGUID has no matching bill pattern.
			String sql = " select TransferPatterns." + Global.getFieldName() + " as Name, " + 
					" TransferPatterns.IsShowSuppliers, BillsPatterns.* from TransferPatterns " +
					" inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID" + 
					" where TransferPatterns.GUID = '" + sqlLiteral(billsPatternsGUID) + "' ";
			ArbDbCursor cursor = null;
			try {
				cursor = Global.conSync().rawQuery(sql);
				cursor.moveToFirst();
				if (cursor.isAfterLast()) { errorSettingClose(); return; }
				billName = cursor.getStr("Name");
				patternsOutGUID = cursor.getGuid("GUID");
				// These billsPatterns flags are written again from the incoming pattern below, so
				// after loading, the incoming pattern's values are the ones in force.
				billsPatterns.isFieldPrice = cursor.getBool("IsPrice");
				billsPatterns.isFieldUnity = cursor.getBool("IsUnity");
				billsPatterns.isFieldNotes = cursor.getBool("IsNotes");
				billsPatterns.isAutoEntry = cursor.getBool("IsAutoEntry");
				billsPatterns.isInput = cursor.getBool("IsInput");
				defBillAccOutGUID = cursor.getGuid("DefBillAccGUID");
				defDiscAccOutGUID = cursor.getGuid("DefDiscAccGUID");
				defCashAccOutGUID = cursor.getGuid("DefCashAccGUID");
				defBankAccOutGUID = cursor.getGuid("DefBankAccGUID");
				defStoreOutGUID = cursor.getGuid("DefStoreGUID");
				defExtraAccOutGUID = cursor.getGuid("DefExtraAccGUID");
				defTaxAccOutGUID = cursor.getGuid("DefTaxAccGUID");
				defCostOutGUID = cursor.getGuid("CostGUID");
				indexOutCast = cursor.getInt("DefPrice");
				isShowSuppliers = cursor.getBool("IsShowSuppliers");
				defPayTypeOut = cursor.getInt("DefPayType");
			} finally {
				if (cursor != null)
					cursor.close();
			}
			// Same join but through PatternsInGUID, to load the incoming pattern's defaults.
			sql = " select BillsPatterns.* from TransferPatterns " +
			" inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID " + 
			" where TransferPatterns.GUID = '" + sqlLiteral(billsPatternsGUID) + "' ";
			cursor = Global.conSync().rawQuery(sql);
			cursor.moveToFirst();
			// The cursor is closed before closing the screen, since this block has no finally.
			if (cursor.isAfterLast()) { cursor.close(); errorSettingClose(); return; }
			patternsInGUID = cursor.getGuid("GUID");
			billsPatterns.isFieldPrice = cursor.getBool("IsPrice");
			billsPatterns.isFieldUnity = cursor.getBool("IsUnity");
			billsPatterns.isFieldNotes = cursor.getBool("IsNotes");
			billsPatterns.isAutoEntry = cursor.getBool("IsAutoEntry");
			billsPatterns.isInput = cursor.getBool("IsInput");
			defBillAccInGUID = cursor.getGuid("DefBillAccGUID");
			defDiscAccInGUID = cursor.getGuid("DefDiscAccGUID");
			defCashAccInGUID = cursor.getGuid("DefCashAccGUID");
			defBankAccInGUID = cursor.getGuid("DefBankAccGUID");
			defStoreInGUID = cursor.getGuid("DefStoreGUID");
			defExtraAccInGUID = cursor.getGuid("DefExtraAccGUID");
			defTaxAccInGUID = cursor.getGuid("DefTaxAccGUID");
			defCostInGUID = cursor.getGuid("CostGUID");
			defPayTypeIn = cursor.getInt("DefPayType");
			cursor.close();
			// isAutoEntry here holds the incoming pattern's value, because it overwrote the
			// outgoing one above; such patterns are refused and the screen closes.
			if (billsPatterns.isAutoEntry) { 
				Global.addMes("isAutoEntry=true");
				errorSettingClose(); 
				return; 
			}
			titleText = billName;
			startSetting();
			gravityTextView(R.id.layoutCards1);
			gravityTextView(R.id.layoutCards2);
		} catch (Exception err) {
			Global.addError("Acc286", err); 
			errorSettingClose();
		}
	}
	@Override
	public void startSetting() {
		// The record list searches TransferOperation by Number, shows Date as the name, and is
		// limited to transfers of this pattern through whereField.
		tableName = "TransferOperation";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "TransferPatternsGUID = '" + sqlLiteral(billsPatternsGUID) + "'";
		isSearchButton = true;		
		isShowCodeCard = false;
		isLatinCard = false;
		titleText = getLang(R.string.stock_transfer);
		// Rights are checked against the transfer pattern GUID; a locked fiscal year removes add,
		// modify and delete regardless.
		isAdd = User.isAdd(billsPatternsGUID); 	
		isModified = User.isModified(billsPatternsGUID); 
		isDelete = User.isDelete(billsPatternsGUID); 
		if (ArbDbSetting.isLockFiscalYear) {
			isAdd = false;
			isModified = false;
			isDelete = false;
		} 
		startButton(false);
		editDate = (CalendarEdit) findViewById(R.id.editDate);
		editDate.execute(this);
		editStoresOut = (StoresEdit) findViewById(R.id.editStoresOut);
		editStoresOut.textViewID = (TextView) findViewById(R.id.textStoresOut);
		editStoresOut.execute(this);
		editStoresIn = (StoresEdit) findViewById(R.id.editStoresIn);
		editStoresIn.textViewID = (TextView) findViewById(R.id.textStoresIn);
		editStoresIn.execute(this);
		butSourceIn = (ArbDbButton) findViewById(R.id.butSource00);
		butSourceOut = (ArbDbButton) findViewById(R.id.butSource01);
		layoutSourceIn = (LinearLayout) findViewById(R.id.layoutSource00);
		layoutSourceOut = (LinearLayout) findViewById(R.id.layoutSource01);
		// The base setup runs last, after the table settings and the views it may use are
		// assigned.
		super.startSetting();
	}
	@Override
	public void clearRow() {
		// New bill GUIDs are made before the base reset, so a following add writes both bills
		// under fresh ids.
		billOutGUID = Global.newGuid();
		billInGUID = Global.newGuid();
		super.clearRow();		
		try {
			// The source bill links are hidden until getRecord loads a stored transfer and calls
			// setStateSource.
			layoutSourceOut.setVisibility(View.GONE);
			layoutSourceIn.setVisibility(View.GONE);
			editStoresOut.setGUID(defStoreOutGUID);
			// The destination store is preset only when it differs from the source default,
			// because saveBill rejects equal stores.
			if (!defStoreInGUID.equals(defStoreOutGUID))
				editStoresIn.setGUID(defStoreInGUID);
			reloadTotal();
			startChangeCard();
		} catch (Exception err) { Global.addError("Acc490", err); 	
		}
	}
	
	/**
	 * Each source link is visible only when its pattern GUID differs from the all-zero GUID.
	 */
	public void setStateSource() {
		if (!patternsOutGUID.equals("00000000-0000-0000-0000-000000000000"))
			layoutSourceOut.setVisibility(View.VISIBLE);
		else
			layoutSourceOut.setVisibility(View.GONE);
		if (!patternsInGUID.equals("00000000-0000-0000-0000-000000000000"))
			layoutSourceIn.setVisibility(View.VISIBLE);
		else
			layoutSourceIn.setVisibility(View.GONE);

	}
	@Override
	public void clickSource00(View v) {
		try {
			// Opens the incoming bill in the Bills screen, with its pattern and GUID as extras.
			if (!billInGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", patternsInGUID);
				intent.putExtra("GUID", billInGUID);
				startActivity(intent);
			}
		} catch (Exception err) {
			Global.addError("Acc784", err);
		}
	}
	@Override
	public void clickSource01(View v) {
		try {
			// Opens the outgoing bill the same way, with its own pattern.
			if (!billOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", patternsOutGUID);
				intent.putExtra("GUID", billOutGUID);
				startActivity(intent);
			}
		} catch (Exception err) {
			Global.addError("Acc785", err);
		}
	}
	/**
	 * Looks up the bill's pattern GUID and labels buttonName as "pattern name: bill number" on the
	 * UI thread; returns the all-zero GUID if no bill matches or the query fails.
	 */
	private String getPatternsBill(String findGUID, final Button buttonName) { 
		String result = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor cursor = null;
		try {
			try {
				String sql = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name" +
						" from Bills " + 
						" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " + 
						" where Bills.GUID = '" + sqlLiteral(findGUID) + "' ";
				cursor = Global.con().rawQuery(sql);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					result = cursor.getGuid("BillsPatternsGUID");
					final String origin = cursor.getStr("Name") + ": " + cursor.getStr("Number");
					runOnUiThread(new Runnable() { public void run() {
						buttonName.setText(origin);
					}});
				}
			} finally {
				if(cursor != null)
					cursor.close();
			}
		} catch (Exception err) {
			Global.addError("Acc788", err);  
		}
		return result; 
	}
	@Override
	public void getRecord(String findGUID) {
		// The base loads first; this override then fills the transfer-specific fields.
		super.getRecord(findGUID);
		try {
			String where = " where TransferOperation.GUID = '" + sqlLiteral(findGUID) + "'";
			// Both inner joins must match, so a transfer whose out or in bill is gone yields no
			// row and the screen fields stay as they are.
			String sql = "  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes, " +
						" BillOutGUID, BillInGUID , " +
						" BillsOut.StoreGUID as StoreOutGUID , BillsIn.StoreGUID as StoreInGUID " +
						" from TransferOperation " + 
						" inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID " +
						" inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID " + where;
			// The cursor stays open until the UI runnable has read it; it is closed in that
			// runnable's finally, or right away in the else branch when no row matched.
			final ArbDbCursor recordCursor = Global.con().rawQuery(sql);
			recordCursor.moveToFirst();
			if (!recordCursor.isAfterLast()) {
				runOnUiThread(new Runnable() { public void run() {
				try {
					String date = recordCursor.getDate("Date");
					editDate.setDate(date);
					editNotes.setText(recordCursor.getStr("Notes"));
					editStoresOut.setGUID(recordCursor.getGuid("StoreOutGUID"));
					editStoresIn.setGUID(recordCursor.getGuid("StoreInGUID"));
					billOutGUID = recordCursor.getGuid("BillOutGUID");
					billInGUID = recordCursor.getGuid("BillInGUID");
					// Patterns are read back from the stored bills, so the source links and
					// buttons describe the bills as saved.
					patternsOutGUID = getPatternsBill(billOutGUID, butSourceOut); 
					patternsInGUID = getPatternsBill(billInGUID, butSourceIn); 
					setStateSource();
					// Old items are cleared before the details of the loaded outgoing bill are
					// reloaded, then totals are recomputed.
					clearItems();
					reloadDetails(true);	
					reloadTotal();
					startChangeCard();
				} catch (Exception err) {
					Global.addError("Acc787", err); 
				} finally {
					recordCursor.close();
				}}});
			} else
				recordCursor.close();
		} catch (Exception err) {
			Global.addError("Acc786", err);
		}
	}
	@Override
	public void addRowMaster(View v, boolean isOpenMaster, boolean isAddNext) {
		// addItems(false) is called before each save path (add, modify, save, print) so the base
		// class then sees the same item list.
		addItems(false);
		super.addRowMaster(v, isOpenMaster, isAddNext);		
	}	
	@Override
	public void modifiedRowMaster(View v, boolean isOpenMaster, boolean isAddNext) {
		addItems(false);
		super.modifiedRowMaster(v, isOpenMaster, isAddNext);		
	}
	@Override
	public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
	}
	/**
	 * Writes a new transfer: the outgoing bill, then the incoming bill, then the TransferOperation
	 * row that links them; returns false after logging if any step throws.
	 */
	public boolean addRow(boolean isOpenMaster, boolean isAddNext,
			String dateField, String noteField,
			String storeOutField, String storeInField,
			String costOutField, String costInField,
			String billOutGUIDField, String billInGUIDField
			) {
		try {
			int number;
			String valueCurrencyGUIDSrc = Global.getCurrencyDef();
			// One total feeds both bills, so the two bills carry the same items.
			BillTotal total = getTotal(); 
			//....... bill out
			billsPatterns.isInput = true;
			addRowBill(false, isAddNext, billOutGUIDField,
					dateField, patternsOutGUID, 
					0, noteField, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeOutField, costOutField, total, 
					valueCurrencyGUIDSrc, 1.0, "", false
					);
			//....... bill in
			billsPatterns.isInput = false;
			addRowBill(false, isAddNext, billInGUIDField,
					dateField, patternsInGUID, 
					0, noteField, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 
					storeInField, costInField, total, 
					valueCurrencyGUIDSrc, 1.0, "", true
					);
			//....... الرقم 
			number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String transferGUID = Global.newGuid();
			String sql = " insert into " + tableName + " " + 
					" (Number, GUID, Date, Notes, BillInGUID, BillOutGUID, " + 
					" TransferPatternsGUID, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement stat = Global.con().compileStatement(sql); 	
			stat.bindInt(1, number);
			stat.bindGuid(2, transferGUID);
			stat.bindDate(3, dateField);
			stat.bindStr(4, noteField);
			// Parameters 5 and 6 follow the column list order, BillInGUID then BillOutGUID.
			stat.bindGuid(5, billInGUIDField);
			stat.bindGuid(6, billOutGUIDField);
			stat.bindGuid(7, billsPatternsGUID);
			stat.bindDateTime(8, Global.getDateTimeNow());
			stat.bindGuid(9, Global.userGUID);
			stat.executeInsert();
			// The new row becomes current, so a later modify or print acts on it.
			currentGuid = transferGUID;
			currentNumber = number;
			Global.showMes(R.string.meg_added_successfully);
			return true;
		} catch(Exception err) {
			Global.addError("Acc651", err);
		}
		return false;
	}
	@Override
	public void afterAdd(final boolean isOpenMaster, final boolean isAddNext) {
		super.afterAdd(isOpenMaster, isAddNext);
		runOnUiThread(new Runnable() { public void run() {
			if (isOpenMaster && ArbDbSetting.isNewAfterAdd)
				clearRow();
		}});		
	}
	/**
	 * Rewrites both bills under their existing GUIDs and updates the TransferOperation row that
	 * currentGuid points to.
	 */
	public boolean modifiedRow(boolean isOpenMaster, boolean isAddNext, 
			String dateField, String noteField,
			String storeOutField, String storeInField,
			String costOutField, String costInField,
			String billOutGUIDField, String billInGUIDField 
			) {
		try {
			// The default currency is read from the Currency table row with IsDef = 1.
			String valueCurrencyGUIDSrc = Global.conSync().getValueGuid("Currency", "GUID", "IsDef = 1");
			BillTotal total = getTotal(); 
			//....... bill out
			billsPatterns.isInput = true;
			modifiedRowBill(false, isAddNext, billOutGUIDField,
					dateField, patternsOutGUID, 
					0, noteField, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 
					storeOutField, costOutField, total, 
					valueCurrencyGUIDSrc, 1.0, "", false
					);
			//....... bill in
			billsPatterns.isInput = false;
			modifiedRowBill(false, isAddNext, billInGUIDField,
					dateField, patternsInGUID, 
					0, noteField, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", 
					storeInField, costInField, total, 
					valueCurrencyGUIDSrc, 1.0, "", true
					);
			String sql = " update " + tableName + " set " + 
					" Date = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, " +
					" ModifiedDate = ?, UserGUID = ? " + 
					" where GUID = ? ";
			ArbDbStatement stat = Global.con().compileStatement(sql);
			stat.bindDate(1, dateField);
			stat.bindStr(2, noteField);
			stat.bindGuid(3, billOutGUIDField);
			stat.bindGuid(4, billInGUIDField);
			stat.bindDateTime(5, Global.getDateTimeNow());
			stat.bindGuid(6, Global.userGUID);		
			// The update is keyed by currentGuid, so a record must be loaded or just added before
			// this runs.
			stat.bindGuid(7, currentGuid);
			stat.executeUpdate();
			Global.showMes(R.string.meg_update_successfully);
			return true;
		}  catch(Exception err) {
			Global.addError("Acc652", err);
		}
		return false;
	}
	@Override
	public void afterModified(final boolean isOpenMaster, final boolean isAddNext) {
		super.afterModified(isOpenMaster, isAddNext);
		runOnUiThread(new Runnable() { public void run() {
			if (isOpenMaster && ArbDbSetting.isNewAfterModified)
				clearRow();
		}});		
	}
	/**
	 * Validates, then sends either to addRow or modifiedRow with the screen's date, notes, stores
	 * and both bill GUIDs; cost centers are passed as the all-zero GUID.
	 */
	public boolean saveBill(boolean isOpenMaster, boolean isAddNext, boolean isAdd) {
		try {
			// A transfer needs at least one item row.
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			String storeOutGUID = editStoresOut.getGUID();
			String storeInGUID = editStoresIn.getGUID();
			if (storeOutGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			} else if (storeInGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			} else if (storeInGUID.equals(storeOutGUID)) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			String dateField = editDate.getDate();
			String noteField = editNotes.getStr();
			if (isAdd) 
				return addRow(isOpenMaster, isAddNext, 
						dateField, noteField, 
						storeOutGUID, storeInGUID,
						"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
						billOutGUID, billInGUID); 
			else
				return modifiedRow(isOpenMaster, isAddNext, 
						dateField, noteField, 
						storeOutGUID, storeInGUID,
						"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
						billOutGUID, billInGUID);
		} catch(Exception err) {
			Global.addError("Acc402", err);
		}
		return false; 
	}
	@Override
	public boolean addRow(boolean isOpenMaster, boolean isAddNext) throws Exception { 
		// The base call comes first; the result returned is that of saveBill.
		super.addRow(isOpenMaster, isAddNext);
		return saveBill(isOpenMaster, isAddNext, true);
	}
	@Override
	public boolean modifiedRow(boolean isOpenMaster, boolean isAddNext) throws Exception { 
		super.modifiedRow(isOpenMaster, isAddNext);
		return saveBill(isOpenMaster, isAddNext, false);
	}
	@Override
	public void deleteRow() throws Exception {  
		//------ Bill Items ------
		Global.con().execute("delete from BillItems " +
				" where parentGUID = '" + billOutGUID + "' or parentGUID = '" + billInGUID + "'");
		//------ Bills ---------
		Global.con().execute("delete from Bills where GUID = '" + billOutGUID + "' or GUID = '" + billInGUID + "'");
		super.deleteRow();    
	}
	@Override
	public void clickPrint(View v) {
		// Prints without the Latin layout, with preview per Setting.isPrintPreview.
		clickPrintBill(v, false, Setting.isPrintPreview);
	}
	@Override
	public void clickPrintBill(final View v, final boolean printLatin, final boolean printPreview) {
		try {
			//------- save ------
			addItems(false);
			showDialogWait(v, R.string.print_please_wait);
			// save pending changes in a transaction, then print and reload
			new Thread() { public void run() {
				String oldGuid = currentGuid;
				boolean savePrint = true;
				boolean checkPrint = false;
				try {
					// Without a connection nothing is saved or printed; the dialog closes and an
					// error message is shown.
					if (!Global.isCheckConnect(TransferOperation.this)) {
						closeDialogWait(v);
						Global.showMes(R.string.meg_error_saving);
						return;
					}
					Global.con().transactionBegin();
					// Only held changes are saved; otherwise savePrint stays true and the current
					// record is printed as it stands.
					if (isModifiedHold)
						savePrint = addOrModified(false, false);
					if (savePrint) {
						// Taken after the save so that, after an add, the reload targets the new
						// transfer.
						oldGuid = currentGuid;
						checkPrint = true;
					}
					Global.con().transactionSuccess();
				} catch (Exception err) {
					Global.addError("Acc419", err);
					checkPrint = false;
					// Any failure rolls the save back and skips the print.
					Global.con().transactionRollback();
					Global.isCheckConnect(TransferOperation.this);
				} finally {
					// Printing and the reload or clear happen only after a committed save.
					if (checkPrint) {
						printTransfer(printLatin, Global.userGUID, printPreview);
						if (Setting.isNewAfterPrint)
							clearRowOnThread();
						else
							getRecord(oldGuid);
						startChangeCard();
						stateButton();
					}
					closeDialogWait(v);
				}
			}}.start();
		} catch(Exception err) {
			Global.addError("Acc906", err);
		}
	}
	//--- ---------- Cursor -----------
	@Override
	public String getSqlAdapter(String filter) {  
		String sql = "";
		super.getSqlAdapter(filter);
		try {
			// A non-empty filter must match Number exactly and is joined with the base where
			// clause by "and".
			String where = getwhereAdapter();
			String whereSearch = "";
			if (!filter.equals("")) {
				String safeFilter = filter.replace("'", "''");
				// On MSSQL, Number is converted to varchar before comparing with the quoted
				// filter.
				if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
					whereSearch = " (CONVERT(varchar, Number) = '" + safeFilter + "') ";
				} else {
					whereSearch = " (Number = '" + safeFilter + "') ";
				}
			}
			sql = " select ";
			// The row cap uses TOP on MSSQL and LIMIT on other engines, both from
			// Setting.showMaxSearch.
			if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL)
				sql = " select " + " top " + Integer.toString(Setting.showMaxSearch);
			// Columns follow the list's shape: Code is empty, and Number doubles as Name.
			sql += " Number, GUID, '' as Code, Number as Name, Date as Date from " + tableName;
			if (!whereSearch.equals("")) {
				sql += " where " + whereSearch;
				if (!where.equals(""))
					sql += " and " + where;
			}
			else if (!where.equals(""))
				sql += " where " + where;
			// Newest dates come first, with higher numbers first within a day.
			sql += " order by Date DESC, Number DESC ";
			if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL)
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
		} catch (Exception err) { 
			Global.addError("Acc259", err); 
			// The SQL built so far is logged with the error and still returned.
			Global.addMes(sql);
		}
		return sql;
	}	
}
