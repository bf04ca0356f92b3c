/*
 * Android screen for a manufacturing form: one master row in ManufactureForm names a source store,
 * a destination store and the material to produce, and its item rows live in ManufactureFormItems
 * through the BillsBase machinery. onCreate picks a layout by orientation, then reloadSettingBill
 * reads pattern flags and calls startSetting, which wires the three pickers and permissions.
 * Saving flows from the two-argument addRow or modifiedRow into saveBill, which validates and then
 * calls the three-argument writer, which in turn calls saveDetails for the items. getRecord loads
 * a saved form back into the pickers on the UI thread, and getSqlAdapter builds the list query
 * joined to Materials.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ManufactureForm extends BillsBase{
	private MaterialsEdit editMaterialsForm; /*الكميات المراد انتاجها*/
	private StoresEdit editStoresFrom; /*من مخزن*/
	private StoresEdit editStoresTo;   /*الى المخزن*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE){
				setContentView(R.layout.manufacture_form_landscape);
			}else{
				setContentView(R.layout.manufacture_form_portrait);
			}

			reloadSettingBill();
			
		}catch(Exception e){
			Global.addError("Acc286", e);
		}
	}

	/**
	 * Reads one BillsPatterns row chosen by Setting.patternsRawProductsOut; if no row matches,
	 * billsPatterns keeps its existing values. If the query throws, the cursor is closed and the
	 * method returns before startSetting, so the pickers and title layouts are never set up.
	 */
	private void reloadSettingBill(){
		String sql = " select * from BillsPatterns where GUID = '" + Setting.patternsRawProductsOut + "' ";
		ArbDbCursor cur = null;
		try{
			cur = Global.conSync().rawQuery(sql);
			cur.moveToFirst();
			if(!cur.isAfterLast()){
				billsPatterns.isInput = cur.getBool("IsInput");
				billsPatterns.isFieldUnity = cur.getBool("IsUnity");
				billsPatterns.isFieldPrice = cur.getBool("IsPrice");
				billsPatterns.isFieldNotes = cur.getBool("IsNotes");
				billsPatterns.priceFieldBill = Global.getPriceField(cur.getInt("DefPrice"));
			}
		}catch(Exception e){
			try{
				if(cur != null)
					cur.close();
			}catch(Exception e2){
				Global.addError("Acc286", e2);
				return;
			}
			Global.addError("Acc286", e);
			return;
		}
		try{
			if(cur != null)
				cur.close();

			// Any value other than -1 overrides the pattern just read: the price column is turned
			// off and the price field name becomes "PriceNull".
			if(Setting.indexManufactureCast != -1){
				billsPatterns.priceFieldBill = "PriceNull";
				billsPatterns.isFieldPrice = false;
			}
			
			startSetting();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception e) {
			Global.addError("Acc286", e);
		}
	}
	
	@Override
	public void startSetting() {
		// These table and field names are set before startButton and super.startSetting run;
		// whereField is empty, so the record number in addRow is taken over the whole table.
		tableName = "ManufactureForm";
		codeField = "Number";
		nameField = "Number";
		latinNameField = "Number";
		whereField = "";
		isShowCodeCard = false;
		isLatinCard = false;
		billsPatterns.isAutoEntry = false;
		// Forces notes off even when the pattern row read in reloadSettingBill enabled IsNotes.
		billsPatterns.isFieldNotes = false;
		titleText = getLang(R.string.manufacturing_form);
		
		isAdd = User.isAdd("manufacture_form");
		isModified = User.isModified("manufacture_form");
		isDelete = User.isDelete("manufacture_form");
		
		// A locked fiscal year removes add, modify and delete rights whatever the user's own
		// permissions are.
		if(ArbDbSetting.isLockFiscalYear){
			isAdd = false;
			isModified = false;
			isDelete = false;
		}		
		startButton(false);
		
		editStoresFrom = (StoresEdit) findViewById(R.id.editStoresFrom);
		editStoresFrom.textViewID = (TextView) findViewById(R.id.textStoresFrom);
		editStoresFrom.execute(this);
		
		editStoresTo = (StoresEdit) findViewById(R.id.editStoresTo);
		editStoresTo.textViewID = (TextView) findViewById(R.id.textStoresTo);		
		editStoresTo.execute(this);

		editMaterialsForm = (MaterialsEdit) findViewById(R.id.editMaterialsForm);
		editMaterialsForm.textViewID = (TextView) findViewById(R.id.textMaterialsForm);
		editMaterialsForm.execute(this);

		// The picker filters below are assigned after the base setup, so they are the last values
		// written to whereField.
		super.startSetting();
		
		// When the setting differs from the fixed GUID, the produced-material picker excludes the
		// groups returned by Global.getParentGroup and the item picker is limited to those same
		// groups.
		if(!Setting.primaryMaterials.equals("00000000-0000-0000-0000-000000000000")){
			editMaterialsForm.whereField ="(IsView=1) and (GroupGUID not in (" + Global.getParentGroup(Setting.primaryMaterials) + "))";
			editMaterialsItems.whereField = "(IsView=1) and (GroupGUID in (" + Global.getParentGroup(Setting.primaryMaterials) + "))";
		}
		// The save area is hidden only when both add and modify are denied; delete rights alone do
		// not keep it visible.
		if(isAdd == false && isModified == false){
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
		}
	}

	@Override
	public void clearRow() {
		super.clearRow();
		try{			
			// Both store pickers are reset to the same fixed GUID and the material is cleared
			// before totals are recomputed and the card state is refreshed.
			editStoresFrom.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
			editStoresTo.setGUID("8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2");
			editMaterialsForm.clear();

			
			reloadTotal();

			startChangeCard();
		}catch(Exception e){
			Global.addError("Acc509", e);
		}
	}

	@Override
	public void getRecord(String guidRow) {
		super.getRecord(guidRow);

		try{
			String whereGuid = " where GUID = '" + guidRow + "'";
			String sql = " select Number, StoreFromGUID, StoreToGUID, MaterialGUID from " + tableName;
			sql += whereGuid;
			// The cursor is read inside the UI runnable, so it must stay open until the runnable
			// runs; it is closed here only when no row matched.
			final ArbDbCursor cur = Global.con().rawQuery(sql);				
			cur.moveToFirst();
			if(!cur.isAfterLast()){		        	
				// The cursor is read inside the UI runnable, so it stays open until the runnable
				// runs and is closed there, even if an error occurs.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {							
							editStoresFrom.setGUID(cur.getGuid("StoreFromGUID"));
							editStoresTo.setGUID(cur.getGuid("StoreToGUID"));
							editMaterialsForm.setGUID(cur.getGuid("MaterialGUID"));
							
							// Pickers are filled first, then items are cleared, details reloaded
							// and totals recomputed, in that order.
							clearItems();
				        	
					        reloadDetails(true);
							
							reloadTotal();	
						} catch (Exception e) {
							Global.addError("Acc779", e);
						} finally {
							cur.close();
						}
					}
				});
			}else{
				cur.close();
			}
		}catch(Exception e){
			Global.addError("Acc780", e);
		}
	}
	
	@Override
	public void addRowMaster(View view, boolean isClear, boolean isClose) {
		// Each of the three save entry points calls addItems(false) before handing control to the
		// base handler.
		addItems(false);
		super.addRowMaster(view, isClear, isClose);
	}

	@Override
	public void modifiedRowMaster(View view, boolean isClear, boolean isClose) {
		addItems(false);
		super.modifiedRowMaster(view, isClear, isClose);
	}

	@Override
	public void clickSave(View view) {
		addItems(false);
		super.clickSave(view);
	}

	/** @param isClear -  clear all fields
	 *  @param isClose -  close activity
	 *  @param storeFrom - من مخزن
	 *  @param  storeTo - الى المخزن
	 *  @param  material - الكميات المراد انتاجها
	 *  */
	public boolean addRow(final boolean isClear, final boolean isClose, String storeFrom, String storeTo, String material) {
		try{		
			// The new number is the current maximum plus one; for example, a largest Number of 41
			// gives 42.
			int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String guidRow = Global.newGuid();

			String sql = " insert into " + tableName + " ";
			sql		+= " (Number, GUID, StoreFromGUID, StoreToGUID, MaterialGUID, ModifiedDate, UserGUID) ";
			sql		+= " values ";
			sql		+= " (?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement prog = Global.con().compileStatement(sql);		
			prog.bindInt(1, number);
			prog.bindGuid(2, guidRow);
			prog.bindGuid(3, storeFrom);		
			prog.bindGuid(4, storeTo);		
			prog.bindGuid(5, material);		
			prog.bindDateTime(6, Global.getDateTimeNow());
			prog.bindGuid(7, Global.userGUID);
			
			prog.executeInsert();

			// Item rows are saved under the new GUID only after the master insert succeeds;
			// currentGuid is then set so a later modifiedRow updates this same row.
			saveDetails(guidRow, false, billsPatterns.isInput);
			
			currentGuid = guidRow;

			// The form is cleared on the UI thread, and only when the caller asked for it and the
			// new-after-add setting is on; the toast and true result follow either way.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isClear && ArbDbSetting.isNewAfterAdd){
						clearRow();	
					}				
				}
			});
			
			Global.showMes(R.string.meg_added_successfully);
			return true;
		}catch(Exception e){
			// Any failure in the insert or in saving the details is logged and the method returns
			// false.
			Global.addError("Acc647", e);
		}
		return false;	
	}
	
	/** @param isClear -  clear all fields
	 *  @param isClose -  close activity
	 *  @param storeFrom - من مخزن
	 *  @param  storeTo - الى المخزن
	 *  @param  material - الكميات المراد انتاجها
	 *  */
	public boolean modifiedRow(final boolean isClear, final boolean isClose, String storeFrom, String storeTo, String material) {
		try{		
			// Number is not in the SET list, so a modified form keeps its original number; the row
			// is found by currentGuid, not by a parameter.
			String sql = " update " + tableName + " ";
			sql		+= " set  StoreFromGUID = ?, StoreToGUID = ?, MaterialGUID = ?, ModifiedDate = ?, UserGUID = ?  ";	
			sql		+= " where GUID = ? ";
			
			ArbDbStatement prog = Global.con().compileStatement(sql);		
			prog.bindGuid(1, storeFrom);		
			prog.bindGuid(2, storeTo);		
			prog.bindGuid(3, material);		
			prog.bindDateTime(4, Global.getDateTimeNow());
			prog.bindGuid(5, Global.userGUID);			

			prog.bindGuid(6, currentGuid);
			prog.executeUpdate();
			
			saveDetails(currentGuid, false, billsPatterns.isInput);

			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(isClear && ArbDbSetting.isNewAfterModified){
						clearRow();		
					}				
				}
			});
			
			Global.showMes(R.string.meg_update_successfully);						
			return true;
		}catch(Exception e){
			Global.addError("Acc648", e);
		}
		return false;	
	}
	
	public boolean saveBill(boolean isClear, boolean isClose, boolean isAdd){
		String sql;
		try{
			// Checks run in a fixed order and the first failure shows its message and returns
			// false: no item rows, then material, source store and destination store each compared
			// with the same fixed GUID.
			if(getTotalRows() == 0){
				Global.showMes(R.string.meg_no_details);
				return false;
			}
			String storeFrom = editStoresFrom.getGUID();
			String storeTo = editStoresTo.getGUID();
            String material = editMaterialsForm.getGUID();
            if(material.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_material);
				return false;
			}
			if(storeFrom.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			if(storeTo.equals("00000000-0000-0000-0000-000000000000")){
				Global.showMes(R.string.meg_check_store);
				return false;
			}

			// A material may belong to only one form: any other row (GUID not equal to
			// currentGuid) with the same MaterialGUID blocks the save. Editing form A for material
			// M when only A holds M gives a count of 0 and the save continues.
			sql = " GUID <> '" + currentGuid + "' and MaterialGUID = '" + editMaterialsForm.getGUID() + "' ";
			int count = Global.con().getCount(tableName, sql);
			if(count > 0) {
				ArbDbGlobal.showMes(R.string.repeater_material);
				return false;
			}

			if(isAdd)
				return addRow(isClear, isClose, storeFrom, storeTo, material);
			else
				return modifiedRow(isClear, isClose, storeFrom, storeTo, material);
		}catch(Exception e){
			Global.addError("Acc402", e);
		}
		return false;
	}

	@Override
	public boolean addRow(boolean isClear, boolean isClose) throws Exception {
		// The base addRow result is ignored; only the validation and insert result from saveBill
		// is returned.
		super.addRow(isClear, isClose);		
		return saveBill(isClear, isClose, true);
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isClose) throws Exception {
		super.modifiedRow(isClear, isClose);		
		return saveBill(isClear, isClose, false);
	}

	@Override
	public void deleteRow() throws Exception {
		super.deleteRow();
	}

	@Override
	public void clickPrint(View view) {
		clickPrintBill(false);
	}
	
	public void clickPrintBill(boolean isShowInv) {
		try {
			addItems(false);
			final ProgressDialog dialog1 = ProgressDialog.show(this, "", getLang(com.dalvevex.arbdatabase.R.string.print_please_wait), true);
			new Thread() { public void run() { try{sleep(1);dialog1.cancel();}catch (Exception e) { Global.addError("Acc479", e); }}; }.start();

		} catch (Exception e) {
			Global.addError("Acc902", e);
		}		
	}
	
	/**
	 * With an empty search only getwhereAdapter's filter applies. A search of "12" matches
	 * material names containing 12, material code exactly 12, or form number 12; on MSSQL the
	 * number is converted to varchar before the text comparison.
	 */
	@Override
	public String getSqlAdapter(String search){
		String sql = "";
		super.getSqlAdapter(search);
		try{
			String where = getwhereAdapter();			
			String sqlWhere = "";
			if(!search.equals("")){				
				// escape quotes so the search text stays inside the SQL literal
				String value = search.replace("'", "''");
				sqlWhere  = " ((Materials." + Global.getFieldName() + " LIKE '%" + value + "%') ";
				sqlWhere += " or (Materials.Code = '" + value +  "') ";

				if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
					sqlWhere += " or (CONVERT(varchar, ManufactureForm.Number) = '"	+ value + "') ";
				} else {
					sqlWhere += " or (ManufactureForm.Number = '" + value + "') ";
				}
				sqlWhere += ")";
			}

			sql  = " select ManufactureForm.Number as Number, ManufactureForm.GUID as GUID, Materials.Code as Code,  ";
			sql  = " select ManufactureForm.Number as Number, ManufactureForm.GUID as GUID, Materials.Code as Code,   Materials." + Global.getFieldName() + " as Name ";
			sql += " from ManufactureForm ";
			sql += " inner join Materials on Materials.GUID = ManufactureForm.MaterialGUID";

			if (!sqlWhere.equals("")){
				sql += " where " + sqlWhere;
				if(!where.equals("")){
					sql += " and " + where;
				}
			}else {
				if(!where.equals("")){
					sql += " where " + where;
				}
			}

			// Results are ordered by the material name column for the current language field; if
			// an exception occurs before the query is built, an empty string is returned.
			sql += " order by Materials." + Global.getFieldName();

		}catch(Exception e){
			Global.addError("Acc259", e);
		}
		return sql;
	}

	@Override
	public String getTableBillsAdapter() {
		// Table name the base class uses for this form's item rows.
		return "ManufactureFormItems";
	}

}
