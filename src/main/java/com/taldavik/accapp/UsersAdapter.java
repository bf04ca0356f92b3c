/*
 * Shows a grid of view, add, modify and delete flags for a list of option keys, loading the
 * current flags from UserOptions and writing them back. The constructor builds one row per key in
 * the order of the code array. It takes stored flags when a UserOptions record with that KeyName
 * exists for the parent, and sets all four flags to true otherwise. Tapping a flag cell toggles
 * that flag on the row whose position is stored in the cell's tag, marks the owning card as
 * changed and redraws. saveDetails inserts one UserOptions record per row for the given parent.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class UsersAdapter extends BaseAdapter
{
    /**
     * One option key with its four flags; all flags start true until stored values replace them.
     */
    public static class TListRow
    {
        public String guid = "";
        /**
         * The option key matched against KeyName and written back by saveDetails.
         */
        public String key = "";
        public int number = 0;
        public String name = "";
        public String notes = "";
        public boolean isView = true;
        public boolean isAdd = true;
        public boolean isModified = true;
        public boolean isDelete = true;
    }

    private TListRow[] row;
    private int rowCount = 0;
    /**
     * Background for odd positions; even positions are always white.
     */
    private int rowColor = 0;
    /**
     * When false, getView hides the add, modify and delete cells, so only the view flag can be
     * toggled.
     */
    private boolean isCard = true;
    /**
     * Supplies the inflater and is told through setChangeCard whenever a flag is toggled.
     */
    private CardUsers act;

    /**
     * Toggles the view flag of the row whose position getView stored in the clicked cell's tag,
     * then redraws.
     */
    private class view_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                act.setChangeCard(true);
                int i = (Integer) v.getTag();
                row[i].isView = !row[i].isView;
                notifyDataSetChanged();
            }
            catch(Exception e)
            {
                Global.addError("Acc341" , e);
            }
        }
    }

    /**
     * Same toggle as view_clicker, applied to the add flag.
     */
    private class add_clicker implements View.OnClickListener
    {

        public void onClick(View v)
        {
            try
            {
                act.setChangeCard(true);
                int i = (Integer) v.getTag();
                row[i].isAdd = !row[i].isAdd;
                notifyDataSetChanged();
            }
            catch(Exception e)
            {
                Global.addError("Acc342" , e);
            }
        }
    }

    /**
     * Same toggle as view_clicker, applied to the modify flag.
     */
    private class modified_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                act.setChangeCard(true);
                int i = (Integer) v.getTag();
                row[i].isModified = !row[i].isModified;
                notifyDataSetChanged();
            }
            catch(Exception e)
            {
                Global.addError("Acc343" , e);
            }
        }
    }

    /**
     * Same toggle as view_clicker, applied to the delete flag.
     */
    private class delete_clicker implements View.OnClickListener
    {
        public void onClick(View v)
        {
            try
            {
                act.setChangeCard(true);
                int i = (Integer) v.getTag();
                row[i].isDelete = !row[i].isDelete;
                notifyDataSetChanged();
            }
            catch(Exception e)
            {
                Global.addError("Acc344" , e);
            }
        }
    }

    /**
     * View holder kept in the row view's tag; setBackgroundColor paints every cell so the stripe
     * covers the whole row.
     */
    private class LayoutView
    {
        TextView textNumber;
        TextView textName;
        TextView textNotes;
        LinearLayout layoutView;
        ImageView imageView;
        LinearLayout layoutAdd;
        ImageView imageAdd;
        LinearLayout layoutModified;
        ImageView imageModified;
        LinearLayout layoutDelete;
        ImageView imageDelete;
        public void setBackgroundColor(int color)
        {
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
            layoutView.setBackgroundColor(color);
            layoutAdd.setBackgroundColor(color);
            layoutModified.setBackgroundColor(color);
            layoutDelete.setBackgroundColor(color);
        }
    }

    public int getCountRow()
    {
        return rowCount;
    }

    public int getCount()
    {
        return rowCount;
    }

    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Inflates box_users_options only when no view is recycled; texts, flag images, click tags and
     * stripe colour are set on every call.
     */
    public View getView(int position, View contentView, ViewGroup parent)
    {
        try
        {
            LayoutView holder;
            if (contentView == null)
            {
                holder = new LayoutView();
                LayoutInflater inflater = act.getLayoutInflater();
                contentView = inflater.inflate(R.layout.box_users_options, null);
                holder.textNumber = contentView.findViewById(R.id.textNumber);
                Global.setSizeTextView(holder.textNumber);
                holder.textName = contentView.findViewById(R.id.textName);
                Global.setSizeTextView(holder.textName);
                holder.textNotes = contentView.findViewById(R.id.textNotes);
                Global.setSizeTextView(holder.textNotes);
                holder.imageView = contentView.findViewById(R.id.imageView);
                holder.imageAdd = contentView.findViewById(R.id.imageAdd);
                holder.imageModified = contentView.findViewById(R.id.imageModified);
                holder.imageDelete = contentView.findViewById(R.id.imageDelete);
                holder.layoutView = contentView.findViewById(R.id.layoutView);
                // Tags and listeners are set here for the first bind and set again below for each
                // bind.
                holder.layoutView.setTag(position);
                holder.layoutView.setOnClickListener(new view_clicker());
                holder.layoutAdd = contentView.findViewById(R.id.layoutAdd);
                holder.layoutAdd.setTag(position);
                holder.layoutAdd.setOnClickListener(new add_clicker());
                holder.layoutModified = contentView.findViewById(R.id.layoutModified);
                holder.layoutModified.setTag(position);
                holder.layoutModified.setOnClickListener(new modified_clicker());
                holder.layoutDelete = contentView.findViewById(R.id.layoutDelete);
                holder.layoutDelete.setTag(position);
                holder.layoutDelete.setOnClickListener(new delete_clicker());
                contentView.setTag(holder);
                // Visibility is set only when the view is first inflated; isCard does not change
                // after construction, so recycled views keep the right cells hidden.
                if (!isCard)
                {
                    holder.layoutAdd.setVisibility(View.GONE);
                    holder.layoutModified.setVisibility(View.GONE);
                    holder.layoutDelete.setVisibility(View.GONE);
                }
            }
            else
            {
                holder = (LayoutView) contentView.getTag();
            }
            // For an empty entry only the texts are cleared; the flag images keep whatever the
            // recycled view last showed.
            if (row[position] != null)
            {
                holder.textNumber.setText(Integer.toString(row[position].number));
                holder.textName.setText(row[position].name);
                holder.textNotes.setText(row[position].notes);
                if (row[position].isView)
                    holder.imageView.setImageResource(R.drawable.check_true);
                else
                    holder.imageView.setImageResource(R.drawable.check_false);
                if (row[position].isAdd)
                    holder.imageAdd.setImageResource(R.drawable.check_true);
                else
                    holder.imageAdd.setImageResource(R.drawable.check_false);
                if (row[position].isModified)
                    holder.imageModified.setImageResource(R.drawable.check_true);
                else
                    holder.imageModified.setImageResource(R.drawable.check_false);
                if (row[position].isDelete)
                    holder.imageDelete.setImageResource(R.drawable.check_true);
                else
                    holder.imageDelete.setImageResource(R.drawable.check_false);
                // A recycled view may have shown another position, so the tags are reset and taps
                // reach this row.
                holder.layoutView.setTag(position);
                holder.layoutView.setOnClickListener(new view_clicker());
                holder.layoutAdd.setTag(position);
                holder.layoutAdd.setOnClickListener(new add_clicker());
                holder.layoutModified.setTag(position);
                holder.layoutModified.setOnClickListener(new modified_clicker());
                holder.layoutDelete.setTag(position);
                holder.layoutDelete.setOnClickListener(new delete_clicker());
            }
            else
            {
                holder.textNumber.setText("");
                holder.textName.setText("");
                holder.textNotes.setText("");
            }
            // Stripes alternate by position, e.g. position 4 is white and position 3 gets
            // rowColor.
            if (position % 2 == 0)
                holder.setBackgroundColor(Color.WHITE);
            else
                holder.setBackgroundColor(rowColor);
        }
        catch(Exception e)
        {
            Global.addError("Acc340" , e);
        }
        return contentView;
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    /**
     * name and code are paired by index, so name needs at least as many entries as code. Any
     * exception is logged together with the SQL text.
     */
    public UsersAdapter(CardUsers Aact, String parentGUID, String[] name, String[] code, boolean iscard)
    {
        rowCount = 0;
        ArbDbCursor csr = null;
        String sql = "";
        String keys = "";
        int pos = -1;
        boolean loop = true;
        // The default of true is overwritten at once by iscard.
        isCard = true;
        isCard = iscard;
        rowColor = 0;
        try
        {
            rowColor = Global.getRowDefaultColor();
            rowCount = code.length;
            row = new TListRow[rowCount];
            act = Aact;
            // Builds a quoted, comma-separated list with apostrophes doubled: codes A and B'x give
            // 'A', 'B''x'.
            for (int i = 0; i < code.length; i++)
            {
                String key = String.valueOf(code[i]).replace("'", "''");
                if (keys.equals(""))
                    keys = "'" + key + "'";
                else
                    keys = keys + ", '" + key + "'";
            }
            sql = " select * from UserOptions ";
            sql = sql + " where ParentGUID = '" + String.valueOf(parentGUID).replace("'", "''") + "'";
            // With an empty code array no KeyName filter is added, and the loop below then creates
            // no rows.
            if (!keys.equals(""))
                sql = sql + " and KeyName in (" + keys + ")";
            try
            {
                csr = Global.con().rawQuery(sql);
                // For each key the cursor is rescanned from its first row, and loop is cleared at
                // the first matching KeyName, so later duplicates are ignored. The work grows with
                // the number of keys times the number of stored records.
                for (int i = 0; i < code.length; i++)
                {
                    pos++;
                    row[pos] = new TListRow();
                    row[pos].number = pos + 1;
                    row[pos].name = name[i];
                    row[pos].key = code[i];
                    row[pos].notes = "";
                    csr.moveToFirst();
                    loop = true;
                    while(!csr.isAfterLast() && loop)
                    {
                        if (csr.getGuid("KeyName").equals(code[i]))
                        {
                            row[pos].guid = csr.getGuid("GUID");
                            row[pos].isView = csr.getBool("IsView");
                            row[pos].isAdd = csr.getBool("IsAdd");
                            row[pos].isModified = csr.getBool("IsModified");
                            row[pos].isDelete = csr.getBool("IsDelete");
                            loop = false;
                        }
                        csr.moveToNext();
                    }
                    // No stored record for this key: the row gets a fresh GUID and every flag is
                    // allowed.
                    if (loop)
                    {
                        row[pos].guid = Global.newGuid();
                        row[pos].isView = true;
                        row[pos].isAdd = true;
                        row[pos].isModified = true;
                        row[pos].isDelete = true;
                    }
                }

            }
            finally
            {
                if (csr!=null)
                    csr.close();
            }
        }
        catch(Exception e)
        {
            Global.addError("Acc867" , e, sql);
        }
    }

    /**
     * Does nothing for the fixed parent GUID compared below. Number runs from 1 to rowCount in row
     * order, each record gets a newly generated GUID, and UserGUID is the current user. An
     * exception stops the loop at that row and is logged under Acc122.
     */
    public void saveDetails(String parentGuid)
    {
        if (parentGuid.equals("00000000-0000-0000-0000-000000000000"))
            return;
        try
        {
            int number = 0;
            for (int i = 0; i < rowCount; i++)
            {
                number++;
                // A statement is compiled for each row and bound with the nine values in column
                // order.
                ArbDbStatement stmt = Global.con().compileStatement(" insert into UserOptions  (Number, GUID, KeyName, IsView, IsAdd, IsModified, IsDelete, ParentGUID, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                stmt.bindInt(1 , number);
                stmt.bindGuid(2 , Global.newGuid());
                stmt.bindStr(3 , row[i].key);
                stmt.bindBool(4 , row[i].isView);
                stmt.bindBool(5 , row[i].isAdd);
                stmt.bindBool(6 , row[i].isModified);
                stmt.bindBool(7 , row[i].isDelete);
                stmt.bindGuid(8 , parentGuid);
                stmt.bindGuid(9 , Global.userGUID);
                stmt.executeInsert();
            }

        }
        catch(Exception e)
        {
            Global.addError("Acc122" , e);
        }
    }

}
