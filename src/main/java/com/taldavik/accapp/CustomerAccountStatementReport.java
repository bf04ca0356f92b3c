/*
 * Produces the account statement of one chosen customer. startReport wires the customer picker and
 * the previous-balance checkbox. setEndHistory lets the customer passed in through cardHoldGUID
 * override the restored history. reloadColumn adds the ledger columns to the base columns. clickOK
 * resolves the customer to its account and hands the filtered preview to LedgerReport.
 */
package com.taldavik.accapp;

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
        // Set as a side effect of supplying the layout ID.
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
        // The ledger columns are added after the base columns.
        LedgerReport.addColumns(this);
    }

    @Override
    public void clickOK(boolean isLatin) {
        // There are two guards before super.clickOK: no customer chosen, then a customer with no
        // linked account. Each shows a message and returns, so nothing is run.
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
            // The account GUID is quoted into the where clause, which limits the journal lines to
            // that account. The title reads "account statement: name", and the checkbox decides
            // whether the previous balance is shown.
            LedgerReport.startPreview(this, isLatin, " where EntryBondsItems.AccountGUID = " + Conv.quotedGuid(accountGUID),
                    Global.getLang(R.string.account_statement) + ": " + editCustomers.getName(), checkShowPreviousBalance.isChecked());
        } catch (Exception e) {
            Global.addError("Acc1751", e);
        }
    }
}
