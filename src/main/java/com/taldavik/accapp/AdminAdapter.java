/*
 * Feeds a list view one row per user from an AdminUsers array. Each row shows the user's name, the
 * cash, bank and futures amounts, the bonds, and a row total. getTotal adds up the same row totals
 * over all users. A row's views are inflated once, and their text views are kept in a holder
 * tagged on the view so a reused row skips the lookups.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * The closed, not yet merged POS sales of each user (cash, bank, futures), the user's POS bonds
 * and the user's total of the three sales, for the merge screen.
 */
public class AdminAdapter extends BaseAdapter {

	private MigrateBilling act;
	private ArbDbClass.AdminUsers[] row;

	/**
	 * A null list (the totals could not be read) shows no rows.
	 */
	public AdminAdapter(MigrateBilling act, ArbDbClass.AdminUsers[] row) {
		this.act = act;
		// Putting an empty array in place of null keeps getCount, getItem and getTotal free of
		// null checks.
		this.row = row == null ? new ArbDbClass.AdminUsers[0] : row;
	}

	/**
	 * Bonds are left out of the row total. For example, box 100, bank 50, futures 25 and bonds 40
	 * give a total of 175.
	 */
	private double getTotalRow(ArbDbClass.AdminUsers users) {
		return users.boxPOS + users.bankPOS + users.futuresPOS;
	}

	/**
	 * The closed sales of all the users.
	 */
	public double getTotal() {
		// getTotal is the sum of each row's total, so bonds are left out here too.
		double total = 0;
		for (int i = 0; i < row.length; i++)
			total += getTotalRow(row[i]);
		return total;
	}

	public int getCount() {
		return row.length;
	}

	public Object getItem(int position) {
		return row[position];
	}

	public long getItemId(int position) {
		return position;
	}

	private class LayoutView {
		TextView textName;
		TextView textBox;
		TextView textBank;
		TextView textFutures;
		TextView textBonds;
		TextView textTotal;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder;
		try {
			if (convertView == null) {
				convertView = act.getLayoutInflater().inflate(R.layout.box_admin_users, null);
				holder = new LayoutView();
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textBox = (TextView) convertView.findViewById(R.id.textBox);
				holder.textBank = (TextView) convertView.findViewById(R.id.textBank);
				holder.textFutures = (TextView) convertView.findViewById(R.id.textFutures);
				holder.textBonds = (TextView) convertView.findViewById(R.id.textBonds);
				holder.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
				convertView.setTag(holder);
			} else
				holder = (LayoutView) convertView.getTag();

			ArbDbClass.AdminUsers users = row[position];
			holder.textName.setText(users.name);
			holder.textBox.setText(ArbDbFormat.price(users.boxPOS));
			holder.textBank.setText(ArbDbFormat.price(users.bankPOS));
			holder.textFutures.setText(ArbDbFormat.price(users.futuresPOS));
			holder.textBonds.setText(ArbDbFormat.price(users.bondPOS));
			holder.textTotal.setText(ArbDbFormat.price(getTotalRow(users)));
			// Even positions are white and odd ones take the app's row colour, which gives striped
			// rows.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Global.getRowDefaultColor());
		} catch (Exception ex) {
			// Any error is logged, and the view is still returned, possibly only partly filled.
			Global.addError("Acc1641", ex);
		}
		return convertView;
	}
}
