/*
 * Configures a search box over the Customers table, with phone and mobile as extra search columns
 * and a customer-statement report. The isPOS flag enables a second, sales report, and addWherePos
 * narrows the list further for point-of-sale use. execute builds whereField, including any
 * per-user clause, before handing off to the inherited execute with the sync connection.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCustomers;
import com.taldavik.accapp.CustomerAccountStatementReport;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.SalesPosReport;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class CustomersEdit extends ArbDbSearchEdit {

    /**
     * When false, openReport2 returns null and getReport2Text returns an empty string, so the
     * sales report pair stays unavailable.
     */
    public boolean isPOS = false;

    public CustomersEdit(Context context) {
        super(context);
    }

    public CustomersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomersEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = "Customers";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        searchField1 = "Phone";
        searchField2 = "Mobile";
        // Codes show only when both code settings are on, and are switched off again unless
        // repeated customer names are allowed. Example: isShowCode and isShowCodeCust true with
        // isAllowCustNameRepeat false gives no codes.
        isShowCode = Setting.isShowCode && Setting.isShowCodeCust;
        if (isShowCode && !Setting.isAllowCustNameRepeat) isShowCode = false;
        whereField = "(IsView=1)";
        // Phone becomes the notes column only when at least one customer has a non-empty Phone;
        // this count query runs on every execute call.
        if (Global.conSync().getCount("Customers", "Phone <> ''") > 0)
            notesField = "Phone";
        String clauseCustomerUser = User.getCustomerWhere();
        // A per-user customer clause is appended as is and turns on user coloring.
        if (!clauseCustomerUser.equals("")) {
            whereField += clauseCustomerUser;
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_customers"))
            return null;
        return CardCustomers.class;
    }

    @Override
    public Class<?> openReport() {
        // The account statement is returned in Account, Business1, Admin1 and Distribution modes,
        // given the account_statement view right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution)
            return null;
        if (!ArbDbUser.isView("account_statement"))
            return null;
        return CustomerAccountStatementReport.class;
    }

    @Override
    public Class<?> openReport2() {
        // Adds POS to the allowed modes, but also requires isPOS and the sales_report view right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)
            return null;
        if (!isPOS)
            return null;
        if (!ArbDbUser.isView("sales_report"))
            return null;
        return SalesPosReport.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_customers_supplier);
    }

    @Override
    public String getReportText() {
        return Global.getLang(R.string.account_statement);
    }

    @Override
    public String getReport2Text() {
        if (!isPOS)
            return "";
        return Global.getLang(R.string.sales_report);
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL conSelect, String where) {
        CustomersAdapter adapter = new CustomersAdapter();
        // Passes an empty path, where AccountsEdit passes Const.defPath.
        adapter.execute(null, dlg, conSelect, where,
                isShowCode, "", nameField,
                -1, Setting.isShowImageCard);
        return adapter;
    }

    /**
     * Always adds the POS visibility clause. With customers-only set, it also keeps only customers
     * linked to a visible account whose TypeBalance is 1. Because it appends, call it once and
     * after execute, which resets whereField.
     */
    public void addWherePos() {
        whereField += " and (IsViewPos=1) ";
        if (Setting.isShowOnlyCustomers)
            whereField += " and (AccountGUID in " +
                    "(select Accounts.GUID from Accounts where (TypeBalance = 1) and IsView = 1)) ";
    }
}
