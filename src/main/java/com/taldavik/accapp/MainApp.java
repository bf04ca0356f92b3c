/*
 * Drives the app from launch to its main screen: startApp sets the mode, the register and the
 * licence and opens the first connection. Then a database is picked, either automatically or by
 * the user, and openDatabase loads that database's settings and language and shows the login.
 * login scans Users, and on a match showMain builds the main screen from parts of buttons through
 * PartRows and addPart, recording in mainIntents what each button opens. clickPart later looks a
 * button's key up there. isLogin, Global.userGUID and Global.hostGUID are the state shared by
 * login, logout, closeDB, reloadBalance and changeSetting. The rest are helpers for opening
 * screens, backups, syncing and closing.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbDemo;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app: its start (mode, licence, database, settings, language), the login, and the main
 * screen with one button per screen and per pattern the user may open.
 */
public class MainApp extends MainServer {

    /**
     * This value is written to Global.userGUID and Global.hostGUID whenever the user is signed
     * out. It is also passed as the second argument of every getBalanceAccount call here and is
     * the GUID of every new entry intent.
     */
    private static final String zeroGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Set to true only when login succeeds. openDatabase, showLogin and closeDB clear it, and
     * reloadBalance and changeSetting read it.
     */
    private boolean isLogin = false;
    // What each button of the main screen opens, by its key (permission key or pattern GUID)
    private final HashMap<String, Intent> mainIntents = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Global.act is set before super.onCreate and startApp run, so any code they reach that
        // reads Global.act gets this activity.
        Global.act = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_app);
        startApp();
    }

    @Override
    public void onDestroy() {
        // The servers are closed before the activity is torn down. stopServer nulls each one, so a
        // call to quit earlier does not close them twice.
        stopServer();
        super.onDestroy();
    }

    // ====================   Start  =========================

    /**
     * Mode, stored register, licence, database list, then the database picked automatically or
     * by the user.
     */
    private void startApp() {
        try {
            TypeApp.startTypeApp(this);
            ArbDbSetting.reloadRegister(this);
            ArbDbSetting.setStartApp();
            // The permission request comes right after the mode and register are loaded and before
            // the licence check.
            permissionREAD_PHONE_STATE();

            // Licence: a subscription bought on this device, else the key of this device. A
            // blocked device stays in demo.
            startBilling();
            if (!ArbDbSecurity.isBlockApp())
                ArbDbSecurity.chackKey(this);

            // If the first connection fails, only the error is shown. No database list is offered,
            // and the app goes no further.
            if (!Global.openConnectionDB1(this)) {
                showMes(R.string.meg_error_in_the_database);
                return;
            }
            // When no database can be chosen automatically, the database list opens and
            // openDatabase is not called from here.
            ArbSQLClass.TConnection connection = ArbDbDatabaseManagement.getDatabaseAutomatically();
            if (connection == null) {
                showDatabaseManagement(false, "");
                return;
            }
            // openDatabase opens whatever connection is stored here, so the value must be set
            // before it is called.
            Global.typeConnectionMain = connection;
            openDatabase();
        } catch (Exception e) {
            Global.addError("Acc1201", e);
        }
    }

    /**
     * Opens the chosen database (Global.typeConnectionMain), loads its settings and language and
     * shows the login. A database that does not open goes back to the list.
     */
    @Override
    public void openDatabase() {
        try {
            // The user is signed out before the open is tried, so a database that fails to open
            // leaves no user signed in.
            isLogin = false;
            Global.userGUID = zeroGuid;
            Global.hostGUID = zeroGuid;
            if (!Global.openConnection(this)) {
                // The user goes back to the database list, with the connection error as its
                // message.
                showDatabaseManagement(false, getLang(R.string.meg_error_connecting_database));
                return;
            }
            ArbDbSdcard.createPathDef();
            // The settings are loaded before the language, because the language index is read from
            // them.
            Setting.reloadSetting();
            // First start of a database: an Arabic device makes Arabic its language.
            if (Setting.startLangDB) {
                // Index 1 is chosen only when isUseRightAutoLang is set. saveLanguage runs either
                // way, so a first start stores whichever index is in place.
                if (Setting.isUseRightAutoLang)
                    Setting.indexLangDB = 1;
                Setting.saveLanguage();
            }
            Global.reloadLang(this, Setting.indexLangDB);
            Global.reloadTranslation();
            // These objects belong to one database, so they are replaced here: a new printer, no
            // shop connection and the bill history loaded again.
            Global.printerGlobal = new ArbDbPrinterGlobal();
            Global.conShop = null;
            ArbDbDemo.reloadHistoryBill();
            showLogin();
        } catch (Exception e) {
            Global.addError("Acc1202", e);
        }
    }

    // ====================   Login  =========================

    public void showLogin() {
        try {
            isLogin = false;
            // The login layout replaces whatever screen was shown, and the main screen is built
            // again only after a successful login.
            setContentView(R.layout.arb_db_login);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.login));
            EditText editUsername = findViewById(R.id.editUsername);
            // The name is taken from Setting.getUser, which login stores on each successful
            // sign-in.
            editUsername.setText(Setting.getUser(""));
            EditText editPassword = findViewById(R.id.editPassword);
            editPassword.setText("");
            Button buttonOK = findViewById(R.id.buttonOK);
            buttonOK.setOnClickListener(new login_clicker());
            Button buttonCancel = findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel on the login screen quits the whole app, not just the login.
                    quit();
                }
            });
        } catch (Exception e) {
            Global.addError("Acc1203", e);
        }
    }

    private class login_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                EditText editUsername = findViewById(R.id.editUsername);
                EditText editPassword = findViewById(R.id.editPassword);
                // Both fields are trimmed before the check. A failed attempt keeps the name and
                // empties only the password.
                if (login(editUsername.getText().toString().trim(), editPassword.getText().toString().trim())) {
                    showMain();
                } else {
                    editPassword.setText("");
                    Global.showMes(R.string.meg_sure_password);
                }
            } catch (Exception e) {
                Global.addError("Acc1204", e);
            }
        }
    }

    /**
     * Signs the user in when the name (or Latin name) and the password match a row of Users:
     * the user's permissions, customizing and settings are loaded and the name is remembered.
     */
    public boolean login(String userName, String password) {
        ArbDbCursor cur = null;
        try {
            // Only the encrypted form is compared with the stored Password, and both sides are
            // trimmed.
            String passwordEncrypt = Global.encrypt(password.trim()).trim();
            String guid = "";
            boolean isAdmin = false;
            ArbDbClass.CustomizeUsers cs = new ArbDbClass.CustomizeUsers();
            // Every user row is read and matched here in code, not filtered in SQL.
            cur = Global.con().rawQuery(" select GUID, Name, LatinName, Password, IsAdmin, StoreGUID, CostGUID, BranchGUID, "
                    + " MaxDiscRate, IsDistribution from Users ");
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String name = cur.getStr("Name").trim();
                String latinName = cur.getStr("LatinName").trim();
                String passwordUser = cur.getStr("Password").trim();
                boolean isPassword = passwordUser.equals(passwordEncrypt);
                // The name matches Name or LatinName, ignoring case, and the password must match
                // exactly. The first row that passes wins, because of the break.
                if ((userName.equalsIgnoreCase(name) || userName.equalsIgnoreCase(latinName)) && isPassword) {
                    guid = cur.getGuid("GUID");
                    isAdmin = cur.getBool("IsAdmin");
                    cs.storeGUID = cur.getGuid("StoreGUID");
                    cs.costGUID = cur.getGuid("CostGUID");
                    cs.branchGUID = cur.getGuid("BranchGUID");
                    cs.maxDiscRate = cur.getDouble("MaxDiscRate");
                    cs.isShowAccountOnly = cur.getBool("IsDistribution");
                    break;
                }
                cur.moveToNext();
            }
            // guid stays empty only when no row matched, and then nothing global is changed.
            if (guid.equals(""))
                return false;

            // The user GUID is set before the user's permissions and settings are loaded. The
            // language then switches to the user's own index.
            Global.userGUID = guid;
            Global.hostGUID = zeroGuid;
            User.reload(isAdmin, guid, cs);
            Setting.reloadSettingUser();
            Global.reloadLang(this, Setting.indexLangUser);
            // The name as typed is stored, so showLogin fills it in next time.
            Setting.setUser(userName);
            isLogin = true;
            return true;
        } catch (Exception e) {
            // An exception returns false through the last line. The cursor is closed in finally on
            // every path, including the early return.
            Global.addError("Acc1205", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void logout() {
        try {
            // showLogin clears isLogin itself, so only the user and host GUIDs are reset here.
            ArbDbDemo.reloadHistoryBill();
            Global.userGUID = zeroGuid;
            Global.hostGUID = zeroGuid;
            showLogin();
        } catch (Exception e) {
            Global.addError("Acc1206", e);
        }
    }

    // ====================   Main screen  =========================

    /**
     * The main screen, then the servers, the backup of the day and the sync of a server database.
     */
    private void showMain() {
        reloadMain();
        refreshServer();
        backupAutoDate();
        // The startup sync runs only when the main database is not SQLite2, isSyncStartup2 is set,
        // and the app is application1 or a sync app.
        if (Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && Setting.isSyncStartup2
                && (Global.isApplication1() || Global.isAppSync()))
            showSync(true);
    }

    public void reloadMain() {
        try {
            // The layout is inflated again, so layout_parts starts empty and every reload adds its
            // parts afresh.
            setContentView(R.layout.main_app);
            Global.setLayoutLang(this, R.id.layout_main);

            TextView textTitle = findViewById(R.id.textTitle);
            // The title shows the company name, or the "main" text when no name is set.
            textTitle.setText(Setting.companyName.equals("") ? getLang(R.string.main) : Setting.companyName);
            textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
            TextView textLicense = findViewById(R.id.textLicense);
            textLicense.setText(getTitleLicense());
            textLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActive1();
                }
            });
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            ImageView imageFavorites = findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new ArbDbStyleActivity.fav_clicker());
            imageFavorites.setOnLongClickListener(new ArbDbStyleActivity.fav_delete_clicker());
            ImageView imageServer = findViewById(R.id.imageServer);
            imageServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickSocket();
                }
            });

            // mainIntents is emptied before the parts refill it, so keys hidden since the last
            // reload stop opening screens. Each part is appended, so the order of the calls below
            // is the order on screen.
            restartButtonMain();
            mainIntents.clear();
            reloadPartPos();
            reloadPartCards();
            reloadPartBills();
            reloadPartBonds();
            reloadPartReports();
            reloadPartGeneral();

            Global.setColorLayout(this, R.id.layout_main, true);
            // The quick balances are refreshed last, once the layout that holds them exists.
            reloadBalance("main");
        } catch (Exception e) {
            Global.addError("Acc1207", e);
        }
    }

    /**
     * Returns true when the current TypeApp.modeApp equals any mode given, and false when none are
     * given.
     */
    private boolean isMode(ModeApp... modes) {
        for (ModeApp mode : modes) {
            if (TypeApp.modeApp == mode)
                return true;
        }
        return false;
    }

    private Intent newIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Screens opened for a pattern get its GUID in the "PatternsGUID" extra.
     */
    private Intent getIntentPatterns(Class<?> cls, String patternsGUID) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("PatternsGUID", patternsGUID);
        return intent;
    }

    /**
     * Both entry buttons open EntryBonds with zeroGuid as "GUID", and the "type" extra decides
     * which of the two entry kinds it is.
     */
    private Intent getIntentEntry(int type) {
        Intent intent = new Intent(this, EntryBonds.class);
        intent.putExtra("GUID", zeroGuid);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * One row of buttons: a button for each key shown in this mode (isShow) that the user may
     * view. A long press on a button adds it to the favourites.
     */
    private void addPart(String title, ArrayList<String> keys, ArrayList<String> captions, ArrayList<Integer> images,
                         ArrayList<Intent> intents) {
        // These arrays keep one slot per key. A key the user may not view leaves an empty key, a
        // null caption and image 0, while keysButton and captionsButton collect only the visible
        // keys, in order.
        String[] keysShow = new String[keys.size()];
        String[] captionsShow = new String[keys.size()];
        int[] imagesShow = new int[keys.size()];
        final ArrayList<String> keysButton = new ArrayList<>();
        final ArrayList<String> captionsButton = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            keysShow[i] = "";
            if (!User.isView(keys.get(i)))
                continue;
            keysShow[i] = keys.get(i);
            captionsShow[i] = captions.get(i);
            imagesShow[i] = images.get(i);
            keysButton.add(keys.get(i));
            captionsButton.add(captions.get(i));
            // A null intent, such as the settings row, is not stored, so clickPart must handle
            // that key by name.
            if (intents.get(i) != null)
                mainIntents.put(keys.get(i), intents.get(i));
        }
        LinearLayout part = getPartMain(title, keysShow, captionsShow, imagesShow, Setting.isVerticalMain);
        ArrayList<Button> buttons = new ArrayList<>();
        getButtons(part, buttons);
        // The buttons found in the part are paired with the visible keys by position. Stopping at
        // the shorter list means any extra button gets no long-press handler.
        for (int i = 0; i < buttons.size() && i < keysButton.size(); i++) {
            final String key = keysButton.get(i);
            final String caption = captionsButton.get(i);
            buttons.get(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    addFav(key, caption);
                    return true;
                }
            });
        }
        LinearLayout layParts = findViewById(R.id.layout_parts);
        layParts.addView(part);
    }

    /**
     * The search is depth-first in child order, so the buttons come back in the order they appear
     * in the layout.
     */
    private void getButtons(View view, ArrayList<Button> buttons) {
        if (view instanceof Button) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                getButtons(group.getChildAt(i), buttons);
        }
    }

    /**
     * Rows of parts: key, caption, image and what it opens, kept only when isShow.
     */
    private class PartRows {
        final ArrayList<String> keys = new ArrayList<>();
        final ArrayList<String> captions = new ArrayList<>();
        final ArrayList<Integer> images = new ArrayList<>();
        final ArrayList<Intent> intents = new ArrayList<>();

        /**
         * The caption is looked up from its string id with getLang.
         */
        void add(boolean isShow, String key, int captionId, int image, Intent intent) {
            add(isShow, key, getLang(captionId), image, intent);
        }

        void add(boolean isShow, String key, String caption, int image, Intent intent) {
            // Rows are skipped entirely when isShow is false, so the four lists always keep the
            // same length and stay aligned by index.
            if (!isShow)
                return;
            keys.add(key);
            captions.add(caption);
            images.add(image);
            intents.add(intent);
        }

        /**
         * An empty part is never added. addPart also drops keys the user may not view.
         */
        void show(int titleId) {
            if (keys.size() > 0)
                addPart(getLang(titleId), keys, captions, images, intents);
        }
    }

    /**
     * The patterns of a table, visible ones in their order: {GUID, name, type}.
     */
    private ArrayList<String[]> getPatterns(String table, boolean isType) {
        ArrayList<String[]> list = new ArrayList<>();
        ArbDbCursor cur = null;
        try {
            // With isType, the Type column is selected and the rows are ordered by Type, then Ord.
            // Without it, the order is Ord alone and each row's type is "0".
            String sql = " select GUID, " + Global.getFieldName() + " as Name" + (isType ? ", Type " : " ")
                    + " from " + table + " where IsView = 1 order by " + (isType ? "Type, Ord" : "Ord");
            // The patterns are read through Global.conSync(), not Global.con().
            cur = Global.conSync().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                list.add(new String[]{cur.getGuid("GUID"), cur.getStr("Name"), isType ? Integer.toString(cur.getInt("Type")) : "0"});
                cur.moveToNext();
            }
        } catch (Exception e) {
            // On error, the patterns read so far are returned, and a part may still be drawn from
            // them.
            Global.addError("Acc1208", e);
        } finally {
            if (cur != null)
                cur.close();
        }
        return list;
    }

    private void reloadPartPos() {
        PartRows rows = new PartRows();
        // Pattern buttons appear when POS is shown, or in the SmartPos, Waiter1, Delivery,
        // Catalogue or Admin1 modes. The bond patterns below need isShowPos alone.
        boolean isPos = Global.isShowPos() || isMode(ModeApp.SmartPos, ModeApp.Waiter1, ModeApp.Delivery, ModeApp.Catalogue, ModeApp.Admin1);
        if (isPos) {
            for (String[] pattern : getPatterns("PosPatterns", true)) {
                // Type 1 is the barcode sales screen; 0 (quick) and 2 (touch) are the touch screen.
                Class<?> cls = pattern[2].equals("1") ? PosSales.class : PosTouchBase.class;
                rows.add(true, pattern[0], pattern[1], R.drawable.but_touch, getIntentPatterns(cls, pattern[0]));
            }
        }
        if (Global.isShowPos()) {
            for (String[] pattern : getPatterns("PosBondsPatterns", true))
                rows.add(true, pattern[0], pattern[1], R.drawable.but_bond, getIntentPatterns(BondsPos.class, pattern[0]));
        }
        // The last three POS rows each depend on their own condition, so this part can show
        // without any pattern.
        rows.add(Global.isShowPos() || isMode(ModeApp.SmartPos), Const.mergerBillingID, R.string.merger_and_send_billing, R.drawable.but_merger, newIntent(MigrateBilling.class));
        rows.add(Global.isShowPos() || isMode(ModeApp.Delivery), "order_delivery", R.string.order_delivery, R.drawable.but_touch, newIntent(MapDelivery.class));
        rows.add(isMode(ModeApp.Part), "orders_screen", R.string.type_app_orders, R.drawable.but_touch, newIntent(OrdersScreen.class));
        rows.show(R.string.pos);
    }

    private void reloadPartCards() {
        PartRows rows = new PartRows();
        // Each card row is shown by one of these mode sets, by a Global flag or by a Setting flag
        // for a part of the app, such as HR or manufacture.
        boolean isAcc = isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified, ModeApp.Pocket, ModeApp.POS);
        boolean isStock = isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified, ModeApp.POS, ModeApp.SmartPos, ModeApp.Distribution);
        boolean isStore = isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified, ModeApp.POS);
        rows.add(isAcc, Const.cardAccountsID, R.string.card_accounts, R.drawable.but_accounts, newIntent(CardAccounts.class));
        rows.add(Global.isApplication1(), Const.cardCustomersID, R.string.card_customers_supplier, R.drawable.but_employees, newIntent(CardCustomers.class));
        rows.add(isStock, Const.cardGroupsID, R.string.card_groups, R.drawable.but_groups, newIntent(CardGroups.class));
        rows.add(isStock, Const.cardMaterialsID, R.string.card_materials, R.drawable.but_material, newIntent(CardMaterials.class));
        rows.add(isStock, Const.smartMaterialsID, R.string.smart_input, R.drawable.but_material, newIntent(SmartMaterials.class));
        rows.add(isStock, Const.listMaterialsID, R.string.inventory_settlement, R.drawable.but_material, newIntent(ListMaterials.class));
        rows.add(isStore, Const.cardStoresID, R.string.card_stores, R.drawable.but_branch, newIntent(CardStores.class));
        rows.add(isStock, Const.cardTaxesID, R.string.card_taxes, R.drawable.but_cost, newIntent(CardTaxes.class));
        rows.add(isStock, Const.cardPricesID, R.string.card_prices, R.drawable.but_balance, newIntent(CardPrices.class));
        rows.add(Global.isShowPos() && Setting.isPosRestaurant(), Const.cardTablesID, R.string.card_tables, R.drawable.tables, newIntent(CardTables.class));
        rows.add(Global.isShowPos() && Setting.isPosRestaurant(), Const.cardShowroomsID, R.string.card_showrooms, R.drawable.tables, newIntent(CardShowrooms.class));
        rows.add(Global.isShowPos(), Const.cardAddressID, R.string.card_regions, R.drawable.but_branch, newIntent(CardAddy.class));
        rows.add(Setting.isPartAppointments(), Const.cardAppointmentsID, R.string.card_appointments, R.drawable.but_appointments, newIntent(CardAppointments.class));
        rows.add(Setting.isPartAppointments(), Const.appointmentsID, R.string.appointments, R.drawable.but_appointments, newIntent(Appointments.class));
        rows.add(Setting.isPartEMR(), Const.reviewsID, R.string.reviews, R.drawable.but_appointments, newIntent(CardReviews.class));
        rows.add(Setting.isPartHR(), Const.cardSalarySystemID, R.string.calculating_salary_system, R.drawable.but_employees, newIntent(CardSalarySystem.class));
        rows.add(Setting.isPartHR(), Const.cardWorkShiftID, R.string.work_shift_card, R.drawable.but_employees, newIntent(CardShifts.class));
        rows.add(Setting.isPartManufacture(), Const.manufactureFormID, R.string.manufacturing_form, R.drawable.but_material, newIntent(ManufactureForm.class));
        rows.add(Setting.isPartManufacture(), Const.manufactureOperationID, R.string.manufacture_operation, R.drawable.but_material, newIntent(ManufactureOperation.class));
        rows.add(Global.isApplication1(), Const.cardUsersID, R.string.card_users, R.drawable.but_employees, newIntent(CardUsers.class));
        rows.show(R.string.cards);
    }

    private void reloadPartBills() {
        PartRows rows = new PartRows();
        // Bill patterns appear in the Account, Business1 and Simplified modes. Transfer patterns
        // appear only in Account and Business1, and they have no type column.
        if (isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified)) {
            for (String[] pattern : getPatterns("BillsPatterns", true))
                rows.add(true, pattern[0], pattern[1], R.drawable.but_bill_00, getIntentPatterns(Bills.class, pattern[0]));
        }
        if (isMode(ModeApp.Account, ModeApp.Business1)) {
            for (String[] pattern : getPatterns("TransferPatterns", false))
                rows.add(true, pattern[0], pattern[1], R.drawable.but_bill_01, getIntentPatterns(TransferOperation.class, pattern[0]));
        }
        rows.show(R.string.bills);
    }

    private void reloadPartBonds() {
        PartRows rows = new PartRows();
        // The two entry buttons differ only in the type they pass: the general entry or the
        // opening entry.
        boolean isEntry = isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified);
        rows.add(isEntry, Const.entryBondsID, R.string.entry_bonds, R.drawable.but_entry_bonds, getIntentEntry(Const.typeEntryGeneral));
        rows.add(isEntry, Const.entryOpenBondID, R.string.open_entry_bond, R.drawable.but_entry_bonds, getIntentEntry(Const.typeEntryStart));
        if (isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified, ModeApp.Pocket)) {
            for (String[] pattern : getPatterns("BondsPatterns", true)) {
                // pattern[2] is always numeric here, because getPatterns was called with isType
                // true.
                int type = Integer.parseInt(pattern[2]);
                // 1 bonds; 0 smart input, 2 cash movement and 3 employee bonds (HR) are one-line
                // bonds. Type 5 is never enabled.
                if (type == Const.typeBondGeneral)
                    rows.add(true, pattern[0], pattern[1], R.drawable.but_bond, getIntentPatterns(Bonds.class, pattern[0]));
                else if (type == Const.typeBondSmart || type == Const.typeBondMovement || (type == Const.typeBondEmployee && Setting.isPartHR()))
                    rows.add(true, pattern[0], pattern[1], R.drawable.but_bond, getIntentPatterns(BondsSmart.class, pattern[0]));
            }
        }
        rows.show(R.string.bonds);
    }

    private void reloadPartReports() {
        PartRows rows = new PartRows();
        // POS reports follow isShowPos or the SmartPos and Admin1 modes. Most of the accounting
        // reports follow isAcc, but the bonds report also shows in the Pocket and Distribution
        // modes.
        boolean isPos = Global.isShowPos() || isMode(ModeApp.SmartPos, ModeApp.Admin1);
        boolean isAcc = isMode(ModeApp.Account, ModeApp.Business1, ModeApp.Simplified);
        rows.add(isPos, Const.salesPosReportID, R.string.sales_report, R.drawable.but_print, newIntent(SalesPosReport.class));
        rows.add(isPos, Const.materialsReportID, R.string.materials_report, R.drawable.but_print, newIntent(MaterialsPosReport.class));
        rows.add(isPos, Const.usersReportID, R.string.users_report, R.drawable.but_print, newIntent(UsersReport.class));
        rows.add(isPos, Const.taxPosReportID, R.string.vat_report, R.drawable.but_print, newIntent(TaxPosReport.class));
        rows.add(isAcc || isMode(ModeApp.Pocket, ModeApp.Distribution), Const.bondReportID, R.string.bonds_report, R.drawable.but_print, newIntent(BondReport.class));
        rows.add(isAcc, Const.accountStatementID, R.string.account_statement, R.drawable.but_print, newIntent(CustomerAccountStatementReport.class));
        rows.add(isAcc, Const.reportLedgerID, R.string.report_ledger, R.drawable.but_print, newIntent(LedgerReport.class));
        rows.add(isAcc, Const.balancesCustomersID, R.string.balances_customers, R.drawable.but_print, newIntent(BalancesCustomersReport.class));
        rows.add(isAcc, Const.dailyMovementReportID, R.string.daily_movement_report, R.drawable.but_print, newIntent(DailyMovementReport.class));
        rows.add(isAcc, Const.articleMovementReportID, R.string.article_movement_report, R.drawable.but_print, newIntent(ArticleMovementReport.class));
        rows.add(isAcc, Const.materialsInventoryReportID, R.string.materials_inventory_report, R.drawable.but_print, newIntent(MaterialsInventoryReport.class));
        rows.add(isAcc, Const.materialsProfitsReportID, R.string.materials_profits_report, R.drawable.but_print, newIntent(MaterialsProfitsReport.class));
        rows.add(isAcc, Const.billsProfitsReportID, R.string.bills_profits_report, R.drawable.but_print, newIntent(BillsProfitsReport.class));
        rows.add(isAcc, Const.salesBillReportID, R.string.bills_report, R.drawable.but_print, newIntent(SalesBillReport.class));
        rows.add(isAcc, Const.taxBillReportID, R.string.vat_report_department_accounting, R.drawable.but_print, newIntent(TaxBillReport.class));
        rows.add(TypeApp.isActivationOptions, Const.activationReportID, R.string.activation_report, R.drawable.but_print, newIntent(SalesActiveReport.class));
        rows.show(R.string.reports);
    }

    private void reloadPartGeneral() {
        PartRows rows = new PartRows();
        // The settings row is always added, with no intent. clickPart opens it through its
        // "setting" key.
        rows.add(true, "setting", R.string.settings_tools, R.drawable.but_refresh, null);
        rows.add(Setting.isManagerWeb() && isMode(ModeApp.Account, ModeApp.Business1, ModeApp.POS), Const.registerPaymentID,
                R.string.main_register_payment, R.drawable.but_balance, newIntent(ImportPaymentWeb.class));
        rows.add(TypeApp.isActivationManager, Const.activationManagerID, R.string.main_activation_manager, R.drawable.but_refresh, newIntent(ManagerActivity.class));
        rows.show(R.string.general);
    }

    /**
     * A button of the main screen or a favourite (AppMenuFav): guid is its key.
     */
    @Override
    public void clickPart(ArbDbClass.TButton obj) {
        // The base class handles the click first. Keys not matched below do nothing here.
        super.clickPart(obj);
        try {
            if (obj.guid.equals("setting")) {
                showSetting();
            } else if (obj.guid.equals("sync")) {
                showSync(false);
            } else if (mainIntents.containsKey(obj.guid)) {
                // A copy of the stored intent is started, so the one kept in mainIntents stays
                // unchanged for later clicks.
                showActivityReconnect(new Intent(mainIntents.get(obj.guid)));
            }
        } catch (Exception e) {
            Global.addError("Acc1209", e);
        }
    }

    /**
     * Adds a button of the main screen to the user's favourites.
     */
    private void addFav(String key, String caption) {
        try {
            // Any favourite with the same key for this user is deleted first, so a key appears at
            // most once per user.
            ArbDbStatement st = Global.con().compileStatement(" delete from Fav where UserGUID = ? and ButGUID = ? ");
            st.bindGuid(1, Global.userGUID);
            st.bindStr(2, key);
            st.executeUpdate();
            // The new favourite is numbered one above the highest Number in Fav.
            int number = Global.con().getValueMax("Fav", "Number", "") + 1;
            st = Global.con().compileStatement(" insert into Fav (Number, GUID, ButGUID, Name, UserGUID, ModifiedDate) values (?, ?, ?, ?, ?, ?) ");
            st.bindInt(1, number);
            st.bindGuid(2, Global.newGuid());
            st.bindStr(3, key);
            st.bindStr(4, caption);
            st.bindGuid(5, Global.userGUID);
            st.bindDateTime(6, Global.getDateTimeNow());
            st.executeInsert();
            Global.showMes(R.string.meg_added_successfully);
        } catch (Exception e) {
            Global.addError("Acc1210", e);
        }
    }

    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The app menu opens anchored to the tapped menu image.
            new AppMenu().execute(MainApp.this, v);
        }
    }

    // ====================   Balances  =========================

    public double getBalanceBox() {
        // The cash box balance is the balance of the account set as Setting.accBox. The bank
        // balance below uses Setting.accBank the same way.
        return Global.getBalanceAccount(Setting.accBox, zeroGuid);
    }

    public double getBalanceBank() {
        return Global.getBalanceAccount(Setting.accBank, zeroGuid);
    }

    /**
     * The POS bonds not merged yet.
     */
    public double getBalanceBondsPOS() {
        // The result is debit less credit over PosBonds rows with IsExport = 0, and 0 is the
        // fallback value.
        return Global.con().getDoubleSQL(" select sum(Debit - Credit) as Balance from PosBonds where IsExport = 0 ", "Balance", 0);
    }

    /**
     * The quick balances of the main screen (cash box, bank, POS bonds), when shown.
     */
    @Override
    public void reloadBalance(String why) {
        try {
            Global.addMes("reloadBalance: " + why);
            // The panel is hidden when no user is signed in or the setting is off. Views are
            // changed only on the UI thread, because this method is also called from the repair
            // thread.
            if (!isLogin || !Setting.isShowBalancesQuick()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        View layoutBalances = findViewById(R.id.layoutBalances);
                        if (layoutBalances != null)
                            layoutBalances.setVisibility(View.GONE);
                    }
                });
                return;
            }
            // The balances are computed on the calling thread, so only the finished text is posted
            // to the UI thread.
            final String box = getLang(R.string.box) + ": " + ArbDbFormat.price(getBalanceBox(), true);
            final String bank = getLang(R.string.bank) + ": " + ArbDbFormat.price(getBalanceBank(), true);
            final String bonds = getLang(R.string.pos_bonds) + ": " + ArbDbFormat.price(getBalanceBondsPOS(), true);
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        View layoutBalances = findViewById(R.id.layoutBalances);
                        // The panel is absent from some layouts, such as the login screen, so
                        // nothing is set then.
                        if (layoutBalances == null)
                            return;
                        ((TextView) findViewById(R.id.textBalanceBox)).setText(box);
                        ((TextView) findViewById(R.id.textBalanceBank)).setText(bank);
                        ((TextView) findViewById(R.id.textBalanceBondsPOS)).setText(bonds);
                        layoutBalances.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Global.addError("Acc1211", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc1212", e);
        }
    }

    // ====================   Screens  =========================

    public Bundle getParameterInt(String key, int value) {
        // Wraps a single int extra in a Bundle for the showActivityReconnect overload that takes
        // extras.
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    public void showActivityReconnect(Class<?> cls) {
        showActivityReconnect(new Intent(this, cls));
    }

    public void showActivityReconnect(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        showActivityReconnect(intent);
    }

    /**
     * Opens the screen once the database answers (a lost connection is opened again).
     */
    public void showActivityReconnect(Intent intent) {
        try {
            // If Global.isCheckConnect reports no connection, only the error is shown and the
            // screen is not started.
            if (!Global.isCheckConnect(this)) {
                Global.showMes(R.string.meg_error_connecting_database);
                return;
            }
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc1213", e);
        }
    }

    public void showSetting() {
        showActivityReconnect(SettingMain.class);
    }

    public void showSyncWeb() {
        showActivityReconnect(SyncWeb.class);
    }

    public void showRecycleBalancesID() {
        showActivityReconnect(RecyclingDatabase.class);
    }

    /**
     * Backup of the database now, and the syncs of a server database.
     */
    public void showBackup() {
        new BackupMenu().execute(this, null);
    }

    /**
     * These ids are the row ids passed to addRow and matched in clickMenu.
     */
    private class BackupMenu extends ArbMenu {
        private final int backupID = 0;
        private final int syncID = 1;
        private final int syncImageID = 2;

        @Override
        public void startMenu() {
            menu = getLang(R.string.sync_and_backup);
            // Backup is offered only for SQLite2 and MSSQL databases. Sync is offered outside
            // SmartPos mode, either when startup sync is on or for any database that is not
            // SQLite2. Image sync needs startup sync and a ClientSQL or MSSQL database.
            if (Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 || Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL)
                addRow(backupID, getLang(R.string.backup));
            if (TypeApp.modeApp != ModeApp.SmartPos && (Global.isSyncStartup || Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2))
                addRow(syncID, getLang(R.string.sync));
            if (Global.isSyncStartup && (Global.getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL || Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL))
                addRow(syncImageID, getLang(R.string.sync_image));
        }

        @Override
        public void clickMenu(int id) {
            // The menu's backup passes true as the last argument, while the daily automatic backup
            // passes false.
            if (id == backupID)
                AppBackupAuto.excuteBackup(MainApp.this, Setting.isDriveBackup, Setting.isOneBackup, true);
            else if (id == syncID)
                showSync(false);
            else if (id == syncImageID)
                new ArbDbSyncOffline().executeImage(MainApp.this);
        }

        @Override
        public void setSizeTextView(TextView txt) {
            Global.setSizeTextView(txt);
        }
    }

    /**
     * The automatic backup, once a day.
     */
    private void backupAutoDate() {
        try {
            if (!Setting.isAutoBackup)
                return;
            String dateNow = Global.getDateNow();
            // At most one automatic backup runs per day: the current date is compared with the
            // last stored backup date.
            if (dateNow.equals(ArbDbSetting.getBackupAutoDate()))
                return;
            // The date is stored before the backup runs, so a backup that fails is not tried again
            // the same day.
            ArbDbSetting.setBackupAutoDate(dateNow);
            AppBackupAuto.excuteBackup(this, Setting.isDriveBackup, Setting.isOneBackup, false);
        } catch (Exception e) {
            Global.addError("Acc1214", e);
        }
    }

    /**
     * Repairs the database (quantities, costs, currencies, images) behind a wait dialog.
     */
    public void showRepairDatabase(ArbDbStyleActivity activityThis) {
        try {
            // The wait dialog belongs to the given screen, or to this activity when none is given.
            ArbDbStyleActivity owner = activityThis == null ? this : activityThis;
            // The dialog is shown on the calling thread and the repair runs on a new thread.
            // finally dismisses the dialog whether the repair succeeds or fails.
            final ProgressDialog dialogWait = ProgressDialog.show(owner, "", getLang(R.string.loading_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        new ArbDbRepairDatabase().execute(false);
                        Global.showMes(R.string.meg_update_successfully);
                        // reloadBalance is called from this worker thread, which is why it posts
                        // its view changes to the UI thread.
                        reloadBalance("repairDatabase");
                    } catch (Exception e) {
                        Global.addError("Acc1215", e);
                    } finally {
                        dialogWait.dismiss();
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc1216", e);
        }
    }

    // ====================   Sync  =========================

    /**
     * Sync with the server database; isStartApp: the sync of the start, which may be fast.
     */
    public void showSync(boolean isStartApp) {
        // The sync runs from this activity. isStartApp is passed through, together with the
        // fast-sync setting.
        new ArbDbSyncOffline().executeSync(this, Setting.isSyncFast, isStartApp);
    }

    public void syncInActivity(ArbDbStyleActivity activityThis) {
        // The same sync, run from another screen and never as the startup sync.
        new ArbDbSyncOffline().executeSync(activityThis, Setting.isSyncFast, false);
    }

    /**
     * Works offline (isOffline, on the sync database) or back on the server, whose data is then
     * synced.
     */
    public void showSyncOffline(ArbDbStyleActivity activityThis, boolean isOffline) {
        try {
            // The offline flag is set before the connection opens again. Syncing follows only when
            // that open succeeds and the app is going back online.
            Global.isConOffline1 = isOffline;
            if (Global.openConnection(activityThis) && !isOffline)
                new ArbDbSyncOffline().executeSync(activityThis, Setting.isSyncFast, false);
        } catch (Exception e) {
            Global.addError("Acc1217", e);
        }
    }

    // ====================   Database  =========================

    /**
     * Leaves the open database: the bills are counted, the servers stop and the user is signed
     * out.
     */
    public void closeDB() {
        try {
            ArbDbDemo.reloadHistoryBill();
            stopServer();
            // The master connection is closed only when there is one.
            if (Global.conAppMaster() != null)
                Global.conAppMaster().close();
            isLogin = false;
            Global.userGUID = zeroGuid;
            Global.hostGUID = zeroGuid;
            Global.conShop = null;
        } catch (Exception e) {
            Global.addError("Acc1218", e);
        }
    }

    /**
     * Each server is closed and then set to null, so stopServer can run again, from quit and then
     * onDestroy, without closing anything twice.
     */
    private void stopServer() {
        try {
            if (serverSQL != null)
                serverSQL.close();
            serverSQL = null;
            if (hostsSQL != null)
                hostsSQL.close();
            hostsSQL = null;
        } catch (Exception e) {
            Global.addError("Acc1219", e);
        }
    }

    public void showDatabaseManagement(boolean isCancel, String mes) {
        // Each call makes a new ArbDbDatabaseManagement and keeps it in databaseManagement.
        databaseManagement = new ArbDbDatabaseManagement();
        databaseManagement.execute(isCancel, mes);
    }

    /**
     * The list of databases a moment later, once the calling screen has closed.
     */
    public void showDatabaseManagementTime(final boolean isCancel, final String mes) {
        // The list opens after a delay of 1000 milliseconds.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showDatabaseManagement(isCancel, mes);
            }
        }, 1000);
    }

    // ====================   Settings  =========================

    /**
     * After the settings are saved: they are read again with the language, and the main screen
     * and the servers follow them.
     */
    public void changeSetting() {
        try {
            Setting.reloadSetting();
            // The language index comes from the user when someone is signed in, and from the
            // database otherwise.
            Global.reloadLang(this, isLogin ? Setting.indexLangUser : Setting.indexLangDB);
            Global.reloadTranslation();
            // The main screen and the servers are rebuilt only when a user is signed in. Otherwise
            // the login screen stays as it is.
            if (isLogin) {
                reloadMain();
                refreshServer();
            }
        } catch (Exception e) {
            Global.addError("Acc1220", e);
        }
    }

    /**
     * true (and the demo message) when the feature is not in the demo.
     */
    public boolean isDemoActivity() {
        if (ArbDbSecurity.isDemo()) {
            Global.showMesSupportedDemo();
            return true;
        }
        return false;
    }

    /**
     * Bill history is reloaded and the servers are stopped before everything is closed, and the
     * method always returns true.
     */
    @Override
    public boolean quit() {
        ArbDbDemo.reloadHistoryBill();
        stopServer();
        closeAll();
        return true;
    }
}
