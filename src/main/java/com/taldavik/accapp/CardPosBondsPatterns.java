/*
 * Edits one row of the PosBondsPatterns table for the single Type passed in the launching intent.
 * startSetting reads that Type and limits the table to it. It then wires two account pickers and
 * four field check boxes, hides layout sections this card leaves unused, and hands over to the
 * base card. getRecordFiled copies a cursor row into those widgets. addAndModifiedRowFiled binds
 * them back in the column order declared by setStartFields, with the stored Type last, so saved
 * rows carry the same value the filter uses.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardPosBondsPatterns extends ArbDbCardGeneral {
	private AccountsEdit			editDefAcc;
	private AccountsEdit			editDefFace;
	private CheckBox				checkFieldAccount;
	private CheckBox				checkFieldDebit;
	private CheckBox				checkFieldCredit;
	private CheckBox				checkFieldNotes;
	/**
	 * Keeps 0 if reading the intent extra fails, so filtering and saving then use Type 0.
	 */
	private int						typeBill = 0;


	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_bondspatterns);
		
		startSetting();			
	}
	
	@Override
	public void startSetting() {
		try {
			// getExtras() returns null when the intent has no extras; the thrown exception skips
			// the rest of this block and is logged as Acc614, and super.startSetting still runs.
			typeBill = getIntent().getExtras().getInt("Type");
			
			String sTitle = Global.getLang(R.string.bonds_patterns);
			((TextView) findViewById(R.id.textTitle)).setText(sTitle);
			
			tableName = "PosBondsPatterns";
			// For Type 3 this yields the filter text "Type = 3".
			whereField = "Type = " + Integer.toString(typeBill);
			
			// Sized for exactly one entry, which the next line fills at slot 0 by linking PosBonds
			// rows through BondsPatternsGUID.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];				
			addDeleteTable(0, "PosBonds", "BondsPatternsGUID");
			
			findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
			setAllowUser("bills_patterns");
			this.isOrderCard = true;
			
			editDefAcc = (AccountsEdit) findViewById(R.id.editDefAcc);
			editDefAcc.textViewID = (TextView) findViewById(R.id.textDefAcc);
			editDefAcc.execute(this);
			
			editDefFace = (AccountsEdit) findViewById(R.id.editDefFace);
			editDefFace.textViewID = (TextView) findViewById(R.id.textDefFace);
			// The face picker is started with executeParent, while the default account picker uses
			// execute.
			editDefFace.executeParent(this);
			
			checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
			checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
			checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
			checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
						
			isEnableRefreshData = true;
			
			findViewById(R.id.layoutCostCenter).setVisibility(View.GONE);
			findViewById(R.id.layoutCostAccBoth).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldCurrency).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldTie).setVisibility(View.GONE);
			findViewById(R.id.layoutFieldEquivalent).setVisibility(View.GONE);
			findViewById(R.id.layoutColor).setVisibility(View.GONE);
			findViewById(R.id.layoutShowNumberRegester).setVisibility(View.GONE);			
			
		} catch (Exception e) {
			Global.addError("Acc614", e);
		}
				
		super.startSetting();
	}
	

	
	@Override
	public void setStartFields() {	
		addField("DefAccGUID", TTypeField.Guid);
		addField("DefAccFaceGUID", TTypeField.Guid);
		addField("IsFieldAccount", TTypeField.Boolean);
		addField("IsFieldDebit", TTypeField.Boolean);
		addField("IsFieldCredit", TTypeField.Boolean);
		addField("IsFieldNotes", TTypeField.Boolean);
		addField("Type", TTypeField.Int);
	}
	
	/**
	 * Only delegates; nothing here resets the two pickers or the four check boxes.
	 */
	@Override
	public void clearRow(boolean isAll) {
		super.clearRow(isAll);
	}
	
	/**
	 * Each column is read by name, so the cursor must supply all six read here; Type is not read
	 * back, since the card already filters on it.
	 */
	@Override
	public void getRecordFiled(ArbDbCursor dbCursor) {
		try {
			editDefAcc.setGUID(dbCursor.getGuid("DefAccGUID"));
			editDefFace.setGUID(dbCursor.getGuid("DefAccFaceGUID"));
			checkFieldAccount.setChecked(dbCursor.getBool("IsFieldAccount"));
			checkFieldDebit.setChecked(dbCursor.getBool("IsFieldDebit"));
			checkFieldCredit.setChecked(dbCursor.getBool("IsFieldCredit"));
			checkFieldNotes.setChecked(dbCursor.getBool("IsFieldNotes"));
		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement dbStatment, int index) {		
		try {
			// Pre-increment makes binding start at index+1, so entering with 2, the seven values
			// fill slots 3 to 9 and 9 is returned.
			dbStatment.bindGuid(++index, editDefAcc.getGUID());
			dbStatment.bindGuid(++index, editDefFace.getGUID());
			dbStatment.bindBool(++index, checkFieldAccount.isChecked());
			dbStatment.bindBool(++index, checkFieldDebit.isChecked());
			dbStatment.bindBool(++index, checkFieldCredit.isChecked());
			dbStatment.bindBool(++index, checkFieldNotes.isChecked());
			dbStatment.bindInt(++index, typeBill);
		} catch (Exception e) {
			Global.addError("Acc174", e);
		}
		
		return index;
	}
	
}
