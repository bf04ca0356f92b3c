package com.taldavik.accapp;

import android.view.View;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for "Customers": customers and suppliers. Each one has its own account, created under the
 * parent account of its kind (customer, supplier, or both) or linked to an existing account, as
 * ParentAccount does it; the kind is the account's balance type.
 */
public class CardCustomers extends ParentAccount {

	private RadioButton radioDebitCredit;
	private RadioButton radioDebit;
	private RadioButton radioCredit;
	private ArbDBEditText editPhone;
	private ArbDBEditText editMobile;
	private ArbDBEditText editAddress;
	private ArbDBEditText editEmail;

	// The account written with the row, found or created just before it.
	private String accountGUID = "00000000-0000-0000-0000-000000000000";

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_customers);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.getLang(R.string.card_customers_supplier);
			tableName = "Customers";
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			addDeleteTable(0, "Pos");
			addDeleteTable(1, "Bills", "CustGUID");
			setAllowUser("card_customers");

			radioDebitCredit = (RadioButton) findViewById(R.id.radioDebitCredit);
			radioDebit = (RadioButton) findViewById(R.id.radioDebit);
			radioCredit = (RadioButton) findViewById(R.id.radioCredit);

			editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
			editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
			editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
			editEmail = (ArbDBEditText) findViewById(R.id.editEmail);
			isEnableRefreshData = true;
		} catch (Exception e) {
			Global.addError("Acc1671", e);
		}
		super.startSetting();
		// After the base, which gives every radio button a click listener of its own.
		try {
			View.OnClickListener typeClicker = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new account goes under the parent of the kind chosen.
					if (editParent.isEnabled())
						editParent.setGUID(getParentDef());
				}
			};
			radioDebitCredit.setOnClickListener(typeClicker);
			radioDebit.setOnClickListener(typeClicker);
			radioCredit.setOnClickListener(typeClicker);
		} catch (Exception e) {
			Global.addError("Acc1677", e);
		}
	}

	@Override
	public void setStartFields() {
		// Bound in this order by addAndModifiedRowFiled.
		addField("AccountGUID", TTypeField.Guid);
		addField("Phone", TTypeField.String);
		addField("Mobile", TTypeField.String);
		addField("Address", TTypeField.String);
		addField("Email", TTypeField.String);
	}

	@Override
	public void clearRow(boolean isClear) {
		try {
			// The kind is set first: the parent that ParentAccount proposes follows it.
			setTypeBalance(1);
		} catch (Exception e) {
			Global.addError("Acc1672", e);
		}
		super.clearRow(isClear);
		try {
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editEmail.setText("");
		} catch (Exception e) {
			Global.addError("Acc1673", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
		super.getRecordFiled(cursor);
		try {
			editPhone.setText(cursor.getStr("Phone"));
			editMobile.setText(cursor.getStr("Mobile"));
			editAddress.setText(cursor.getStr("Address"));
			editEmail.setText(cursor.getStr("Email"));
			ArbDbCursor cur = Global.con().rawQuery(" select TypeBalance from Accounts where GUID = ? ", cursor.getGuid("AccountGUID"));
			setTypeBalance(cur.getStr("TypeBalance").equals("") ? 1 : cur.getInt("TypeBalance"));
			cur.close();
		} catch (Exception e) {
			Global.addError("Acc1674", e);
		}
	}

	/**
	 * Unless repeated customer names are allowed, a name may belong to one customer only.
	 */
	@Override
	public boolean isCheckBeforeAddModified() {
		if (!super.isCheckBeforeAddModified())
			return false;
		try {
			if (!Setting.isAllowCustNameRepeat
					&& !Global.checkField(tableName, "Name", editName.getStr().trim(), currentGuid, "")) {
				Global.showMes(R.string.meg_check_name);
				return false;
			}
		} catch (Exception e) {
			Global.addError("Acc1675", e);
			return false;
		}
		return true;
	}

	/**
	 * Creates or links the account of the customer; no row is written without one.
	 */
	private boolean loadAccount() throws Exception {
		accountGUID = getAccountGuid(getTypeBalance());
		if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_account);
			return false;
		}
		return true;
	}

	@Override
	public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
		if (!loadAccount())
			return false;
		return super.addRow(isClear, isRefresh);
	}

	@Override
	public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {
		if (!loadAccount())
			return false;
		return super.modifiedRow(isClear, isRefresh);
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
		try {
			statement.bindGuid(++index, accountGUID);
			statement.bindStr(++index, editPhone.getStr());
			statement.bindStr(++index, editMobile.getStr());
			statement.bindStr(++index, editAddress.getStr());
			statement.bindStr(++index, editEmail.getStr());
		} catch (Exception e) {
			Global.addError("Acc1676", e);
		}
		return index;
	}

	/**
	 * 0 customer and supplier, 1 customer (debit), 2 supplier (credit).
	 */
	public void setTypeBalance(int type) {
		radioDebitCredit.setChecked(type == 0);
		radioDebit.setChecked(type == 1);
		radioCredit.setChecked(type == 2);
	}

	public int getTypeBalance() {
		return radioDebit.isChecked() ? 1 : radioCredit.isChecked() ? 2 : 0;
	}

	@Override
	public String getParentDef() {
		int type = getTypeBalance();
		if (type == 2)
			return Setting.parentSupplierDef;
		if (type == 0)
			return Setting.parentCustomerSupplierDef;
		return Setting.parentCustomerDef;
	}
}
