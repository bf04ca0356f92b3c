/*
 * Drives the app under Robolectric through TestApp. Each test starts the app in Account mode,
 * works the backup menu or the year-end screen, and checks the files or databases left behind.
 * backupNow and findFile serve the two backup tests. startRecycling starts the app and opens
 * RecyclingDatabase set to create Year 2, so the year-end tests add their rows with addEntry and
 * addBill only after it returns. Background work is awaited with TestApp.waitFor or TestApp.idle
 * before any assertion reads its result.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

/**
 * Backup of the Account product (to a file, and to Google Drive through its stand-in) and the
 * year end that carries the balances into a new database.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    // Backup of the menu of the settings (sync and backup), its first row
    private static void backupNow() {
        // Opens the backup menu and picks its first row; idle lets the posted work run, so the
        // file exists before findFile looks for it.
        Global.act.showBackup();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApp.idle();
    }

    /**
     * Returns the first file, in listFiles order, whose name begins with start. It returns null
     * when none matches or when the folder cannot be listed.
     */
    private static File findFile(File folder, String start) {
        File[] files = folder.listFiles();
        if (files != null)
            for (File file : files)
                if (file.getName().startsWith(start))
                    return file;
        return null;
    }

    @Test
    public void backupWritesTheDatabase() throws Exception {
        TestApp.start();
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        backupNow();
        // The zip option is locked in the demo: the database file itself
        File backup = findFile(new File(ArbDbSdcard.getDirectoryExternal(), ArbDbSdcard.getPathBackup()), "Data_");
        assertTrue(backup.getName(), backup.getName().endsWith(".gbak"));
        FileInputStream in = new FileInputStream(backup);
        try {
            byte[] head = new byte[15];
            assertEquals(15, in.read(head));
            // A SQLite database file begins with the 15 ASCII bytes "SQLite format 3", so the
            // backup is a plain copy of the database.
            assertEquals("SQLite format 3", new String(head, "US-ASCII"));
        } finally {
            in.close();
        }
    }

    @Test
    public void driveBackupLeavesTheBackupInTheDriveFolder() {
        TestApp.start();
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        // With Drive backup on, the same menu row also leaves an auto_Data_ copy in the drive
        // folder under the app's files.
        Setting.isDriveBackup = true;
        backupNow();
        File drive = new File(Global.act.getFilesDir(), "drive");
        // The drive copy is written in the background; waiting until it exists and is non-empty
        // avoids comparing a half-written file.
        TestApp.waitFor(() -> findFile(drive, "auto_Data_") != null && findFile(drive, "auto_Data_").length() > 0);
        File backup = findFile(new File(ArbDbSdcard.getDirectoryExternal(), ArbDbSdcard.getPathBackup()), "Data_");
        // Equal lengths with the local Data_ backup show the drive copy holds the whole file.
        assertEquals(backup.length(), findFile(drive, "auto_Data_").length());
    }

    /**
     * Account and bill pattern GUIDs that the inserted rows point to; the checks after the year
     * end look balances and bills up by these values.
     */
    private static final String cashBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    private static final String sales = "D9B68331-E2E9-45C6-9BD5-C8591A918441";
    private static final String netProfit = "F8AF61AE-62EA-4569-9E28-9E677CCD9AC9";
    private static final String purchases = "6FEC28CF-9075-4DE4-BF27-E125E62E5F88";
    private static final String salesBill = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";

    private static void addEntry(String account, double debit, double credit, String parent) {
        // Each entry line gets Number 1 and a new GUID; the values are joined into the SQL text.
        Global.con().execSQL("insert into EntryBondsItems (Number, GUID, ParentGUID, AccountGUID, Debit, Credit) values (1, '" + Global.newGuid()
                + "', '" + parent + "', '" + account + "', " + debit + ", " + credit + ")");
    }

    private static void addBill(String pattern, String material, double qty, double price) {
        String bill = Global.newGuid();
        // The bill takes a store GUID from Stores with the always-true condition 1 = 1 and today's
        // date. Its Total is qty*price, for example 4 at 2.5 gives 10, and one item line repeats
        // the same qty and price.
        Global.con().execSQL("insert into Bills (Number, GUID, BillsPatternsGUID, StoreGUID, Date, Total) values (1, '" + bill + "', '" + pattern
                + "', '" + Global.con().getValueGuid("Stores", "GUID", "1 = 1") + "', '" + Global.getDateNow() + "', " + qty * price + ")");
        Global.con().execSQL("insert into BillItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price) values (1, '" + Global.newGuid() + "', '"
                + bill + "', '" + material + "', " + qty + ", " + price + ")");
    }

    private static RecyclingDatabase startRecycling(String material) {
        TestApp.start();
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, Unity, Type) values (1, '" + material + "', '1', 'Tea', 'pc', 0)");
        // The screen of the settings' year end
        RecyclingDatabase recycling = TestApp.open(RecyclingDatabase.class);
        // The SQLite choice and the name Year 2 set the kind and name of the database that the
        // year end or the rebuild creates.
        recycling.findViewById(R.id.radioSqlite).performClick();
        ((EditText) recycling.findViewById(R.id.editName)).setText("Year 2");
        return recycling;
    }

    @Test
    public void yearEndCarriesTheBalancesIntoANewDatabase() {
        String material = Global.newGuid();
        RecyclingDatabase recycling = startRecycling(material);
        // A cash sale of 300, and 4 items bought at 2.5
        String entry = Global.newGuid();
        Global.con().execSQL("insert into EntryBonds (Number, GUID, Date) values (1, '" + entry + "', '" + Global.getDateNow() + "')");
        addEntry(cashBox, 300, 0, entry);
        addEntry(sales, 0, 300, entry);
        addBill(purchases, material, 4, 2.5);

        recycling.clickRecyclingDatabase(null);
        // The year end runs in the background, and the test takes the screen finishing as its end.
        TestApp.waitFor(recycling::isFinishing);

        // The list of databases shows the new one: it is opened and the admin logs in
        Dialog list = ShadowDialog.getLatestDialog();
        ListView listDatabase = list.findViewById(R.id.listDatabase);
        // Two entries: the current database and Year 2; row 1 is Year 2, as the connection text
        // check below confirms.
        assertEquals(2, listDatabase.getAdapter().getCount());
        shadowOf(listDatabase).performItemClick(1);
        TestApp.idle();
        ((EditText) Global.act.findViewById(R.id.editUsername)).setText("admin");
        Global.act.findViewById(R.id.buttonOK).performClick();
        TestApp.idle();
        // The active connection is now Year 2, so the balance queries below read the new database.
        assertEquals("Year 2", Global.con().connection.text);

        // Balance sheet accounts carry over; the year's profit closes into net profit
        String opening = " select sum(Debit - Credit) as Balance from EntryBondsItems where AccountGUID = '";
        // opening sums Debit - Credit per account: the cash box keeps its 300 debit and the sales
        // account starts at 0.
        assertEquals(300, Global.con().getDoubleSQL(opening + cashBox + "'", "Balance", 0), 1e-9);
        assertEquals(0, Global.con().getDoubleSQL(opening + sales + "'", "Balance", 0), 1e-9);
        // Without an account filter the whole ledger must balance to 0; the default -1 would show
        // up if there were no entry lines at all.
        assertEquals(0, Global.con().getDoubleSQL(" select sum(Debit - Credit) as Balance from EntryBondsItems", "Balance", -1), 1e-9);
        // -310 is a credit of 310, equal to the 300 of sales plus the 10 of the 4 items at 2.5.
        assertEquals(-310, Global.con().getDoubleSQL(opening + netProfit + "'", "Balance", 0), 1e-9);
        // The stock (4 at 2.5) comes in by a bill of the first period, its value on the opening balances
        assertEquals(10, Global.con().getDoubleSQL(opening + "7A6A6172-8912-405D-92A5-7059E5464F4F'", "Balance", 0), 1e-9);
        // The 4 items bought come across as quantity on bill lines of the new database.
        assertEquals(4, Global.con().getDoubleSQL(" select sum(Qty) as Qty from BillItems where MaterialGUID = '" + material + "'", "Qty", 0), 1e-9);
        assertEquals(1, Global.con().getCount("Bills", "BillsPatternsGUID = '8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2'"));
        // No bill keeps the purchases pattern; the items come in only through the one bill counted
        // above.
        assertEquals(0, Global.con().getCount("Bills", "BillsPatternsGUID = '" + purchases + "'"));
    }

    @Test
    public void rebuildCopiesEveryTable() {
        String material = Global.newGuid();
        RecyclingDatabase recycling = startRecycling(material);
        addBill(purchases, material, 4, 2.5);
        String[] tables = {"Accounts", "Materials", "Bills", "BillItems", "Users", "PosPatterns"};
        int[] counts = new int[tables.length];
        // The counts are taken after addBill, so Bills and BillItems include the purchase.
        for (int i = 0; i < tables.length; i++)
            counts[i] = Global.con().getCount(tables[i], "");
        recycling.clickRebuildDatabase(null);
        TestApp.waitFor(recycling::isFinishing);
        // The copy is opened by the name Year 2 on a connection of its own, beside Global.con(),
        // and closed at the end.
        ArbDbSQL copy = new ArbDbSQL(Global.act, "Year 2", false);
        assertTrue(copy.open());
        for (int i = 0; i < tables.length; i++)
            assertEquals(tables[i], counts[i], copy.getCount(tables[i], ""));
        copy.close();
    }

    @Test
    public void yearEndRefusesNegativeStock() {
        String material = Global.newGuid();
        RecyclingDatabase recycling = startRecycling(material);
        // Sold 3 and never bought
        addBill(salesBill, material, 3, 5);
        // Selling 3 with no purchase leaves stock at -3, which the year end must refuse.
        recycling.clickRecyclingDatabase(null);
        Dialog wait = ShadowDialog.getLatestDialog();
        // The screen does not finish on a refusal, so the test waits for the latest dialog to
        // close instead.
        TestApp.waitFor(() -> !wait.isShowing());
        // The db table of Global.conDB still holds one row, so no Year 2 database was added.
        assertEquals(1, Global.conDB.getCount("db", ""));
    }
}
