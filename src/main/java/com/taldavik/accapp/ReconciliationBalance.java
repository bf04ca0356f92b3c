/*
 * Lists the entry lines of an account and its sub-accounts up to a chosen date, each with a
 * running balance, and shows the book balance. The user types an actual balance and sees its
 * difference from the book balance. reload runs on create and after every change of the date. It
 * rebuilds rows, balance, the list adapter and the difference. reloadDifference runs after every
 * edit of the actual balance and reads the shared balance field.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Reconciles the balance of an account (the "AccountGUID" extra, with its sub-accounts) with a
 * balance from outside, a bank statement for one: the entry lines up to the date with the running
 * balance, the book balance, the balance typed in and the difference between them.
 */
public class ReconciliationBalance extends ArbDbStyleActivity {

	/**
	 * Replaced by the AccountGUID extra when it is present.
	 */
	private String accountGUID = "00000000-0000-0000-0000-000000000000";
	private CalendarEdit editDate;
	private ListView listDetails;
	private ArbDBEditTotal editBalance;
	private ArbDBEditText editActual;
	private ArbDBEditTotal editDifference;
	/**
	 * Book balance: debits minus credits of all loaded rows, read by reloadDifference.
	 */
	private double balance = 0;

	/**
	 * One entry line; balance is the running balance after it.
	 */
	private static class TRow {
		String date = "";
		String number = "";
		String notes = "";
		double debit = 0;
		double credit = 0;
		double balance = 0;
	}

	private TRow[] rows = new TRow[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reconciliation_balance);
		try {
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			Bundle extras = getIntent().getExtras();
			// The null check keeps the default when the extra is missing.
			if (extras != null && extras.getString("AccountGUID") != null)
				accountGUID = extras.getString("AccountGUID");

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(getLang(R.string.reconciliation_balance));
			textTitle.setOnLongClickListener(new processor_click());

			TextView textAccount = (TextView) findViewById(R.id.textAccount);
			// The account name is read in the name field that Global.getFieldName picks.
			ArbDbCursor cur = Global.conSync().rawQuery(" select " + Global.getFieldName() + " as Name from Accounts where GUID = ? ", accountGUID);
			textAccount.setText(cur.getStr("Name"));
			cur.close();

			listDetails = (ListView) findViewById(R.id.listDetails);
			editBalance = (ArbDBEditTotal) findViewById(R.id.editBalance);
			editBalance.setReadOnly();
			editDifference = (ArbDBEditTotal) findViewById(R.id.editDifference);
			editDifference.setReadOnly();
			editActual = (ArbDBEditText) findViewById(R.id.editActual);
			// Editing the actual balance only recomputes the difference; the rows are not
			// reloaded.
			editActual.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					reloadDifference();
				}
			});

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			// Every date change reloads the rows, the balance and the difference.
			editDate.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					reload();
				}
			});
			// First load with the date the calendar starts with.
			reload();
		} catch (Exception e) {
			Global.addError("Acc1701", e);
		}
	}

	/**
	 * Reads the entry lines of the account up to the end of the date, oldest first.
	 */
	public void reload() {
		ArbDbCursor cursor = null;
		try {
			// Rows are ordered by date and then number, so the running balance builds up in that
			// order. The date bound is getDateEnd, so the whole chosen day counts.
			String sql = " select EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Notes, EntryBondsItems.Debit, EntryBondsItems.Credit "
					+ " from EntryBondsItems inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID "
					+ " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") "
					+ " and EntryBonds.Date <= ? "
					+ " order by EntryBonds.Date, EntryBonds.Number ";
			cursor = Global.con().rawQuery(sql, editDate.getDateEnd());
			// The array is sized from the row count before the loop; i starts at -1 and is raised
			// before each use.
			rows = new TRow[cursor.getCountRow()];
			balance = 0;
			int i = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				i++;
				rows[i] = new TRow();
				rows[i].date = ArbDbFormat.date(cursor.getDateTime("Date"));
				rows[i].number = cursor.getStr("Number");
				rows[i].notes = cursor.getStr("Notes");
				rows[i].debit = cursor.getDouble("Debit");
				rows[i].credit = cursor.getDouble("Credit");
				// A debit of 100 followed by a credit of 30 gives running balances 100 and 70 and
				// a book balance of 70.
				balance += rows[i].debit - rows[i].credit;
				rows[i].balance = balance;
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Global.addError("Acc1702", e);
			rows = new TRow[0];
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// This is a separate try, so the list and totals are still refreshed after a failed query.
		try {
			listDetails.setAdapter(new ReconciliationAdapter());
			editBalance.setPrice(balance);
			reloadDifference();
		} catch (Exception e) {
			Global.addError("Acc1703", e);
		}
	}

	/**
	 * The balance typed in less the book balance.
	 */
	private void reloadDifference() {
		try {
			// An actual balance of 500 against a book balance of 470 gives 30.
			double difference = editActual.getDouble() - balance;
			editDifference.setPrice(difference);
			// Formatted strings are compared, so any difference that formats the same as zero
			// shows black; any other difference shows red.
			editDifference.setTextColor(ArbDbFormat.price(difference).equals(ArbDbFormat.price(0)) ? Color.BLACK : Color.RED);
		} catch (Exception e) {
			Global.addError("Acc1704", e);
		}
	}

	private class ReconciliationAdapter extends BaseAdapter {

		public int getCount() {
			return rows.length;
		}

		public Object getItem(int position) {
			return rows[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// A recycled row view is reused; only a missing one is inflated.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.box_reconciliation_balance, null);
				TRow row = rows[position];
				((TextView) convertView.findViewById(R.id.textDate)).setText(row.date);
				((TextView) convertView.findViewById(R.id.textNumber)).setText(row.number);
				((TextView) convertView.findViewById(R.id.textDebit)).setText(ArbDbFormat.price(row.debit));
				((TextView) convertView.findViewById(R.id.textCredit)).setText(ArbDbFormat.price(row.credit));
				((TextView) convertView.findViewById(R.id.textBalance)).setText(ArbDbFormat.price(row.balance, true));
				((TextView) convertView.findViewById(R.id.textNotes)).setText(row.notes);
				// Even rows are white and odd rows use the default row colour.
				convertView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Global.getRowDefaultColor());
			} catch (Exception e) {
				Global.addError("Acc1705", e);
			}
			return convertView;
		}
	}
}
