/*
 * Lets the restaurant POS pull another table's open bill, meaning one with StateBill below 2, into
 * the current table. The constructor checks the table, lists the candidate tables in a search
 * dialog and attaches a row listener. Picking a row closes the dialog and calls mergeTableThread,
 * which shows a wait dialog and runs mergeTable on a background thread. mergeTable does all of its
 * writes in one transaction and then asks act, on the UI thread, to load the resulting bill.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.TablesAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Merges the open bill of another table into the open bill of this table (restaurant POS). The
 * tables with an open bill are offered; the lines of the one picked move to this table's bill,
 * its totals are added and its bill is removed. When this table has no open bill yet, the picked
 * bill moves to this table. The POS then shows the merged bill.
 */
public class MergeTable {

    /**
     * Used for the wait dialog, for the search dialog's context and to reload the merged bill.
     */
    private PosTouchBase act;
    /**
     * The target table, fixed at construction. Every merge moves data onto it.
     */
    private String tableGUID;

    public MergeTable(PosTouchBase act, String tableGUID) {
        try {
            this.act = act;
            this.tableGUID = tableGUID;
            // With the all-zero table GUID, a message is shown and no dialog opens.
            if (tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_table);
                return;
            }

            // Lists visible tables other than this one that have at least one bill with StateBill
            // below 2. The GUID written into the SQL text first goes through
            // Global.restoreCurrectSQL.
            String sql = " select Number as Number, Code as Code, " + Global.getFieldName() + " as Name, "
                    + " GUID as GUID, Color as Color from Tables "
                    + " where (IsView = 1) and (GUID <> '" + Global.restoreCurrectSQL(tableGUID) + "') "
                    + " and GUID in (select TableGUID from Pos where StateBill < " + Integer.toString(2) + ") "
                    + " order by Ord, " + Global.getFieldName();

            final ArbDbSearchTable searchTable = new ArbDbSearchTable(act);
            TablesAdapter adapter = new TablesAdapter();
            adapter.execute(act, searchTable.dialog, Global.con(), sql, Setting.isShowCode, Const.defPath, "Name", -1, Setting.isShowImageCard);
            // The adapter has already run the query, so with no candidate rows the search dialog
            // is never shown.
            if (adapter.rowCountFull == 0) {
                Global.showMes(R.string.meg_not_found_bills);
                return;
            }
            searchTable.execute(adapter);

            // The click closes the dialog before the merge starts. Any error is logged and leaves
            // the data unchanged.
            adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow row) {
                    try {
                        searchTable.close();
                        mergeTableThread(row.guid);
                    } catch (Exception e) {
                        Global.addError("Acc1044", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc1045", e);
        }
    }

    private void mergeTableThread(final String fromTableGUID) {
        act.showDialogWait(null, R.string.meg_save_please_wait);
        // The database work runs off the UI thread. The finally block closes the wait dialog on
        // success, on an error and on an early return.
        new Thread() {
            public void run() {
                try {
                    mergeTable(fromTableGUID);
                } catch (Exception e) {
                    Global.addError("Acc1046", e);
                } finally {
                    act.closeDialogWait(null);
                }
            }
        }.start();
    }

    private void mergeTable(String fromTableGUID) throws Exception {
        // Returning here, or at the later checks before the transaction, leaves both bills
        // untouched.
        if (!Global.isCheckConnect(act)) {
            Global.showMes(R.string.meg_error_connecting_database);
            return;
        }
        String whereOpen = " and StateBill < " + Integer.toString(2);
        // Only the GUID the cursor gives first is used. A table with no open bill yields the
        // all-zero GUID.
        ArbDbCursor cur = Global.con().rawQuery(" select GUID from Pos where TableGUID = ? " + whereOpen, fromTableGUID);
        String fromGUID = cur.getGuid("GUID");
        cur.close();
        if (fromGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_not_found_bills);
            return;
        }
        // This table may have no open bill. That case picks the branch below.
        cur = Global.con().rawQuery(" select GUID from Pos where TableGUID = ? " + whereOpen, tableGUID);
        String toGUID = cur.getGuid("GUID");
        cur.close();

        String resultGUID;
        ArbDbStatement st;
        // All writes share one transaction. Any failure rolls back and rethrows, so the thread
        // logs it as Acc1046.
        Global.con().transactionBegin();
        try {
            // With no bill on this table, the picked bill itself is moved here and stamped with
            // the current user and time.
            if (toGUID.equals("00000000-0000-0000-0000-000000000000")) {
                st = Global.con().compileStatement(" update Pos set TableGUID = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
                st.bindGuid(1, tableGUID);
                st.bindDateTime(2, Global.getDateTimeNow());
                st.bindGuid(3, Global.userGUID);
                st.bindGuid(4, fromGUID);
                st.executeUpdate();
                resultGUID = fromGUID;
            } else {
                // The picked bill's totals are read before its row is deleted, so they can be
                // added to the kept bill.
                cur = Global.con().rawQuery(" select Total, TotalNet from Pos where GUID = ? ", fromGUID);
                double total = cur.getDouble("Total");
                double totalNet = cur.getDouble("TotalNet");
                cur.close();
                // The moved lines are numbered after the lines of this table's bill.
                cur = Global.con().rawQuery(" select MAX(Number) as ValueMax from PosItems where ParentGUID = ? ", toGUID);
                int lastNumber = cur.getInt("ValueMax");
                cur.close();

                st = Global.con().compileStatement(" update PosItems set ParentGUID = ?, Number = Number + ? where ParentGUID = ? ");
                st.bindGuid(1, toGUID);
                st.bindInt(2, lastNumber);
                st.bindGuid(3, fromGUID);
                st.executeUpdate();

                // Totals are increased by the picked bill's stored totals rather than recomputed
                // from the lines.
                st = Global.con().compileStatement(" update Pos set Total = Total + ?, TotalNet = TotalNet + ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
                st.bindDouble(1, total);
                st.bindDouble(2, totalNet);
                st.bindDateTime(3, Global.getDateTimeNow());
                st.bindGuid(4, Global.userGUID);
                st.bindGuid(5, toGUID);
                st.executeUpdate();

                // The bill row is deleted only after its lines have been given the new ParentGUID.
                st = Global.con().compileStatement(" delete from Pos where GUID = ? ");
                st.bindGuid(1, fromGUID);
                st.executeUpdate();
                resultGUID = toGUID;
            }
            Global.con().transactionSuccess();
        } catch (Exception e) {
            Global.con().transactionRollback();
            throw e;
        }

        Global.showMes(R.string.meg_update_successfully);
        final String guid = resultGUID;
        // The bill is reloaded on the UI thread, because getRecordMaster is called from the
        // background thread's context.
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    act.getRecordMaster(guid, false, false);
                } catch (Exception e) {
                    Global.addError("Acc1047", e);
                }
            }
        });
    }
}
