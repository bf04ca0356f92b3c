/*
 * Rows live in two parallel lists, rowsID and rowsText. addRow fills them, and RowsAdapter and
 * click read them by index. The activity passed to execute is kept in activityMenu and used for
 * dp, the row views and the dialog or popup, so all of these rely on execute having run first.
 * Subclasses override startMenu, clickMenu and setSizeTextView as hooks; the base versions do
 * nothing.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the app's menus. execute(act, view) clears the rows, calls startMenu() (which sets the
 * title `menu` and adds the rows with addRow), then shows them: as a list dialog (isListMenu), or
 * as a drop-down under the view. Choosing a row calls clickMenu(id).
 */
public class ArbMenu {

    public String menu = "";
    public View view = null;
    public boolean isListMenu = true;

    private Activity activityMenu = null;
    private final ArrayList<Integer> rowsID = new ArrayList<>();
    private final ArrayList<String> rowsText = new ArrayList<>();

    public void startMenu() {}

    public void clickMenu(int id) {}

    public void setSizeTextView(TextView txt) {}

    public void addRow(int id, String text) {
        rowsID.add(id);
        rowsText.add(text);
    }

    public void execute(Activity act, View view) {
        try {
            this.activityMenu = act;
            this.view = view;
            // The rows are cleared on each call, so startMenu must add the whole menu again every
            // time it is shown.
            rowsID.clear();
            rowsText.clear();
            startMenu();
            // A menu with no rows shows nothing.
            if (rowsID.size() == 0)
                return;
            // A drop-down needs an anchor view, so a null view falls back to the list dialog.
            if (isListMenu || view == null)
                showList();
            else
                showDropDown();
        } catch (Exception e) {
            ArbGlobal.addError("Arb015", e);
        }
    }

    private int dp(int value) {
        return (int) (value * activityMenu.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class RowsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rowsID.size();
        }

        @Override
        public Object getItem(int position) {
            return rowsText.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row id, not the position.
            return rowsID.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = convertView instanceof TextView ? (TextView) convertView : new TextView(activityMenu);
            txt.setPadding(dp(16), dp(12), dp(16), dp(12));
            txt.setTextSize(18);
            txt.setText(rowsText.get(position));
            // Runs after the defaults, so a subclass can override the 18 sp text size or the
            // padding.
            setSizeTextView(txt);
            return txt;
        }
    }

    private void click(int position) {
        try {
            // Errors from a subclass's clickMenu are logged under Arb016 and do not reach the
            // dialog or popup.
            clickMenu(rowsID.get(position));
        } catch (Exception e) {
            ArbGlobal.addError("Arb016", e);
        }
    }

    private void showList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityMenu);
        if (menu != null && !menu.equals(""))
            builder.setTitle(menu);
        builder.setAdapter(new RowsAdapter(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the action runs, so it is gone even when clickMenu
                // fails.
                dialog.dismiss();
                click(which);
            }
        });
        builder.create().show();
    }

    private void showDropDown() {
        final ListPopupWindow popup = new ListPopupWindow(activityMenu);
        RowsAdapter adapter = new RowsAdapter();
        popup.setAdapter(adapter);
        popup.setAnchorView(view);
        // Modal: the popup gets the touch and key input while it is shown.
        popup.setModal(true);
        int width = 0;
        // Each row is measured with no size limit to find the widest text. The popup takes that
        // width, but is at least 160 dp wide. For example, rows of 250 and 300 px on a density-2
        // screen give max(300, 320) = 320 px.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        popup.setContentWidth(Math.max(width, dp(160)));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                popup.dismiss();
                click(position);
            }
        });
        popup.show();
    }
}
