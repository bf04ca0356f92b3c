/*
 * Loads the items of one order (PosItems rows with the given ParentGUID, joined to Materials) into
 * an array once, in the constructor, and shows them in a ListView with per-row text colour,
 * strike-through and zebra backgrounds. Which rows load depends on Setting.partDef and
 * Setting.isPrintOrdersDepartments. While loading, the constructor also records the highest
 * NumberOrder, and getView colours rows with that value differently. A click listener stores the
 * selected position and calls refresh, which posts notifyDataSetChanged to the UI thread. getGUID
 * and getSelectGUID read the loaded array back as a quoted GUID list or a single GUID.
 */
package com.taldavik.accapp;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderDetailsAdapter extends BaseAdapter {

	/**
	 * Activity used both to inflate row views and to post refreshes onto the UI thread.
	 */
	private ArbDbStyleActivity act;
	
	/**
	 * Returned by getCount, so it stays 0 and the list stays empty if the query fails before the
	 * array is filled.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	/**
	 * -1 until the first click; getView and getSelectGUID compare positions against it.
	 */
	private int selectRow = -1;
	private int selectColor = -1;
	/**
	 * Largest NumberOrder among the loaded rows; getView draws rows equal to it in blue.
	 */
	private int numberOrder = 0;
	
	public String parentGUID;
	
	/**
	 * One entry per query row, in cursor order; getView indexes it directly by list position.
	 */
	public ListRow[] row;
	
	public OrderDetailsAdapter(ArbDbStyleActivity ac, final String parentGUID, ListView list) {
		try {
			this.parentGUID = parentGUID;
			rowColor = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			act = ac; 
			//------------------------------------------------------------------
			String sql = " select PosItems.Number, PosItems.NumberOrder, PosItems.GUID, Materials.PartGUID, " +
					     "   Materials." + Global.getFieldName() + " as MaterialName, PosItems.Price as Price, " +
					     "   PosItems.Qty as Qty,PosItems.Notes as Notes, PosItems.Printer from PosItems " +
					     " inner join Materials on Materials.GUID = PosItems.MaterialGUID " +
					     " where (PosItems.ParentGUID = '" + parentGUID + "') "; 
			//--------------------------------------
			String parts = Global.getParentPart(Setting.partDef);
			//-------------------------------------- Print all
			if (Setting.partDef.equals("00000000-0000-0000-0000-000000000000") || Setting.isPrintOrdersDepartments)
			{
				
			}else{
				// Unless partDef is the all-zero GUID or department printing is on, only items
				// with Printer 0 whose material part is in the list from getParentPart are loaded.
				sql = sql + " and (PosItems.Printer = 0) and (Materials.PartGUID in (" + parts +")) ";
			}
			//--------------------------------------
			if (Setting.isPrintOrdersDepartments)
				sql = sql + " order by PosItems.Printer, Materials.PartGUID in (" + parts  +") DESC, PosItems.NumberOrder DESC ";
			//--------------------------------------
			ArbDbCursor c = null;
			try {
				// With department printing on, the query is also ordered by Printer, then rows in
				// the listed parts first, then newest NumberOrder first.
				c = Global.con().rawQuery(sql);
				rowCount = c.getCountRow();
				// The array is sized from getCountRow, so the loop below relies on the cursor
				// yielding exactly that many rows.
				row = new ListRow[rowCount];
				c.moveToFirst();
				// i starts at -1 and is incremented first, so the first row goes to index 0 and
				// gets display number 1.
				int i = -1;
				while (!c.isAfterLast())
				{
					i++;
					row[i] = new ListRow();
					row[i].number = i + 1;
					row[i].numberOrder = c.getInt("NumberOrder");
					row[i].guid = c.getGuid("GUID");
					row[i].matName = c.getStr("MaterialName");
					row[i].qty = c.getDouble("Qty");
					row[i].price = c.getDouble("Price");
					row[i].notes = c.getStr("Notes");
					row[i].printer = c.getInt("Printer");
					final String guidMaterial = c.getGuid("PartGUID");
					if (!parts.equals("00000000-0000-0000-0000-000000000000") && Setting.isPrintOrdersDepartments)
					{
						// parts is searched as a string with indexOf, so a row is marked isLine
						// when its PartGUID does not appear anywhere in it; e.g. parts holding A
						// and B and a row in part C gives isLine true.
						row[i].isLine = (parts.indexOf(guidMaterial) >= 0 ? false : true);
					}else{
						row[i].isLine = false;	
					}
					// Keeps the running maximum, e.g. rows with NumberOrder 1, 3, 2 leave
					// numberOrder at 3.
					if (row[i].numberOrder > numberOrder)
						numberOrder = row[i].numberOrder;
					c.moveToNext();
				}
			}
			finally {
				// The cursor is closed even when reading a row throws.
				if (c != null)
				{
					c.close();
				}
			}
			//
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			    {
			    	// Clicking the already selected row does nothing, so a selection cannot be
			    	// cleared by clicking.
			    	if (selectRow != position)
			    	{
			    		selectRow = position;
			    		refresh();
			    	}
			    }
			});


		}
		catch (Exception ex)
		{
			Global.addError("Acc476", ex);
		}
	}
	
	public void refresh() {
		try
		{
			// Posting to the UI thread lets refresh be called from any thread; errors inside the
			// posted task are logged under their own code.
			act.runOnUiThread(new Runnable() {
	           @Override
	           public void run() {
	        	   try
	        	   {
	        		   notifyDataSetChanged2();
	        	   }
	        	   catch(Exception ex)
	        	   {
	        		   Global.addError("Acc345", ex);
	        	   }
	           }
			});
		}
		catch (Exception ex)
		{
			Global.addError("Acc218", ex);
		}
	}
	
	public void notifyDataSetChanged2() {
		super.notifyDataSetChanged();
	}
	
	///////////////////////////////////////////
	public int getCount() {
		return rowCount;
	}
	//---------------------------------------------------
	public Object getItem(int position) {
		// Returns the position itself, not the row; callers read row[position] directly.
		return position;
	}
	//---------------------------------------------------
	public long getItemId(int position) {
		return position;
	}
	//---------------------------------------------------
    private class LayoutView {
    	
        /**
         * Cached in the row view's tag so findViewById runs only when a row view is first
         * inflated.
         */
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textTotal;
        TextView textNotes;
        
        public void setBackgroundColor(final int color) {
        	textNumber.setBackgroundColor(color);
	    	textName.setBackgroundColor(color);
	    	textQty.setBackgroundColor(color);
	    	textPrice.setBackgroundColor(color);
	    	textTotal.setBackgroundColor(color);
	    	textNotes.setBackgroundColor(color);
        }
        
        public void setTextColor(final int color) {
        	textNumber.setTextColor(color);
        	textName.setTextColor(color);
        	textQty.setTextColor(color);
        	textPrice.setTextColor(color);
        	textTotal.setTextColor(color);
        	textNotes.setTextColor(color);
        }
        
        public void setTextItalic() {
	    	// Adds the strike-through flag, not italics; every view gets textName's current paint
	    	// flags plus strike-through.
	    	textNumber.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textName.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textQty.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textPrice.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textTotal.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textNotes.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        /**
         * Clears the strike-through flag, which removes strike-through left over from a recycled row.
         */
        public void setTextNormal() {
	    	textNumber.setPaintFlags(textNumber.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    	textName.setPaintFlags(textName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    	textQty.setPaintFlags(textQty.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    	textPrice.setPaintFlags(textPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    	textTotal.setPaintFlags(textTotal.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	    	textNotes.setPaintFlags(textNotes.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    
    }
    //---------------------------------------------------
	@SuppressLint("InflateParams")
	public View getView(int position, View view, ViewGroup parent) {
		try
		{
	    	LayoutInflater inflater = act.getLayoutInflater();
	    	LayoutView layout;
	    	// A recycled view keeps its holder and styling, so every branch below must set text,
	    	// colour and flags again.
	    	if (view == null) {
	    		layout = new LayoutView();
	    		view = inflater.inflate(R.layout.box_details_order, null);
	    		//--------
	    		layout.textNumber = (TextView) view.findViewById(R.id.textNumber);
	    		Global.setSizeTextView(layout.textNumber);
	
	    		layout.textName = (TextView) view.findViewById(R.id.textName);
	    		Global.setSizeTextView(layout.textName);
	
	    		layout.textQty = (TextView) view.findViewById(R.id.textQty);
	    		Global.setSizeTextView(layout.textQty);
	
	    		layout.textPrice = (TextView) view.findViewById(R.id.textPrice);
	    		Global.setSizeTextView(layout.textPrice);
	
	    		layout.textTotal = (TextView) view.findViewById(R.id.textTotal);
	    		Global.setSizeTextView(layout.textTotal);

	    		layout.textNotes = (TextView) view.findViewById(R.id.textNotes);
	    		Global.setSizeTextView(layout.textNotes);
	
	    		// The total section of the shared layout is hidden on every newly inflated row.
	    		view.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
	//
	    		view.setTag(layout );
	    	} else {
	    		layout = (LayoutView ) view.getTag();
	    	}
	    	//--------
	    	if (row[position] != null)
	    	{
		    	layout.textNumber.setText(Integer.toString(row[position].number));
		    	layout.textName.setText(row[position].matName);
		    	layout.textQty.setText(ArbDbFormat.qty(row[position].qty));
		    	layout.textPrice.setText(ArbDbFormat.price(row[position].price));
		    	// Line total is computed at display time, e.g. qty 2.5 at price 4 shows 10.
		    	layout.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
		    	layout.textNotes.setText(row[position].notes);
		    	//--------------------------------
		    	if (row[position].printer > 0)
		    	{
		    		// Style priority: Printer above 0 is struck through in a fixed colour, then
		    		// isLine is struck through in red, then the newest NumberOrder is plain blue,
		    		// and anything else plain black.
		    		layout.setTextItalic();
		    		layout.setTextColor(-16738752);
		    	}else if (row[position].isLine)
		    	{
		    		layout.setTextItalic();
		    		layout.setTextColor(Color.RED);
		    	}

		    	else if (row[position].numberOrder == numberOrder)
		    	{
		    		layout.setTextNormal();
		    		layout.setTextColor(Color.BLUE);
		    	}
		    	else {
		    		layout.setTextNormal();
		    		layout.setTextColor(Color.BLACK);
		    	}
	    	}
	    	else
	    	{
	    		// A null entry, left when loading stopped early, gets blank text but keeps
	    		// whatever colours the recycled view had.
	    		layout.textNumber.setText("");
		    	layout.textName.setText("");
		    	layout.textQty.setText("");
	    		layout.textPrice.setText("");
		    	layout.textTotal.setText("");
		    	layout.textNotes.setText("");
	    	}
	    	//--------------------------------
	    	if (selectRow == position)
	    	{
	    		// The selected row overrides the striping: even positions are white, odd ones
	    		// rowColor.
	    		layout.setBackgroundColor(selectColor);
	    	} else if (position % 2 == 0)
	    	{
	    		layout.setBackgroundColor(Color.WHITE);
	    	} else {
	    		layout.setBackgroundColor(rowColor);
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc551", ex);
		}
    	// The view is returned even after an exception, possibly only partly filled.
    	return view;
}
	//------------------------------------------------------------------
	public String getGUID()
	{
		// Builds a comma-separated list of quoted GUIDs for rows that are neither isLine nor sent
		// to a printer, e.g. 'g1','g3'; returns an empty string when none qualify.
		String result = "";
		try
		{
			for(int i = 0; i < rowCount; i++)
			{
				if (!row[i].isLine && row[i].printer == 0)
				{
					if (!result.equals(""))
						result = result + ",";
					result = result + "'" + row[i].guid + "'";
				}
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc551", ex);
		}
		return result;
	}
	public String getSelectGUID()
	{
		try
		{
			// Returns the all-zero GUID string when nothing is selected or the list has exactly
			// one row; otherwise the selected row's GUID.
			if (selectRow == -1)
			{
				return "00000000-0000-0000-0000-000000000000";
			}else if(getCount() == 1)
			{
				return "00000000-0000-0000-0000-000000000000";
			}else {
				return row[selectRow].guid;
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc551", ex);
			return "00000000-0000-0000-0000-000000000000";
		}
	}
	
	/**
	 * Plain value holder filled by the constructor; numberOrder defaults to 1 rather than 0.
	 */
	public static class ListRow {
		public String guid = "";
		public int number = 0;
		public int numberOrder = 1;
		public String matName = "";
		public double qty = 0d;
		public double price = 0d;
		public String notes = "";
		public boolean isLine = false;
		public int printer = 0;
	}
}
