/*
 * Runs a material search query once, in the constructor, capped to Setting.showMaxSearch rows, and
 * copies each row into an ArRow array that getCount and getView then serve to a list. Price and
 * quantity are formatted as text when they are read, so getView only sets strings.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * The materials of the material search dialog: code, name, price and quantity of each row the
 * query (GUID, Code, Name, Price, Qty) returns, at most Setting.showMaxSearch rows.
 */
public class SearchMaterialAdapter extends ArbDbAdapter {

	private ArbDbStyleActivity act;
	private int rowColor;

	public SearchMaterialAdapter(ArbDbStyleActivity act, Dialog dialog, String sql) {
		this.act = act;
		dlg = dialog;
		rowColor = Global.getRowDefaultColor();
		ArbDbCursor cursor = null;
		try {
			// Example with a cap of 50: on MSSQL the first 'select ' in any letter case becomes
			// 'select top 50 '; other engines get ' LIMIT 50' appended, so the SQL passed in must
			// end where a LIMIT can follow.
			if (Global.conSync().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				sql = sql.replaceFirst("(?i)select ", "select top " + Integer.toString(Setting.showMaxSearch) + " ");
			else
				sql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
			cursor = Global.conSync().rawQuery(sql);
			rowCount = cursor.getCountRow();
			row = new ArbDbClass.ArRow[rowCount];
			// i starts at -1 and is raised before each use, so rows fill indexes 0 to rowCount-1;
			// the array size comes from getCountRow.
			int i = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				i++;
				row[i] = new ArbDbClass.ArRow();
				row[i].guid = cursor.getGuid("GUID");
				row[i].code = cursor.getStr("Code");
				row[i].name = cursor.getStr("Name");
				row[i].price = ArbDbFormat.price(cursor.getDouble("Price"));
				row[i].qty = ArbDbFormat.qty(cursor.getDouble("Qty"));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Global.addError("Acc1631", ex);
			// On failure the adapter is left empty rather than half filled, so getCount returns 0.
			rowCount = 0;
			row = new ArbDbClass.ArRow[0];
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the row.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class LayoutView {
		TextView textCode;
		TextView textName;
		TextView textPrice;
		TextView textQty;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView holder;
		try {
			if (convertView == null) {
				// Views are inflated from the dialog when one was given, otherwise from the
				// activity, and their holder is kept in the tag for reuse.
				LayoutInflater inflater = dlg != null ? dlg.getLayoutInflater() : act.getLayoutInflater();
				convertView = inflater.inflate(R.layout.box_search_material, null);
				holder = new LayoutView();
				holder.textCode = (TextView) convertView.findViewById(R.id.textCode);
				holder.textName = (TextView) convertView.findViewById(R.id.textName);
				holder.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
				holder.textQty = (TextView) convertView.findViewById(R.id.textQty);
				convertView.setTag(holder);
			} else
				holder = (LayoutView) convertView.getTag();

			ArbDbClass.ArRow item = row[position];
			holder.textCode.setText(item == null ? "" : item.code);
			holder.textName.setText(item == null ? "" : item.name);
			holder.textPrice.setText(item == null ? "" : item.price);
			holder.textQty.setText(item == null ? "" : item.qty);
			// Even rows are white; odd rows use the row color read once at construction.
			convertView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : rowColor);
		} catch (Exception ex) {
			Global.addError("Acc1632", ex);
		}
		// refreshSystem runs on every call, also after a logged error.
		refreshSystem(act);
		return convertView;
	}
}
