/*
 * Lists the locally stored web payments and lets the user mark rows for deletion. The constructor
 * loads every PaymentsWeb row joined to its customer into the row array once. getView binds those
 * rows and colours them, and remove taps toggle a row's GUID in deleteDetailsRow. After each
 * toggle, refresh repaints the list so marked rows show red. The marks stay until
 * clearDeleteDetails empties the list.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ImportPaymentAdapter extends BaseAdapter {
	
	public static class TRowPayment {
		public int number = 0;
		public int id = 0;
		public String guid = "00000000-0000-0000-0000-000000000000";
		public String custGUID = "00000000-0000-0000-0000-000000000000";
		public String custName = "";
		public String billGUID = "00000000-0000-0000-0000-000000000000";
		public String reference = "";
		public String notes = "";
		public String date = "";
		public double amount = 0;
	}
	private ImportPaymentWeb act;
	public int rowCount = 0;
	public TRowPayment[] row;
	public ListView list;
	public int rowColor = 0;
	/**
	 * selectRow is -1 when no row is selected; getView paints the matching position with
	 * selectColor.
	 */
	public int selectRow = -1;
	public int selectColor = -1;

	/**
	 * Index of the last used slot in deleteDetailsRow, so -1 means no row is marked; slots 0 up to
	 * this index hold the marked GUIDs.
	 */
	public int indexDeleteDetails = -1;
	public String[] deleteDetailsRow = new String[1000];
	
	public ImportPaymentAdapter(final ImportPaymentWeb act) {
		try {
			this.act = act;

			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);

			// The customer name column is picked by Global.getFieldName(); the inner join leaves
			// out payments whose customer GUID has no match in Customers.
			String sql = " select PaymentsWeb.Number, PaymentsWeb.GUID, PaymentsWeb.CustomerGUID, PaymentsWeb.BillGUID, Customers.Code CustomerCode, Customers." + Global.getFieldName() + " as CustomerName, PaymentsWeb.Reference, PaymentsWeb.Amount, PaymentsWeb.Notes from PaymentsWeb ";
			sql += " inner join Customers on Customers.GUID = CustomerGUID ";

			sql += " order by PaymentsWeb.Number ";

			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(sql);
				// The array is sized from the row count up front and filled by position in the
				// loop below.
				rowCount = cursor.getCountRow();
				row = new TRowPayment[rowCount];
				cursor.moveToFirst();
				int i = -1;
				while (cursor.isAfterLast() == false) {
					i++;
					row[i] = new TRowPayment();

					row[i].number = cursor.getInt("Number");
					row[i].guid = cursor.getGuid("GUID");
					row[i].custGUID = cursor.getGuid("CustomerGUID");
					row[i].billGUID = cursor.getGuid("BillGUID");
					row[i].reference = cursor.getStr("Reference");
					// With codes shown, the name reads as the code, a dash and a space, then the
					// name, e.g. C12- followed by the customer name.
					if (Setting.isShowCode) 
						row[i].custName = cursor.getStr("CustomerCode") + "- " + cursor.getStr("CustomerName");
					else
						row[i].custName = cursor.getStr("CustomerName");

					row[i].amount = cursor.getDouble("Amount");
					row[i].notes = cursor.getStr("Notes");

					cursor.moveToNext();
				}
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception ex) {
			// Rows not reached before a failure stay null, and getView shows null rows as blank.
			Global.addError("Acc598", ex);
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}
	
	public int getCountRow() {
		return rowCount;
	}
	@Override
	public Object getItem(int position) {
		// Returns just the position, not the row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder;
		
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			
			// New views are inflated once and keep their widgets in a LayoutView tag; recycled
			// views reuse that holder instead of looking the widgets up again.
			if (convertView == null) {
				holder = new LayoutView();
				convertView = inflater.inflate(R.layout.box_register_payment_web, null);

				holder.textNumber = convertView.findViewById(R.id.textNumber);Global.setSizeTextView(holder.textNumber);
				holder.textCustomer = convertView.findViewById(R.id.textCustomer);Global.setSizeTextView(holder.textCustomer);
				holder.textReference = convertView.findViewById(R.id.textReference);Global.setSizeTextView(holder.textReference);
				holder.textDate = convertView.findViewById(R.id.textDate);Global.setSizeTextView(holder.textDate);
				holder.textAmount = convertView.findViewById(R.id.textAmount);Global.setSizeTextView(holder.textAmount);

				holder.imageRemove = convertView.findViewById(R.id.imageRemove);
				holder.linearRemove = convertView.findViewById(R.id.linearRemove);

				holder.imageRemove.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} 
			else {
				holder = (LayoutView) convertView.getTag();
			}

			if (row[position] != null) {
				holder.textNumber.setText(Integer.toString(row[position].number));
				holder.textCustomer.setText(row[position].custName);
				holder.textReference.setText(row[position].reference);
				holder.textDate.setText(row[position].date);
				holder.textAmount.setText(ArbDbFormat.price(row[position].amount));
				
				// Both the remove area and its image carry the position as tag, which remove_click
				// reads to find the row.
				holder.linearRemove.setTag(position);
				holder.linearRemove.setOnClickListener(new remove_click());

				holder.imageRemove.setTag(position);
				holder.imageRemove.setOnClickListener(new remove_click());
			}
			else {
				holder.textNumber.setText("");
				holder.textCustomer.setText("");
				holder.textReference.setText("");
				holder.textDate.setText("");
				holder.textAmount.setText("");

				holder.linearRemove.setTag(position);
				holder.linearRemove.setOnClickListener(new remove_click());

				holder.imageRemove.setTag(position);
				holder.imageRemove.setOnClickListener(new remove_click());
			}

			// Colour priority: a marked row is red, otherwise the selected row uses selectColor,
			// otherwise rows alternate, with position 0 white and position 1 rowColor.
			if (row[position] != null && isDeleteDetails(row[position].guid) != -1) {
				holder.setBackgroundColor(Color.RED);
			}
			else if (selectRow == position) {
				holder.setBackgroundColor(selectColor);
			}
			else {
				if (position % 2 == 0)
					holder.setBackgroundColor(Color.WHITE);
				else
					holder.setBackgroundColor(rowColor);
			}

			holder.setTextColor(Color.BLACK);
			
		}
		catch (Exception ex) {
			Global.addError("Acc531", ex);
		}
		return convertView;
	}
	
	/**
	 * Holds one row's widgets so colours can be set on all of them together.
	 */
	private class LayoutView {
		TextView textNumber;
		TextView textCustomer;
		TextView textReference;
		TextView textDate;
		TextView textAmount;
		
		ImageView imageRemove;
		LinearLayout linearRemove;
		public void setBackgroundColor(int color) {
			linearRemove.setBackgroundColor(color);

			textNumber.setBackgroundColor(color);
			textCustomer.setBackgroundColor(color);
			textReference.setBackgroundColor(color);
			textDate.setBackgroundColor(color);
			textAmount.setBackgroundColor(color);
		}
		
		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textCustomer.setTextColor(color);
			textReference.setTextColor(color);
			textDate.setTextColor(color);
			textAmount.setTextColor(color);
		}

	}

	
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			try {
				// The tag is the row position set in getView; rows that are null or have an empty
				// GUID are ignored.
				final int tag = (Integer) view.getTag();

				if (tag >= 0 && row[tag] != null && !row[tag].guid.equals("")) {
					try {
						addDeleteDetails(row[tag].guid);
						// Repainting makes the toggled row switch between red and its normal
						// colour.
						refresh();
					}
					catch (Exception e) {
						Global.addError("Acc008", e);
					}
				}
			}
			catch (Exception ex) {
				Global.addError("Acc532", ex);
			}
		}
	}

	/**
	 * Only the index is reset; old GUIDs stay in the array but fall outside the range
	 * isDeleteDetails scans.
	 */
	public void clearDeleteDetails() {
		indexDeleteDetails = -1;
	}

	/**
	 * Returns the slot holding guid by scanning slots 0 to indexDeleteDetails, or -1 when it is
	 * not marked.
	 */
	public int isDeleteDetails(String guid) {
		try {
			for (int i = 0; i <= indexDeleteDetails; i++) {
				if (deleteDetailsRow[i].equals(guid))
					return i;
			}
		}
		catch (Exception ex) {
			Global.addError("Acc533", ex);
		}
		return -1;
	}

	public void addDeleteDetails(String guid) {
		try {
			// Toggles guid in the list. Example: with A, B, C in slots 0 to 2, tapping A again
			// puts C in slot 0 and lowers the index to 1. A new GUID goes into the slot after the
			// last one, so the first mark lands in slot 0.
			int i = isDeleteDetails(guid);
			// A second tap moves the last used slot into the existing slot and frees the last slot.
			if (i != -1) {
				deleteDetailsRow[i] = deleteDetailsRow[indexDeleteDetails--];
			}
			else {
				deleteDetailsRow[++indexDeleteDetails] = guid;
			}
		}
		catch (Exception ex) {
			Global.addError("Acc221", ex);
		}
	}

	/**
	 * Posts notifyDataSetChanged to the UI thread so the list can be refreshed from any thread.
	 */
	public void refresh() {
		try {
			act.runOnUiThread(new Runnable() {
				public void run() {
					try {
						notifyDataSetChanged();
					} 
					catch (Exception ex) {
						Global.addError("Acc345", ex);
					}
				}
			});
		}
		catch (Exception ex) {
			Global.addError("Acc218", ex);
		}
	}
	
}
