/*
 * Robolectric tests that start the app through TestApp.start, switch it to the Account mode where
 * a case needs it, and drive menus, dialogs and popups as a user would before checking rows
 * through Global.con() and the shadows. The helpers chain together: clickMenu opens an ArbMenu and
 * clicks one of its rows by text, addAndPickDatabase uses that to reach the database list and then
 * fills the add form, and login signs in the seeded admin. Every click is followed by TestApp.idle
 * or TestApp.waitFor so that posted and background work finishes before anything is asserted. The
 * MariaDB case needs a server listening locally on port 3306, and it removes the schema it
 * creates.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbProcessorActivity;
import com.dalvevex.arbdatabase.ArbDbRepairDatabase;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbMenu;
import com.taldavik.developer2.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;

/**
 * The start jobs past the first login: the company database the app builds, the database list
 * (a second SQLite database, a MySQL database on the local MariaDB), repair, logout, the
 * favourites menu, the message log and the quick balances.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * GUID of the seeded admin user. It is checked against the Users row, against Global.userGUID
     * after a login, and against the Fav rows.
     */
    private static final String adminGUID = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";

    /**
     * Runs a row of a menu of the app, shown as its list.
     */
    static void clickMenu(ArbMenu menu, Activity act, String text) {
        // The menu shows itself as an alert dialog, so idle must run before the latest alert
        // dialog is read.
        menu.execute(act, null);
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = dialog.getListView().getAdapter();
        // Rows are matched by equality with the localized caption, and the first match is clicked;
        // if no row matches, the AssertionError below names the caption.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(text)) {
                shadowOf(dialog).clickOnItem(i);
                // Lets the row's action run before the caller asserts on its effect.
                TestApp.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /**
     * Counts the error-level entries logged so far under the tag "Arb". The total is taken before
     * and after a step to show that the step logged nothing new.
     */
    private static int countErrors() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Arb")) {
            if (item.type == Log.ERROR)
                count++;
        }
        return count;
    }

    /**
     * The where text is passed through unchanged, so callers build it with the GUID quoted inline.
     */
    private static int count(String table, String where) {
        return Global.con().getCount(table, where);
    }

    @Test
    public void freshDatabaseHoldsEveryTableAndTheSeedRows() {
        TestApp.start();
        HashSet<String> tables = new HashSet<>();
        // Reads every table name from sqlite_master. Both sides are lowercased with Locale.US so
        // the comparison ignores case and does not depend on the device locale.
        ArbDbCursor cur = Global.con().rawQuery(" select name from sqlite_master where type = 'table' ");
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            tables.add(cur.getStr("name").toLowerCase(Locale.US));
            cur.moveToNext();
        }
        cur.close();
        // Each name in ArbDbTables.tablesAll must be present; extra tables do not fail the check.
        for (String table : ArbDbTables.tablesAll)
            assertTrue("table " + table, tables.contains(table.toLowerCase(Locale.US)));

        // The rows the settings point at by their fixed GUID
        assertEquals(1, count("Users", "GUID = '" + adminGUID + "' and IsAdmin = 1"));
        assertEquals(1, count("Accounts", "GUID = '" + Setting.accBox + "'"));
        assertEquals(1, count("Accounts", "GUID = '" + Setting.accBank + "'"));
        assertEquals(1, count("PosPatterns", "GUID = '" + Setting.posPatternsDef + "'"));
        assertEquals(1, count("BillsPatterns", "GUID = '" + Setting.patternsStoreIn + "'"));
        assertEquals(1, count("BillsPatterns", "GUID = '" + Setting.patternsRawProductsOut + "'"));
        assertEquals(1, count("Printers", "GUID = '" + Setting.printerBillsDef + "'"));
        // The Options row keyed Version must hold "data" in its Name column.
        assertEquals("data", Global.con().getValueStr("Options", "Name", "KeyName = 'Version'", ""));

        // The repair the app runs after an update passes on it untouched
        int errors = countErrors();
        // The error count is taken before this run, so any error the repair logs makes the two
        // counts differ.
        new ArbDbRepairDatabase().execute(true);
        assertEquals(errors, countErrors());
        // After the repair, exactly one Currency row with this GUID exists.
        assertEquals(1, count("Currency", "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'"));
    }

    /**
     * The Account product: its menu has the database list, repair and logout, and its main
     * screen the quick balances (one build serves one product, so the test sets the mode its
     * package would).
     */
    private static void accountMode(Main main) {
        // The mode is a static field, and reloadMain rebuilds the main screen so that the menu and
        // tiles follow the new mode.
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        main.reloadMain();
    }

    /**
     * Adds a database in the list's own form and picks it.
     */
    private static void addAndPickDatabase(Main main, String name, int radioType, String server, String user, String password) {
        // Opens the database list from the app menu. The list is the newest dialog, and its Add
        // button opens the edit form as a newer one.
        clickMenu(new AppMenu(), main, Global.getLang(R.string.databases_management));
        Dialog list = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.buttonAdd).performClick();
        TestApp.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editName)).setText(name);
        ((RadioButton) edit.findViewById(radioType)).setChecked(true);
        ((EditText) edit.findViewById(R.id.editServer)).setText(server);
        ((EditText) edit.findViewById(R.id.editDatabase)).setText(name);
        ((EditText) edit.findViewById(R.id.editUsername)).setText(user);
        ((EditText) edit.findViewById(R.id.editPassword)).setText(password);
        // OK must close the form. The list then holds two rows, the current database at position 0
        // and the new one at position 1, which is then clicked.
        edit.findViewById(R.id.buttonOK).performClick();
        TestApp.idle();
        assertFalse(edit.isShowing());
        ListView listDatabase = list.findViewById(R.id.listDatabase);
        assertEquals(2, listDatabase.getAdapter().getCount());
        listDatabase.performItemClick(null, 1, 1);
        TestApp.idle();
        // Picking a row closes the list.
        assertFalse(list.isShowing());
    }

    /**
     * Signs in the seeded admin with an empty password, the login a fresh database accepts.
     */
    private static void login(Main main) {
        ((EditText) main.findViewById(R.id.editUsername)).setText("admin");
        ((EditText) main.findViewById(R.id.editPassword)).setText("");
        main.findViewById(R.id.buttonOK).performClick();
        TestApp.idle();
    }

    @Test
    public void secondSqliteDatabaseIsAddedAndPicked() {
        Main main = TestApp.start();
        accountMode(main);
        addAndPickDatabase(main, "Branch", R.id.radioSqlite, "", "", "");

        // A second SQLite file is reported as SQLite2, the connection is named after the form's
        // database field, and the db table of conDB now lists two databases.
        assertEquals(ArbSQLClass.TypeSQL.SQLite2, Global.getTypeMain());
        assertEquals("Branch", Global.typeConnectionMain.database);
        assertTrue(main.getDatabasePath("Branch").exists());
        assertEquals(2, ArbDbGlobal.conDB.getCount("db", ""));
        // The new file is a company database of its own, and its admin signs in
        assertFalse(main.isLogin());
        assertEquals("data", Global.con().getValueStr("Options", "Name", "KeyName = 'Version'", ""));
        login(main);
        assertTrue(main.isLogin());
        assertEquals(adminGUID, Global.userGUID);
    }

    /**
     * Connects to the server itself rather than to a schema, through the MariaDB driver directly,
     * so the test can create and drop databases around the app.
     */
    private static Connection mariaDb() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("user", "root");
        properties.setProperty("password", "root");
        return new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://127.0.0.1:3306/", properties);
    }

    @Test
    public void mysqlDatabaseIsBuiltOnMariaDb() throws Exception {
        // The time suffix keeps each run's schema name apart from any left behind by an earlier
        // run.
        String name = "acc_start_" + System.currentTimeMillis();
        try (Connection jdbc = mariaDb()) {
            // The empty schema must exist before the app connects; the app then builds its tables
            // in it.
            jdbc.createStatement().execute("create database " + name);
        }
        // The finally block drops the schema even when an assertion fails.
        try {
            Main main = TestApp.start();
            accountMode(main);
            addAndPickDatabase(main, name, R.id.radioMysql, "127.0.0.1", "root", "root");

            assertEquals(ArbSQLClass.TypeSQL.MySQL, Global.getTypeMain());
            login(main);
            assertTrue(main.isLogin());
            // A server database is synced at the login
            Dialog sync = ShadowDialog.getLatestDialog();
            TestApp.waitFor(() -> !sync.isShowing());
            assertEquals(adminGUID, Global.userGUID);
            assertEquals(1, count("PosPatterns", "GUID = '" + Setting.posPatternsDef + "'"));
            try (Connection jdbc = mariaDb()) {
                // Counts the tables the app built in the schema through information_schema. The
                // count only has to reach the size of tablesAll.
                ResultSet rs = jdbc.createStatement().executeQuery("select count(*) from information_schema.tables where table_schema = '" + name + "'");
                rs.next();
                assertTrue(rs.getInt(1) >= ArbDbTables.tablesAll.length);
            }
        } finally {
            try (Connection jdbc = mariaDb()) {
                jdbc.createStatement().execute("drop database if exists " + name);
            }
        }
    }

    /**
     * The schema acc_missing_db is never created, so the connection fails. addAndPickDatabase
     * still passes because the list closes at the pick; the list then reopens.
     */
    @Test
    public void databaseThatDoesNotOpenGoesBackToTheList() {
        Main main = TestApp.start();
        accountMode(main);
        addAndPickDatabase(main, "acc_missing_db", R.id.radioMysql, "127.0.0.1", "root", "root");

        // The newest dialog is the reopened list, which shows the connection error and leaves the
        // user logged out.
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list.isShowing());
        assertEquals(Global.getLang(R.string.meg_error_connecting_database),
                ((TextView) list.findViewById(R.id.textMessage)).getText().toString());
        assertFalse(main.isLogin());
    }

    @Test
    public void repairFromTheMenuRebuildsPosQuantities() {
        Main main = TestApp.start();
        accountMode(main);
        // One material starts with QtyPos 0. One sale has a line of 2 of it, and a second line of
        // 5 points at a ParentGUID that has no Pos row.
        Global.con().execSQL("insert into Materials (GUID, Code, Name, QtyPos) values ('11111111-0000-0000-0000-000000000001', '1', 'Tea', 0)");
        Global.con().execSQL("insert into Pos (GUID, IsExport, StateBill) values ('22222222-0000-0000-0000-000000000001', 0, 0)");
        Global.con().execSQL("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty) values ('33333333-0000-0000-0000-000000000001', "
                + "'22222222-0000-0000-0000-000000000001', '11111111-0000-0000-0000-000000000001', 2)");
        // A line whose sale is gone
        Global.con().execSQL("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty) values ('33333333-0000-0000-0000-000000000002', "
                + "'22222222-0000-0000-0000-000000000009', '11111111-0000-0000-0000-000000000001', 5)");

        clickMenu(new AppMenu(), main, Global.getLang(R.string.update_database));
        Dialog wait = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !wait.isShowing());
        // Repair recomputes QtyPos from the lines of existing sales only: 0 − 2 = −2. The orphaned
        // 5 is left out and its row is deleted.
        assertEquals(-2, Global.con().getValueDouble("Materials", "QtyPos", "Code = '1'", 0), 0);
        assertEquals(0, count("PosItems", "GUID = '33333333-0000-0000-0000-000000000002'"));
    }

    @Test
    public void logoutReturnsToTheLogin() {
        Main main = TestApp.start();
        accountMode(main);
        clickMenu(new AppMenu(), main, Global.getLang(R.string.logout));

        assertFalse(main.isLogin());
        assertEquals("00000000-0000-0000-0000-000000000000", Global.userGUID);
        // The login form is back: the password field exists, the parts layout is gone, and the
        // username field still holds admin.
        assertNotNull(main.findViewById(R.id.editPassword));
        assertNull(main.findViewById(R.id.layout_parts));
        assertEquals("admin", ((EditText) main.findViewById(R.id.editUsername)).getText().toString());
    }

    @Test
    public void quickBalancesShowOnTheAccountMainScreen() {
        // The mode set at start leaves the balances layout hidden, as the comment below states.
        Main main = TestApp.start();
        // SmartPos never shows them
        assertEquals(View.GONE, main.findViewById(R.id.layoutBalances).getVisibility());

        // Debits the box account with 40 and adds an unexported POS bond of 25. accountMode runs
        // afterwards, so the reload reads both rows.
        Global.con().execSQL("insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit) values ("
                + "'44444444-0000-0000-0000-000000000001', '44444444-0000-0000-0000-000000000002', '" + Setting.accBox + "', 40, 0)");
        Global.con().execSQL("insert into PosBonds (GUID, Debit, Credit, IsExport) values ('55555555-0000-0000-0000-000000000001', 25, 0, 0)");
        accountMode(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBalances).getVisibility());
        String box = ((TextView) main.findViewById(R.id.textBalanceBox)).getText().toString();
        String bonds = ((TextView) main.findViewById(R.id.textBalanceBondsPOS)).getText().toString();
        // contains is used because the shown text may carry formatting around the amount.
        assertTrue(box, box.contains("40"));
        assertTrue(bonds, bonds.contains("25"));
    }

    @Test
    public void favouriteButtonIsAddedOpenedAndDeleted() {
        Main main = TestApp.start();
        String caption = Global.getLang(R.string.users_report);
        // A long click on the users report tile stores a Fav row for the admin with that button's
        // ID.
        SettingsTest.findButton(main.findViewById(R.id.layout_parts), caption).performLongClick();
        TestApp.idle();
        assertEquals(1, count("Fav", "ButGUID = '" + Const.usersReportID + "' and UserGUID = '" + adminGUID + "'"));

        main.findViewById(R.id.imageFavorites).performClick();
        // The favourites popup is shown asynchronously, so the test polls until it exists.
        TestApp.waitFor(() -> ShadowListPopupWindow.getLatestListPopupWindow() != null);
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListAdapter rows = popup.getListView().getAdapter();
        // The fixed settings row, then the favourite
        assertEquals(2, rows.getCount());
        assertEquals(Global.getLang(R.string.acc_setting), rows.getItem(0));
        assertEquals(caption, rows.getItem(1));
        // Clicking the favourite row starts UsersReport.
        popup.performItemClick(1);
        TestApp.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UsersReport.class.getName(), started.getComponent().getClassName());

        // A long click on the favourites icon asks for confirmation, and the positive button
        // deletes every Fav row.
        main.findViewById(R.id.imageFavorites).performLongClick();
        TestApp.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(0, count("Fav", ""));
    }

    @Test
    public void messageLogShowsWhatTheAppLogged() {
        Main main = TestApp.start();
        // The message is added to the app's log. A long click on the title then starts
        // ArbDbProcessorActivity, which TestApp.open builds from that intent.
        Global.addMes("probe message 1");
        main.findViewById(R.id.textTitle).performLongClick();
        TestApp.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ArbDbProcessorActivity.class.getName(), started.getComponent().getClassName());
        ArbDbProcessorActivity log = TestApp.open(ArbDbProcessorActivity.class, started);
        TextView text = log.findViewById(R.id.textMessage);
        assertTrue(text.getText().toString().contains("probe message 1"));

        // Clear empties the shown log, so the message is gone from the same TextView.
        log.findViewById(R.id.butClear).performClick();
        TestApp.idle();
        assertFalse(text.getText().toString().contains("probe message 1"));
    }

    @Test
    public void cancelledListOpensTheDatabaseAgain() {
        Main main = TestApp.start();
        accountMode(main);
        // Opening the database list logs out before any database is picked.
        clickMenu(new AppMenu(), main, Global.getLang(R.string.databases_management));
        assertFalse(main.isLogin());
        Dialog list = ShadowDialog.getLatestDialog();
        list.findViewById(R.id.buttonCancel).performClick();
        TestApp.idle();

        // Cancel closes the list and reopens the current database, named "Data", so the admin can
        // sign in again.
        assertFalse(list.isShowing());
        assertEquals("Data", Global.typeConnectionMain.database);
        login(main);
        assertTrue(main.isLogin());
    }
}
