/*
 * Merges point-of-sale rows (Pos with IsExport 0 and StateBill 2) into consolidated bills and
 * turns unexported PosBonds rows into consolidated bonds, with the screen's checkboxes deciding
 * grouping, printing, manufacture and backup. onCreate wires the views; reloadUsers fills the user
 * list and calls getBalanceAll, which computes the open and closed totals on a worker thread.
 * clickAll and clickWithout hand the selected users to migrateBilling1, whose worker thread runs
 * checkBeforeBill and then migrateBilling2 inside one database transaction. migrateBilling2 groups
 * rows and calls migrateBillDate for each date, then runs migrateBonds, tax-ID numbering and
 * printing. The field billsAllGUID is reset at the start of each run and collects the GUIDs of the
 * bills created in that run, for the tax-ID update and printDeleteMat.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbDateTime;

public class MigrateBilling extends ArbDbOptionsActivity {
	private ArbDBEditText editTotalClose;
	private ArbDBEditText editTotalOpen;
	private CheckBox checkMigrateBill;
	private CheckBox checkMigrateBillLatin;
	private CheckBox checkCancellationMaterials;
	private CheckBox checkBackup;
    private CheckBox checkMergePrice;
    private CheckBox checkPrintTax;

    private CheckBox checkManufacture;
    private CheckBox checkDetailsMaterials;

    private CheckBox checkMergeOneCash;
    private CheckBox checkMergeOneBank;
    private CheckBox checkMergeOneUsers;

    private ListView listAdmin;
	
    /**
     * Printer used by every print call in a run; clickAll and clickWithout replace it with the
     * printer chosen in editPrinter before migrating.
     */
    private String printerDefGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Comma-separated list of quoted bill GUIDs built by migrateBillDate, such as 'g1', 'g2', so
     * it can go straight inside an SQL IN (...) clause; the empty string means no bill was created
     * in this run.
     */
    private String billsAllGUID;
    private PrintersEdit editPrinter;
        
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.migrate_billing);

        try {
            // Key passed to Setting.settingLayout here and again in migrateBilling1.
            optionSaveGUID = "merger_and_send_billing";

            Global.setLayoutLang(this, R.id.layout_main);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(Global.getLang(R.string.merger_and_send_billing));

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new ArbDbStyleActivity.close_click());

            editTotalClose = (ArbDBEditText) findViewById(R.id.editTotalClose);
            editTotalOpen = (ArbDBEditText) findViewById(R.id.editTotalOpen);

            // Both totals are filled by getBalanceAll, so the user cannot edit them.
            editTotalClose.setReadOnly();
            editTotalOpen.setReadOnly();

            //region checkbox
            checkMergePrice = (CheckBox) findViewById(R.id.checkMergePrice);
            checkMergeOneCash = (CheckBox) findViewById(R.id.checkMergeOneCash);
            checkMergeOneBank = (CheckBox) findViewById(R.id.checkMergeOneBank);
            checkMergeOneUsers = (CheckBox) findViewById(R.id.checkMergeOneUsers);

            checkMigrateBill = (CheckBox) findViewById(R.id.checkMigrateBill);
            checkMigrateBillLatin = (CheckBox) findViewById(R.id.checkMigrateBillLatin);
            checkManufacture = (CheckBox) findViewById(R.id.checkManufacture);
            checkCancellationMaterials = (CheckBox) findViewById(R.id.checkCancellationMaterials);
            checkPrintTax = (CheckBox) findViewById(R.id.checkPrintTax);
            checkDetailsMaterials = (CheckBox) findViewById(R.id.checkDetailsMaterials);
            checkBackup = (CheckBox) findViewById(R.id.checkBackup);
            //endregion

            editPrinter = (PrintersEdit) findViewById(R.id.editPrinter);
            editPrinter.execute(this);
            // Preselects the default bills printer from Setting.
            editPrinter.setGUID(Setting.printerBillsDef);

            listAdmin = (ListView) findViewById(R.id.listAdmin);

            // When quick balances are off, the box and bank sections are hidden.
            if (Setting.isShowBalancesQuick() == false) {
                findViewById(R.id.layoutBox).setVisibility(View.GONE);
                findViewById(R.id.layoutBank).setVisibility(View.GONE);
            }

            restartButtonMain();

            // reloadUsers also calls getBalanceAll, so the totals and the admin list load when the
            // screen opens.
            reloadUsers();
            Global.setColorLayout(this, R.id.layout_main, true);

            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, false, false);
            gravityTextView(R.id.layout_setting);

            // With the manufacture part off, the option is forced off, so migrateBillDate never
            // calls createManufacture.
            if (Setting.isPartManufacture() == false) {
                checkManufacture.setEnabled(false);
                checkManufacture.setChecked(false);
            }

            // Same title view as textTitle above; it gets click and long-click handlers here.
            TextView textTitle2 = (TextView) findViewById(R.id.textTitle);
            textTitle2.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
            textTitle2.setOnLongClickListener(new ArbDbStyleActivity.processor_click());

            // In demo mode the tax-print option is locked in its current state.
            if (ArbDbSecurity.isDemo()) checkPrintTax.setEnabled(false);

            //region smartPOS hide
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                findViewById(R.id.layoutPaymentPOS).setVisibility(View.GONE);
                findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
                findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);

                findViewById(R.id.layoutUsers).setVisibility(View.GONE);
                findViewById(R.id.layoutPrinter).setVisibility(View.GONE);

                findViewById(R.id.layoutMergeOneCash).setVisibility(View.GONE);
                findViewById(R.id.layoutMergeOneBank).setVisibility(View.GONE);
                findViewById(R.id.layoutMergeOneUsers).setVisibility(View.GONE);
                findViewById(R.id.layoutMigrateBillLatin).setVisibility(View.GONE);
                findViewById(R.id.layoutManufacture).setVisibility(View.GONE);
                findViewById(R.id.layoutTotalTop).setVisibility(View.GONE);
            }
            //endregion smartPOS hide
        } catch (Exception err) {
            // Any setup failure is logged under this code and the activity stays open.
            Global.addError("Acc334", err);
        }
	}

    /**
     * Replaces the box's layout params with full width, wrap-content height and weight 0, so the
     * box shrinks to its rows instead of taking weighted space; reloadUsers calls it when the list
     * has two or fewer rows.
     */
    public void setBoxUsersHeightWrap() {
        try {
            LinearLayout layoutBoxUsers = (LinearLayout) findViewById(R.id.layoutBoxUsers);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 0;
            layoutBoxUsers.setLayoutParams(param);
        } catch (Exception err) {
            Global.addError("Acc958", err);
        }
    }

    /**
     * Lists visible users for selection, then refreshes the totals.
     */
    public void reloadUsers() {
        try {
            // Global.getFieldName() supplies the name column, used for both the Name alias and the
            // sort order.
            String sql = " select GUID, " + Global.getFieldName() + " as Name from Users  where IsView = 1 ";

            // Without the view right for user billing, or in Distribution mode, the list holds
            // only the current user, so only that user's rows can be migrated.
            if (User.isView("merger_and_send_user_billing") == false || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution) {
                sql = sql
                        + " and GUID = '" + Global.userGUID + "'";
            }

            sql = sql
                    + " order by " + Global.getFieldName();

            // startOption fills the user layout from the query and returns the row count, which
            // decides whether the box is shrunk.
            int countData = startOption(Global.conSync(), sql, R.id.layoutUsers, R.string.users);
            if (countData <= 2) setBoxUsersHeightWrap();

            getBalanceAll();
        } catch (Exception err) {
            Global.addError("Acc334", err);
        }
    }

    /**
     * Migrates every matching day, today included; nothing happens while the fiscal year is
     * locked.
     */
    public void clickAll(View view) {
        if (ArbDbSetting.isLockFiscalYear) return;

        printerDefGUID = editPrinter.getGUID();
        // The getOption() result reaches migrateBilling2 as the editor GUID list placed inside an
        // IN (...) clause; an empty result stops the run with a no-bills message.
        migrateBilling1(view, false, getOption());
	}

    /**
     * After confirmation, every unexported Pos with StateBill 0 whose stored Total matches its
     * items plus VAT is moved to StateBill 2, which makes it a candidate for migration.
     */
    public void clickCloseAllInvoices(View view) {
        if (ArbDbSetting.isLockFiscalYear) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.mes_are_you_sure_close_all_invoices));
        builder.setCancelable(false);
        builder.setPositiveButton(
                Global.getLang(R.string.acc_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // Fills missing VAT codes before reading the items, as every other
                            // entry point does.
                            currectSQL();

                            boolean isNoUpdate = false;

                            String strSQL;
                            // Each item counts as Price times Qty divided by the unit factor
                            // (Unity 1 to 4 pick Unit2Fact to Unit5Fact, others 1), plus Extra
                            // minus Disc; for example Price 10, Qty 6, Unit2Fact 12, Extra 1, Disc
                            // 0.5 gives 5 + 1 - 0.5 = 5.5.
                            strSQL = "select Pos.GUID, Pos.Number, PosPatterns.Name, Pos.Total, "
                                    + " sum( "
                                    + " PosItems.Price *  PosItems.Qty    / "
                                    + " case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact     "
                                    + " else 1  end  + PosItems.Extra - PosItems.Disc) as TotalItems , "
                                    + " sum(PosItems.VAT) as VAT "

                                    + " from Pos "
                                    + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                                    + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                                    + " where Pos.IsExport = 0 and Pos.StateBill = " + Integer.toString(0);

                            // Pos.Total is grouped so it can be read once per Pos next to the
                            // summed items.
                            strSQL += " group by Pos.GUID, Pos.Number, Pos.Total, PosPatterns.Name ";
                            strSQL += " order by Pos.Number";

                            ArbDbCursor cur = Global.con().rawQuery(strSQL);
                            try {
                            cur.moveToFirst();
                            while (cur.isAfterLast() == false) {
                                // Gap between the stored total and the recomputed one; Total 115
                                // with TotalItems 100 and VAT 15 gives 0, so that Pos is updated.
                                double totalNet = cur.getDouble("Total") - (cur.getDouble("TotalItems") + cur.getDouble("VAT"));

                                if (Global.isBalanceZero(totalNet)) {
                                    strSQL = " update Pos set " +
                                            " StateBill = " + Integer.toString(2) +
                                            " where GUID = '" + cur.getGuid("GUID") + "'";
                                    Global.con().execSQL(strSQL);
                                } else {
                                    // A Pos with any gap is left unchanged and only raises the
                                    // message shown after the loop.
                                    isNoUpdate = true;
                                }

                                cur.moveToNext();
                            }
                            } finally {
                                cur.close();
                            }

                            // StateBill changed, so the open and closed totals are recomputed.
                            getBalanceAll();

                            if (isNoUpdate)
                                showMes(R.string.mes_invoices_cannot_closed_automatically);
                        } catch (Exception err) {
                            Global.addError("Acc401", err);
                        }
                    }
                });

        builder.setNegativeButton(
                Global.getLang(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Same as clickAll except that isWithoutToday is true, so rows from the migrate start of today
     * onward stay unexported.
     */
    public void clickWithout(View view) {
        if (ArbDbSetting.isLockFiscalYear) return;

        printerDefGUID = editPrinter.getGUID();
        migrateBilling1(view, true, getOption());
	}

	public void clickCancel(View view) {
        finish();
	}

    /**
     * Shows a progress dialog, computes totals on a worker thread and posts them to the views on
     * the UI thread.
     */
    private void getBalanceAll() {
        try {
            final ProgressDialog dialog
                    = ProgressDialog.show(this, ""
                    , ArbDbGlobal.getLang(R.string.loading_please_wait), true);

            Thread thread = new Thread() {
                public void run() {
                    try {
                        AdminAdapter adapter;

                        currectSQL();

                        //region totalOpen
                        String strSQL;
                        // Open total: TotalNet of every unexported Pos whose StateBill is neither
                        // 2 nor 3, with 0 passed as the default value.
                        strSQL = " select sum(TotalNet) as TotalNet from Pos "
                                + " where IsExport = 0 and StateBill <> " + Integer.toString(2)
                                + " and StateBill <> " + Integer.toString(3);

                        final double totalOpen = Global.con().getDoubleSQL(strSQL, "TotalNet", 0);
                        //endregion totalOpen

                        BalanceAll balanceAll = new BalanceAll();
                        // BalanceAll provides the admin rows; their total from the adapter fills
                        // editTotalClose.
                        ArbDbClass.AdminUsers[] itemss = balanceAll.getBalanceAll();
                        adapter = new AdminAdapter(MigrateBilling.this, itemss);

                        // Final copy so the Runnable can read the adapter.
                        final AdminAdapter adapter1 = adapter;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    listAdmin.setAdapter(adapter1);

                                    editTotalClose.setText(ArbDbFormat.price(adapter1.getTotal()));
                                    editTotalOpen.setText(ArbDbFormat.price(totalOpen));
                                } catch (Exception err) {
                                    Global.addError("Acc526", err);
                                }
                            }
                        });

                    } catch (Exception e) {
                        Global.addError("Acc526", e);
                    } finally {
                        // Runs in finally, so the progress dialog goes away even when a query
                        // fails.
                        dialog.cancel();
                    }
                }
            };
            thread.start();
        } catch (Exception err) {
            Global.addError("Acc621", err);
        }
    }

    /**
     * Starts a migration on a worker thread; view is the pressed button, disabled for the run and
     * re-enabled when it ends, and may be null.
     */
    private void migrateBilling1(final View view, final boolean isWithoutToday, final String userAllGUID) {
        try {
            saveOption();
            // Reset so the tax-ID update and cancellation print cover only the bills created in
            // this run.
            billsAllGUID = "";
            Setting.settingLayout(this, R.id.layout_setting, optionSaveGUID, true, false);

            if (view != null) view.setEnabled(false);
            final ProgressDialog dialog
                    = ProgressDialog.show(this, ""
                        ,Global.getLang(R.string.loading_please_wait), true);

            Thread thread = new Thread() {
                public void run() {
                    try {                        
                        // checkBeforeBill is evaluated first, so it runs and may show its dialog
                        // even when isCheckBeforeSavingBill is off; only that setting decides
                        // whether a failed check stops the run. After a return the finally block
                        // still cancels the dialog, backs up and re-enables the button.
                        if (!checkBeforeBill() && Setting.isCheckBeforeSavingBill) return;
                        
                        migrateBilling2(isWithoutToday, userAllGUID);
                    } catch (Exception e) {
                        Global.addError("Acc346", e);
                    } finally {
                        dialog.cancel();

                        // Backup runs after every attempt, whether the migration succeeded, failed
                        // or was stopped by the check.
                        backupNow();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (view != null) view.setEnabled(true);
                                } catch (Exception err) {
                                    Global.addError("Acc346", err);
                                }
                            }
                        });
                    }
                }
            };
            thread.start();
        } catch (Exception err) {
            Global.addError("Acc346", err);
        }
    }

    /**
     * Checks each unexported Pos with StateBill 2, in number order, with AppCheck.checkPos; the
     * first failure shows its number and returns false. An exception is only logged, and the
     * result is then true.
     */
    private boolean checkBeforeBill() {
        try 
        {
            AppCheck appCheck = new AppCheck();

            String sql = " select Number, GUID from Pos where IsExport = 0 and StateBill = 2 order by Number";
            ArbDbCursor curPos = null;
            try {
                curPos = Global.con().rawQuery(sql);

                curPos.moveToFirst();
                while (curPos.isAfterLast() == false) {
                    long posNum = curPos.getInt("Number");
                    String posGUID = curPos.getGuid("GUID");

                    Global.addMes("***checkBeforeBill: " +posNum);
                    boolean isPos = appCheck.checkPos(posGUID);

                    if (isPos == false) {
                        showMesDialog(Global.getLang(R.string.mes_there_error_bill) + ": " + posNum);
                        return false;
                    }

                    curPos.moveToNext();
                }
            } finally {
                if (curPos != null) curPos.close();
            }
        } catch (Exception err) {
            Global.addError("Acc621", err);
        }

        return true;
    }
    
    /**
     * Backs up only when the backup option is ticked; called from the migration worker thread.
     */
    private void backupNow() {
        try {
            if (checkBackup.isChecked()) AppBackupAuto.excuteBackup(this, false, false, true);
        } catch (Exception err) {
            Global.addError("Acc621", err);
        }
    }

    /**
     * Builds the SQL expression used as the customer of a group. Merging cash maps PayType 0 to
     * the zero GUID, merging bank maps PayType 2, and ticking both maps 0, 2 and 3. For example,
     * two cash sales to customers A and B both become the zero GUID, so they form one group,
     * migrateBilling2 bills the pattern's default customer and the customer filter is left out.
     */
    private String getFieldCustomer() {
        if (checkMergeOneCash.isChecked() && checkMergeOneBank.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "   When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "   When 3 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID  end ";
        } else if (checkMergeOneCash.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 0 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID  end ";
        } else if (checkMergeOneBank.isChecked()) {
            return " Case Pos.PayType " +
                    "   When 2 then '00000000-0000-0000-0000-000000000000' " +
                    "   else Pos.CustomerGUID  end ";
        }

        return "Pos.CustomerGUID";
    }

    /**
     * With users merged, the editor becomes a constant, so migrateBilling2 neither groups by
     * editor nor filters by it.
     */
    private String getFieldUser() {
        if (checkMergeOneUsers.isChecked()) return "'00000000-0000-0000-0000-000000000000'";

        return "Pos.EditorGUID";
    }


	/**
	 * Runs on the worker thread and must be given a non-empty editor list. Unexported StateBill 2
	 * rows of patterns with TypeMerge 0 are grouped by bills pattern, default customer, customer
	 * expression, pay type and, unless users are merged, editor; each group's dates go to
	 * migrateBillDate. Everything runs in one transaction that is committed only after bonds, tax
	 * IDs and printing, and rolled back on any exception.
	 */
	private void migrateBilling2(boolean isWithoutToday, String editorAllGUID) 
    {
        //region check
        if (editorAllGUID.equals("")) {
            Global.showMes(R.string.meg_not_found_bills);
		    return;
        }

        if (Global.isCheckConnect(this) == false) {
            Global.showMes(R.string.meg_error_connecting_database);
		    return;
        }
        //endregion check
		
		Global.con().transactionBegin();
		
		try {
            Global.updateCustomerPos();

            boolean isMergeOneUsers = checkMergeOneUsers.isChecked();
            ArbDbCursor cur1 = null;
            ArbDbCursor cur2 = null;            

            String guidPatterns;
            String guidCustomer;
            String guidEditor;
            String defCustGUID;

            String strWhere;
            String strSQL;

            String storeGUID;
            String accCash;
            String accBank;
            String accCard;

            int payType;
            int countBill = 0;

            // Fills VatGUID before migrateBillDate groups items by it.
            currectSQL();

            String fieldCustomer = getFieldCustomer();
            String fieldUser = getFieldUser();

            //region fields.............
            String fields = " PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " + fieldCustomer + " as CustomerGUID" +
                    ", Pos.PayType, " + fieldUser + " as EditorGUID ";
            //endregion fields.............

            strSQL = "select " + fields + " from Pos " +
                    " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                    " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ")"
                    + " and (PosPatterns.TypeMerge = " + Integer.toString(0) + ") ";

            if (editorAllGUID.equals("") == false) {
                strSQL += " and (Pos.EditorGUID in (" + editorAllGUID + ") )";
            }

            //region DateTime
            if (isWithoutToday) {
                String startDate = Global.getStartDateMigrate(Global.getDateNow());
                strSQL += " and (Pos.DateTime < '" + startDate + "') ";
            }
            //endregion DateTime

            strSQL += " group by PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, " + fieldCustomer + ", Pos.PayType ";
            // Editor grouping is added only when users are not merged; otherwise one group spans
            // all editors.
            if (isMergeOneUsers == false) strSQL += " , Pos.EditorGUID ";

            try {
                cur1 = Global.con().rawQuery(strSQL);

                cur1.moveToFirst();

                //region loads
                boolean isAutoEntry = true;
                // These defaults are set once before the loop and are overwritten only when a
                // pattern row is found, so a group whose pattern has no BillsPatterns row reuses
                // the previous group's values.
                int defBonusPrice = 0;

                storeGUID = "00000000-0000-0000-0000-000000000000";
                accCash = "00000000-0000-0000-0000-000000000000";
                accBank = "00000000-0000-0000-0000-000000000000";
                accCard = "00000000-0000-0000-0000-000000000000";
                //endregion loads

                while (cur1.isAfterLast() == false) {
                    guidPatterns = cur1.getGuid("BillsPatternsGUID");
                    guidCustomer = cur1.getGuid("CustomerGUID");
                    guidEditor = cur1.getGuid("EditorGUID");
                    defCustGUID = cur1.getGuid("DefCustGUID");
                    payType = cur1.getInt("PayType");


                    //region strWhere...
                    strWhere = " where (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") " +
                            " and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '" + guidPatterns + "') ";

                    // A zero customer means the group was merged by getFieldCustomer, so rows of
                    // every customer are included.
                    if (guidCustomer.equals("00000000-0000-0000-0000-000000000000") == false) {
                        strWhere += " and (Pos.CustomerGUID = '" + guidCustomer + "') ";
                    }

                    // A zero editor (users merged) leaves out the editor filter, so all selected
                    // editors' rows are included.
                    if (guidEditor.equals("00000000-0000-0000-0000-000000000000") == false) {
                        strWhere += " and (Pos.EditorGUID = '" + guidEditor + "') ";
                    }

                    if (isWithoutToday) {
                        String startDate = Global.getStartDateMigrate(Global.getDateNow());
                        strWhere += " and (DateTime < '" + startDate + "') ";
                    }

                    // The filter uses the raw pay type, including -1, even though the bill is
                    // created with 0 for that case.
                    strWhere += " and (Pos.PayType = " + Integer.toString(payType) + ") ";
                    //endregion strWhere...

                    //region dateMin, dateMax.........
                    strSQL = " select Date from Pos " + strWhere;

                    strSQL += " group by Date ";
                    strSQL += " order by Date ";

                    //region pattern defaults
                    ArbDbCursor curPatterns = null;
                    try {
                        curPatterns = Global.con().rawQuery(" select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, IsAutoEntry, DefBonusPrice from BillsPatterns "
                                + " where GUID = '" + guidPatterns + "'");

                        curPatterns.moveToFirst();
                        if (curPatterns.isAfterLast() == false) {
                            storeGUID = curPatterns.getGuid("DefStoreGUID");
                            accCash = curPatterns.getGuid("DefCashAccGUID");
                            accBank = curPatterns.getGuid("DefBankAccGUID");
                            accCard = curPatterns.getGuid("DefCardAccGUID");
                            isAutoEntry = curPatterns.getBool("IsAutoEntry");
                            defBonusPrice = curPatterns.getInt("DefBonusPrice");
                        }
                    } finally {
                        if (curPatterns != null) curPatterns.close();
                    }

                    // the editor's own store overrides the pattern's default store
                    String userStoreGUID = Global.conSync().getValueGuid("Users", "StoreGUID", "GUID = '" + guidEditor + "'");
                    if (userStoreGUID.equals("00000000-0000-0000-0000-000000000000") == false) {
                        storeGUID = userStoreGUID;
                    }
                    //endregion pattern defaults

                    try {
                        cur2 = Global.con().rawQuery(strSQL);

                        cur2.moveToFirst();
                        boolean isFirst = true;
                        while (cur2.isAfterLast() == false) {
                            //region group by date
                            int billPayType = payType;
                            // Pay type -1 is billed as 0, which migrateBillDate maps to the
                            // pattern's cash account.
                            if (payType == -1) {
                                billPayType = 0;
                            }

                            String billCustomer;
                            // Merged customers are billed to the pattern's default customer.
                            if (guidCustomer.equals("00000000-0000-0000-0000-000000000000")) {
                                billCustomer = defCustGUID;
                            } else {
                                billCustomer = guidCustomer;
                            }

                            String date = cur2.getDate("Date");
                            // For the first date only, the previous day is processed too, so
                            // matching rows that fall in the window computed for day D-1 are
                            // exported before day D. countBill passes through each call and comes
                            // back increased when a bill was created.
                            if (isFirst) {
                                String datePrev = ArbDateTime.incDay(date, -1);

                                countBill = migrateBillDate(datePrev, strWhere, guidEditor, billPayType, billCustomer
                                        , accCash, accBank, accCard, storeGUID, isAutoEntry
                                        , defBonusPrice, countBill
                                        , guidPatterns);

                                isFirst = false;
                            }

                            countBill = migrateBillDate(date, strWhere, guidEditor, billPayType, billCustomer
                                    , accCash, accBank, accCard, storeGUID, isAutoEntry
                                    , defBonusPrice, countBill
                                    , guidPatterns);
                            //endregion group by date

                            cur2.moveToNext();
                        }
                    } finally {
                        if (cur2 != null) cur2.close();
                    }
                    //endregion dateMin, dateMax.........

                    cur1.moveToNext();
                }
            } finally {
                if (cur1 != null) cur1.close();
            }

            // Bonds are migrated after bills in the same transaction; success is reported when
            // either count is above zero.
            int countBond = migrateBonds(isWithoutToday, editorAllGUID);
            if ((countBill + countBond) > 0) {
                Global.showMes(R.string.meg_export_success);
            } else {
                Global.showMes(R.string.meg_not_found_bills);
            }

            // Prints cancelled materials of this run's bills when the option is ticked.
            if (checkCancellationMaterials.isChecked()) printDeleteMat();

            if (billsAllGUID.equals("") == false) {
                // All Pos rows exported into this run's bills that still have TaxID 0 share one
                // new number, the current maximum plus one; with a maximum of 41 they all get 42.
                int max = Global.con().getValueMax("Pos", "TaxID", "") + 1;
                strSQL = "update Pos set TaxID = " + Integer.toString(max)
                        + " where (TaxID = 0) and (Pos.ExportGUID in (" + billsAllGUID + ")) ";
                Global.addMes(strSQL);
                Global.con().execSQL(strSQL);

                // The tax document is printed only if at least one row actually received the new
                // number, with an optional Latin copy.
                if (checkPrintTax.isChecked()) {
                    if (Global.con().getCount("Pos", "TaxID = " + Integer.toString(max)) > 0) {
                        Global.printerGlobal.printTaxID(this, max, printerDefGUID, false, Global.userGUID, Setting.isPrintPreview);
                        if (checkMigrateBillLatin.isChecked()) {
                            Global.printerGlobal.printTaxID(this, max, printerDefGUID, true, Global.userGUID, Setting.isPrintPreview);
                        }
                    }
                }
            }
			// Committed only after bills, bonds, tax IDs and printing all finished without an
			// exception.
			Global.con().transactionSuccess();
		} catch (Exception err) {
            Global.con().transactionRollback();
            Global.addError("Acc942", err);
		} finally
        {
            // Refreshes totals and the main balance on the UI thread after a commit or a rollback
            // alike.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try {
                        getBalanceAll();
                        Global.act.reloadBalance("migrateBilling2");
                    } catch (Exception err) {
                        Global.addError("Acc599", err);
                    }
                }
            });
		}
	}

	/**
	 * Builds one bill for one group and one day. The window runs from
	 * Global.getStartDateMigrate(datetime) to one day later, dateEnd excluded. Header totals are
	 * summed from Pos, lines are aggregated from PosItems, then every Pos row of the group in that
	 * window is marked exported and linked to the bill. Returns countBill, increased by one when a
	 * bill was created.
	 */
	private int migrateBillDate(
            String datetime, String strWhere, String guidEditor, int payType, String guidCustomer
            , String accCash, String accBank, String accCard, String storeGUID, boolean isAutoEntry
            , int defBonusPrice, int countBill
            , String guidPatterns) throws  Exception
    {
		//region check
        if (Global.isCheckConnect(this) == false) {
			Global.showMes(R.string.meg_error_connecting_database);
		    return countBill;
        }
		//endregion check
		
        String strSQL;
        
        ArbDbCursor cur = null;

        String currGUID = Global.getCurrencyDef();
        String dateStart = Global.getStartDateMigrate(datetime);
        String dateEnd = ArbDateTime.incDay(dateStart, 1);
        
        Global.addMes("-------------migrateBillDate: " + datetime);
        Global.addMes("dateStart: " + dateStart);
        Global.addMes("dateEnd: " + dateEnd);

		//region 1.Pos
        
        //region cancelled and payments
        strSQL = " update Pos set  "
                + "IsExport = 1 "

                + " where (DateTime < '" + dateEnd + "')"
                + " and (StateBill = " + Integer.toString(3) + ") ";
        Global.con().execSQL(strSQL);

        // For PayType 0 rows in the window, Payment is folded into TotalNet and zeroed before the
        // sums; TotalNet 80 with Payment 20 becomes TotalNet 100 and Payment 0. Because strWhere
        // already fixes the group's pay type, this changes rows only when that pay type is 0.
        strSQL = " update Pos set  "
                + "TotalNet = TotalNet + Payment "
                + ", Payment = 0 "

                + strWhere
                + " and (Pos.DateTime >= '" + dateStart + "')  and (Pos.DateTime < '" + dateEnd + "') ";
        strSQL += " and Payment <> 0 and PayType = " + Integer.toString(0);
        Global.con().execSQL(strSQL);

        double total = 0;
        double disc = 0;
        double extra = 0;
        double tax = 0;
        double payment = 0;
        double totalNet = 0;
        //endregion cancelled and payments

        //region sumSQL
        strSQL = " select "
                + " sum(Pos.Total) as Total"
                + ", sum(Pos.Disc) as Disc"
                + ", sum(Pos.Extra) as Extra"
                + ", sum(Pos.Tax) as Tax"
                + ", sum(Pos.Payment) as Payment"
                + ", sum(Pos.TotalNet) as TotalNet "

                + " from Pos as Pos ";

        strSQL += strWhere
                + " and (Pos.DateTime >= '" + dateStart + "')  and (Pos.DateTime < '" + dateEnd + "') ";

        try {
            cur = Global.con().rawQuery(strSQL);

            cur.moveToFirst();
            if (cur.isAfterLast() == false) {
                total = cur.getDouble("Total");
                disc = cur.getDouble("Disc");
                extra = cur.getDouble("Extra");
                tax = cur.getDouble("Tax");
                payment = cur.getDouble("Payment");
                totalNet = cur.getDouble("TotalNet");
            }
        } finally {
            if (cur != null) cur.close();
        }
        //endregion sumSQL
        
        //region BillItems
        strSQL = " select "
                + " Materials." + Global.getFieldName() + " as Name, MaterialGUID as MatGuid, sum(PosItems.Qty) as Qty"
        		+ ", sum(PosItems.BonusQty) as BonusQty "
                + ", sum(PosItems.Qty * PosItems.Price) as Total"
                + ", sum(PosItems.VAT) as VAT"
                + ", PosItems.VatGUID"
                + ", PosItems.Unity as Unity "
                + ", sum(PosItems.Disc) as Disc"
                + ", sum(PosItems.Extra) as Extra "
        		+ "" +
        		" ,Case PosItems.Unity " +
        			"   When 4 then Materials.Unit5Fact " +
        			"   When 3 then Materials.Unit4Fact " +
        			"   When 2 then Materials.Unit3Fact " +
        			"   When 1 then Materials.Unit2Fact " +
        		" else 1  end as Fact ";

        strSQL += " from Pos as Pos "
                + " inner join PosItems on PosItems.ParentGUID = Pos.GUID"
                + " inner join Materials on MaterialGUID = Materials.GUID ";

        strSQL += strWhere
                + " and (Pos.DateTime >= '" + dateStart + "')  and (Pos.DateTime < '" + dateEnd + "') ";

        strSQL += " group by MaterialGUID, PosItems.VatGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials." + Global.getFieldName();
        // Without price merging, each distinct price of a material becomes its own line.
        if (checkMergePrice.isChecked() == false) strSQL += " , PosItems.Price ";
        strSQL += " order by Materials." + Global.getFieldName();

        try {
            String notes = Global.getLang(R.string.integrate_user_bills);
            if (guidEditor.equals("00000000-0000-0000-0000-000000000000") == false) {
                notes += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + guidEditor + "' ", "");
            }

            String billAdmin = guidEditor;

            // The GUID is generated before the lines are known; when no line qualifies it is never
            // used as ExportGUID.
            String billGUID = Global.newGuid();
            cur = Global.con().rawQuery(strSQL);
            
            //region billItems...
            ArbDbClass.BillItems[] billItems = null;
            cur.moveToFirst();
            // Sized to the row count, but rows with zero Qty and zero BonusQty are skipped, so
            // trailing slots can remain null; i holds the index of the last filled slot, -1 if
            // none.
            billItems = new ArbDbClass.BillItems[cur.getCountRow()];

            int i = -1;
            while (cur.isAfterLast() == false) {
            	if (cur.getDouble("Qty") != 0 || cur.getDouble("BonusQty") != 0) {
                	double Fact = cur.getDouble("Fact");
                    // A zero unit factor is treated as 1.
                    if (Fact == 0) Fact = 1;
                    
                	i++;
                    billItems[i] = new ArbDbClass.BillItems();
                    billItems[i].matGUID = cur.getGuid("MatGuid");
                    // Average unit price of the group, so Qty 4 with Total 50 gives 12.5; zero
                    // quantity yields price 0 instead of dividing by zero.
                    billItems[i].price = cur.getDouble("Qty") != 0 ? cur.getDouble("Total") / cur.getDouble("Qty") : 0;
                    billItems[i].qty = cur.getDouble("Qty");
                    billItems[i].bonusQty = cur.getDouble("BonusQty");
                    
                    billItems[i].unity = cur.getInt("Unity");
                    billItems[i].fact = Fact;
                    billItems[i].vat = cur.getDouble("VAT");
                    billItems[i].taxGUID = cur.getGuid("VatGUID");
                    
                    billItems[i].extra = cur.getDouble("Extra");
                    billItems[i].disc = cur.getDouble("Disc");

                    // When the pattern's DefBonusPrice is set, a zero-price line with quantity and
                    // no bonus is moved to bonus: Qty 3 at price 0 becomes BonusQty 3 and Qty 0.
                    if (defBonusPrice != 0) {
                        if (billItems[i].qty > 0 && (billItems[i].price == 0 && billItems[i].bonusQty == 0)) {
                            billItems[i].bonusQty = billItems[i].qty;
                            billItems[i].qty = 0;
                        }
                    }

                    // Receives the quantities after any bonus conversion above.
                    Global.setMaterialQtyPos(billItems[i].matGUID, billItems[i].qty, billItems[i].bonusQty);
                }

                cur.moveToNext();
            }
            //endregion billItems...

            //region payType -> guidAccounts
            String guidAccounts;
            // Pay type 0, 2 and 3 use the pattern's cash, bank and card accounts; any other value
            // uses the billed customer's own account.
            switch (payType) {
                case 0 :
                    guidAccounts = accCash;
                    break;
                case 2 :
                    guidAccounts = accBank;
                    break;
                case 3 :
                    guidAccounts = accCard;
                    break;
                default :
                    guidAccounts = Global.con().getValueGuid("Customers", "AccountGUID", "GUID = '" + guidCustomer + "'");
                    break;
            }
            //endregion payType -> guidAccounts
            
            //region createBill.................
            if (i != -1) {
                countBill++;

                //region AppBills
                AppBills appBills = new AppBills();
            	
                // Header amounts come from the Pos sums, not from the aggregated lines.
                appBills.createBill(billGUID, isAutoEntry, false, false, guidPatterns, datetime, notes
                    , payType, guidCustomer, guidAccounts, storeGUID
                    , total, totalNet, disc, 0
                    , extra, 0
                    , tax, 0
                    , payment, true, billAdmin, currGUID, 1, billItems);
                //endregion AppBills

                //region manufacture............
                if (checkManufacture.isChecked()) {
                    createManufacture(billGUID, datetime);
                }
                //endregion manufacture............

                //region collection...
                if (billsAllGUID.equals("")) billsAllGUID += "'" + billGUID + "'";
                else billsAllGUID += ", '" + billGUID + "'";
                //endregion collection...
            }
            //endregion createBill.................

            //region update Pos Status
            strSQL = " update Pos set  "
                    + " IsExport = 1 "
                    + " ,ExportGUID = '" + (i != -1 ? billGUID : "00000000-0000-0000-0000-000000000000") + "' ";

            strSQL += strWhere
                    + " and (Pos.DateTime >= '" + dateStart + "')  and (Pos.DateTime < '" + dateEnd + "') ";

            Global.con().execSQL(strSQL);

            //region bill print
            int countPos = Global.con().getCount("Pos", " ExportGUID = '" + billGUID + "'");
            if (checkMigrateBill.isChecked() && countPos > 0) {
                Global.printerGlobal.printBill(this, billGUID, printerDefGUID, false, Global.userGUID, true, false, Setting.isPrintPreview);
                if (checkMigrateBillLatin.isChecked()) Global.printerGlobal.printBill(this, billGUID, printerDefGUID, true, Global.userGUID, true, false, Setting.isPrintPreview);
            }
            //endregion bill print
            //endregion update Pos Status
        } finally {
            if (cur != null) cur.close();
        }
		//endregion BillItems

        return countBill;
	}

    /**
     * Groups unexported PosBonds by date and editor (limited to the given editors) and creates one
     * bond per group through migrateBondsDate. Here isWithoutToday compares against
     * Global.getDateNow() directly, not the migrate start used for bills. Returns the total number
     * of bond lines created.
     */
    private int migrateBonds(boolean isWithoutToday, String editorAllGUID) throws  Exception {
        String strWhere;

        //region load
        String sql = " select Date, EditorGUID from PosBonds "
                + " where (IsExport = 0) ";

        if (editorAllGUID.equals("") == false) {
            sql = " select Date, EditorGUID from PosBonds "
                + " where (IsExport = 0) "
                + " and (EditorGUID in (" + editorAllGUID + ") )";
        }

        if (isWithoutToday) {
            sql += " and (Date < '" + Global.getDateNow() + "') ";
        }

        sql += " group by Date, EditorGUID ";

        int countBill = 0;
        ArbDbCursor curList = null;

        try {
            curList = Global.con().rawQuery(sql);
            curList.moveToFirst();
            while (curList.isAfterLast() == false) {
                String editorGUID = curList.getGuid("EditorGUID");
                String date = curList.getDate("Date");
                
                //region strWhere(.)
                strWhere = " where (IsExport = 0) ";
                if (editorGUID.equals("00000000-0000-0000-0000-000000000000") == false) {
                    strWhere = " where (IsExport = 0) "
                            + " and (EditorGUID = '" + editorGUID + "') ";
                }

                if (isWithoutToday) {
                    strWhere += " and (Date < '" + Global.getDateNow() + "') ";
                }
                // The group's date is bound in migrateBondsDate.
                strWhere += " and (Date = ?) ";
                //endregion strWhere(.)

                countBill += migrateBondsDate(date, strWhere, editorGUID);

                curList.moveToNext();
            }
        } finally {
            if (curList != null) curList.close();
        }
        //endregion load

        return countBill;
    }

    /**
     * Builds one bond from the PosBonds rows matching strWhere, with the date bound to its single
     * placeholder. Two passes read the same grouped query: the first adds a line per account,
     * contra account and notes with the net Debit minus Credit, and the second adds the mirrored
     * line with the accounts and sides swapped. Debit 100 and Credit 30 net to 70, giving a debit
     * of 70 on the account and a credit of 70 on the contra account. Returns the number of lines,
     * 0 when every net is zero.
     */
    private int migrateBondsDate(String datetime, String strWhere, String guidEditor) throws  Exception {
        //region create Bond
        int i = -1;
        int countData = 0;

        String currGUID = Global.getCurrencyDef();

        String sql;
        ArbDbCursor cur = null;

        ArbDbClass.BondItems[] items = new ArbDbClass.BondItems[1000];

        sql = " select "
                + " sum(Debit - Credit) as Total"
                + ", AccountGUID"
                + ", ContraAccGUID"
                + ", Notes"

                + " from PosBonds "
                + strWhere;

        sql += " group by AccountGUID, ContraAccGUID, Notes ";

        try {
            cur = Global.con().rawQuery(sql, datetime);
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                double total = cur.getDouble("Total");
                if (total != 0) {
                    i++;
                    items[i] = new ArbDbClass.BondItems();
                    items[i].accGUID = cur.getGuid("AccountGUID");
                    items[i].contraGUID = cur.getGuid("ContraAccGUID");
                    items[i].notes = cur.getStr("Notes");
                    
                    // A positive net goes to debit; a negative one goes to credit as its absolute
                    // value.
                    if (total > 0) {
                        items[i].debit = total;
                    } else {
                        items[i].credit = total * -1;
                    }

                    countData++;
                }

                cur.moveToNext();
            }
        } finally {
            if (cur != null) cur.close();
        }

        // mirrored lines with account and contra account swapped
        sql = " select"
                + " sum(Debit - Credit) as Total"
                + ", AccountGUID"
                + ", ContraAccGUID"
                + ", Notes"
                + " from PosBonds "
                + strWhere;

        sql += " group by AccountGUID, ContraAccGUID, Notes ";

        try {
            cur = Global.con().rawQuery(sql, datetime);

            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                double total = cur.getDouble("Total");
                if (total != 0) {
                    i++;
                    items[i] = new ArbDbClass.BondItems();
                    items[i].accGUID = cur.getGuid("ContraAccGUID");
                    items[i].contraGUID = cur.getGuid("AccountGUID");
                    items[i].notes = cur.getStr("Notes");

                    // Mirror of the first pass: a positive net becomes a credit, a negative one a
                    // debit.
                    if (total > 0) {
                        items[i].credit = total;
                    } else {
                        items[i].debit = total * -1;
                    }

                    countData++;
                }

                cur.moveToNext();
            }
        } finally {
            if (cur != null) cur.close();
        }

        //region details
        String guidBond = "00000000-0000-0000-0000-000000000000";

		String notes = Global.getLang(R.string.integrate_user_bonds);
         if (guidEditor.equals("00000000-0000-0000-0000-000000000000") == false) {
                    notes += ": " + Global.con().getValueStr("Users", Global.getFieldName(), " GUID = '" + guidEditor + "' ", "");
                }

        //region createBond
        if (countData > 0) {
            AppEntryBonds appEntryBonds = new AppEntryBonds();
            guidBond = appEntryBonds.createBonds(datetime, notes, currGUID, 1, items, i + 1);
        }
        //endregion createBond

        //region update Pos Status
        sql = " update PosBonds set  "
                + " IsExport = 1 "
                + " ,ExportGUID = '" + guidBond + "' ";
        // The update covers every matched row even when no bond was created, in which case they
        // are linked to the zero GUID.
        sql += strWhere;

        ArbDbStatement st = Global.con().compileStatement(sql);
        // Binds the group's date to the one placeholder that strWhere carries.
        st.bindDate(1, datetime);
        st.executeUpdate();

        //region bond print
        int countPos = Global.con().getCount("PosBonds", " ExportGUID = '" +  guidBond + "'");
        // countData above zero keeps the zero GUID from being printed when no bond was created.
        if (checkMigrateBill.isChecked() && countData > 0 && countPos > 0) {
            Global.printerGlobal.printBond(this, guidBond, printerDefGUID, false, Global.userGUID, Setting.isPrintPreview);
            if (checkMigrateBillLatin.isChecked()) Global.printerGlobal.printBond(this, guidBond, printerDefGUID, true, Global.userGUID, Setting.isPrintPreview);
        }
        //endregion bond print
        //endregion update Pos Status
        //endregion details

        return countData;
    }


	/**
	 * Creates a manufacture entry for the materials of a new bill that appear in ManufactureForm,
	 * and returns early when none do. Prices are used only when the ready-product-in pattern has
	 * IsPrice set and a nonzero DefPrice; if that pattern is not found, prices are used.
	 */
	public void createManufacture(String billGUID, String date) throws Exception
    {
        String strWhere;
        String sql;

        strWhere = "ManufactureForm.MaterialGUID in (select BillItems.MaterialGUID from BillItems where BillItems.ParentGUID = '" + billGUID + "')";
        if (Global.con().getCount("ManufactureForm", strWhere) == 0) return;

        //region check price...
        boolean isPrice = true;
        sql = " select DefStoreGUID, IsPrice, DefPrice from BillsPatterns "
                + " where GUID = '" + Setting.patternsReadyProductIn + "' ";

        ArbDbCursor cur = null;
        try {
            // Pattern settings are read through the sync connection.
            cur = Global.conSync().rawQuery(sql);
            cur.moveToFirst();

            if (cur.isAfterLast() == false) {
                isPrice = cur.getBool("IsPrice");
                if (isPrice) {
                    if (cur.getInt("DefPrice") == 0) {
                        isPrice = false;
                    }
                }
            }
        } finally {
            if (cur != null) cur.close();
        }
        //endregion check price...

        //region load
        sql = " select it.MaterialGUID as MatGuid, sum(it.Price*it.Qty) as Total, sum(it.Qty) as Qty"
                + "" +
                "  ,it.Unity as Unity " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact ";

        sql += " from BillItems as it ";
        sql += " inner join Materials on Materials.GUID = MaterialGUID";
        sql += " where it.ParentGUID = '" + billGUID + "'"
                + " and MaterialGUID in (select MaterialGUID from ManufactureForm)"
                + " group by it.MaterialGUID, it.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";

        int i = -1;
        ArbDbClass.BillItems[] itemss = null;

        ArbDbCursor cur2 = null;

        cur2 = Global.con().rawQuery(sql);
        try {
        // Sized to the row count; zero-quantity rows are skipped, so i is the last filled index.
        itemss = new ArbDbClass.BillItems[cur2.getCountRow()];
        cur2.moveToFirst();
        while (cur2.isAfterLast() == false) {
            if (cur2.getDouble("Qty") != 0) {
                double Fact = cur2.getDouble("Fact");
                if (Fact == 0) Fact = 1;
                
                i++;
                itemss[i] = new ArbDbClass.BillItems();
                itemss[i].matGUID = cur2.getGuid("MatGuid");
                if (isPrice) {
                    // Average price per unit; Qty is nonzero here because of the check above.
                    itemss[i].price = cur2.getDouble("Total") / cur2.getDouble("Qty");
                } else {
                    itemss[i].price = 0;
                }

                itemss[i].qty = cur2.getDouble("Qty");
                
                itemss[i].unity = cur2.getInt("Unity");
                itemss[i].fact = Fact;
            }

            cur2.moveToNext();
        }
        } finally {
            if (cur2 != null) cur2.close();
        }
        //endregion load

        //region createBill
        if (i != -1) {
            // Called only when at least one manufacturable line was collected.
            AppBills.setManufacture(true
                    , "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000"
                    , "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000"
                    , date, itemss);
        }
        //endregion createBill
    }


    /**
     * Prints the cancellation report for this run's bills when any of their source Pos rows has an
     * item with negative quantity, plus a Latin copy if ticked.
     */
    public void printDeleteMat() throws Exception {
        if (billsAllGUID.equals("")) return;

        final String detailsWhere = ""
                + "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in (" + billsAllGUID + "))";
        int countMat = Global.con().getCount("PosItems", detailsWhere);

        if (countMat > 0) {
            Global.printerGlobal.printCancel(this, billsAllGUID, printerDefGUID, false, Setting.isPrintPreview);
            if (checkMigrateBillLatin.isChecked()) {
                Global.printerGlobal.printCancel(this, billsAllGUID, printerDefGUID, true, Setting.isPrintPreview);
            }
        }
    }


    /**
     * Fills a missing VatGUID from the material's TaxGUID on items that carry VAT, so later sums
     * and groupings by VatGUID see a tax code; items without VAT are left unchanged.
     */
    private void currectSQL() {
        String sql = "update PosItems set VatGUID = " +
                        "(select TaxGUID from Materials where Materials.GUID = PosItems.MaterialGUID) " +
                        "where (VatGUID = '00000000-0000-0000-0000-000000000000') and (VAT <> 0)";
        ArbDbGlobal.con().execute(sql);
    }

}
