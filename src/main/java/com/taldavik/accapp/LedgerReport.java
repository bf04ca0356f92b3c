package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;

/**
 * The ledger of one account and its sub-accounts: the journal lines (EntryBondsItems of the
 * EntryBonds in the date range) with a running balance. It hands BondPreview a row query (sql)
 * and an opening-balance query (sql2), as BondReport does for the POS bonds.
 */
public class LedgerReport extends GeneralReport {

    private AccountsEdit editAccounts;
    private CostEdit editCost;
    private CheckBox checkShowPreviousBalance;

    @Override
    public int getTitleID() {
        return R.string.report_ledger;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "report_ledger";
        return R.layout.ledger_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        editAccounts = (AccountsEdit) view.findViewById(R.id.editAccounts);
        editAccounts.executeParent(this);

        editCost = (CostEdit) view.findViewById(R.id.editCost);
        editCost.execute(this);
        if (Setting.isPartCost())
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        else
            editCost.setTag(null);

        checkShowPreviousBalance = (CheckBox) view.findViewById(R.id.checkShowPreviousBalance);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // The account the report was opened for (AccountsEdit.openReport) wins over the history.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editAccounts.setGUID(cardHoldGUID);
        if (!accountHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editAccounts.setGUID(accountHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        addColumns(this);
    }

    /**
     * The columns in the order BondPreview reads them: 2 debit, 3 credit, 4 running balance, 7
     * the entry and 8 the contra account. The account statement shows the same.
     */
    static void addColumns(GeneralReport report) {
        report.startColumn(9);
        report.addColumnDate(1, "Date", R.string.acc_date);
        report.addColumnStr(2, "Notes", R.string.notes);
        report.addColumnPrice(1, "Debit", R.string.debit);
        report.addColumnPrice(1, "Credit", R.string.credit);
        report.addColumnPrice(1, "Balance", R.string.balance);
        report.addColumnStr(1, "NumBonds", R.string.number_bonds);
        report.addColumnStr(1.5, "AccName", R.string.account);
        report.addColumnGuid("EntryGUID");
        report.addColumnGuid("ContraAccGUID");
    }

    @Override
    public void clickOK(boolean isLatin) {
        String accountGUID = editAccounts.getGUID();
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_account);
            return;
        }
        super.clickOK(isLatin);

        try {
            String costGUID = editCost.getReportGUID();
            // the lines of the account, whatever the period
            String where = " where EntryBondsItems.AccountGUID in (" + Global.getParentAcccount(accountGUID) + ") ";
            if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                where += " and EntryBondsItems.CostGUID in (" + Global.getParentCost(costGUID) + ") ";
            startPreview(this, isLatin, where, Global.getLang(R.string.report_ledger) + ": " + editAccounts.getName(),
                    checkShowPreviousBalance.isChecked());
        } catch (Exception e) {
            Global.addError("Acc1741", e);
        }
    }

    /**
     * Starts BondPreview on the journal lines that where picks, less the zero lines and those of
     * other users when a user is chosen: the lines of the period (sql) and the debit less credit
     * of the lines before it (sql2).
     */
    static void startPreview(GeneralReport report, boolean isLatin, String where, String title, boolean isPreviousBalance) {
        String field = Global.getFieldName();
        if (isLatin)
            field = Global.getFieldLatinName();

        String dateStart = report.editStartDate.getDate();
        String dateEnd = report.editEndDate.getDateEnd();
        String userGUID = report.editUsers.getGUID();

        where += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
        if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
            where += " and EntryBondsItems.UserGUID = " + Conv.quotedGuid(userGUID);

        String from = " from EntryBondsItems " +
                " inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID ";

        String sql = " select " +
                " EntryBonds.Date as Date, " +
                " EntryBondsItems.Notes as Notes, " +
                " EntryBondsItems.Debit as Debit, " +
                " EntryBondsItems.Credit as Credit, " +
                " 0 as Balance, " +
                " EntryBonds.Number as NumBonds, " +
                " Coalesce(" + Global.con().sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + field) + ", '') as AccName, " +
                " EntryBonds.GUID as EntryGUID, " +
                " Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') as ContraAccGUID " +
                from +
                " left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID " +
                where +
                " and EntryBonds.Date >= " + Conv.quotedDate(dateStart) +
                " and EntryBonds.Date <= " + Conv.quotedDate(dateEnd) +
                " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";

        // debit less credit of the lines before the period
        String sql2 = " select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance " +
                from + where +
                " and EntryBonds.Date < " + Conv.quotedDate(dateStart);

        Intent intent = new Intent(report, BondPreview.class);
        intent.putExtra("title", title);
        intent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
        intent.putExtra("currency", "");
        intent.putExtra("sql", sql);
        intent.putExtra("sql2", sql2);
        intent.putExtra("isPreviousBalance", isPreviousBalance);
        report.startActivity(intent);
    }
}
