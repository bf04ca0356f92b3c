/*
 * Loads every warehouse material in every store with its stock up to a date, shows the rows in a
 * list and turns a counted quantity into a settlement difference. The constructor runs one query
 * through load, which fills rowsAll. The shown set is rows and its length is rowCount: they start
 * as every loaded row, and setSearch narrows them. getView, getCount and the tap handler all read
 * rows, so a position is always an index into the filtered set, not into rowsAll. A tap opens
 * showCount, whose OK button passes the balance less the counted quantity to the listener set by
 * setOnSetBalance.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The stock of the inventory settlement: each warehouse material in each store, with its balance
 * up to the date in the unit asked for (a unit index, or the column expression
 * "Materials.DefUnit" for each material's default unit). A tap on a row asks for the counted
 * quantity and hands the difference (balance less counted) to OnSetBalance.
 */
public class ListMaterialsAdapter extends BaseAdapter {

	/**
	 * One list row, holding a material in one store. unityID and fact come from the unit asked
	 * for, and qty is the balance already divided by fact.
	 */
	public static class TListRow {
		public String matGUID = "00000000-0000-0000-0000-000000000000";
		public String storeGUID = "00000000-0000-0000-0000-000000000000";
		public String code = "";
		public String name = "";
		public String barcode = "";
		public String storeName = "";
		public String unityName = "";
		public int unityID = 0;
		/**
		 * The number of first-unit quantities in one chosen unit. load never stores 0 here,
		 * because a zero factor is turned into 1 before the division.
		 */
		public double fact = 1;
		/**
		 * The balance in the chosen unit, and it can be negative. getView paints it red, and
		 * showCount uses it as the starting text and the base of the difference.
		 */
		public double qty = 0;
	}

	/**
	 * qty is the balance less the counted quantity, in the row's unit. pos indexes rows as
	 * filtered when the tap happened. unity and fact are the row's own unityID and fact, passed
	 * again for the caller.
	 */
	public interface OnSetBalance {
		void onSetBalance(double qty, TListRow row, int pos, int unity, double fact);
	}

	/**
	 * The number of text columns: it sizes LayoutView.text, bounds the loop in getView and matches
	 * the five cases of getTextTitle and getTextCol.
	 */
	private static final int countCol = 5;

	/**
	 * The rows on screen, replaced by setSearch. rowCount always follows rows.length, and getCount
	 * reports it.
	 */
	public TListRow[] rows = new TListRow[0];
	public int rowCount = 0;

	/**
	 * Every loaded row. setSearch always filters from this array, so a new search never narrows an
	 * earlier result.
	 */
	private TListRow[] rowsAll = new TListRow[0];
	private ListMaterials act;
	private ListView list;
	private OnSetBalance mOnSetBalance;
	private int rowColor;

	/**
	 * Runs the query on the calling (worker) thread; the list is wired when the adapter is set on
	 * it.
	 */
	public ListMaterialsAdapter(ListMaterials act, ListView list, String groupsGUID, String storeGUID, String unity, String date) {
		this.act = act;
		this.list = list;
		rowColor = Global.getRowDefaultColor();
		// load replaces rowsAll, including with an empty array on error, so rows and rowCount are
		// taken from it only afterwards.
		load(groupsGUID, storeGUID, unity, date);
		rows = rowsAll;
		rowCount = rows.length;
		// The click listener is set on the ListView here, and the position it gets is an index
		// into rows.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCount(position);
			}
		});
	}

	/**
	 * Builds a SQL case that picks a numbered column by unit index. For example, unity "2" with
	 * column "Unit" gives Materials.Unit3, and unity 1 to 4 maps to column 2 to 5. Any other
	 * value, such as 0, falls to first. unity can also be a column expression, which is then
	 * tested for each row.
	 */
	private String unitCase(String unity, String first, String column) {
		return " case " + unity + " when 1 then Materials." + column + "2 when 2 then Materials." + column + "3"
				+ " when 3 then Materials." + column + "4 when 4 then Materials." + column + "5 else " + first + " end ";
	}

	private void load(String groupsGUID, String storeGUID, String unity, String date) {
		ArbDbCursor cursor = null;
		try {
			// Keeps only the first ten characters, the day part, and adds 23:59:59, so that bills
			// from any time on that day pass the Bills.Date <= ? test. A shorter string is bound
			// as it is.
			String dateEnd = date.length() >= 10 ? date.substring(0, 10) + " 23:59:59" : date;
			String field = Global.getFieldName();
			// Materials and Stores are joined with no condition, so each visible Type 0 material
			// appears once per store, even when it has no bills; coalesce makes its Qty 0. The
			// subquery adds BillItems.Qty and negates it when the pattern's IsInput is 0. It
			// counts only patterns with IsAutoWarehouses = 1 and only bills of that store dated up
			// to the bound date. The unit case for Fact maps 1 to 4 to Unit2Fact to Unit5Fact, and
			// anything else gives 1.
			String sql = " select Materials.GUID as MatGUID, Materials.Code, Materials." + field + " as Name, "
					+ " Stores.GUID as StoreGUID, Stores." + field + " as StoreName, "
					+ unity + " as UnityID, "
					+ unitCase(unity, "Materials.Unity", "Unit") + " as UnityName, "
					+ " case " + unity + " when 1 then Materials.Unit2Fact when 2 then Materials.Unit3Fact"
					+ " when 3 then Materials.Unit4Fact when 4 then Materials.Unit5Fact else 1 end as Fact, "
					+ unitCase(unity, "Materials.Barcode", "Barcode") + " as Barcode, "
					+ " coalesce((select sum(case BillsPatterns.IsInput when 0 then BillItems.Qty * -1 else BillItems.Qty end) "
					+ "   from BillItems inner join Bills on Bills.GUID = BillItems.ParentGUID "
					+ "   inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID "
					+ "   where BillItems.MaterialGUID = Materials.GUID and Bills.StoreGUID = Stores.GUID "
					+ "   and BillsPatterns.IsAutoWarehouses = 1 and Bills.Date <= ?), 0) as Qty "
					+ " from Materials, Stores "
					+ " where Materials.IsView = 1 and Materials.Type = 0 ";
			// Any group GUID other than the all-zero one limits the materials to the groups
			// returned by Global.getParentGroup. The store filter below works the same way with
			// getParentStore.
			if (!groupsGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and Materials.GroupGUID in (" + Global.getParentGroup(groupsGUID) + ") ";
			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and Stores.GUID in (" + Global.getParentStore(storeGUID) + ") ";
			sql += " order by Materials.Code, Stores.Code ";

			// The only ? in the statement is the Bills.Date bound in the Qty subquery, and dateEnd
			// fills it.
			cursor = Global.con().rawQuery(sql, dateEnd);
			// The array is sized from the cursor's row count. i starts at -1 and is increased
			// before each use, so the first row lands at index 0.
			rowsAll = new TListRow[cursor.getCountRow()];
			int i = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				i++;
				rowsAll[i] = new TListRow();
				rowsAll[i].matGUID = cursor.getGuid("MatGUID");
				rowsAll[i].storeGUID = cursor.getGuid("StoreGUID");
				rowsAll[i].code = cursor.getStr("Code");
				rowsAll[i].name = cursor.getStr("Name");
				rowsAll[i].barcode = cursor.getStr("Barcode");
				rowsAll[i].storeName = cursor.getStr("StoreName");
				rowsAll[i].unityName = cursor.getStr("UnityName");
				rowsAll[i].unityID = cursor.getInt("UnityID");
				double fact = cursor.getDouble("Fact");
				// Guards the division below. For example, a stored Qty of 24 with a factor of 12
				// gives 2, and a factor of 0 leaves the quantity in the first unit.
				if (fact == 0)
					fact = 1;
				rowsAll[i].fact = fact;
				// the balance is kept in the first unit; it is shown in the unit asked for
				rowsAll[i].qty = cursor.getDouble("Qty") / fact;
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Global.addError("Acc1651", ex);
			// On any failure the list becomes empty, rather than keeping a half-filled array with
			// null slots that getView would read.
			rowsAll = new TListRow[0];
		} finally {
			// The cursor is closed on success and on failure alike.
			if (cursor != null)
				cursor.close();
		}
	}

	public void setOnSetBalance(OnSetBalance onSetBalance) {
		mOnSetBalance = onSetBalance;
	}

	/**
	 * Shows only the rows whose code or name holds the text, or whose barcode is the text; an
	 * empty text shows all. False when nothing matches.
	 */
	public boolean setSearch(String text) {
		try {
			// An empty text restores the full array without copying it.
			if (text.equals("")) {
				rows = rowsAll;
			} else {
				// Code and name are compared in lower case as substrings: "ab" finds the code
				// "XAB1". The barcode must equal the text exactly and keeps its case.
				String find = text.toLowerCase();
				int count = 0;
				// found is sized for the worst case, where every row matches. The matches are then
				// copied into an array of exactly count elements.
				TListRow[] found = new TListRow[rowsAll.length];
				for (int i = 0; i < rowsAll.length; i++) {
					if (rowsAll[i].code.toLowerCase().contains(find) || rowsAll[i].name.toLowerCase().contains(find)
							|| rowsAll[i].barcode.equals(text))
						found[count++] = rowsAll[i];
				}
				rows = new TListRow[count];
				System.arraycopy(found, 0, rows, 0, count);
			}
			rowCount = rows.length;
			// The ListView is redrawn from the new rows.
			notifyDataSetChanged();
		} catch (Exception ex) {
			Global.addError("Acc1652", ex);
		}
		// If the search threw an exception, rowCount is still the earlier value, so the result
		// reflects the rows that were on screen before.
		return rowCount > 0;
	}

	/**
	 * Positions outside the shown rows are ignored, not passed to the list.
	 */
	public void setPosRow(int pos) {
		if (pos >= 0 && pos < rowCount)
			list.setSelection(pos);
	}

	/**
	 * Columns 0 to 3 are code, name, store and unit. Column 4, and any higher index, is the
	 * quantity, in the same order as getTextCol.
	 */
	public String getTextTitle(int col) {
		switch (col) {
			case 0:
				return Global.getLang(R.string.code);
			case 1:
				return Global.getLang(R.string.acc_name);
			case 2:
				return Global.getLang(R.string.store);
			case 3:
				return Global.getLang(R.string.unity);
			default:
				return Global.getLang(R.string.qty);
		}
	}

	/**
	 * index is a position in rows, the filtered set, not in rowsAll.
	 */
	public String getTextCol(int index, int col) {
		TListRow item = rows[index];
		switch (col) {
			case 0:
				return item.code;
			case 1:
				return item.name;
			case 2:
				return item.storeName;
			case 3:
				return item.unityName;
			default:
				return ArbDbFormat.qty(item.qty);
		}
	}

	/**
	 * Asks for the quantity counted of the row; a difference from the balance is settled.
	 */
	private void showCount(final int position) {
		try {
			// The row is captured when the tap happens, so the dialog keeps working on it even if
			// a later search changes rows.
			final TListRow item = rows[position];
			final ArbDBEditText editCount = new ArbDBEditText(act);
			editCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			// The field starts at the balance, so pressing OK without editing gives a difference
			// of 0 and no settlement.
			editCount.setText(ArbDbFormat.qtyNone(item.qty));

			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(item.name + " - " + item.storeName);
			builder.setView(editCount);
			builder.setPositiveButton(Global.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The result is the balance less the counted quantity. A balance of 10 counted
					// as 7 gives 3, and counted as 12 gives -2.
					double qty = item.qty - editCount.getDouble();
					// No callback is made when the difference is 0 or when no listener was set.
					if (qty != 0 && mOnSetBalance != null)
						mOnSetBalance.onSetBalance(qty, item, position, item.unityID, item.fact);
				}
			});
			// The neutral button only closes the dialog.
			builder.setNeutralButton(Global.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create().show();
		} catch (Exception ex) {
			Global.addError("Acc1653", ex);
		}
	}

	public int getCount() {
		return rowCount;
	}

	public Object getItem(int position) {
		return rows[position];
	}

	/**
	 * The id is the position in rows, so it changes when a search changes the shown set.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the five TextViews of a recycled row view, so that findViewById runs only when the
	 * view is first inflated.
	 */
	private class LayoutView {
		TextView[] text = new TextView[countCol];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder;
		try {
			if (convertView == null) {
				// A new view is inflated only when the list has none to recycle. Its TextViews are
				// stored in the tag for later reuse.
				convertView = act.getLayoutInflater().inflate(R.layout.box_list_materials, null);
				holder = new LayoutView();
				holder.text[0] = (TextView) convertView.findViewById(R.id.textCode);
				holder.text[1] = (TextView) convertView.findViewById(R.id.textName);
				holder.text[2] = (TextView) convertView.findViewById(R.id.textStore);
				holder.text[3] = (TextView) convertView.findViewById(R.id.textUnity);
				holder.text[4] = (TextView) convertView.findViewById(R.id.textQty);
				convertView.setTag(holder);
			} else
				holder = (LayoutView) convertView.getTag();

			for (int col = 0; col < countCol; col++)
				holder.text[col].setText(getTextCol(position, col));
			// a negative balance is shown in red
			holder.text[4].setTextColor(rows[position].qty < 0 ? Color.RED : Color.BLACK);
			// Even positions are white and odd ones use the default row colour read in the
			// constructor. The colour follows the position in the filtered rows, not in rowsAll.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : rowColor);
		} catch (Exception ex) {
			Global.addError("Acc1654", ex);
		}
		return convertView;
	}
}
