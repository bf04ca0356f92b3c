/*
 * Runs one search query in the constructor and turns its result into an array of rows that a list
 * or dialog shows as code and name pairs. Which optional columns are read (Hold1 to Hold3, Date,
 * Time) is decided by scanning the SQL text for those aliases, so the query text and the column
 * reads must agree. getCount reports rowCount, and getView binds row[position] into a recycled
 * two-text view with striped backgrounds. A failed or empty query leaves rowCount at 0, so the
 * list shows nothing.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbBaseAdapter;

public class ArbDbSearchAdapter extends ArbBaseAdapter {
    /**
     * Number of filled entries in row; kept at 0 on an empty or failed query so getView is never
     * asked for a position in a null array.
     */
    public int rowCount = 0;
    public ArbDbClass.ArRow[] row;
    private ArbDbStyleActivity act;
    private Dialog dlg;
    /**
     * Background used for odd positions; even positions are white.
     */
    private int rowColor = 0;
    private boolean isShowDate = false;
    private boolean isShowTime = false;

    public ArbDbSearchAdapter(ArbDbStyleActivity form, Dialog dialog, ArbDbSQL fSQL, String strSQL) {
        // startSetting is called before the query runs, so a subclass override can prepare state
        // first; the base version does nothing.
        rowColor = ArbDbGlobal.getRowDefaultColor();
        startSetting();

        String tmp = strSQL;

        boolean isHold1 = false;
        boolean isHold2 = false;
        boolean isHold3 = false;

        // Optional columns are detected from the SQL text, case-sensitively: a query containing
        // "Price as Hold1" makes each row read a Hold1 column, and one without it never touches
        // that column. A match at index 0 is not counted, since the test is > 0.
        if (tmp.indexOf("as Hold1") > 0) isHold1 = true;
        if (tmp.indexOf("as Hold2") > 0) isHold2 = true;
        if (tmp.indexOf("as Hold3") > 0) isHold3 = true;

        isShowDate = tmp.indexOf("as Date") > 0;
        isShowTime = tmp.indexOf("as Time") > 0;

        ArbDbCursor cursor = null;
        try {
            act = form;
            dlg = dialog;

            try {
                // For non-MSSQL servers a row cap is appended unless the upper-cased text already
                // contains LIMIT; e.g. "select ... from T" with showMaxSearch 50 becomes "select
                // ... from T LIMIT 50". MSSQL queries get no suffix.
                if ((fSQL.typeSQL != ArbSQLClass.TypeSQL.MSSQL) && (strSQL.toUpperCase().indexOf("LIMIT") <= 0))
                    strSQL = strSQL + " LIMIT " + Integer.toString(ArbDbSetting.showMaxSearch);

                cursor = fSQL.rawQuery(strSQL);

                rowCount = cursor.getCountRow();
                // An empty result returns before row is allocated, leaving it null; getCount then
                // returns 0.
                if (rowCount <= 0) return;
                row = new ArbDbClass.ArRow[rowCount];
                // i starts at -1 and is incremented before each store, so the first cursor row
                // lands in row[0]; the array size comes from getCountRow, so a cursor yielding
                // more rows than that would throw and be handled by the outer catch.
                int i = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String fGUID = cursor.getGuid("GUID");
                    int fNumber = cursor.getInt("Number");
                    String fCode = cursor.getStr("Code");
                    String fName = cursor.getStr("Name");

                    i++;
                    row[i] = new ArbDbClass.ArRow();
                    row[i].setRow(fNumber, fCode, fName, fGUID);

                    if (isHold1) row[i].hold1 = cursor.getStr("Hold1");
                    if (isHold2) row[i].hold2 = cursor.getStr("Hold2");
                    if (isHold3) row[i].hold3 = cursor.getStr("Hold3");

                    if (isShowDate) row[i].date = ArbDbFormat.date(cursor.getDateTime("Date"));

                    if (isShowTime) row[i].time = ArbDbFormat.time(cursor.getDateTime("Time"));

                    cursor.moveToNext();
                }

            } finally {
                // The cursor is closed whether filling succeeds or throws, before the outer catch
                // logs the error.
                if (cursor != null) cursor.close();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("DB345", e, strSQL);
            // On any failure the list is shown empty, even if some rows were already stored.
            rowCount = 0;
            return;
        }
        if (rowCount < 0) rowCount = 0;
    }

    public void startSetting() {}

    public void clickCell(String fGUID) {}

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // Positions double as items and ids; callers read row data through the public row array.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class WordView {
        TextView textCode;
        TextView textName;

        public void setBackgroundColor(int color) {
            textCode.setBackgroundColor(color);
            textName.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textCode.setTextColor(color);
            textName.setTextColor(color);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordView wordView;

        try {
            LayoutInflater mInflater;
            // The inflater comes from the dialog when the adapter is hosted in one, otherwise from
            // the activity.
            if (dlg != null)
                mInflater = dlg.getLayoutInflater();
            else
                mInflater = act.getLayoutInflater();

            // A new view is inflated only when none is recycled; its two TextViews are found once,
            // sized, and cached in the tag so later calls skip findViewById.
            if (convertView == null) {
                wordView = new WordView();
                convertView = mInflater.inflate(R.layout.arb_db_list_search, null);

                wordView.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
                ArbDbGlobal.setSizeTextView(act, wordView.textCode);

                wordView.textName = (TextView) convertView.findViewById(R.id.textArbName);
                ArbDbGlobal.setSizeTextView(act, wordView.textName);


                convertView.setTag(wordView);
            } else {
                wordView = (WordView) convertView.getTag();
            }

            // The code column is hidden for a missing row or an empty code, so the name takes the
            // whole line.
            if ((row[position] == null) || row[position].code.equals(""))
                wordView.textCode.setVisibility(View.GONE);
            else
                wordView.textCode.setVisibility(View.VISIBLE);

            if (row[position] != null) {
                wordView.textCode.setText(row[position].code);
                // When a row has no name, the formatted Date, or else the Time, is shown instead,
                // but only if the query selected that column.
                if (isShowDate && row[position].name.equals(""))
                    wordView.textName.setText(row[position].date);
                else if (isShowTime && row[position].name.equals(""))
                    wordView.textName.setText(row[position].time);
                else
                    wordView.textName.setText(row[position].name);

            } else {
                wordView.textCode.setText("");
                wordView.textName.setText("");
            }

            // Alternating stripes: position 0 white, 1 rowColor, 2 white, and so on; text colour
            // is set to black on every bind, recycled or not.
            if (position % 2 == 0)
                wordView.setBackgroundColor(Color.WHITE);
            else
                wordView.setBackgroundColor(rowColor);
            wordView.setTextColor(Color.BLACK);

        } catch (Exception e) {
            // Binding errors are logged and the view is still returned, possibly with content from
            // its previous position.
            ArbDbGlobal.addError("DB136", e);
        }
        // Runs after every bind, including one that failed.
        refreshSystem();

        return convertView;
    }

    /**
     * Falls back to the global activity when no activity was passed in.
     */
    private void refreshSystem() {
        if (act == null)
            refreshSystem(ArbDbGlobal.activity);
        else
            refreshSystem(act);

    }
}
