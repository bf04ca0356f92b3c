package com.taldavik.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Rows of a report preview, held as text in Row[column][row] in the order of the report's
 * columns. A GUID column is loaded but never shown. color and background hold one colour a row,
 * -1 for the default; sourcePreview holds the documents a row comes from.
 */
public class PreviewAdapter extends BaseAdapter {

    public enum TypeColumn {
        Str, Price, Qty, Date, Time, Guid
    }

    /**
     * One column of a report: the field (alias of the query), its title, its width weight and
     * whether it is shown.
     */
    public static class TColumn {
        public String field = "";
        public String title = "";
        public double width = 1;
        public TypeColumn type = TypeColumn.Str;
        public boolean isView = true;
    }

    public static class SourcePreview {
        public String accountGUID = "00000000-0000-0000-0000-000000000000";
        public String billGUID = "00000000-0000-0000-0000-000000000000";
        public String customerGUID = "00000000-0000-0000-0000-000000000000";
        public String materialGUID = "00000000-0000-0000-0000-000000000000";
        public String posBondGUID = "00000000-0000-0000-0000-000000000000";
        public String posGUID = "00000000-0000-0000-0000-000000000000";
        public int activeNum = 0;
    }

    private ArbDbStyleActivity act;
    public TColumn[] column;
    public String[][] Row;
    public int rowCount = 0;
    public int[] color = new int[0];
    public int[] background = new int[0];
    public SourcePreview[] sourcePreview = new SourcePreview[0];

    public PreviewAdapter(ArbDbStyleActivity act, TColumn[] column) {
        this.act = act;
        this.column = column;
        Row = new String[column.length][0];
    }

    /**
     * Reads every row of the cursor. Each column takes the query column of its field name, else
     * the query column at its own position; a date column keeps the date part only.
     */
    public void loadRows(ArbDbCursor cursor) {
        int[] index = new int[column.length];
        for (int i = 0; i < column.length; i++) {
            index[i] = cursor.getColumnIndex(column[i].field);
            if (index[i] < 0 && i < cursor.getColumnCount())
                index[i] = i;
        }
        int count = cursor.getCountRow();
        Row = new String[column.length][count];
        int j = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast() && j < count) {
            for (int i = 0; i < column.length; i++) {
                String value = "";
                if (index[i] >= 0)
                    value = cursor.getStr(index[i]);
                if (column[i].type == TypeColumn.Date && value.length() >= 10)
                    value = ArbDbFormat.date(value);
                Row[i][j] = value;
            }
            j++;
            cursor.moveToNext();
        }
        setRowCount(count);
    }

    /**
     * Sets the number of rows and gives every row fresh colours and sources.
     */
    public void setRowCount(int count) {
        rowCount = count;
        color = new int[count];
        background = new int[count];
        sourcePreview = new SourcePreview[count];
        for (int i = 0; i < count; i++) {
            color[i] = -1;
            background[i] = -1;
            sourcePreview[i] = new SourcePreview();
        }
    }

    public void setBillGUID(int index, String guid) {
        sourcePreview[index].billGUID = guid;
    }

    public void setCustomerGUID(int index, String guid) {
        sourcePreview[index].customerGUID = guid;
    }

    public void setMaterialGUID(int index, String guid) {
        sourcePreview[index].materialGUID = guid;
    }

    public void setPosGUID(int index, String guid) {
        sourcePreview[index].posGUID = guid;
    }

    public void setActiveNum(int index, int number) {
        sourcePreview[index].activeNum = number;
    }

    public boolean isShowColumn(int index) {
        return column[index].isView && column[index].type != TypeColumn.Guid;
    }

    /**
     * The text of a cell, "" when the row or column is missing.
     */
    public String getText(int col, int row) {
        if (col < 0 || col >= Row.length || row < 0 || row >= Row[col].length || Row[col][row] == null)
            return "";
        return Row[col][row];
    }

    public int getTextColor(int row) {
        if (row < color.length && color[row] != -1)
            return color[row];
        return Color.BLACK;
    }

    public int getBackground(int row) {
        if (row < background.length && background[row] != -1)
            return background[row];
        return Color.TRANSPARENT;
    }

    /**
     * A row of the shown columns, in their width weights; right to left when the language is.
     */
    public LinearLayout getLayoutRow(boolean isTitle, int row) {
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int k = 0; k < column.length; k++) {
            int i = Setting.isUseRightLang ? column.length - 1 - k : k;
            if (!isShowColumn(i))
                continue;
            TextView text = new TextView(act);
            text.setPadding(4, 4, 4, 4);
            text.setGravity(Gravity.CENTER);
            Global.setSizeTextView(text);
            if (isTitle) {
                text.setText(column[i].title);
                text.setTextColor(Color.BLACK);
                text.setTypeface(null, Typeface.BOLD);
            } else {
                text.setText(getText(i, row));
                text.setTextColor(getTextColor(row));
            }
            layout.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) column[i].width));
        }
        if (isTitle)
            layout.setBackgroundColor(act.getResources().getColor(R.color.arb_db_back_title));
        else
            layout.setBackgroundColor(getBackground(row));
        return layout;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return sourcePreview[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            return getLayoutRow(false, position);
        } catch (Exception e) {
            Global.addError("Acc1701", e);
        }
        return new LinearLayout(act);
    }
}
