/*
 * Shows tables in a grid adapter and colors each row by the state of its open bills. execute lets
 * the base adapter load the rows, then joins every row guid into a quoted, comma-separated list.
 * It passes that list to getStateTable, directly for an SQLite2 connection or, for other
 * connections, on a new thread after a connection check. getStateTable reads the matching Pos
 * rows, sets row colors and posts notifyDataSetChanged to the UI thread. startSetting takes the
 * column count from Setting.tableCount.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class TablesAdapter extends ArbDbBoxAdapter {

    @Override
    public void execute(
            ArbDbStyleActivity activity,
            Dialog dialog,
            ArbDbSQL sql,
            String directory,
            boolean changeFolder,
            String tableName,
            String sqlWhere,
            int viewType,
            boolean addFirse) {
        // The base call fills row and rowCountFull, which the loop below reads, so it must run
        // first.
        super.execute(activity,
                dialog,
                sql,
                directory,
                changeFolder,
                tableName,
                sqlWhere,
                viewType,
                addFirse);
        imageID = R.drawable.tables;
        // Builds the IN list for the query: guids A and B give 'A', 'B'.
        String guidL = "";

        try {
            int i = 0;
            for(i = 0; i < rowCountFull; i++){
                if(guidL.equals("")){
                    guidL = "'" + row[i].guid + "'";
                }else{
                    guidL += ", '" + row[i].guid + "'";
                }
            }

            // With no rows the IN list would be empty, so the method stops before querying.
            if(guidL.equals("")){
                return;
            }

            // SQLite is queried directly, other connections in a background thread
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.SQLite2){
                getStateTable(guidL);
            }else{
                getStateTableThread(guidL);
            }

        } catch (Exception e) {
            Global.addError("Acc237", e);
        }
    }


    private void getStateTableThread(final String guidL) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // When the connection check fails, no query runs and the colors stay as the
                    // base adapter set them.
                    if(!Global.isCheckConnect(act))return;
                    getStateTable(guidL);
                } catch (Exception e) {
                    Global.addError("Acc231", e);
                }
            }
        };
        thread.start();
    }

    private void getStateTable(String guidL) {
        try {
            // StateBill < 2 admits 0, 1 and any negative value; negative values reach the white
            // branch below.
            String sql = "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (" + guidL + ") " +
                    "and StateBill < " + Integer.toString(2);

            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);

                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int stateBill =  c.getInt("StateBill");
                    String tableGUID =  c.getGuid("TableGUID");
                    int typeBill =  c.getInt("TypeBill");
                    int printer = c.getInt("Printer");

                    // Each cursor row is compared with every adapter row by guid; if a table has
                    // several open bills, the last one read decides its color.
                    for(int i = 0; i < rowCountFull; i++){
                        if(tableGUID.equals(row[i].guid)){
                            // In state 0, delivery bills get one color; other bills get one of two
                            // colors, depending on whether Printer is above 0.
                            if(stateBill == 0){
                                if(typeBill == Const.typeBillDelivery){
                                    row[i].color = 0xffcba675;
                                }else{
                                    if(printer > 0){
                                        row[i].color = 0xfff39200;
                                    }else{
                                        row[i].color = 0xffed677a;
                                    }
                                }
                            }else if(stateBill == 1){
                                row[i].color = 0xffb7d167;
                            }else {
                                row[i].color = Color.WHITE;
                            }
                        }
                    }
                    c.moveToNext();
                }

            }finally {
                if(c != null) {
                    c.close();
                }
            }

            // The refresh is posted to the UI thread because this method may be running on the
            // background thread started above.
            Global.act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        Global.addError("Acc018", e);
                    }
                }
            });

        } catch (Exception e) {
            Global.addError("Acc160", e);
        }
    }

    @Override
    public void startSetting() {
        super.startSetting();
        // Runs after the base setup so that the table count replaces any column count it set.
        columnCount = Setting.tableCount;
    }
}
