/*
 * Loads the items of one order from OrdersItemsWeb into an array of MaterialItems and shows them
 * as ListView rows, picking each row's unit name, factor and barcode from its stored unit index.
 * No row is taken out of the array. A remove click toggles the row's GUID in an inherited delete
 * list, and every total, count and save loop skips GUIDs found in that list. The constructor fills
 * row and rowCount, which getView, the totals, getDetails and saveDetails all read. saveDetails
 * writes each kept row to PosItems under a given parent GUID with a fresh GUID.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Holds almost no state of its own. Row data, selection, colors and the delete list are inherited
 * fields that every method here reads and writes.
 */
public class OrderWebAdapter extends DetailsMaterialAdapter {

	// ============================= Declare ===============================//
	private OrderWeb act;
	/**
	 * Used for loading and by deleteDetails. saveDetails writes to PosItems instead, so changing
	 * this name does not move where items are saved.
	 */
	private String tableName = "OrdersItemsWeb";
	// ============================= end Declare ===========================//

	// ====================================================================//
	public OrderWebAdapter(OrderWeb activity, ListView list,
			String orderGUID, String priceField,
			ArbDbClass.PosPatterns posPatterns) {
		// A failure while loading is logged and swallowed, so rowCount may stay zero or row may be
		// partly filled. The click listener below is still attached, and getView's null-row branch
		// draws any empty slots.
		try {

			this.priceField = priceField;
			this.list = list;
			this.act = activity;
			// These flags decide which optional sections (unit, barcode, notes) getView hides.
			isFieldUnity = posPatterns.isFieldUnity;
			isFieldBarcode = posPatterns.isFieldBarcode;
			isFieldNotes = posPatterns.isFieldNotes;

			actDetails = act;
			rowColor1 = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();

			// Each CASE maps the item's unit index to the material's matching column. For example,
			// Unity 2 picks Unit3, Unit3Fact and Barcode3, while any value outside 1..4 falls to
			// the base Unity, factor 1 and base Barcode. The inner join leaves out items with no
			// matching material. The name column comes from Global.getFieldName().
			final String selectSql = " select it.Number as Number, it.GUID as GUID, "
					+ " it.MaterialGUID as MaterialGUID, "
					+ " Materials."
					+ Global.getFieldName()
					+ " as MaterialName, "
					+ " it.Price as Price, it.Qty as Qty, it.Notes as Notes "
					
					+ " ,it.Unity as UnityID "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2 "
					+ "   When 2 then Materials.Unit3 "
					+ "   When 3 then Materials.Unit4 "
					+ "   When 4 then Materials.Unit5 "
					+ "   else Materials.Unity "
					+ " end as UnityName "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Unit2Fact "
					+ "   When 2 then Materials.Unit3Fact "
					+ "   When 3 then Materials.Unit4Fact "
					+ "   When 4 then Materials.Unit5Fact "
					+ "   else 1 "
					+ " end as Fact "
					+ " ,case it.Unity "
					+ "   When 1 then Materials.Barcode2 "
					+ "   When 2 then Materials.Barcode3 "
					+ "   When 3 then Materials.Barcode4 "
					+ "   When 4 then Materials.Barcode5 "
					+ "   else Materials.Barcode "
					+ " end as Barcode "

					+ " from " + tableName + " as it "
					+ " inner join Materials on Materials.GUID = MaterialGUID "
					+ " where it.ParentGUID = '" + quoteLiteral(orderGUID) + "' "
					+ " order by it.Number ";

			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(selectSql);
				rowCount = cursor.getCountRow();
				// The array is sized from the count reported before iterating, and each cursor row
				// fills the next slot, so the two must agree.
				row = new ArbDbClass.MaterialItems[rowCount];
				cursor.moveToFirst();
				// i starts at -1 and is increased first in the body, so the first row lands in
				// slot 0. number is renumbered 1..n in query order, not copied from the stored
				// Number.
				for (int i = -1; !cursor.isAfterLast(); cursor.moveToNext()) {
					i++;
					row[i] = new ArbDbClass.MaterialItems();
					row[i].number = i + 1;
					row[i].guid = cursor.getGuid("GUID");
					row[i].matGUID = cursor.getGuid("MaterialGUID");
					row[i].matName = cursor.getStr("MaterialName");
					
					double fact = cursor.getDouble("Fact");
					
					// A zero factor becomes 1, so the division below cannot divide by zero.
					if(fact == 0){
						fact = 1;
					}
					
					// The stored quantity is divided into the chosen unit. For example, 24 stored
					// with factor 12 shows as 2.
					row[i].qty = cursor.getDouble("Qty") / fact;
					row[i].fact = fact;
					row[i].price = cursor.getDouble("Price");

					row[i].unityID = cursor.getInt("UnityID");
					row[i].unityName = cursor.getStr("UnityName");
					row[i].barcode = cursor.getStr("Barcode");
					row[i].notes = cursor.getStr("Notes");
				}
			} finally {
				// The cursor is closed even when reading a row throws.
				if (cursor != null) {
					cursor.close();
				}
			}

		} catch (Exception e) {
			Global.addError("Acc038", e);
		}

		// ============================================================//
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A redraw happens only when the selection changes, so tapping the selected row
				// again does nothing.
				if (selectRow != position) {
					selectRow = position;
					refresh();
				}
			}
		});
	}

	// ========================= setSelect ===========================//
	public void setSelect(final String guid) {
		try {
			// This is a linear search by GUID, and the first match becomes the selected row and is
			// scrolled to. An unknown GUID leaves the selection unchanged, and refresh is not
			// called here.
			for (int r = 0; r < rowCount; r++) {
				if (row[r].guid.equals(guid)) {
					selectRow = r;
					list.setSelection(r);
					return;
				}
			}
		} catch (Exception e) {
			Global.addError("Acc313", e);
		}
	}

	// ========================= save Details ===========================//
	public void saveDetails(String orderItemsGuid) {
		try {
			for (int i = 0; i < rowCount; i++) {
				// Each unmarked row gets a new GUID, stored back into the row, before it is
				// inserted. A second call inserts every kept row again under new GUIDs.
				if (isDeleteDetails(row[i].guid) == -1) {
					row[i].guid = Global.newGuid();
					// Thirteen placeholders are bound below in column order, and the statement is
					// compiled again for each row.
					final String insertSql = " insert into PosItems " + " "
							+ " (Number, " + " NumberOrder, " + " GUID, "
							+ " MaterialGUID, " + " Price, " + " Qty, "
							+ " Notes, " + " Unity, " + " VAT, " + " Printer, "
							+ " ModifiedDate, " + " UserGUID, "
							+ " ParentGUID) " + "  values  " + " "
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

					// quantity is stored in base units
					final double qty = row[i].qty * row[i].fact;
					final double price = row[i].price;

					final ArbDbStatement sqlStatment = Global.con()
							.compileStatement(insertSql);
					sqlStatment.bindInt(1, row[i].number);
					// NumberOrder is bound to the constant 1, and Printer (index 10) to 0.
					sqlStatment.bindInt(2, 1);
					sqlStatment.bindGuid(3, row[i].guid);
					sqlStatment.bindGuid(4, row[i].matGUID);
					sqlStatment.bindDouble(5, price);
					sqlStatment.bindDouble(6, qty);
					sqlStatment.bindStr(7, row[i].notes);
					sqlStatment.bindInt(8, row[i].unityID);
					sqlStatment.bindDouble(9, row[i].vat);
					sqlStatment.bindInt(10, 0);
					sqlStatment.bindDateTime(11, Global.getDateTimeNow());
					sqlStatment.bindGuid(12, Global.userGUID);
					sqlStatment.bindGuid(13, orderItemsGuid);
					sqlStatment.executeInsert();

				}
			}
		} catch (Exception e) {
			// A failure ends the loop. Rows already inserted stay, and later rows are not written.
			Global.addError("Acc505", e);
		}
	}
	// ========================= End Save Details =======================//

	// ========================= getDetails =============================//
	public ArbDbClass.BillItems[] getDetails() {
		try {
			// There are two passes. The first counts unmarked rows to size the result, and the
			// second copies them in order, so there are no gaps. For example, 5 rows with 2 marked
			// give an array of 3.
			int countDetails = 0;
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					countDetails++;
				}
			}

			ArbDbClass.BillItems[] itemsRow = new ArbDbClass.BillItems[countDetails];

			int r = -1;
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					r++;

					itemsRow[r] = new ArbDbClass.BillItems();
					itemsRow[r].matGUID = row[i].matGUID;
					itemsRow[r].price = row[i].price;
					// qty stays in the chosen unit. fact is copied with it so a caller can convert
					// to base units.
					itemsRow[r].qty = row[i].qty;
					itemsRow[r].unity = row[i].unityID;
					itemsRow[r].fact = row[i].fact;

				}
			}
			return itemsRow;

		} catch (Exception e) {
			Global.addError("Acc505", e);
		}
		// null comes back only when copying throws. An order with no kept rows yields a
		// zero-length array.
		return null;
	}
	// ========================= End getDetails =========================//

	// ========================= get Count Row ===========================//
	public int getCountRow() {
		// Counts every loaded row, including marked ones, unlike getTotalRows.
		return rowCount;
	}

	// ========================= getTotal ===============================//

	public double getTotal() {
		double total = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					// Price times the unit quantity. For example, qty 2 at price 5 adds 10.
					total += (row[i].price * row[i].qty);
				}
			}
		} catch (Exception e) {
			Global.addError("Acc682", e);
		}
		return total;
	}

	// ========================= getTotalMats ===========================//

	public double getTotalMats() {
		double total = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					// Quantities are added in their own units, with no conversion between rows of
					// different units.
					total += row[i].qty;
				}
			}
		} catch (Exception e) {
			Global.addError("Acc507", e);
		}
		return total;
	}

	// ========================= getTotalRows ==================//

	public double getTotalRows() {
		double total = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					// Gives the same count as the first pass of getDetails, returned as a double.
					total += 1;
				}
			}
		} catch (Exception e) {
			Global.addError("Acc689", e);
		}
		return total;
	}

	// ========================= Delete details ==================//
	public void deleteDetails(String parentGUID) throws Exception {
		// Deletes every stored item of the parent. Unlike the other methods, errors are not caught
		// here and reach the caller.
		final String deleteSql = "delete from " + tableName
				+ " where ParentGUID = '" + quoteLiteral(parentGUID) + "'";
		Global.con().execute(deleteSql);
	}

	// quotes are doubled so the value stays inside the SQL literal
	private static String quoteLiteral(String value) {
		// String.valueOf turns a null argument into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	// ========================= Override Functions ===================//

	// ======================== getCount ===========================//
	@Override
	public int getCount() {
		// Counts every slot, so marked rows stay listed (painted red) and null slots appear as
		// blank rows.
		return rowCount;
	}

	// ======================== getItem ===========================//
	@Override
	public Object getItem(int position) {
		return position;
	}

	// ======================== getItemId ===========================//
	@Override
	public long getItemId(int position) {
		return position;
	}

	// ======================== getView ===========================//
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			LayoutInflater inflater = act.getLayoutInflater();

			LayoutView holder;

			// A layout is inflated only when no view is recycled. The holder caches the child
			// lookups and is kept as the view's tag for reuse.
			if (convertView == null) {
				holder = new LayoutView();
				convertView = inflater.inflate(
						R.layout.box_details_sales, null);

				holder.textNumber = (TextView) convertView
						.findViewById(R.id.textNumberAdapter);
				Global.setSizeTextView(holder.textNumber);
				holder.textName = (TextView) convertView
						.findViewById(R.id.textNameAdapter);
				Global.setSizeTextView(holder.textName);
				holder.textQty = (TextView) convertView
						.findViewById(R.id.textQtyAdapter);
				Global.setSizeTextView(holder.textQty);
				holder.textPrice = (TextView) convertView
						.findViewById(R.id.textPriceAdapter);
				Global.setSizeTextView(holder.textPrice);
				holder.textTotal = (TextView) convertView
						.findViewById(R.id.textTotalAdapter);
				Global.setSizeTextView(holder.textTotal);
				holder.textUnity = (TextView) convertView
						.findViewById(R.id.textUnityAdapter);
				Global.setSizeTextView(holder.textUnity);
				holder.textBarcode = (TextView) convertView
						.findViewById(R.id.textBarcodeAdapter);
				Global.setSizeTextView(holder.textBarcode);
				holder.textNotes = (TextView) convertView
						.findViewById(R.id.textNotesAdapter);
				Global.setSizeTextView(holder.textNotes);
				holder.imageRemove = (ImageView) convertView
						.findViewById(R.id.imageRemoveAdapter);

				// Sections never filled here are hidden once, at inflate time. Recycled views keep
				// that hidden state.
				convertView.findViewById(R.id.layoutVATAdapter).setVisibility(
						View.GONE);
				convertView.findViewById(R.id.layoutDiscAdapter)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.layoutDiscCelsiusAdapter)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.layoutExtraAdapter)
						.setVisibility(View.GONE);
				convertView.findViewById(R.id.layoutExtraCelsiusAdapter)
						.setVisibility(View.GONE);

				convertView.findViewById(R.id.layoutBonusQtyAdapter)
						.setVisibility(View.GONE);

				if (!isFieldUnity) {
					convertView.findViewById(R.id.layoutUnityAdapter)
							.setVisibility(View.GONE);
				}

				if (!isFieldBarcode) {
					convertView.findViewById(R.id.layoutBarcodeAdapter)
							.setVisibility(View.GONE);
				}

				if (!isFieldNotes) {
					convertView.findViewById(R.id.layoutNotesAdapter)
							.setVisibility(View.GONE);
				}

				holder.linearRemove = (LinearLayout) convertView
						.findViewById(R.id.linearRemoveAdapter);
				holder.imageRemove.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			} else {
				holder = (LayoutView) convertView.getTag();
			}

			// A null slot exists only after a load that failed part way. It is drawn blank but
			// still wired to the remove handler, which ignores null rows.
			if (row[position] != null) {
				// =============== row number =============//
				holder.textNumber.setText(Integer.toString(row[position].number));
				// ========================================//
				// =============== Name ===================//
				holder.textName.setText(row[position].matName);
				// ========================================//
				// ========= Quantity, Price, Total =======//
				if (row[position].isNew || row[position].isModify) {
					// Rows flagged new or modified use the None formatters instead of the regular
					// ones.
					holder.textQty.setText(ArbDbFormat
							.qtyNone(row[position].qty));
					holder.textPrice.setText(ArbDbFormat
							.priceNone(row[position].price));
					holder.textTotal.setText(ArbDbFormat
							.priceNone(row[position].price * row[position].qty));
				} else {
					holder.textQty.setText(ArbDbFormat
							.qty(row[position].qty));
					holder.textPrice.setText(ArbDbFormat
							.price(row[position].price));
					holder.textTotal.setText(ArbDbFormat
							.price(row[position].price * row[position].qty));
				}
				// ========================================//
				// =============== Unity ==================//
				holder.textUnity.setText(row[position].unityName);
				// ========================================//
				// =============== Barcode ================//
				holder.textBarcode.setText(row[position].barcode);
				// ========================================//
				// =============== Notes ==================//
				holder.textNotes.setText(row[position].notes);
				// ========================================//
				// ================ Remove ================//
				holder.linearRemove.setTag(position);
				// The position tag is reset on every bind because recycled views move between
				// positions, and the listener reads the position from it.
				holder.linearRemove.setOnClickListener(new remove_click());
				holder.imageRemove.setTag(position);
				holder.imageRemove.setOnClickListener(new remove_click());

				holder.setTextColor(Color.BLACK);
			} else {

				// =============== row number =============//
				holder.textNumber.setText("");
				// ========================================//
				// =============== Name ===================//
				holder.textName.setText("");
				// ========================================//
				// =============== Quantity ===============//
				holder.textQty.setText("");
				// ========================================//
				// =============== Price ==================//
				holder.textPrice.setText("");
				// ========================================//
				// =============== Total ==================//
				holder.textTotal.setText("");
				// ========================================//
				// =============== Unity ==================//
				holder.textUnity.setText("");
				// ========================================//
				// =============== Barcode ================//
				holder.textBarcode.setText("");
				// ========================================//
				// =============== Notes ==================//
				holder.textNotes.setText("");
				// ========================================//
				// ================ Remove ================//
				holder.linearRemove.setTag(position);
				holder.linearRemove.setOnClickListener(new remove_click());
				holder.imageRemove.setTag(position);
				holder.imageRemove.setOnClickListener(new remove_click());
				// ========================================//

			}

			// ========================= Background color =======================//
			if (row[position] != null && isDeleteDetails(row[position].guid) != -1) {
				holder.setBackgroundColor(Color.RED);
			} else {
				if (selectRow == position) {
					holder.setBackgroundColor(selectColor);
				} else if (position % 2 == 0) {
					holder.setBackgroundColor(rowColor2);
				} else {
					holder.setBackgroundColor(rowColor1);
				}
			}
			// ==================================================================//

		} catch (Exception e) {
			Global.addError("Acc039", e);
		}

		// On error the view is still returned, possibly only partly filled.
		return convertView;
	}

	// ================================= Refresh =======================//
	@Override
	public void refresh() {
		try {
			// runOnUiThread runs at once on the UI thread and queues the task otherwise, so
			// refresh may be called from any thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						OrderWebAdapter.this.notifyDataSetChanged();
					} catch (Exception e) {
						Global.addError("Acc345", e);
					}
				}
			});
		} catch (Exception e) {
			Global.addError("Acc218", e);
		}
	}

	// ================================ clear Delete Details ===========//
	public void clearDeleteDetails() {
		// Only the index is reset. Old entries stay in the array but are no longer scanned.
		indexDeleteDetails = -1;
	}

	// ================================ isDeleteDetails ===============//
	@Override
	public int isDeleteDetails(String guid) {
		try {
			// indexDeleteDetails is the last used slot (-1 when empty), so the loop is inclusive.
			// The result is the matching slot or -1.
			for (int i = 0; i <= indexDeleteDetails; i++) {
				if (deleteDetailsRow[i].equals(guid)) {
					return i;
				}
			}
		} catch (Exception e) {
			Global.addError("Acc220", e);
		}
		return -1;
	}

	// ====================================== addDeleteDetails ================//
	public void addDeleteDetails(String guid) {
		try {
			// Marking works as a toggle. A second call for the same GUID moves the last used
			// slot into its slot, which clears the mark and frees the last slot.
			int del = isDeleteDetails(guid);
			if (del != -1) {
				// For example, marks [A,B,C] with index 2: unmarking A copies C into slot 0 and
				// the index drops to 1, giving [C,B].
				deleteDetailsRow[del] = deleteDetailsRow[indexDeleteDetails--];
			} else {
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		} catch (Exception e) {
			Global.addError("Acc221", e);
		}
	}

	// ================================ reloadTotal() =======================//
	@Override
	public void reloadTotal() {
		// Delegates to the activity, which recomputes its displayed totals.
		act.reloadTotal();
	}

	// ===================== private class Remove ========================//
	private class remove_click implements View.OnClickListener {
		// ===================== Click ================================//
		@Override
		public void onClick(View v) {
			try {
				// The tag holds the position set in getView. Each click toggles the mark, so a
				// second click on a red row restores it, and totals reload at once.
				int pos = (Integer) v.getTag();

				if (pos >= 0 && row[pos] != null) {
					if (!row[pos].guid.equals("")) {
						addDeleteDetails(row[pos].guid);
						refresh();
						act.reloadTotal();
					}

				}
			} catch (Exception e) {
				Global.addError("Acc217", e);
			}
		}
	}

	// =================== Private class LayoutView ======================//
	private class LayoutView {
		LinearLayout linearRemove;
		TextView textNumber;
		TextView textName;
		TextView textQty;
		TextView textPrice;
		TextView textUnity;
		TextView textBarcode;
		TextView textTotal;
		TextView textNotes;
		
		ImageView imageRemove;

		public void setBackgroundColor(int c) {
			// Each cell is colored separately, along with the remove area, while the remove image
			// itself is left unpainted.
			linearRemove.setBackgroundColor(c);
			textNumber.setBackgroundColor(c);
			textName.setBackgroundColor(c);
			textQty.setBackgroundColor(c);
			textPrice.setBackgroundColor(c);
			textUnity.setBackgroundColor(c);
			textBarcode.setBackgroundColor(c);
			textTotal.setBackgroundColor(c);
			textNotes.setBackgroundColor(c);
		}

		public void setTextColor(int c) {
			// Both remove views are left out because neither shows text.
			textNumber.setTextColor(c);
			textName.setTextColor(c);
			textQty.setTextColor(c);
			textPrice.setTextColor(c);
			textUnity.setTextColor(c);
			textBarcode.setTextColor(c);
			textTotal.setTextColor(c);
			textNotes.setTextColor(c);
		}

	}
	// end Private class LayoutView
}
