/*
 * Turns parallel arrays into TSpinnerRow entries and renders each one as a single text row for
 * ArbDbSpinner. The constructor fills row once; getView only reads row, selectRow and colorText,
 * and setColorText redraws through refresh. Construction errors are logged as DB061 and leave row
 * partly filled or, when no count could be taken, unallocated.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSpinnerAdapter extends BaseAdapter
{
    public int rowCount = 0;
    public TSpinnerRow row[];
    public int selectRow = -1;
    private ArbDbStyleActivity act;
    private int colorText = Color.BLACK;

    public ArbDbSpinnerAdapter(ArbDbStyleActivity parentAct, String[] guid, int[] guidLang, String[] name, String[] hold)
    {
        try
        {
            act = parentAct;
            // When guidLang is given, it fixes the row count and names come from
            // ArbDbGlobal.getLang; otherwise name must be non-null, or the exception here leaves
            // rowCount at 0 and row unallocated.
            if(guidLang != null) rowCount = guidLang.length;
            else
                rowCount = name.length;
            row = new TSpinnerRow[rowCount];
            // num starts at -1 and is incremented at the top of each pass, so it always equals i.
            int num = -1;
            for(int i = 0; i < rowCount; i++)
            {
                num++;
                row[num] = new TSpinnerRow();
                if(guidLang != null) row[num].name = ArbDbGlobal.getLang(guidLang[num]);
                else
                    row[num].name = name[num];

                // Without a guid array the name doubles as the key, so setGUID then matches on the
                // display text.
                if(guid == null)
                {
                    row[num].guid = row[num].name;
                }
                else
                {
                    row[num].guid = guid[num];
                }
                if(hold != null) row[num].hold = hold[num];
                row[num].number = num;
            }
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB061", e);
        }
    }

    public void setColorText(int color)
    {
        this.colorText = color;
        refresh();
    }

    public class TSpinnerRow
    {
        public int number = 0;
        public String name = "";
        public String guid = "";
        public String hold = "";
    }

    public int getCountRow()
    {
        return rowCount;
    }

    public double getTotalRows()
    {
        return rowCount;
    }

    @Override
    public int getCount()
    {
        return rowCount;
    }

    @Override
    public Object getItem(int arg0)
    {
        // Returns the position itself, not the TSpinnerRow; callers read adapter.row directly.
        return arg0;
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2)
    {
        View vi = arg1;
        try
        {
            LayoutView holder;
            final LayoutInflater inflater = act.getLayoutInflater();
            // Views are inflated and sized only when no view is offered for reuse; recycled ones
            // carry their LayoutView in the tag.
            if(arg1 == null)
            {
                holder = new LayoutView();
                vi = inflater.inflate(R.layout.arb_db_box_adapter, null);
                holder.textName = vi.findViewById(R.id.textName);
                ArbDbGlobal.setSizeTextView(act, holder.textName);
                vi.setTag(holder);
            }
            else
            {
                holder = (LayoutView) vi.getTag();
            }
            if(row[arg0] != null) holder.textName.setText(row[arg0].name);
            else
                holder.textName.setText("");
            // Colour is set on every call because a reused view keeps the colour of the row it
            // last showed; the row at selectRow is blue, and -1 highlights none.
            if(selectRow == arg0) holder.setTextColor(Color.BLUE);
            else
                holder.setTextColor(colorText);
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB062", e);
        }
        return vi;
    }

    private class LayoutView
    {
        TextView textName;

        public void setTextColor(int color)
        {
            this.textName.setTextColor(color);
        }
    }

    public void refresh()
    {
        try
        {
            this.notifyDataSetChanged();
        }
        catch(Exception e)
        {
            ArbDbGlobal.addError("DB060", e);
        }
    }
}
