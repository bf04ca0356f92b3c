/*
 * Runs the search SQL once in the constructor and copies every row into the row array, closing the
 * cursor before any view is built. getView then binds those stored rows to recycled list views,
 * alternating background colours, and hooks each view's tap and long tap to the row it shows.
 * Which optional texts appear is decided from the columns the query returned, so the same adapter
 * serves queries with and without Notes or Addition columns.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Rows of the search list of an ArbDbSearchEdit, read from an SQL with its aliases (Number, Code,
 * Name, Notes, GUID, Hold1-3, Addition1-2), at most showMaxSearch of them. A tap on a row sets it
 * as the current row (OnSetRow). isRight: right-to-left texts.
 */
public class ArbDbEditAdapter extends ArbDbAdapter {

    /**
     * The flags below are fixed in the constructor and applied to every row in getView.
     */
    private boolean isShowCode;
    private boolean isRight;
    private boolean isNotes;
    private boolean isAddition1;
    private boolean isAddition2;
    private int rowColor = Color.LTGRAY;

    public ArbDbEditAdapter(Dialog dialog, ArbDbSQL con, String sql, boolean isShowCode, boolean isRight) {
        this.dlg = dialog;
        this.isShowCode = isShowCode;
        this.isRight = isRight;
        if (ArbDbGlobal.activity != null)
            rowColor = ArbDbGlobal.getRowDefaultColor();

        ArbDbCursor cursor = null;
        try {
            try {
                // MSSQL is left alone because it has no LIMIT clause. indexOf <= 0 covers both
                // "not found" (-1) and position 0, so for example "select Code, Name from Items"
                // with showMaxSearch 100 becomes "select Code, Name from Items LIMIT 100".
                if ((con.typeSQL != ArbSQLClass.TypeSQL.MSSQL) && (sql.toUpperCase().indexOf("LIMIT") <= 0))
                    sql = sql + " LIMIT " + Integer.toString(ArbDbSetting.showMaxSearch);

                cursor = con.rawQuery(sql);
                // An optional alias missing from the query hides that text in every row.
                isNotes = cursor.getColumnIndex("Notes") >= 0;
                isAddition1 = cursor.getColumnIndex("Addition1") >= 0;
                isAddition2 = cursor.getColumnIndex("Addition2") >= 0;

                // The array is sized from getCountRow and filled in cursor order; i starts at -1
                // so the first row lands at index 0.
                rowCount = cursor.getCountRow();
                row = new ArbDbClass.ArRow[rowCount];
                int i = -1;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    i++;
                    row[i] = new ArbDbClass.ArRow();
                    ArbDbBoxAdapter.setRow(cursor, row[i], "Name");
                    cursor.moveToNext();
                }
            } finally {
                // The inner finally closes the cursor even when reading fails; the outer catch
                // logs the SQL and sets rowCount to 0, so the list shows empty.
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB719", e, sql);
            rowCount = 0;
        }
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned, not the stored row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the looked-up views in the convertView tag so a recycled view skips findViewById.
     */
    private class WordView {
        TextView textCode;
        TextView textName;
        TextView textNotes;
        TextView textAddition1;
        TextView textAddition2;
    }

    /**
     * A null view means the inflated layout lacks that text. Visibility, colours and gravity are
     * set on every call because a recycled view keeps the state of the row it showed before.
     */
    private void setText(TextView text, boolean isShow, String value, int color) {
        if (text == null)
            return;
        text.setVisibility(isShow ? View.VISIBLE : View.GONE);
        text.setText(value);
        text.setBackgroundColor(color);
        text.setTextColor(Color.BLACK);
        text.setGravity(isRight ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            WordView wordView;
            if (convertView == null) {
                // The dialog's inflater is used when there is a dialog, otherwise the parent's
                // context.
                LayoutInflater inflater = dlg != null ? dlg.getLayoutInflater() : LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.arb_db_list_search, null);
                wordView = new WordView();
                wordView.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
                wordView.textName = (TextView) convertView.findViewById(R.id.textArbName);
                wordView.textNotes = (TextView) convertView.findViewById(R.id.textArbNotes);
                wordView.textAddition1 = (TextView) convertView.findViewById(R.id.textArbAddition1);
                wordView.textAddition2 = (TextView) convertView.findViewById(R.id.textArbAddition2);
                // Only the code and name texts get the app's text size.
                ArbDbGlobal.setSizeTextView(wordView.textCode);
                ArbDbGlobal.setSizeTextView(wordView.textName);
                convertView.setTag(wordView);
            } else {
                wordView = (WordView) convertView.getTag();
            }

            final ArbDbClass.ArRow r = row[position];
            // Even positions are white and odd ones rowColor, for example position 3 gets rowColor
            // (LTGRAY unless an activity was set).
            int color = position % 2 == 0 ? Color.WHITE : rowColor;
            setText(wordView.textCode, isShowCode, r.code, color);
            setText(wordView.textName, true, r.name, color);
            setText(wordView.textNotes, isNotes, r.notes1, color);
            setText(wordView.textAddition1, isAddition1, r.addition1, color);
            setText(wordView.textAddition2, isAddition2, r.addition2, color);

            // Listeners are set again on every bind so a recycled view acts on its new row r, not
            // on an old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setCurrentRow(r);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    setCurrentLongRow(r);
                    // Returning true consumes the long tap, so no plain tap follows it.
                    return true;
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("DB720", e);
        }
        refreshSystem(ArbDbGlobal.activity);
        return convertView;
    }
}
