/*
 * Account card where the record's account is either obtained under a chosen parent account or
 * picked as an existing one, and the checkbox switches between the two modes. startSetting wires
 * the two account pickers and the listeners, and the other methods use those pickers. clearRow and
 * getRecordFiled set the checkbox and then call changeParent, which enables only the picker for
 * the current mode. getAccountGuid either asks ArbDbAccountNew.getAccountNew for an account under
 * the parent or renames and updates the picked one, returning its GUID.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ParentAccount extends ArbDbCardGeneral {

	private TextView textParent;
	private TextView textAccount;
	private CheckBox checkIsParent;

	public AccountsEdit editParent;
	public AccountsEdit editAccount;

	@Override
	public void startSetting() {
		try {
			checkIsParent = (CheckBox) findViewById(R.id.checkIsParent);
			textParent = (TextView) findViewById(R.id.textParent);
			textAccount = (TextView) findViewById(R.id.textAccount);

			editParent = (AccountsEdit) findViewById(R.id.editParent);
			editParent.textViewID = (TextView) findViewById(R.id.textParent);
			// The parent picker is limited by the filter (IsView = 1), while the account picker
			// gets no filter.
			editParent.execute(this, "(IsView = 1)");

			editAccount = (AccountsEdit) findViewById(R.id.editAccount);
			editAccount.textViewID = (TextView) findViewById(R.id.textAccount);
			editAccount.execute(this);

			super.startSetting();

			checkIsParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeParent();
				}
			});

			// ====================== Events ======================//
			editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				@Override
				public void onSetGuid(String guid, String name) {
					setParentDef(guid);
				}
			});
			// ====================================================//

		} catch (Exception e) {
			Global.addError("Acc175", e);
		}
	}

	@Override
	public void clearRow(boolean clearFocus) {
		super.clearRow(clearFocus);
		try {
			// A cleared card starts in parent mode with the parent from getParentDef.
			editParent.setGUID(getParentDef());
			editAccount.setGUID("00000000-0000-0000-0000-000000000000");
			checkIsParent.setChecked(true);
			changeParent();
		} catch (Exception e) {
			Global.addError("Acc176", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
		try {

			String accountGUID = cursor.getGuid("AccountGUID");
			editAccount.setGUID(accountGUID);
			// An AccountGUID equal to the all-zero GUID puts the card in parent mode. Any other
			// value shows that account and clears the parent text.
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				editParent.setGUID(getParentDef());
				checkIsParent.setChecked(true);
			} else {
				editParent.setText("");
				checkIsParent.setChecked(false);
			}
			changeParent();
		} catch (Exception e) {
			Global.addError("Acc177", e);
		}
	}

	// ================================ change Parent ======================//
	public void changeParent() {
		// Exactly one picker and its label are enabled at a time, following the checkbox.
		editParent.setEnabled(checkIsParent.isChecked());
		editAccount.setEnabled(!checkIsParent.isChecked());

		textParent.setEnabled(checkIsParent.isChecked());
		textAccount.setEnabled(!checkIsParent.isChecked());

	}

	// ================================ getAccountGUID ====================//
	public String getAccountGuid(int typeBalance) throws Exception {
		if (checkIsParent.isChecked()) {
			final ArbDbAccountNew newAccount = new ArbDbAccountNew();

			// Name and Latin name are trimmed before use.
			final String result = newAccount.getAccountNew(
					editParent.getGUID(), editName.getStr().trim(),
					editLatinName.getStr().trim(), typeBalance,
					Global.isShowAllAccount());

			// ========= Set Cost Customer Auto ======//
			if (Setting.isForceCostCustAuto) {
				final String costGUID = getCostGUID();
				if (!result.equals("00000000-0000-0000-0000-000000000000")
						&& !costGUID.equals("00000000-0000-0000-0000-000000000000")) {
					String addSql = "update Accounts set "

							+ " IsForceCostCenter = "
							+ Conv.quotedBool(true)

							+ " , CostGUID = " + Conv.quotedGuid(costGUID)

					+ " where GUID = " + Conv.quotedGuid(result);
					Global.con().execSQL(addSql);

				}
			}
			// =======================================//

			return result;
		} else {
			// In account mode the picked account gets the new names and balance type, and its own
			// GUID is returned.
			final String accountGUID = editAccount.getGUID();
			setAccountUpdate(accountGUID, editName.getStr().trim(),
					editLatinName.getStr().trim(), typeBalance);
			return accountGUID;
		}
	}

	public void setAccountUpdate(String guid, String name, String lName,
			int type) {
		try {
			// quotes in names and the GUID are doubled so they stay inside the SQL literal
			String nameSql = (name == null) ? null : name.replace("'", "''");
			// An empty Latin name falls back to the name.
			String updateSql = " update Accounts set "
					+ " Name = '"
					+ nameSql
					+ "', "
					+ " LatinName = '"
					+ (lName.equals("") ? nameSql : lName.replace("'", "''"))
					+ "', "
					+ " TypeBalance = "
					+ Integer.toString(type)

					+ " where GUID = '" + String.valueOf(guid).replace("'", "''") + "'";

			Global.con().execSQL(updateSql);
		} catch (Exception e) {
			Global.addError("Acc349", e);
			// The error is logged and then rethrown unchecked, so the caller of getAccountGuid
			// sees the failure.
			throw new RuntimeException(e);
		}
	}

	// ======================== is Check Before Add Modified ==============//
	@Override
	public boolean isCheckBeforeAddModified() {
		// The superclass result is ignored.
		super.isCheckBeforeAddModified();

		// When both pickers hold the all-zero GUID, an empty Accounts table triggers
		// setAccountCustomer, switches to parent mode and passes. Otherwise a message is shown and
		// the check fails.
		if (editParent.getGUID().equals("00000000-0000-0000-0000-000000000000")
				&& editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			try {
				if (Global.con().getCount("Accounts", "") == 0) {
					new ArbDbAccountNew().setAccountCustomer();
					checkIsParent.setChecked(true);
					changeParent();
					editParent.setGUID(getParentDef());
					return true;
				} else {
					Global.showMes(R.string.meg_check_branch_account);
					return false;
				}
			} catch (Exception e) {
				Global.addError("Acc206", e);
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the all-zero GUID, which makes the cost-center update in getAccountGuid skip.
	 */
	public String getCostGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}

	public String getParentDef() {
		return "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * Called whenever a parent is picked, and does nothing in this class.
	 */
	public void setParentDef(String parentGUID) {
	}

}
