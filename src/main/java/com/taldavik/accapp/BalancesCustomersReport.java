/*
 * Turns the chosen account, user, date range and empty-accounts flag into queries for
 * BalancesCustomersPreview. Customers with a zero AccountGUID are left out, and a chosen account
 * narrows them to the list Global.getParentAcccount returns. wherePrevious and wherePeriod split
 * journal lines at the start date and share the optional user filter. sql2 and sql3 use them to
 * total each account's debit and credit, and sql carries either computed columns or zeros in the
 * same 15 positions.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;

/**
 * The balances of the customers over a period, from the journal lines (EntryBondsItems) of their
 * accounts. sql lists the customers; sql2 sums the debit and credit of each account before the
 * period and sql3 within it, and BalancesCustomersPreview works out the columns. On SQL Server
 * reports (isUseReportWin) sql alone returns every column, worked out the same way.
 */
public class BalancesCustomersReport extends GeneralReport {

    private AccountsEdit editAccounts;
    private CheckBox checkEmptyAccounts;

    @Override
    public int getTitleID() {
        return R.string.balances_customers;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "balances_customers";
        return R.layout.balances_customers_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        editAccounts = (AccountsEdit) view.findViewById(R.id.editAccounts);
        editAccounts.executeParent(this);
        checkEmptyAccounts = (CheckBox) view.findViewById(R.id.checkEmptyAccounts);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editAccounts.setGUID(accountHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 15 columns BalancesCustomersPreview reads by position.
        startColumn(15);
        addColumnStr(2, "Name", R.string.customer);
        addColumnPrice(1, "FinancialArrears", R.string.report_financial_arrears);
        addColumnPrice(1, "FinancialDebit", R.string.report_financial_debit);
        addColumnPrice(1, "CurrentBalance", R.string.report_current_balance);
        addColumnPrice(1, "PreviousDebit", R.string.report_previous_debit).isView = false;
        addColumnPrice(1, "PreviousCredit", R.string.report_previous_credit).isView = false;
        addColumnPrice(1, "PeriodDebit", R.string.report_period_debit).isView = false;
        addColumnPrice(1, "PeriodCredit", R.string.report_period_credit).isView = false;
        addColumnPrice(1, "LastDebit", R.string.report_last_debit).isView = false;
        addColumnPrice(1, "LastCredit", R.string.report_last_credit).isView = false;
        addColumnStr(1, "Phone", R.string.phone).isView = false;
        addColumnStr(1, "Mobile", R.string.mobile).isView = false;
        addColumnStr(1.5, "Address", R.string.address).isView = false;
        addColumnGuid("AccountGUID");
        addColumnGuid("CustomerGUID");
    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {
            String fieldName = Global.getFieldName();
            if (isLatin)
                fieldName = Global.getFieldLatinName();
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String userGUID = editUsers.getGUID();
            String accountGUID = editAccounts.getGUID();
            boolean isEmptyAccounts = checkEmptyAccounts.isChecked();

            // Customers without an account are dropped here. whereAccounts reuses the same
            // condition, so sql2 and sql3 only sum the accounts of the listed customers.
            String whereCustomers = " where Customers.AccountGUID <> '00000000-0000-0000-0000-000000000000' ";
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereCustomers += " and Customers.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";

            String whereUser = "";
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                whereUser = " and EntryBondsItems.UserGUID = " + Conv.quotedGuid(userGUID);
            // The previous range is strictly before the start date and the period is inclusive at
            // both ends, so each line falls into at most one of them.
            String wherePrevious = " EntryBonds.Date < " + Conv.quotedDate(startDate) + whereUser;
            String wherePeriod = " EntryBonds.Date >= " + Conv.quotedDate(startDate)
                    + " and EntryBonds.Date <= " + Conv.quotedDate(endDate) + whereUser;
            String from = " from EntryBondsItems "
                    + " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

            String sql;
            if (isUseReportWin) {
                // The two %s slots take the column (Debit or Credit) and a where clause. The
                // subquery is correlated on Customers.AccountGUID, and Coalesce turns an account
                // with no lines in that range into 0.
                String sum = " select sum(EntryBondsItems.%s) " + from
                        + " where EntryBondsItems.AccountGUID = Customers.AccountGUID and %s ";
                // the debit and credit of the account before and within the period
                String sums = " select Customers." + fieldName + " as Name, Customers.Phone as Phone, Customers.Mobile as Mobile "
                        + ", Customers.Address as Address, Customers.AccountGUID as AccountGUID, Customers.GUID as CustomerGUID "
                        + ", Coalesce((" + String.format(sum, "Debit", wherePrevious) + "), 0) as PD "
                        + ", Coalesce((" + String.format(sum, "Credit", wherePrevious) + "), 0) as PC "
                        + ", Coalesce((" + String.format(sum, "Debit", wherePeriod) + "), 0) as PerD "
                        + ", Coalesce((" + String.format(sum, "Credit", wherePeriod) + "), 0) as PerC "
                        + " from Customers " + whereCustomers;
                // PrevNet and PerNet are debit minus credit, so a positive value means a debit
                // balance.
                String nets = " select S1.*, S1.PD - S1.PC as PrevNet, S1.PerD - S1.PerC as PerNet from (" + sums + ") S1 ";
                // S: the part of the previous balance that the period pays off
                String settled = " select S2.*, "
                        + " Case when S2.PrevNet > 0 and S2.PerC > 0 then "
                        + "   Case when S2.PrevNet <= S2.PerC then S2.PrevNet else S2.PerC end "
                        + " when S2.PrevNet < 0 and S2.PerD > 0 then "
                        + "   Case when -S2.PrevNet <= S2.PerD then S2.PrevNet else -S2.PerD end "
                        + " else 0 end as S "
                        + " from (" + nets + ") S2 ";
                // Example: previous debit 500 and credit 0 give PrevNet 500. A period with debit
                // 200 and credit 300 gives PerNet -100, and S is 300 because 500 exceeds PerC. The
                // results are FinancialArrears 200, FinancialDebit 200, CurrentBalance 400,
                // PreviousDebit 500, PeriodCredit 100, LastDebit 500 and LastCredit 100. Customers
                // with no net movement in either range are dropped unless the empty-accounts flag
                // is set.
                sql = " select S3.Name as Name "
                        + ", S3.PrevNet - S3.S as FinancialArrears "
                        + ", S3.PerNet + S3.S as FinancialDebit "
                        + ", S3.PrevNet + S3.PerNet as CurrentBalance "
                        + ", Case when S3.PrevNet > 0 then S3.PrevNet else 0 end as PreviousDebit "
                        + ", Case when S3.PrevNet < 0 then -S3.PrevNet else 0 end as PreviousCredit "
                        + ", Case when S3.PerNet > 0 then S3.PerNet else 0 end as PeriodDebit "
                        + ", Case when S3.PerNet < 0 then -S3.PerNet else 0 end as PeriodCredit "
                        + ", Case when S3.PrevNet > 0 then S3.PrevNet else 0 end + Case when S3.PerNet > 0 then S3.PerNet else 0 end as LastDebit "
                        + ", Case when S3.PrevNet < 0 then -S3.PrevNet else 0 end + Case when S3.PerNet < 0 then -S3.PerNet else 0 end as LastCredit "
                        + ", S3.Phone as Phone, S3.Mobile as Mobile, S3.Address as Address "
                        + ", S3.AccountGUID as AccountGUID, S3.CustomerGUID as CustomerGUID "
                        + " from (" + settled + ") S3 "
                        + " where S3.PrevNet <> 0 or S3.PerNet <> 0 or " + Conv.quotedBool(isEmptyAccounts) + " = 1 "
                        + " order by S3.Name ";
            } else {
                // Without isUseReportWin, every balance column is a literal 0, which keeps the 15
                // positions the preview reads. Customers are not filtered by movement here.
                sql = " select Customers." + fieldName + " as Name "
                        + ", 0 as FinancialArrears, 0 as FinancialDebit, 0 as CurrentBalance "
                        + ", 0 as PreviousDebit, 0 as PreviousCredit, 0 as PeriodDebit, 0 as PeriodCredit "
                        + ", 0 as LastDebit, 0 as LastCredit "
                        + ", Customers.Phone as Phone, Customers.Mobile as Mobile, Customers.Address as Address "
                        + ", Customers.AccountGUID as AccountGUID, Customers.GUID as CustomerGUID "
                        + " from Customers " + whereCustomers
                        + " order by Customers." + fieldName;
            }

            // the accounts of the customers only
            String whereAccounts = " and EntryBondsItems.AccountGUID in (select Customers.AccountGUID from Customers " + whereCustomers + ") ";
            // Both sums are grouped by account, so an account with no lines in a range has no row
            // in that result rather than a zero row.
            String sql2 = " select EntryBondsItems.AccountGUID as GUID "
                    + ", sum(EntryBondsItems.Debit) as PreviousDebit, sum(EntryBondsItems.Credit) as PreviousCredit "
                    + from + " where " + wherePrevious + whereAccounts
                    + " group by EntryBondsItems.AccountGUID ";
            String sql3 = " select EntryBondsItems.AccountGUID as GUID "
                    + ", sum(EntryBondsItems.Debit) as PeriodDebit, sum(EntryBondsItems.Credit) as PeriodCredit "
                    + from + " where " + wherePeriod + whereAccounts
                    + " group by EntryBondsItems.AccountGUID ";

            String title = Global.getLang(R.string.balances_customers);
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
                title += ": " + editAccounts.getName();

            Intent intent = new Intent(this, BalancesCustomersPreview.class);
            intent.putExtra("title", title);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("sql3", sql3);
            // Outside isUseReportWin, sql keeps every customer whatever their movement, so the
            // flag is also passed to the preview.
            intent.putExtra("isEmptyAccounts", isEmptyAccounts);
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc1791", e);
        }
    }
}
