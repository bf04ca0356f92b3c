/*
 * Opens one bond pattern as an editing screen. onCreate reads the pattern row named by the
 * PatternsGUID extra into bondsPatterns. It then turns off features that the demo, the currency
 * part or the cost part do not allow, and works out the add, modify and delete rights. If the
 * pattern uses any VAT feature, a message is shown and finish() is called. startSetting scopes the
 * shared list to this pattern's bonds, and getRecord uses getStateSource to fill entryGUID and
 * show the originating entry. clickOrigin then opens that entry.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bonds extends BondsGeneral{
	
	/**
	 * Written only by getStateSource when a loaded bond joins an EntryBonds row. clickOrigin reads
	 * it.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		try{
			if(getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.bonds_landscape);
			else
				setContentView(R.layout.bonds_portrait);
			
			Bundle bundle = getIntent().getExtras();
			// A missing extras bundle throws here and is logged by the outer catch.
			bondGUID = bundle.getString("PatternsGUID");
			
			String sql = " select * from BondsPatterns where GUID = '" + bondGUID + "' ";
			ArbDbCursor cursor = null;
			try {
				 cursor = Global.conSync().rawQuery(sql);
				 // An empty result leaves every bondsPatterns field and typeBond at its earlier
				 // value.
				 cursor.moveToFirst();
				 if(!cursor.isAfterLast()){
					 bondsPatterns.bondName = cursor.getStr(Global.getFieldName());
					 
					 bondsPatterns.isFieldDebit = cursor.getBool("IsFieldDebit");
					 bondsPatterns.isFieldCredit = cursor.getBool("IsFieldCredit");
					 bondsPatterns.isFieldNotes = cursor.getBool("IsFieldNotes");
					 bondsPatterns.isCostCenter = cursor.getBool("IsCostCenter");
					 bondsPatterns.isCostAccBoth = cursor.getBool("IsCostAccBoth");
					 bondsPatterns.isFieldVATValue = cursor.getBool("IsFieldVATValue");
					 bondsPatterns.isFieldVATRate = cursor.getBool("IsFieldVATRate");
					 bondsPatterns.isCalVAT = cursor.getBool("IsCalVAT");
					 bondsPatterns.defVatAccGUID = cursor.getGuid("DefVatAccGUID");
					 bondsPatterns.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
					 bondsPatterns.isFieldCurrency = cursor.getBool("IsFieldCurrency");
					 bondsPatterns.isFieldTie = cursor.getBool("IsFieldTie");
					 bondsPatterns.isFieldEquivalent = cursor.getBool("IsFieldEquivalent");
					 bondsPatterns.isEntryEachItem = cursor.getBool("IsEntryEachItem");
					 bondsPatterns.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
					 bondsPatterns.accountDef = cursor.getGuid("DefAccGUID");
					 bondsPatterns.accFaceGUID = cursor.getGuid("DefAccFaceGUID");
					 
					 typeBond = cursor.getInt("Type");
					 
					 bondsPatterns.color1 = Global.getColorHex(cursor.getColor("Color1"));
					 bondsPatterns.color2 = Global.getColorHex(cursor.getColor("Color2"));
				 }
			} finally {
				// The cursor is closed even when a getter throws.
				if(cursor != null) cursor.close();
			}
			 
			 if(ArbDbSecurity.isDemo()) bondsPatterns.isShowNumberRegester = false;
			 
			 // isParentAcc is set only when the default face account has at least one child in
			 // Accounts.
			 if (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000") && Global.conSync().getCount("Accounts", "ParentGuid = '" + bondsPatterns.accFaceGUID + "'") > 0)
				 isParentAcc = true;
			 
			 if(bondsPatterns.isFieldVATValue || bondsPatterns.isFieldVATRate || bondsPatterns.isCalVAT){
				 Global.showMes(R.string.mes_there_features_supported_android_version);
				 finish();
			 }
			 
			 // Rights are looked up per pattern GUID. A locked fiscal year then clears all three
			 // rights.
			 isAdd = User.isAdd(bondGUID);
			 isModified = User.isModified(bondGUID);
			 isDelete = User.isDelete(bondGUID);
			 
			 if(ArbDbSetting.isLockFiscalYear) {  isAdd = false; isModified = false; isDelete = false; } 
			 
			 if(!Setting.isPartCurrency()){
				 bondsPatterns.isFieldCurrency = false;
				 bondsPatterns.isFieldTie = false;
				 bondsPatterns.isFieldEquivalent = false;
	    	 }
			 
			 // The cost-centre field is turned off when the cost part is not enabled.
			 if(!Setting.isPartCost())
				 bondsPatterns.isCostCenter = false;

			 titleText = bondsPatterns.bondName;
			 
			 // startSetting must run first, so that tableName and whereField are set before
			 // startChangeCard.
			 startSetting();
			 startChangeCard();
			 
			 gravityLayoutView(R.id.layoutTitleMain);
			 gravityLayoutView(R.id.layoutTitleItems);
			 
			 // The save area is hidden only when both add and modify rights are missing.
			 if(!isAdd && !isModified)
				 findViewById(R.id.layoutSave).setVisibility(View.GONE);
			 
		 }catch(Exception e){
			 	Global.addError("Acc211", e);
		}
		
	}

	@Override
	public void startSetting(){
		tableName = "Bonds";
		// This filter reaches the search list through BondsBase.getwhereAdapter.
		whereField = "BondsPatternsGUID = '" + bondGUID + "'";
		// False keeps the NumberRegester match in BondsBase search.
		isEntryBonds = false;
		super.startSetting();
	}
	
	public void clearRow(){
		super.clearRow();
		
		findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
		
		// With the zero GUID, changeBalance hides the balance text.
		changeBalance("00000000-0000-0000-0000-000000000000");
	}
	
	@Override
	public void getRecord(String guid){
		super.getRecord(guid);

		// Runs after the base load, so the origin area follows the record just shown.
		getStateSource(guid);
	}
	
	/**
	 * Every view change is posted through runOnUiThread, so this method can be called off the UI
	 * thread. A zero GUID hides the origin area and skips the query.
	 */
	private void getStateSource(final String guid){

		if(guid.equals("00000000-0000-0000-0000-000000000000")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
					} catch(Exception e){
						Global.addError("Acc568", e);
					}
				}
			});
			return;
		} 
		
		ArbDbCursor cursor = null;
		try {
			// The inner join returns a row only when the bond's EntryGUID matches an existing
			// EntryBonds row. Without a match, the origin area is hidden.
			String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds "; 
			sql += " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID ";
			sql += " where Bonds.GUID = '" + guid + "' ";
					
			cursor = Global.con().rawQuery(sql);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				entryGUID = cursor.getGuid("EntryGUID");
				// Copied to a final local so the posted Runnable can use it.
				final String num = cursor.getStr("Number");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
							butOrigin.setText(getLang(R.string.entry_bonds) + ": " + num);
						} catch(Exception e){
							Global.addError("Acc568", e);
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
						} catch(Exception e){
							Global.addError("Acc568", e);
						}
					}
				});
			}
		} catch(Exception e){
			Global.addError("Acc568", e);
		} finally {
			try {
				if(cursor != null) cursor.close();
			} catch (Exception e) {
				Global.addError("Acc568", e);
			}
		} 
		

	}
	
	public void clickOrigin(View v){
		try{
			// Navigation happens only when a linked entry was found. The entry opens with type 0.
			if(!entryGUID.equals("00000000-0000-0000-0000-000000000000")){
				Intent intent = new Intent(this, EntryBonds.class);
				intent.putExtra("GUID", entryGUID);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
			
		} catch(Exception e){
			Global.addError("Acc529", e);
		}
	}

}
