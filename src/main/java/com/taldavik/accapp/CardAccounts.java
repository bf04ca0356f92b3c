/*
 * Account card screen built on ArbDbCardGeneral. startSetting names the Accounts table and lists
 * the fourteen dependent table and column pairs consulted on delete. It also wires editors for
 * parent account, final account (limited to Type = 2), cost center, account type, and balance-type
 * radio buttons. setStartFields, addAndModifiedRowFiled and getRecordFiled must handle the same
 * six extra columns in the same order. isChangeParent blocks automatic code generation while a
 * stored record is being loaded into the editors.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.AccountTypeSpinner;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral {
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_accounts);
		startSetting();
	}	
	
	/**
	 * While false, setCodeParent does nothing, so loading a record's parent does not overwrite its
	 * stored code.
	 */
	private boolean isChangeParent = true;
	
	private AccountsEdit editParent;
	private AccountsEdit editFinal;
	private AccountTypeSpinner spinnerType; 
	private CostEdit editCost;
	private RadioButton radioDebitCredit;
	private RadioButton radioDebit;
	private RadioButton radioCredit;
	
	
	@Override
	public void startSetting() {
		try {
			titleText = Global.getLang(R.string.card_accounts);
			tableName = "Accounts"; 
			
			// The array length must equal the number of addDeleteTable calls, indices 0 to 13. A
			// new dependency needs a larger array.
			deleteTable = new ArbDbSearchActivity.DeleteTables[14];
			addDeleteTable(0 , "Customers");
			addDeleteTable(1 , "EntryBondsItems");
			addDeleteTable(2 , "Bonds");
			addDeleteTable(3 , "Bills", "CustAccGUID");
			addDeleteTable(4 , "Accounts" , "ParentGUID");
			addDeleteTable(5 , "Accounts" , "FinalGUID");
			addDeleteTable(6 , "BillsPatterns", "DefBillAccGUID");
			addDeleteTable(7 , "BillsPatterns", "DefCashAccGUID");
			addDeleteTable(8 , "BillsPatterns", "DefDiscAccGUID");
			addDeleteTable(9 , "BillsPatterns", "DefExtraAccGUID");
			addDeleteTable(10 , "BillsPatterns", "DefTaxAccGUID");
			addDeleteTable(11 , "BondsPatterns", "DefAccGUID");
			addDeleteTable(12 , "BondsPatterns", "DefAccFaceGUID");
			addDeleteTable(13 , "BillsPatterns", "DefBankAccGUID");
						
		
			setAllowUser("card_accounts");
						
			editParent = (AccountsEdit)findViewById(R.id.editParent);
			editParent.execute(this, "");
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid ,String text) {
					setCodeParent(guid);
				}
			});
			
			editFinal = (AccountsEdit)findViewById(R.id.editFinal);
			editFinal.execute(this, "Type = 2");
			
			spinnerType = (AccountTypeSpinner)findViewById(R.id.spinnerType);
			spinnerType.execute(this);
			
			editCost = (CostEdit)findViewById(R.id.editCost);
			editCost.textViewID = (TextView)findViewById(R.id.textCost);
			editCost.execute(this);
			
			radioDebitCredit = (RadioButton)findViewById(R.id.radioDebitCredit);
			radioDebit = (RadioButton)findViewById(R.id.radioDebit);
			radioCredit = (RadioButton)findViewById(R.id.radioCredit);
						
			Button buttontReconciliation = (Button)findViewById(R.id.buttontReconciliation);
			buttontReconciliation.setOnClickListener(new reconciliation_clicker());

			if (Setting.isPartCost()) {
				findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
			}
			
			isEnableRefreshData = true;
		} catch (Exception e) {
			Global.addError("Acc501", e);
		}
		// Called outside the try, so the base setup runs even when the wiring above failed part
		// way.
		super.startSetting();
	}
	
	/**
	 * The declaration order here is the binding order used in addAndModifiedRowFiled.
	 */
	@Override
	public void setStartFields() {  
		addField("ParentGUID", TTypeField.Guid);
		addField("FinalGUID" , TTypeField.Guid);
		addField("CostGUID" , TTypeField.Guid);
		addField("IsForceCostCenter" , TTypeField.Boolean);
		
		addField("Type", TTypeField.Int);
		addField("TypeBalance", TTypeField.Int);
		
	}	

	@Override
	public void clearRow(boolean confirm) {
		// After clearing, proposes a fresh code under the still-selected parent and resets the
		// balance type to 0, which checks radioDebitCredit.
		super.clearRow( confirm);
		try {
			setCodeParent(editParent.getGUID());
			setTypeBalance(0);
		} catch (Exception e) {
			Global.addError("Acc172", e);
		}
	}
	
	/**
	 * Global.getCode proposes the next code among the parent's children. When it yields "1", the
	 * code is instead built as the parent's own code plus "1". For example, parent code "12" gives
	 * "121".
	 */
	private void setCodeParent(String guid) {
		if (isChangeParent == false) {
			return;
		}
		
		if (guid.equals("00000000-0000-0000-0000-000000000000")) {
			return;
		}
		
		
		String code = "";
		String expr = " ParentGUID = '" + guid + "'";
		code = Global.getCode(tableName , codeField, expr);
		
		try {
			if (code.equals("1")) {
				code = Global.con().getValueStr(tableName, codeField, " GUID = '"+guid+"'", "");
				code = code + "1";
			}
		} catch (Exception e) {
			Global.addError("Acc170", e);
		}
		
		editCode.setText(code);
		
	}
	
	
	/**
	 * Suppresses code generation for the duration of the base load, then re-enables it.
	 */
	@Override
	public void getRecord(String guid) {
		isChangeParent = false;
		super.getRecord(guid);
		isChangeParent = true;
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor ) {
		try {	
			isChangeParent = false;
			editParent.setGUID(cursor.getStr("ParentGUID"));
			editFinal.setGUID(cursor.getStr("FinalGUID"));
			editCost.setGUID(cursor.getGuid("CostGUID"));
			// Type is stored 1-based while the spinner index is 0-based, so Type 2 selects index
			// 1. addAndModifiedRowFiled adds the 1 back.
			spinnerType.setIndex(cursor.getInt("Type") - 1 );
			setTypeBalance(cursor.getInt("TypeBalance"));
			isChangeParent = true;
		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement statement, int i) {
		
		
		try {
			// Pre-increment continues from the last index bound by the base class. For example, i
			// = 5 binds parameters 6 to 11 and returns 11.
			statement.bindGuid(++i, editParent.getGUID());
			statement.bindGuid(++i, editFinal.getGUID());
			statement.bindGuid(++i, editCost.getGUID());
			// IsForceCostCenter is derived, not edited: it is true whenever editCost holds any
			// GUID other than the constant compared here.
			statement.bindBool(++i, editCost.getGUID().equals("00000000-0000-0000-0000-000000000000")==false ? true : false);
			
			statement.bindInt(++i, spinnerType.getIndex() + 1);
			statement.bindInt(++i, getTypeBalance());
			
		} catch (Exception e) {
			Global.addError("Acc174", e);
		}
		
		return i;
	}
	
	public void setTypeBalance(int type) {
		radioDebitCredit.setChecked(type == 0);
		radioDebit.setChecked(type == 1);
		radioCredit.setChecked(type == 2);
	}
	
	/**
	 * Maps the checked radio button to 1 for debit and 2 for credit, falling back to 0 when
	 * neither is checked.
	 */
	public int getTypeBalance() {
		return radioDebit.isChecked()?1:radioCredit.isChecked()? 2 : 0;
	}
	
	/**
	 * Opens ReconciliationBalance for the current account. It does nothing in a demo activity or
	 * when currentGuid equals the constant checked below.
	 */
	private class reconciliation_clicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				if (Global.act.isDemoActivity()) {
					return;
				}
				
				if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
					return;
				}
				
				Intent intent = new Intent(CardAccounts.this , ReconciliationBalance.class);
				intent.putExtra("AccountGUID", currentGuid);
				startActivity(intent);
			} catch (Exception e) {
				Global.addError("Acc643", e);
			}
		}
	}
}
