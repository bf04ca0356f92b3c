package com.taldavik.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * The detail lines of a bond or an entry (account, debit, credit, currency, cost centre, notes)
 * with the row selection, the delete marks and the dialog that edits the selected line. The
 * subclasses load, draw and save the lines.
 */
public class DetailsBondsAdapter extends BaseAdapter {

	public ArbDbStyleActivity act1;
	public ListView list;

	public TListBonds[] row = new TListBonds[0];
	public int rowCount = 0;
	public int sqlCount = 0;
	public int selectRow = -1;

	public int rowColor1 = -1;
	public int rowColor2 = -1;
	public int selectColor = -1;

	public String currencyGUIDMain = "00000000-0000-0000-0000-000000000000";
	public double currencyValMain = 1;
	public String dateHold = "";

	public boolean isFieldDebit = true;
	public boolean isFieldCredit = true;
	public boolean isFieldCurrency = false;
	public boolean isFieldCost = false;
	public boolean isCostAccBoth = false;

	public int indexDeleteDetails = -1;
	public String[] deleteDetailsRow = new String[1000];

	private ArbDbDialog dialogDetails;
	private AccountsEdit editAccount;
	private CostEdit editCost;
	private ArbDBEditText editDebit;
	private ArbDBEditText editCredit;
	private ArbDBEditText editNotes;

	/**
	 * One line. A line in the currency of the header has the zero currency GUID.
	 */
	public static class TListBonds {
		public int Number = 0;
		public String guid = "00000000-0000-0000-0000-000000000000";
		public String itemGUID = "00000000-0000-0000-0000-000000000000";
		public String entryGUID = "00000000-0000-0000-0000-000000000000";
		public String accGUID = "00000000-0000-0000-0000-000000000000";
		public String accName = "";
		public String costGUID = "00000000-0000-0000-0000-000000000000";
		public String costName = "";
		public String costCode = "";
		public String currencyGUID = "00000000-0000-0000-0000-000000000000";
		public String currencyCode = "";
		public String notes = "";
		public double debit = 0;
		public double credit = 0;
		public double currencyTie = 1;
		public boolean isNew = false;
	}

	/**
	 * The rate that turns the amounts of the line into the header's currency value: the header's
	 * own rate for a line in the header currency, else the line's rate.
	 */
	public double currencyTie(int index) {
		if (row[index].currencyGUID.equals("00000000-0000-0000-0000-000000000000") || row[index].currencyTie == 0)
			return currencyValMain;
		return row[index].currencyTie;
	}

	/**
	 * Opens the selected line in a dialog; OK writes the account, amounts, cost centre and notes
	 * back to the line. A second dialog is not opened over a shown one.
	 */
	public void editRow() {
		try {
			if (selectRow < 0 || selectRow >= rowCount || row[selectRow] == null)
				return;
			if (dialogDetails != null && dialogDetails.isShowing())
				return;

			dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_bond, R.string.details);

			editAccount = (AccountsEdit) dialogDetails.findViewById(R.id.editAccount);
			editAccount.textViewID = (TextView) dialogDetails.findViewById(R.id.textAccount);
			editAccount.execute(act1);
			editAccount.setGUID(row[selectRow].accGUID);

			editCost = (CostEdit) dialogDetails.findViewById(R.id.editCost);
			editCost.execute(act1);
			editCost.setGUID(row[selectRow].costGUID);
			if (!isFieldCost)
				dialogDetails.findViewById(R.id.layoutCost).setVisibility(View.GONE);

			editDebit = (ArbDBEditText) dialogDetails.findViewById(R.id.editDebit);
			editDebit.setText(ArbDbFormat.priceNone(row[selectRow].debit));
			if (!isFieldDebit)
				dialogDetails.findViewById(R.id.layoutDebit).setVisibility(View.GONE);

			editCredit = (ArbDBEditText) dialogDetails.findViewById(R.id.editCredit);
			editCredit.setText(ArbDbFormat.priceNone(row[selectRow].credit));
			if (!isFieldCredit)
				dialogDetails.findViewById(R.id.layoutCredit).setVisibility(View.GONE);

			editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
			editNotes.setText(row[selectRow].notes);

			Button button = (Button) dialogDetails.findViewById(R.id.buttonOK);
			button.setTag(1);
			button.setOnClickListener(new row_clicker());
			button = (Button) dialogDetails.findViewById(R.id.buttonCancel);
			button.setTag(0);
			button.setOnClickListener(new row_clicker());

			dialogDetails.setCanceledOnTouchOutside(false);
			dialogDetails.show();
		} catch (Exception ex) {
			Global.addError("Acc1601", ex);
		}
	}

	public int getCount() {
		return rowCount;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The subclasses draw the lines.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public void reloadTotal() {

	}

	/**
	 * Redraws the list; may be called from any thread.
	 */
	public void refresh() {
		try {
			if (act1 == null) {
				notifyDataSetChanged();
				return;
			}
			act1.runOnUiThread(new Runnable() {
				public void run() {
					try {
						notifyDataSetChanged();
					} catch (Exception ex) {
						Global.addError("Acc1602", ex);
					}
				}
			});
		} catch (Exception ex) {
			Global.addError("Acc1603", ex);
		}
	}

	private class row_clicker implements View.OnClickListener {
		public void onClick(View v) {
			try {
				// Tag 1 is OK and tag 0 is Cancel.
				if ((Integer) v.getTag() == 1) {
					String accGUID = editAccount.getGUID();
					if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
						Global.showMes(R.string.meg_check_account);
						return;
					}
					double debit = editDebit.getDouble();
					double credit = editCredit.getDouble();
					// The same rule as a new line: one side only, and not zero.
					if (((debit > 0) && (credit > 0)) || (debit == credit)) {
						Global.showMes(R.string.meg_check_amount);
						return;
					}
					row[selectRow].accGUID = accGUID;
					row[selectRow].accName = editAccount.getName();
					row[selectRow].debit = debit;
					row[selectRow].credit = credit;
					row[selectRow].costGUID = editCost.getGUID();
					row[selectRow].costName = editCost.getName();
					row[selectRow].notes = editNotes.getStr();

					reloadTotal();
					refresh();
				}
				dialogDetails.dismiss();
				if (act1 != null)
					act1.hideKeyboard();
			} catch (Exception ex) {
				Global.addError("Acc1604", ex);
			}
		}
	}
}
