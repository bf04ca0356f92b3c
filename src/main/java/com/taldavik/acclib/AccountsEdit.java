/*
 * Configures a search box over the Accounts table and decides which card screen and ledger report
 * it may offer. Each execute overload builds a SQL filter string in whereField and then passes
 * control to the inherited execute with the sync connection. addWherePos can extend that filter
 * afterwards, and getBoxAdapter supplies the list adapter. getReportGUID can replace an unset
 * selection with the restricted user's assigned account.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.LedgerReport;
import com.taldavik.accapp.R;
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

public class AccountsEdit extends ArbDbSearchEdit {

    public AccountsEdit(Context context) {
        super(context);
    }

    public AccountsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the table and display fields, then builds the filter. A where that is blank after
     * trimming falls back to visible accounts only, and a null where throws on trim. A non-empty
     * per-user clause from User.getAccountWhere is appended as is and turns on user coloring.
     */
    public void execute(ArbDbStyleActivity frm, String where) {
        tableName = "Accounts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        whereField = where;
        if (whereField.trim().equals("")) whereField = " (IsView = 1) ";
        String clauseAccountUser = User.getAccountWhere();
        if (!clauseAccountUser.equals("")) {
            whereField += clauseAccountUser;
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    /**
     * The where passed here is not blank, so the visible-only default in execute is not used.
     */
    public void executeParent(ArbDbStyleActivity frm) {
        execute(frm, " (IsView = 1) and (Type = 1) ");
    }

    /**
     * Same Type 1 filter as executeParent, but the subquery also drops any account whose GUID
     * appears as some account's ParentGuid, so only accounts with no children remain.
     */
    public void execute(ArbDbStyleActivity frm) {
        execute(frm, " (IsView = 1) and (Type = 1) and" +
                " (Accounts.GUID not in (select ParentGuid from Accounts)) ");
    }

    @Override
    public Class<?> openCard() {
        // Returns null in sync mode, in Distribution mode, or without the card_accounts view
        // right; otherwise it returns the card class.
        if (ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return null;
        if (!ArbDbUser.isView("card_accounts"))
            return null;
        return CardAccounts.class;
    }

    @Override
    public Class<?> openReport() {
        // The ledger report is returned only in Account, Business1 and Admin1 modes and only with
        // the report_ledger view right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
            return null;
        if (!ArbDbUser.isView("report_ledger"))
            return null;
        return LedgerReport.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_accounts);
    }

    @Override
    public String getReportText() {
        return Global.getLang(R.string.report_ledger);
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL conSelect, String where) {
        // The adapter gets no activity, the default path from Const and -1 as image ID, and it
        // filters by the where argument rather than whereField.
        AccountsAdapter adapter = new AccountsAdapter();
        adapter.execute(null, dlg, conSelect, where,
                isShowCode, Const.defPath, nameField,
                -1, Setting.isShowImageCard);
        return adapter;
    }

    /**
     * Appends to whereField, so it must run after execute, which reassigns whereField; a second
     * call appends the same clause twice.
     */
    public void addWherePos() {
        if (Setting.isShowOnlyCustomers)
            whereField += " and (TypeBalance = 1) ";
    }

    public String getReportGUID() {
        String account = getGUID();
        // For a restricted non-admin, if the current GUID equals the fixed GUID literal and the
        // customize account GUID differs from it, that account is stored through setGUID and
        // returned. In every other case the current GUID is returned unchanged.
        if (ArbDbUser.customize.isShowAccountOnly && !ArbDbUser.isAdmin
                && account.equals("00000000-0000-0000-0000-000000000000")
                && !ArbDbUser.customize.custAccGUID.equals("00000000-0000-0000-0000-000000000000"))
            setGUID(account = ArbDbUser.customize.custAccGUID);
        return account;
    }
}
