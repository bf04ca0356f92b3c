/*
 * Edits one row of the Users table on a card screen built on the shared base card class.
 * startSetting wires the widgets and tabs, getRecordFiled fills them from a cursor, and
 * addRowFiled, or modifiedRowSql with modifiedRowFiled, binds them back into insert and update
 * statements. Per-user option lists live in eight UsersAdapter fields: reloadDetails rebuilds them
 * for currentGuid, and saveDetails writes them after deleting that record's UserOptions rows. A
 * placeholder in the password boxes keeps an untouched password out of updates. A fingerprint
 * device id held in macFingerprint is captured, shown, cleared, and checked for uniqueness before
 * saving.
 */
package com.taldavik.accapp;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.BranchsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbdatabase.ArbFingerprint;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardUsers extends ArbDbCardGeneral {

    /**
     * Each adapter backs the list on one tab and is replaced on every reloadDetails. saveDetails
     * calls all eight without a null check, so reloadDetails must have run (through clearRow or
     * getRecord) before a save reaches them.
     */
    public UsersAdapter cardsAdapter, ordersAdapter, bondPOSAdapter, billsAdapter, transfersAdapter, bondsAdapter,
            reportsAdapter, generalAdapter;

    private PrintersEdit editPrinters;
    private StoresEdit editStores;
    private CostEdit editCost;
    private BranchsEdit editBranchDef;
    private ArbDBEditText editPassword, editConfirmPassword, editAddress, editMaxDiscRate;
    // Shown in place of the stored password; if left unchanged the stored password is kept
    private final String holdPassword = "{85AE6C66-8EC0-4979-9F2F-3EC667E0666E}";
    private CheckBox checkIsAdmin, checkIsDistribution;
    private ImageView imageFingerprint, imageFingerprintDelete;
    private TextView textFingerprint;
    /**
     * Device id bound into the Mac column. An empty string means no fingerprint is linked, and
     * reloadFingerprint chooses the icon from this value.
     */
    private String macFingerprint = "";

    @Override
    public void loadCreate() {
        // The layout must be set before startSetting, because every findViewById lookup there
        // reads from it.
        setContentView(R.layout.card_users);
        startSetting();
    }

    @Override
    public void startSetting() {

        try {

            // Base-card settings are filled in first, because super.startSetting at the end of
            // this method runs with them.
            isShowCodeCard = false;
            titleText = getLang(R.string.card_users);
            tableName = "Users";

            setAllowUser("card_users");

            // The array length of four matches the four addDeleteTable calls at indexes 0 to 3.
            // Adding another table needs both a larger array and a new index.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Bills");
            addDeleteTable(1, "Pos");
            addDeleteTable(2, "Bonds");
            addDeleteTable(3, "EntryBonds");

            codeField = "Number";

            textFingerprint = (TextView) findViewById(R.id.textFingerprint);

            imageFingerprint = (ImageView) findViewById(R.id.imageFingerprint);
            imageFingerprint.setOnClickListener(new fingerprint_click());

            imageFingerprintDelete = (ImageView) findViewById(R.id.imageFingerprintDelete);
            imageFingerprintDelete.setOnClickListener(new fingerprint_delete_click());

            editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
            editConfirmPassword = (ArbDBEditText) findViewById(R.id.editConfirmPassword);
            editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
            editMaxDiscRate = (ArbDBEditText) findViewById(R.id.editMaxDiscRate);
            checkIsAdmin = (CheckBox) findViewById(R.id.checkIsAdmin);
            checkIsDistribution = (CheckBox) findViewById(R.id.checkIsDistribution);


            // Each lookup edit gets its caption TextView before execute(this) ties it to this
            // activity. Printers, stores and cost below follow the same order.
            editBranchDef = (BranchsEdit) findViewById(R.id.editBranchDef);
            editBranchDef.textViewID = (TextView) findViewById(R.id.textBranchDef);
            editBranchDef.execute(this);


            editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
            editPrinters.textViewID = (TextView) findViewById(R.id.textPrinters);
            editPrinters.execute(this);


            editStores = (StoresEdit) findViewById(R.id.editStores);
            editStores.textViewID = (TextView) findViewById(R.id.textStores);
            editStores.execute(this);
            editCost = (CostEdit) findViewById(R.id.editCost);
            editCost.textViewID = (TextView) findViewById(R.id.textCost);
            editCost.execute(this);


            // The cost row is only ever made visible here. Nothing in this class hides it again.
            if (Setting.isPartCost()) {
                findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
            }

            if (TypeApp.modeApp != ModeApp.Account) {
                findViewById(R.id.layoutDistribution).setVisibility(View.GONE);
            }

            // Pocket and Simplified modes hide both the printer and the store pickers. Their GUIDs
            // are still bound on save, from whatever the hidden edits hold.
            if (TypeApp.modeApp == ModeApp.Pocket || TypeApp.modeApp == ModeApp.Simplified) {
                findViewById(R.id.layoutPrinters).setVisibility(View.GONE);
                findViewById(R.id.layoutStores).setVisibility(View.GONE);
            }

            // Tab setup runs inside the try, so a failure here is logged under Acc190 and
            // super.startSetting below still runs.
            setTab();

        } catch (Exception e) {
            Global.addError("Acc190", e);
        }

        // This sits outside the try, so the base setup runs even when the widget wiring above
        // threw.
        super.startSetting();

        // Also outside the try, so it relies on the textFingerprint lookup above having succeeded.
        textFingerprint.setGravity(Gravity.CENTER);

    }

    @Override
    public void setStartFields() {
        // This order matches the order in which addRowFiled binds values after the index it
        // receives: Address, MaxDiscRate, Password, the four GUIDs, Mac, IsAdmin, IsDistribution.
        // Adding or moving a field means changing both.
        addField("Address", TTypeField.String);
        addField("MaxDiscRate", TTypeField.Price);
        addField("Password", TTypeField.String);
        addField("PrinterGUID", TTypeField.Guid);
        addField("StoreGUID", TTypeField.Guid);
        addField("CostGUID", TTypeField.Guid);
        addField("BranchGUID", TTypeField.Guid);
        addField("Mac", TTypeField.String);
        addField("IsAdmin", TTypeField.Boolean);
        addField("IsDistribution", TTypeField.Boolean);
    }

    @Override
    public void clearRow(boolean isCopy) {

        // The base clear runs first, then the user-specific widgets are reset.
        super.clearRow(isCopy);

        try {

            editPassword.setText("");
            editConfirmPassword.setText("");
            editAddress.setText("");
            // A new user starts with a maximum discount rate of 100.
            editMaxDiscRate.setPrice(100);

            editPrinters.clear();
            editCost.clear();
            editStores.clear();
            editBranchDef.clear();

            macFingerprint = "";

            checkIsAdmin.setChecked(false);
            // Both checkboxes are re-enabled here, because getRecordFiled may have disabled them
            // for the record with the fixed GUID.
            checkIsAdmin.setEnabled(true);

            checkIsDistribution.setChecked(false);
            checkIsDistribution.setEnabled(true);

            // Rebuilds all option lists and the fingerprint icon for whatever currentGuid holds
            // after the base clear.
            reloadDetails();
            reloadFingerprint();

        } catch (Exception e) {
            Global.addError("Acc191", e);
        }

    }

    @Override
    public void getRecordFiled(ArbDbCursor data) {
        try {

            editAddress.setText(data.getStr("Address"));
            editMaxDiscRate.setPrice(data.getDouble("MaxDiscRate"));

            // Both boxes get the placeholder, so they pass the match check in
            // isCheckBeforeAddModified. The update then leaves Password out unless the user types
            // over it.
            editPassword.setText(holdPassword);
            editConfirmPassword.setText(holdPassword);

            editPrinters.setGUID(data.getGuid("PrinterGUID"));
            editStores.setGUID(data.getGuid("StoreGUID"));
            editCost.setGUID(data.getGuid("CostGUID"));
            editBranchDef.setGUID(data.getGuid("BranchGUID"));

            macFingerprint = data.getStr("Mac");
            checkIsAdmin.setChecked(data.getBool("IsAdmin"));
            checkIsDistribution.setChecked(data.getBool("IsDistribution"));

            // Both checkboxes are disabled only when the loaded GUID equals this fixed value. That
            // disabled state is what isCheckBeforeAddModified and clickDeleteRow test later.
            checkIsAdmin.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2" .equals(data.getGuid("GUID")));
            checkIsDistribution.setEnabled(!"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2" .equals(data.getGuid("GUID")));

            reloadFingerprint();

        } catch (Exception e) {
            Global.addError("Acc192", e);
        }
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);

        // The lists create adapters and set them on ListViews, so they are rebuilt through
        // runOnUiThread. That call runs the block at once when already on the UI thread, and posts
        // it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    reloadDetails();

                } catch (Exception e) {
                    Global.addError("Acc194", e);
                }

            }
        });

    }

    /*
     * For InsertRecord
     */
    @Override
    public void addRowFiled(ArbDbStatement stat, int index) {

        // index is the last position already used, and each ++index pre-increments. Called with 3,
        // Address binds at 4 and IsDistribution at 13.
        try {

            stat.bindStr(++index, editAddress.getStr());
            stat.bindDouble(++index, editMaxDiscRate.getDouble());

            // The box text is trimmed, encrypted and trimmed again. On insert this always happens,
            // even when the box is empty.
            String password = Global.encrypt(editPassword.getStr().trim()).trim();
            stat.bindStr(++index, password);

            stat.bindGuid(++index, editPrinters.getGUID());
            stat.bindGuid(++index, editStores.getGUID());
            stat.bindGuid(++index, editCost.getGUID());
            stat.bindGuid(++index, editBranchDef.getGUID());

            stat.bindStr(++index, macFingerprint);
            stat.bindBool(++index, checkIsAdmin.isChecked());
            stat.bindBool(++index, checkIsDistribution.isChecked());

        } catch (Exception e) {
            Global.addError("Acc194", e);
        }

    }

    /*
     * For ModifyRecord
     */
    @Override
    public String modifiedRowSql() {
        // The test is an exact match on the untrimmed text. modifiedRowFiled makes the same test,
        // so the count of ? marks equals the count of bound values: ten with a new password, nine
        // without. The column order here also matches the bind order there.
        if (!editPassword.getStr().equals(holdPassword)) {
            return ", Password = ?, Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";
        } else {
            return ", Address = ?, MaxDiscRate = ?, PrinterGUID = ?, StoreGUID = ?, CostGUID = ?, BranchGUID = ?, Mac = ?, IsAdmin = ?, IsDistribution = ? ";
        }
    }

    /*
     * For ModifyRecord
     */
    @Override
    public int modifiedRowFiled(ArbDbStatement stat, int index) {

        try {

            // Same placeholder test as in modifiedRowSql. Password must bind first, because it is
            // the first column in that SQL.
            if (!editPassword.getStr().equals(holdPassword)) {

                String password = Global.encrypt(editPassword.getStr().trim()).trim();
                stat.bindStr(++index, password);

            }

            stat.bindStr(++index, editAddress.getStr());
            stat.bindDouble(++index, editMaxDiscRate.getDouble());

            stat.bindGuid(++index, editPrinters.getGUID());
            stat.bindGuid(++index, editStores.getGUID());
            stat.bindGuid(++index, editCost.getGUID());
            stat.bindGuid(++index, editBranchDef.getGUID());

            stat.bindStr(++index, macFingerprint);
            stat.bindBool(++index, checkIsAdmin.isChecked());
            stat.bindBool(++index, checkIsDistribution.isChecked());

        } catch (Exception e) {
            Global.addError("Acc195", e);
        }

        // Returns the last index used, so the caller can keep binding after it. Starting from 0,
        // this is 10 with a new password and 9 without.
        return index;

    }

    /*
     * For InsertRecord
     */
    @Override
    public boolean isCheckBeforeAdd() {

        // In demo mode no new user may be inserted. A message is shown and the add is refused.
        if (ArbDbSecurity.isDemo()) {
            showMes(R.string.meg_service_not_supported_limited);
            return false;
        }

        return true;

    }

    @Override
    public boolean isCheckBeforeAddModified() {

        try {

            // The raw texts are compared untrimmed. Two placeholders match, and so do two
            // identical typed passwords.
            String password = editPassword.getStr();

            if (!editConfirmPassword.getStr().equals(password)) {
                Global.showMes(R.string.meg_check_Password);
                return false;
            }

            // A record whose checkboxes are disabled (the fixed GUID) can be saved only when the
            // logged-in user's GUID, upper-cased, equals that same value.
            if (!checkIsAdmin.isEnabled() && !"8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2" .equals(Global.userGUID.toUpperCase())) {
                Global.showMes(R.string.meg_you_have_permission_modify_master_user);
                return false;
            }

            // Uniqueness is checked only when a fingerprint is linked. The query counts other
            // Users rows, excluding currentGuid, that carry the same Mac.
            if (!macFingerprint.equals("")) {

                String where = " GUID <> '" + currentGuid + "' and Mac = '" + macFingerprint + "' ";
                int count = Global.con().getCount(tableName, where);

                // Saving is refused when exactly one other row already holds this device id.
                if (count == 1) {

                    Global.showMes(R.string.meg_place_device_fingerprint_user);
                    return false;

                }

            }

        } catch (Exception e) {
            // An exception here is logged and then falls through to return true, so the save goes
            // ahead.
            Global.addError("Acc193", e);
        }

        return true;

    }

    /**
     * Every spec is built, but each tab is added only for the modes listed in its condition. Main
     * is always added, and General for every mode except Simplified and Pocket.
     */
    private void setTab() {

        try {

            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            // A TabHost found by id must have setup() called before any tab is added.
            tabHost.setup();

            TabHost.TabSpec spec = tabHost.newTabSpec("tabMain");
            spec.setIndicator(getLang(R.string.main));
            spec.setContent(R.id.tabMain);
            tabHost.addTab(spec);

            // POS patterns appear only in Account and POS modes.
            spec = tabHost.newTabSpec("tabOrders");
            spec.setIndicator(getLang(R.string.pos));
            spec.setContent(R.id.tabOrders);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.POS) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabBondPos");
            spec.setIndicator(getLang(R.string.bonds));
            spec.setContent(R.id.tabBondPos);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.POS) {
                tabHost.addTab(spec);
            }

            // The cards tab is shown in Account, Business1 and POS modes.
            spec = tabHost.newTabSpec("tabCards");
            spec.setIndicator(getLang(R.string.cards));
            spec.setContent(R.id.tabCards);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1 ||
                    TypeApp.modeApp == ModeApp.POS) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabBills");
            spec.setIndicator(getLang(R.string.bills));
            spec.setContent(R.id.tabBills);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabBonds");
            spec.setIndicator(getLang(R.string.bonds));
            spec.setContent(R.id.tabBonds);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabTransfers");
            spec.setIndicator(getLang(R.string.transfers));
            spec.setContent(R.id.tabTransfers);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabReports");
            spec.setIndicator(getLang(R.string.reports));
            spec.setContent(R.id.tabReports);
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1) {
                tabHost.addTab(spec);
            }

            spec = tabHost.newTabSpec("tabGeneral");
            spec.setIndicator(getLang(R.string.general));
            spec.setContent(R.id.tabGeneral);

            if (TypeApp.modeApp != ModeApp.Simplified && TypeApp.modeApp != ModeApp.Pocket) {
                tabHost.addTab(spec);
            }

        } catch (Exception e) {
            Global.addError("Acc196", e);
        }

    }

    /**
     * Each helper catches its own exceptions, so one list failing to build does not stop the
     * others from being rebuilt.
     */
    public void reloadDetails() {

        try {

            reloadDetailCards();
            reloadDetailOrders();
            reloadDetailBondPOS();
            reloadDetailBills();
            reloadDetailTransfers();
            reloadDetailBonds();
            reloadDetailReports();
            reloadDetailGeneral();

        } catch (Exception e) {
            Global.addError("Acc197", e);
        }

    }

    /*
     * for saving value details
     */
    @Override
    public void saveDetails(String guid) {

        // The base details are saved first. This record's UserOptions rows are then deleted, so
        // each adapter's saveDetails starts with no rows for this parent.
        super.saveDetails(guid);

        try {

            String sql = "delete from UserOptions where ParentGUID = '" + guid + "'";
            Global.con().execute(sql);

            ordersAdapter.saveDetails(guid);

            bondPOSAdapter.saveDetails(guid);

            cardsAdapter.saveDetails(guid);

            billsAdapter.saveDetails(guid);

            transfersAdapter.saveDetails(guid);

            bondsAdapter.saveDetails(guid);

            reportsAdapter.saveDetails(guid);

            generalAdapter.saveDetails(guid);

        } catch (Exception e) {
            Global.addError("Acc198", e);
        }

    }

    private void reloadDetailCards() {

        try {

            // code and caption are parallel arrays: the i-th code pairs with the i-th caption, so
            // both need the same length and order. The base set holds 30 of each, HR adds 3 for
            // 33, and EMR adds 3 more for 36.
            ListView listUserCards = (ListView) findViewById(R.id.listUserCards);

            String[] code = new String[]{"chart_accounts", "chart_materials", "list_materials",
                    "card_accounts", "card_customers", "card_waiters", "card_tables", "card_showrooms",
                    "card_parts", "card_groups", "card_materials", "card_stores",
                    "card_taxes", "card_prices", "card_branchs", "card_printers",
                    "card_notes", "card_notes_cancel", "card_appointments", "card_type_appointments",
                    "smart_materials", "barcode_printer",
                    "manufacture_form", "manufacture_operation", "cost_center_card",
                    "card_currencies", "exchange_currencies",
                    "offers_materials", "card_users", "bills_patterns"};


            String[] caption = new String[]{getLang(R.string.chart_accounts),
                    getLang(R.string.chart_materials), getLang(R.string.inventory_settlement),
                    getLang(R.string.card_accounts), getLang(R.string.card_customers_supplier),
                    getLang(R.string.card_waiters), getLang(R.string.card_tables),
                    getLang(R.string.card_showrooms),

                    getLang(R.string.card_parts), getLang(R.string.card_groups),
                    getLang(R.string.card_materials), getLang(R.string.card_stores),
                    getLang(R.string.card_taxes), getLang(R.string.card_prices),
                    getLang(R.string.card_branchs), getLang(R.string.card_printers),
                    getLang(R.string.card_notes), getLang(R.string.card_notes_orders),
                    getLang(R.string.card_appointments), getLang(R.string.types_appointments),
                    getLang(R.string.smart_input), getLang(R.string.barcode_printer),
                    getLang(R.string.manufacturing_form), getLang(R.string.manufacture_operation),
                    getLang(R.string.card_cost), getLang(R.string.card_currencies),
                    getLang(R.string.exchange_rates_bulletin),
                    getLang(R.string.offers_materials),
                    getLang(R.string.card_users), getLang(R.string.accounting_patterns_management)};


            if (Setting.isPartHR()) {

                String[] codeHR = new String[]{"card_employees", "card_salary_system",
                        "card_permanences"};

                String[] captionHR = new String[]{getLang(R.string.card_employees),
                        getLang(R.string.calculating_salary_system),
                        getLang(R.string.card_permanences)};

                code = addArray(code, codeHR);
                caption = addArray(caption, captionHR);

            }


            if (Setting.isPartEMR()) {

                String[] codeEMR = new String[]{"reviews", "revisions_report", "card_patients"};
                String[] captionEMR = new String[]{getLang(R.string.reviews),
                        getLang(R.string.reviews_report), getLang(R.string.card_patients)};

                code = addArray(code, codeEMR);
                caption = addArray(caption, captionEMR);

            }

            // Cards, orders, POS bonds, bills, transfers and bonds pass true as the last argument.
            // Reports and general pass false.
            cardsAdapter = new UsersAdapter(this, currentGuid, caption, code, true);
            listUserCards.setAdapter(cardsAdapter);

        } catch (Exception e) {
            Global.addError("Acc199", e);
        }

    }

    /**
     * Concatenates two arrays into a new one, with array1 first. If either is null, the other
     * array itself is returned, not a copy, and two nulls return null. Lengths 30 and 3 give 33,
     * with array2 starting at index 30.
     */
    private String[] addArray(String[] array1, String[] array2) {

        if (array2 == null) {
            return array1;
        } else if (array1 == null) {
            return array2;
        }

        String[] result = new String[array1.length + array2.length];

        for (int i = 0; i < array1.length; i++) {
            result[i] = array1[i];
        }

        for (int i = 0; i < array2.length; i++) {
            // The second array is shifted by array1.length, so its first element lands just after
            // the last element of array1.
            result[array1.length + i] = array2[i];
        }

        return result;

    }

    private void reloadDetailOrders() {

        try {

            // Loads visible POS patterns, each with its GUID as the option key. The name column
            // comes from Global.getFieldName(), and rows are ordered by Type, then Ord.
            String sql = " select GUID, " + Global.getFieldName() +
                    " as Name from PosPatterns  " +
                    " where IsView = 1  " +
                    " order by Type, Ord ";

            ArbDbCursor data = null;

            try {

                data = Global.con().rawQuery(sql);

                // i starts at -1 and is incremented before each write, so rows fill from index 0.
                // The arrays are sized by getCountRow, so their length equals the number of rows
                // read.
                int i = -1;
                int count = data.getCountRow();
                String[] caption = new String[count];
                String[] guid = new String[count];

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    i++;
                    guid[i] = data.getGuid("GUID");
                    caption[i] = data.getStr("Name");
                    data.moveToNext();
                }

                ListView listUserOrders = (ListView) findViewById(R.id.listUserOrders);

                ordersAdapter = new UsersAdapter(this, currentGuid, caption, guid, true);
                listUserOrders.setAdapter(ordersAdapter);

            } finally {

                if (data != null) {
                    data.close();
                }

            }

        } catch (Exception e) {
            Global.addError("Acc201", e);
        }

    }

    private void reloadDetailBondPOS() {

        try {

            // Same pattern as reloadDetailOrders, reading visible PosBondsPatterns into the POS
            // bonds list.
            String sql = " select GUID, " + Global.getFieldName() +
                    " as Name from PosBondsPatterns  " +
                    " where IsView = 1  " +
                    " order by Type, Ord ";

            ArbDbCursor data = null;

            try {

                data = Global.con().rawQuery(sql);

                int i = -1;
                int count = data.getCountRow();
                String[] caption = new String[count];
                String[] guid = new String[count];

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    i++;
                    guid[i] = data.getGuid("GUID");
                    caption[i] = data.getStr("Name");
                    data.moveToNext();
                }

                ListView listUserBondPos = (ListView) findViewById(R.id.listUserBondPos);

                bondPOSAdapter = new UsersAdapter(this, currentGuid, caption, guid, true);
                listUserBondPos.setAdapter(bondPOSAdapter);

            } finally {

                if (data != null) {
                    data.close();
                }

            }

        } catch (Exception e) {
            Global.addError("Acc201", e);
        }

    }

    private void reloadDetailBills() {

        try {

            // Same pattern, reading visible BillsPatterns into the bills list.
            String sql = " select GUID, " + Global.getFieldName() +
                    " as Name from BillsPatterns  " +
                    " where IsView = 1  " +
                    " order by Type, Ord ";

            ArbDbCursor data = null;

            try {

                data = Global.con().rawQuery(sql);

                int i = -1;
                int count = data.getCountRow();
                String[] caption = new String[count];
                String[] guid = new String[count];

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    i++;
                    guid[i] = data.getGuid("GUID");
                    caption[i] = data.getStr("Name");
                    data.moveToNext();
                }

                ListView listUserBills = (ListView) findViewById(R.id.listUserBills);

                billsAdapter = new UsersAdapter(this, currentGuid, caption, guid, true);
                listUserBills.setAdapter(billsAdapter);

            } finally {

                if (data != null) {
                    data.close();
                }

            }

        } catch (Exception e) {
            Global.addError("Acc201", e);
        }

    }

    private void reloadDetailTransfers() {

        try {

            // Same pattern for TransferPatterns, but ordered by Ord only.
            String sql = " select GUID, " + Global.getFieldName() +
                    " as Name from TransferPatterns  " +
                    " where IsView = 1  " +
                    " order by Ord ";

            ArbDbCursor data = null;

            try {

                data = Global.con().rawQuery(sql);

                int i = -1;
                int count = data.getCountRow();
                String[] caption = new String[count];
                String[] guid = new String[count];

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    i++;
                    guid[i] = data.getGuid("GUID");
                    caption[i] = data.getStr("Name");
                    data.moveToNext();
                }

                ListView listUserTransfers = (ListView) findViewById(R.id.listUserTransfers);

                transfersAdapter = new UsersAdapter(this, currentGuid, caption, guid, true);
                listUserTransfers.setAdapter(transfersAdapter);

            } finally {

                if (data != null) {
                    data.close();
                }

            }

        } catch (Exception e) {
            Global.addError("Acc201", e);
        }

    }

    private void reloadDetailBonds() {

        try {

            String sql = " select GUID, " + Global.getFieldName() +
                    " as Name from BondsPatterns  " +
                    " where IsView = 1  " +
                    " order by Type, Ord ";

            ArbDbCursor data = null;

            try {

                data = Global.con().rawQuery(sql);

                // The two fixed entries take slots 0 and 1, so i starts at 1 and the first
                // database row lands at 2. With 5 rows the arrays hold 7, and rows fill indexes 2
                // to 6.
                int i = 1;
                int count = data.getCountRow() + 2;
                String[] caption = new String[count];
                String[] guid = new String[count];

                guid[0] = "entry_bonds";
                caption[0] = getLang(R.string.entry_bonds);

                guid[1] = "entry_open_bond";
                caption[1] = getLang(R.string.open_entry_bond);

                data.moveToFirst();

                while (!data.isAfterLast()) {
                    i++;
                    guid[i] = data.getGuid("GUID");
                    caption[i] = data.getStr("Name");
                    data.moveToNext();
                }

                ListView listUserBonds = (ListView) findViewById(R.id.listUserBonds);

                bondsAdapter = new UsersAdapter(this, currentGuid, caption, guid, true);
                listUserBonds.setAdapter(bondsAdapter);

            } finally {

                if (data != null) {
                    data.close();
                }

            }

        } catch (Exception e) {
            Global.addError("Acc202", e);
        }

    }

    private void reloadDetailReports() {

        try {

            // Twenty codes pair with twenty captions by position. HR adds permanence_report, for
            // 21.
            String[] code = new String[]{"sales_report", "materials_report", "bills_report",
                    "users_report", "bond_report", "tax_pos_report", "account_statement",
                    "balances_customers", "daily_movement_report", "article_movement_report",
                    "materials_inventory_report", "materials_profits_report", "bills_profits_report",
                    "sales_bill_report", "tax_bill_report", "report_ledger",
                    "trial_balance", "final_accounts", "report_graph", "record_usage_status"};

            String[] caption = new String[]{getLang(R.string.sales_report),
                    getLang(R.string.materials_report), getLang(R.string.parts_report),
                    getLang(R.string.users_report), getLang(R.string.bonds_report),
                    getLang(R.string.vat_report), getLang(R.string.account_statement),
                    getLang(R.string.balances_customers), getLang(R.string.daily_movement_report),
                    getLang(R.string.article_movement_report),
                    getLang(R.string.materials_inventory_report), getLang(R.string.materials_profits_report),
                    getLang(R.string.bills_profits_report),
                    getLang(R.string.bills_report), getLang(R.string.vat_report_department_accounting),
                    getLang(R.string.report_ledger), getLang(R.string.trial_balance), getLang(R.string.final_accounts),
                    getLang(R.string.graph_report), getLang(R.string.record_usage_status)};

            if (Setting.isPartHR()) {

                String[] codeHR = new String[]{"permanence_report"};
                String[] captionHR = new String[]{getLang(R.string.permanence_report)};

                code = addArray(code, codeHR);
                caption = addArray(caption, captionHR);

            }

            ListView listUserReports = (ListView) findViewById(R.id.listUserReports);

            // Reports pass false as the last adapter argument, as does the general list.
            reportsAdapter = new UsersAdapter(this, currentGuid, caption, code, false);
            listUserReports.setAdapter(reportsAdapter);

        } catch (Exception e) {
            Global.addError("Acc203", e);
        }

    }

    private void reloadDetailGeneral() {

        try {

            ListView listUserGeneral = (ListView) findViewById(R.id.listUserGeneral);

            // Sixteen codes pair with sixteen captions by position. HR appends
            // employee_permanence, for 17.
            String[] code = new String[]{"sync", "sync_web",
                    "register_customers", "register_order", "setting",
                    "merger_and_send_billing", "merger_and_send_user_billing",
                    "appointments", "state_table",
                    "customer_screen", "allow_price_change",
                    "show_cost_prices_materials", "balances_screen",
                    "allow_discount", "allow_extra", "allow_futures"};

            String[] caption = new String[]{getLang(R.string.sync), getLang(R.string.sync_web),
                    getLang(R.string.web_customers_record), getLang(R.string.record_web_bills), getLang(R.string.acc_setting),
                    getLang(R.string.merger_and_send_billing), getLang(R.string.merge_all_users),
                    getLang(R.string.appointments), getLang(R.string.state_tables),
                    getLang(R.string.customer_screen), getLang(R.string.allow_price_change),
                    getLang(R.string.show_cost_prices_materials), getLang(R.string.show_balances_accounts_screen),
                    getLang(R.string.allow_discount), getLang(R.string.allow_extra),
                    getLang(R.string.allow_sell_futures)};

            if (Setting.isPartHR()) {

                String[] codeHR = new String[]{"employee_permanence"};
                String[] captionHR = new String[]{getLang(R.string.employee_permanence)};

                code = addArray(code, codeHR);
                caption = addArray(caption, captionHR);

            }

            generalAdapter = new UsersAdapter(this, currentGuid, caption, code, false);
            listUserGeneral.setAdapter(generalAdapter);

        } catch (Exception e) {
            Global.addError("Acc833", e);
        }

    }

    @Override
    public void clickDeleteRow() {

        // A disabled admin checkbox marks the record with the fixed GUID. Deleting it is refused
        // before the base delete runs.
        if (!checkIsAdmin.isEnabled()) {
            ArbDbGlobal.showMes(R.string.meg_manager_deleted);
            return;
        }

        super.clickDeleteRow();

    }

    public void reloadFingerprint() {

        try {

            // Three states: no id shows the plain icon and hides delete. An id equal to this
            // device's shows the success icon. Any other id shows the failed icon. Delete is
            // visible in both linked states.
            if (macFingerprint.equals("")) {

                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint);
                imageFingerprintDelete.setVisibility(View.GONE);

            } else if (macFingerprint.equals(ArbDbSecurity.getFingerprintID(this))) {

                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                imageFingerprintDelete.setVisibility(View.VISIBLE);

            } else {

                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                imageFingerprintDelete.setVisibility(View.VISIBLE);

            }

            // Resets the prompt text each time, which replaces any message left by a fingerprint
            // attempt.
            textFingerprint.setText(getLang(R.string.mes_put_fingerprint_image));

        } catch (Exception e) {
            Global.addError("Acc836", e);
        }

    }

    public class fingerprint_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {

                // The Android fingerprint API starts at API level 23, so older devices get only a
                // message and no attempt is made.
                if (Build.VERSION.SDK_INT < 23) {

                    textFingerprint.setText(getLang(R.string.mes_not_support_versions_android));

                } else {

                    textFingerprint.setText(getLang(R.string.mes_please_press_fingerprint_button));
                    // Shows the waiting icon until one of the callbacks below reports a result.
                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);

                    ArbFingerprint fingerprint = new ArbFingerprint();

                    // Messages from the fingerprint helper replace the status text as they arrive.
                    fingerprint.setOnSettMes(new ArbFingerprint.OnSetMes() {
                        @Override
                        public void onSetMes(String message) {
                            try {

                                textFingerprint.setText(message);

                            } catch (Exception e) {
                                Global.addError("Acc832", e);
                            }
                        }
                    });

                    fingerprint.setOnSettFingerprint(new ArbFingerprint.OnSetFingerprint() {
                        @Override
                        public void onSetFingerprint(boolean isSuccess, String message) {
                            try {

                                if (isSuccess) {

                                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
                                    textFingerprint.setText(message);

                                    // On success the stored id is this device's fingerprint id
                                    // from ArbDbSecurity, not anything taken from the callback. It
                                    // is written to the row only when the card is saved.
                                    macFingerprint = ArbDbSecurity.getFingerprintID(CardUsers.this);

                                    imageFingerprintDelete.setVisibility(View.VISIBLE);

                                } else {

                                    imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
                                    textFingerprint.setText(message);

                                    // A failed attempt also clears any id linked earlier, so
                                    // saving afterwards unlinks the fingerprint.
                                    macFingerprint = "";

                                }

                            } catch (Exception e) {
                                Global.addError("Acc834", e);
                            }
                        }
                    });

                    // Starts the fingerprint read. The callbacks above must be set before this
                    // call so they receive its results.
                    fingerprint.excute(CardUsers.this);

                }

            } catch (Exception e) {
                Global.addError("Acc835", e);
            }
        }

    }

    public class fingerprint_delete_click implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only clears the in-memory id and refreshes the icons. The Mac column changes when
            // the record is next saved.
            macFingerprint = "";
            reloadFingerprint();
        }

    }

}
