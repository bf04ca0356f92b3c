/*
 * Shows the kitchen board. reloadOrders asks getOrders for the open bills and builds an
 * OrderDetailsAdapter for each bill to find its lines for this department. It lays the bills that
 * still have lines into rows of Setting.groupCountPos boxes. The refresh button and each box's
 * close button both end in reloadOrders, which clears and rebuilds the whole board from the
 * database, so no view state survives a reload. close_order_click holds the adapter of its own box
 * and raises PosItems.Printer for that box's lines before reloading.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

import java.util.ArrayList;

/**
 * The orders of the kitchen (the Part product): the open POS bills that still have lines for this
 * device's department (Setting.partDef), Setting.groupCountPos bills side by side.
 */
public class OrdersScreen extends ArbDbStyleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_screen);
        try {
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            findViewById(R.id.imageMenu).setOnClickListener(new close_click());
            findViewById(R.id.imageRefresh).setOnClickListener(new refresh_click());
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.type_app_orders));
            // The board is built once here on create; after that only the refresh and close
            // buttons rebuild it.
            reloadOrders();
        } catch (Exception e) {
            Global.addError("Acc2501", e);
        }
    }

    private class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            reloadOrders();
        }
    }

    /**
     * The open and held bills, oldest first.
     */
    private ArrayList<ArbDbClass.OrderRow> getOrders() {
        ArrayList<ArbDbClass.OrderRow> orders = new ArrayList<>();
        ArbDbCursor cur = null;
        try {
            // Reads bills whose StateBill is below 2, joined to their table for its name in the
            // language field; a bill without a table gets '' through coalesce. Ordering by
            // DateTime and then Number keeps bills with the same time in number order.
            cur = Global.con().rawQuery(" select Pos.GUID, Pos.NumberDay, Pos.DateTime, Pos.Notes, coalesce(Tables." + Global.getFieldName()
                    + ", '') as TableName from Pos left join Tables on Tables.GUID = Pos.TableGUID where Pos.StateBill < ? order by Pos.DateTime, Pos.Number ", 2);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                ArbDbClass.OrderRow order = new ArbDbClass.OrderRow();
                order.guid = cur.getGuid("GUID");
                order.numberDay = cur.getInt("NumberDay");
                order.time = cur.getDateTime("DateTime");
                order.table = cur.getStr("TableName");
                order.notes = cur.getStr("Notes");
                orders.add(order);
                cur.moveToNext();
            }
        } catch (Exception e) {
            // An error keeps the orders read so far in the list, so the board can show part of the
            // bills rather than none.
            Global.addError("Acc2502", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return orders;
    }

    private void reloadOrders() {
        try {
            LinearLayout layoutOrders = findViewById(R.id.layoutOrders);
            // The board is rebuilt from scratch each time, so bills that are finished or gone drop
            // out of it.
            layoutOrders.removeAllViews();
            LinearLayout row = null;
            for (ArbDbClass.OrderRow order : getOrders()) {
                View box = getLayoutInflater().inflate(R.layout.box_order, layoutOrders, false);
                ListView listDetails = box.findViewById(R.id.listDetails);
                // The adapter reads the bill's lines for this department. Its GUID list is used
                // both for the skip below and by the close button of this box.
                OrderDetailsAdapter adapter = new OrderDetailsAdapter(this, order.guid, listDetails);
                // Nothing left for this department
                if (adapter.getGUID().equals(""))
                    continue;
                listDetails.setAdapter(adapter);
                ((TextView) box.findViewById(R.id.textTitle)).setText(getLang(R.string.no_daily) + ": " + order.numberDay
                        + "   " + getLang(R.string.table) + ": " + order.table + "   " + order.time);
                ((TextView) box.findViewById(R.id.textNotes)).setText(order.notes);
                View butClose = box.findViewById(R.id.butClose);
                butClose.setVisibility(Setting.isShowClosePos ? View.VISIBLE : View.GONE);
                butClose.setOnClickListener(new close_order_click(adapter));
                // A new row starts when none exists or the current one already holds groupCountPos
                // boxes; with 3 and seven bills, the rows hold 3, 3 and 1. The weight sum keeps
                // the boxes of a short last row as wide as those in full rows.
                if (row == null || row.getChildCount() == Setting.groupCountPos) {
                    row = new LinearLayout(this);
                    row.setWeightSum(Setting.groupCountPos);
                    layoutOrders.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                row.addView(box);
            }
        } catch (Exception e) {
            Global.addError("Acc2503", e);
        }
    }

    /**
     * Marks the bill's lines of this department done (Printer + 1), or only the selected one.
     */
    private class close_order_click implements View.OnClickListener {
        private final OrderDetailsAdapter adapter;

        close_order_click(OrderDetailsAdapter adapter) {
            this.adapter = adapter;
        }

        public void onClick(View v) {
            try {
                String guids = adapter.getGUID();
                String select = adapter.getSelectGUID();
                // getGUID is a comma list of quoted GUIDs. When the selected line is in it, only
                // that line is closed; otherwise every listed line is.
                if (guids.contains("'" + select + "'"))
                    guids = "'" + select + "'";
                ArbDbStatement st = Global.con().compileStatement(" update PosItems set Printer = Printer + 1 where GUID = ? ");
                // Quotes are stripped and the list is split on commas, so each GUID is bound and
                // updated on its own through the one compiled statement.
                for (String guid : guids.replace("'", "").split(",")) {
                    st.bindGuid(1, guid);
                    st.executeUpdate();
                }
                // After the reload, a box whose adapter finds no lines left for this department is
                // no longer shown.
                reloadOrders();
            } catch (Exception e) {
                Global.addError("Acc2504", e);
            }
        }
    }
}
