package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.taldavik.acclib.CustomersEdit;

/**
 * The account statement of a customer: the journal lines (EntryBondsItems) of the customer's
 * account in the date range with a running balance, shown by BondPreview with the opening
 * balance of sql2.
 */
public class CustomerAccountStatementReport extends GeneralReport {

    private CustomersEdit editCustomers;
    private CheckBox checkShowPreviousBalance;

    @Override
    public int getTitleID() {
        return R.string.account_statement;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "account_statement";
        return R.layout.customer_account_statement_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);

        checkShowPreviousBalance = (CheckBox) view.findViewById(R.id.checkShowPreviousBalance);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // The customer the report was opened for (CustomersEdit.openReport) wins over the history.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editCustomers.setGUID(cardHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The order is the one BondPreview reads: 2 debit, 3 credit, 4 running balance, 7 the
        // entry and 8 the contra account.
        startColumn(9);
        addColumnDate(1, "Date", R.string.acc_date);
        addColumnStr(2, "Notes", R.string.notes);
        addColumnPrice(1, "Debit", R.string.debit);
        addColumnPrice(1, "Credit", R.string.credit);
        addColumnPrice(1, "Balance", R.string.balance);
        addColumnStr(1, "NumBonds", R.string.number_bonds);
        addColumnStr(1.5, "AccName", R.string.account);
        addColumnGuid("EntryGUID");
        addColumnGuid("ContraAccGUID");
    }

    @Override
    public void clickOK(boolean isLatin) {
        String customerGUID = editCustomers.getGUID();
        if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_customer);
            return;
        }
        ArbDbCursor cur = Global.conSync().rawQuery(" select AccountGUID from Customers where GUID = ? ", customerGUID);
        String accountGUID = cur.getGuid("AccountGUID");
        cur.close();
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_account);
            return;
        }
        super.clickOK(isLatin);

        try {
            String field = Global.getFieldName();
            if (isLatin)
                field = Global.getFieldLatinName();

            String dateStart = editStartDate.getDate();
            String dateEnd = editEndDate.getDateEnd();
            String userGUID = editUsers.getGUID();

            String where = " where EntryBondsItems.AccountGUID = " + Conv.quotedGuid(accountGUID);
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

            Intent intent = new Intent(this, BondPreview.class);
            intent.putExtra("title", Global.getLang(R.string.account_statement) + ": " + editCustomers.getName());
            intent.putExtra("date", Global.getDateReport(dateStart, dateEnd));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);
            intent.putExtra("isPreviousBalance", checkShowPreviousBalance.isChecked());
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc1751", e);
        }
    }
}
