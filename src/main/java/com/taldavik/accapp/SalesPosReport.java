/*
 * Builds the filter screen of the POS sales report and, on OK, turns its pickers into one SQL
 * query over Pos and its lookup tables, which is passed as an Intent extra to SalesPosPreview.
 * startReport finds each picker, binds it with execute(this) and sets its defaults. setEndHistory
 * runs after the saved options are restored. reloadColumn declares the column list, and clickOK
 * reads the pickers and the VAT column's visibility to assemble a select list whose aliases follow
 * that list in the same order, so the two must change together.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * The POS bills (Pos) of a period, one row a bill, with their totals summed by SalesPosPreview.
 */
public class SalesPosReport extends GeneralReport {

    /**
     * Pickers and check boxes found in startReport; clickOK reads them, so startReport must have
     * run before OK is pressed.
     */
    private TimeEdit editStartTime;
    private TimeEdit editEndTime;
    private ArbDbBarcodeEdit editBillNum;
    private CustomersEdit editCustomers;
    private WaitersEdit editWaiters;
    private PosPatternsEdit editPatterns;
    private StateBillSpinner spinnerState;
    private TypeBillSpinner spinnerTypeBill;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkNotShowDeleted;

    @Override
    public int getTitleID() {
        return R.string.sales_report;
    }

    @Override
    public int getLayoutID() {
        // Besides returning the layout, this assigns optionSaveGUID, so the field is set whenever
        // the layout ID has been requested.
        optionSaveGUID = "sales_report";
        return R.layout.sales_pos_report;
    }

    @Override
    public void startReport(View view) {
        // The base setup runs first; then the pickers of this screen are found and each bound with
        // execute(this).
        super.startReport(view);
        editStartTime = (TimeEdit) view.findViewById(R.id.editStartTime);
        editStartTime.execute(this);
        // The defaults 00:00 and 23:59 cover whole days, so the date pickers alone bound the
        // period unless the user narrows the times.
        editStartTime.setTime(0, 0);
        editEndTime = (TimeEdit) view.findViewById(R.id.editEndTime);
        editEndTime.execute(this);
        editEndTime.setTime(23, 59);
        editBillNum = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
        editBillNum.execute(this);

        editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        editCustomers.addWherePos();
        editWaiters = (WaitersEdit) view.findViewById(R.id.editWaiters);
        editWaiters.execute(this);
        editPatterns = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
        editPatterns.execute(this);
        editPatterns.setDefaultReport();

        spinnerState = (StateBillSpinner) view.findViewById(R.id.spinnerState);
        spinnerState.execute(this, true);
        spinnerTypeBill = (TypeBillSpinner) view.findViewById(R.id.spinnerTypeBill);
        spinnerTypeBill.execute(this, true);

        checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        checkNotShowDeleted = (CheckBox) view.findViewById(R.id.checkNotShowDeleted);

        // The waiter filter is only hidden outside restaurant mode; editWaiters is still bound,
        // and clickOK filters on it only when its GUID is not the all-zero GUID.
        if (!Setting.isPosRestaurant())
            view.findViewById(R.id.layoutWaiter).setVisibility(View.GONE);
    }

    @Override
    public void setEndHistory() {
        // The base restores the history first, so the customer set below is not replaced by it.
        super.setEndHistory();
        // The customer the report was opened for (CustomersEdit.openReport2) wins over the history.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editCustomers.setGUID(cardHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 26 columns SalesPosPreview reads by position (2 date, 3 time, 6 host, 7 to 13 the
        // amounts, 19 close type, 20 user, 24 bill, 25 customer).
        startColumn(26);
        // Each name matches an alias in clickOK's select list, in the same order; entries given
        // isView = false start hidden.
        addColumnStr(1, "Number", R.string.number);
        addColumnStr(1, "NumberDay", R.string.no_daily).isView = false;
        addColumnDate(1.5, "Date", R.string.acc_date);
        addColumnTime(1, "DateTime", R.string.time).isView = false;
        addColumnStr(1.5, "CustomerName", R.string.customer);
        addColumnStr(1, "TableName", R.string.table).isView = false;
        addColumnStr(1, "HostName", R.string.waiter).isView = false;
        addColumnPrice(1, "Total", R.string.total).isView = false;
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
        addColumnPrice(1, "Tax", R.string.tax).isView = false;
        // VAT starts hidden; the isView state the user leaves it in decides, in clickOK, whether
        // the per-bill VAT sum is queried at all.
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
        addColumnPrice(1, "TotalNet", R.string.net);
        addColumnStr(1, "Notes", R.string.notes).isView = false;
        addColumnStr(1, "StateBill", R.string.state).isView = false;
        addColumnStr(1, "PayType", R.string.payment);
        addColumnStr(1.5, "TypeBill", R.string.type_bill).isView = false;
        addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
        addColumnStr(1, "CloseType", R.string.closing_bill).isView = false;
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnStr(1, "EditorName", R.string.distributor).isView = false;
        addColumnStr(1, "UserCreateName", R.string.user_first).isView = false;
        // The three GUID columns get no title and carry the pattern, bill and customer keys of
        // each row.
        addColumnGuid("PosPatternsGUID");
        addColumnGuid("PosGUID");
        addColumnGuid("CustomerGUID");
    }

    @Override
    public void clickOK(boolean useLatinName, String posGUID) {
        // A non-empty posGUID asks for that single bill, and an empty one runs the filtered
        // period; any exception is logged under Acc1771 and no preview opens.
        super.clickOK(useLatinName, posGUID);
        try {
            boolean isShowVAT = getColumn("VAT").isView;
            boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
            boolean isNotShowDeleted = checkNotShowDeleted.isChecked();
            String fieldName = Global.getFieldName();
            // With useLatinName every looked-up name (customer, table, waiter, pattern, users)
            // comes from the Latin name field instead.
            if (useLatinName)
                fieldName = Global.getFieldLatinName();

            int billNum = editBillNum.getInt();
            // Each bound joins a date picker's date with its time picker's time; the end uses
            // getDateEnd of the end date picker.
            String dateTimeStart = editStartTime.getDateTimeStart(editStartDate.getDate());
            String dateTimeEnd = editEndTime.getDateTimeEnd(editEndDate.getDateEnd());
            String customersGUID = editCustomers.getGUID();
            String userGUID = editUsers.getGUID();
            String waiterGUID = editWaiters.getGUID();
            String patternsGUID = editPatterns.getGUID();
            int stateIndex = spinnerState.getIndex();
            int typeBillIndex = spinnerTypeBill.getIndex();
            // Stays empty unless a customer is picked; then it becomes ': ' plus the customer's
            // name and is appended to the preview title.
            String customerName = "";
            if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
                customerName = ": " + editCustomers.getName();

            String sql = " select Pos.Number as Number, Pos.NumberDay as NumberDay, Pos.Date as Date, Pos.DateTime as DateTime "
                    + ", Coalesce(Customers." + fieldName + ", '') as CustomerName "
                    + ", Coalesce(Tables." + fieldName + ", '') as TableName "
                    + ", Coalesce(Hosts." + fieldName + ", '') as HostName "
                    + ", Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc, Coalesce(Pos.Extra, 0) as Extra "
                    + ", Coalesce(Pos.Tax, 0) as Tax ";
            // When VAT is visible, each bill's VAT is the sum over its PosItems, or 0 by Coalesce
            // when it has none; otherwise a constant 0 keeps the column in its position without
            // the subquery.
            if (isShowVAT)
                sql += ", Coalesce((select sum(PosItems.VAT) from PosItems where PosItems.ParentGUID = Pos.GUID), 0) as VAT ";
            else
                sql += ", 0 as VAT ";
            // The CASE blocks turn codes into localized text written straight into the SQL: codes
            // 1 to 3 map to entries 1 to 3 of each Const array, and any other value, NULL
            // included, maps to entry 0. Example: PayType 2 gives
            // Global.getLang(Const.itemsPayment[2]).
            sql += ", Coalesce(Pos.Payment, 0) as Payment, Coalesce(Pos.TotalNet, 0) as TotalNet, Pos.Notes as Notes "
                    + ", Case Pos.StateBill     When 1 then '" + Global.getLang(Const.itemsState[1]) + "'"
                    + "    When 2 then '" + Global.getLang(Const.itemsState[2]) + "'"
                    + "    When 3 then '" + Global.getLang(Const.itemsState[3]) + "'"
                    + "    else '" + Global.getLang(Const.itemsState[0]) + "'"
                    + "  end as StateBill "
                    + ", Case Pos.PayType     When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'"
                    + "    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'"
                    + "    When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "'"
                    + "    else '" + Global.getLang(Const.itemsPayment[0]) + "'"
                    + "  end as PayType "
                    + ", Case Pos.TypeBill     When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "'"
                    + "    When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "'"
                    + "    When 3 then '" + Global.getLang(Const.itemsTypeBill[3]) + "'"
                    + "    else '" + Global.getLang(Const.itemsTypeBill[0]) + "'"
                    + "  end as TypeBill "
                    + ", Coalesce(PosPatterns." + fieldName + ", '') as TypePos, Pos.CloseType as CloseType "
                    + ", Coalesce(Users." + fieldName + ", '') as UserName "
                    + ", Coalesce(Editor." + fieldName + ", '') as EditorName "
                    + ", Coalesce(Users2." + fieldName + ", '') as UserCreateName "
                    + ", Pos.PosPatternsGUID as PosPatternsGUID, Pos.GUID as PosGUID, Pos.CustomerGUID as CustomerGUID ";
            // Every join is a left join, so a bill without a matching customer, table, waiter,
            // pattern or user still appears, with that name turned into '' by Coalesce.
            sql += " from Pos "
                    + " left join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                    + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                    + " left join Tables on Tables.GUID = Pos.TableGUID "
                    + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                    + " left join Users on Users.GUID = Pos.UserGUID "
                    + " left join Users as Editor on Editor.GUID = Pos.EditorGUID "
                    + " left join Users as Users2 on Users2.GUID = Pos.UserCreateGUID ";

            if (!posGUID.equals("")) {
                // one bill, whatever the other filters
                sql += " where Pos.GUID = " + Conv.quotedGuid(posGUID);
            } else {
                // Both period bounds are inclusive (>= and <=).
                sql += " where Pos.DateTime >= " + Conv.quotedDate(dateTimeStart);
                sql += " and Pos.DateTime <= " + Conv.quotedDate(dateTimeEnd);
                if (!customersGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and Pos.CustomerGUID = " + Conv.quotedGuid(customersGUID);
                // The user filter keeps bills where the picked user is either the UserGUID or the
                // EditorGUID.
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and (Pos.UserGUID = " + Conv.quotedGuid(userGUID) + " or Pos.EditorGUID = " + Conv.quotedGuid(userGUID) + ")";
                if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and Pos.HostGUID = " + Conv.quotedGuid(waiterGUID);
                if (!patternsGUID.equals("00000000-0000-0000-0000-000000000000"))
                    sql += " and Pos.PosPatternsGUID = " + Conv.quotedGuid(patternsGUID);
                // The clause the patterns picker returns for the Pos table is appended on every
                // filtered run.
                sql += editPatterns.getReportGUID("Pos");
                // index 0 is every state (type); index n is state (type) n - 1
                if (stateIndex > 0)
                    sql += " and Pos.StateBill = " + Conv.quotedInt32(stateIndex - 1);
                // Example: type spinner index 2 adds TypeBill = 1, and index 0 adds nothing.
                if (typeBillIndex > 0)
                    sql += " and Pos.TypeBill = " + Conv.quotedInt32(typeBillIndex - 1);
                // Only a non-zero bill number narrows the query to Pos.Number.
                if (billNum != 0)
                    sql += " and Pos.Number = " + Conv.quotedInt32(billNum);
                // Unless integrated bills are shown, only rows with IsExport = 0 are kept. The
                // deleted-bill exclusion that follows is skipped when the state spinner already
                // selects state 3 (index 4, since 4 - 1 = 3), because both clauses together would
                // return nothing.
                if (!isShowIntegratedBills)
                    sql += " and Pos.IsExport = 0 ";
                // state 3 is the deleted state
                if (isNotShowDeleted && stateIndex - 1 != 3)
                    sql += " and Pos.StateBill <> 3 ";
                // In Distribution mode, only bills the signed-in user created or edited are kept,
                // on top of any user picked above.
                if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                    sql += " and (Pos.UserGUID = " + Conv.quotedGuid(Global.userGUID) + " or Pos.EditorGUID = " + Conv.quotedGuid(Global.userGUID) + ") ";
            }
            // Rows are sorted by date, then bill number, then time.
            sql += " order by Pos.Date, Pos.Number, Pos.DateTime ";

            // The preview receives the finished SQL and the VAT flag as extras; the title and the
            // date text are built here, and currency is passed empty.
            Intent intent = new Intent(this, SalesPosPreview.class);
            intent.putExtra("title", Global.getLang(R.string.sales_preview) + customerName);
            intent.putExtra("date", Global.getDateReport(dateTimeStart, dateTimeEnd));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            intent.putExtra("isShowVAT", isShowVAT);
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc1771", e);
        }
    }
}
