/*
 * Drives the bond and journal-entry screens of a started account app under Robolectric, then reads
 * the tables back through the shared connection to check the rows and debit/credit totals. Each
 * test opens a screen with TestApp.openTile and a pattern GUID, types lines into its views and
 * presses save. The start and close methods bracket every test, so each one begins from a freshly
 * started app. The save helper polls for the expected row count instead of assuming the write has
 * finished when the click returns. The last test walks the main screen's view tree to check that
 * no two tiles share a caption.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.developer2.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Bonds and journal entries of the Account product, opened from the main screen's tiles: the
 * general bond, the smart-input bond, the POS cash bond and the journal entry, each saving its
 * rows, and the rules they rest on (balanced entries, numbering per pattern, an entry kept while
 * its bill stands).
 */
@RunWith(RobolectricTestRunner.class)
public class BondsTest {

    /**
     * Pattern keys given to openTile: journal opens the general Bonds screen, receipt and payment
     * open BondsSmart, and posReceipt opens BondsPos.
     */
    private static final String journal = "8892866B-5480-4F9B-8454-A3689BAF0025";
    private static final String receipt = "8CB6CFBD-2193-41A2-92BF-5828FD5420FF";
    private static final String payment = "CE822C47-583B-42DE-BFA2-0C75C7EDB327";
    private static final String posReceipt = "F5A91130-B0DC-4E96-8E9B-2DB374AE0F20";
    /**
     * Account GUIDs; the asserts below expect cashAcc to be the bond's own account when none is
     * chosen.
     */
    private static final String cashAcc = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    private static final String bankAcc = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
    private static final String suppliersAcc = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
    private static final String capitalAcc = "F668EED0-F96C-4487-B604-CDFC9FFEA6BC";

    private Main main;
    /**
     * Taken after startAccount, so it reaches the database of the app just started.
     */
    private ArbDbSQL con;

    @Before
    public void start() {
        main = TestApp.startAccount();
        con = Global.con();
    }

    @After
    public void close() {
        TestApp.closeAccount();
    }

    /**
     * Reads column "Total" of the query's row, with 0 as the default; every query passed here must
     * alias its aggregate as Total.
     */
    private double sum(String sql) {
        return con.getDoubleSQL(sql, "Total", 0);
    }

    // One line of a bond or entry: its account, the amount typed as debit or as credit, added
    private void addLine(BondsGeneral bond, String accountGUID, String amount, boolean isDebit) {
        ((AccountsEdit) bond.findViewById(R.id.editAccountsItems)).setGUID(accountGUID);
        ((EditText) bond.findViewById(isDebit ? R.id.editDebit : R.id.editCredit)).setText(amount);
        // Commits the typed account and amount as a row of the bond; generalBond checks that two
        // calls give two rows in the adapter.
        bond.clickAddItems(null);
    }

    /**
     * The count is the table's total rows, not the rows added, so a second save from the same
     * screen passes 2.
     */
    private void save(android.app.Activity screen, String table, int count) {
        screen.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> con.getCount(table, "1 = 1") == count);
    }

    // A one-line bond: the face account and the amount
    private void fillSmart(android.app.Activity bond, String faceGUID, String amount) {
        ((AccountsEdit) bond.findViewById(R.id.editAccFace)).setGUID(faceGUID);
        ((EditText) bond.findViewById(R.id.editAmount)).setText(amount);
    }

    @Test
    public void generalBondSavesItsRowsAndEntry() {
        Bonds bond = TestApp.openTile(main, journal, Bonds.class);
        addLine(bond, suppliersAcc, "60", true);
        addLine(bond, bankAcc, "40", true);
        // Two lines, both typed as debits; the credit side is not typed.
        assertEquals(2, bond.bondsAdapter.getTotalRows());

        save(bond, "Bonds", 1);

        assertEquals(journal, con.getValueGuid("Bonds", "BondsPatternsGUID", "1 = 1"));
        // The bond's account (the cash box by default) takes the other side of each line
        assertEquals(cashAcc, con.getValueGuid("Bonds", "AccountGUID", "1 = 1"));
        // Shared FROM/WHERE tail that keeps only the items of the entry the bond points to through
        // EntryGUID.
        String items = " from EntryBondsItems where ParentGUID = '" + con.getValueGuid("Bonds", "EntryGUID", "1 = 1") + "'";
        // Four rows: each of the two debit lines gets a matching credit row on the cash box.
        assertEquals(4, con.getCount("EntryBondsItems", "1 = 1"));
        assertEquals(60, sum("select sum(Debit) as Total" + items + " and AccountGUID = '" + suppliersAcc + "'"), 0.001);
        // The cash box is credited 60 + 40 = 100.
        assertEquals(100, sum("select sum(Credit) as Total" + items + " and AccountGUID = '" + cashAcc + "'"), 0.001);
        assertEquals(100, sum("select sum(Debit) as Total" + items), 0.001);
        // Debits equal credits (100 = 100), so the entry is balanced.
        assertEquals(100, sum("select sum(Credit) as Total" + items), 0.001);
    }

    @Test
    public void bondReopenedInAnotherCurrencyStaysBalanced() {
        String euro = "2A7D6E1C-0B7B-4C3E-9F3A-6B1D2E3F4A5B";
        // A second, non-default currency (IsDef 0) with CurrencyVal 4.
        con.execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, CurrencyVal, IsDef) values (2, '" + euro + "', 'EUR', 'Euro', 'Euro', 4, 0)");
        Bonds bond = TestApp.openTile(main, journal, Bonds.class);
        ((CurrencySpinner) bond.findViewById(R.id.spinnerCurrency)).setGUID(euro);
        // Lets the spinner's currency change take effect before any line is typed.
        TestApp.idle();
        addLine(bond, suppliersAcc, "60", true);
        save(bond, "Bonds", 1);
        String guid = con.getValueGuid("Bonds", "GUID", "1 = 1");
        // 60 typed in that currency is stored as 60 × 4 = 240 on the credit side.
        assertEquals(240, sum("select sum(Credit) as Total from EntryBondsItems"), 0.001);

        // Reloads the saved bond with its one line, and a line of 40 is then added to it.
        bond.getRecord(guid);
        TestApp.idle();
        addLine(bond, bankAcc, "40", true);
        bond.findViewById(R.id.butSave).performClick();
        // Waits on the item count because Bonds stays at one row when the reopened bond is saved
        // again.
        TestApp.waitFor(() -> con.getCount("EntryBondsItems", "1 = 1") == 4);
        // Both lines are stored at the rate of 4: (60 + 40) × 4 = 400 on each side, still
        // balanced.
        assertEquals(400, sum("select sum(Debit) as Total from EntryBondsItems"), 0.001);
        assertEquals(400, sum("select sum(Credit) as Total from EntryBondsItems"), 0.001);
    }

    @Test
    public void smartBondSavesABalancedEntry() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        fillSmart(bond, suppliersAcc, "100");

        save(bond, "Bonds", 1);

        // The first bond of its pattern is numbered 1.
        assertEquals(1, con.getValueInt("Bonds", "Number", "1 = 1", 0));
        String items = " from EntryBondsItems where ParentGUID = '" + con.getValueGuid("Bonds", "EntryGUID", "1 = 1") + "'";
        // A receipt: the face account credited, the cash box debited
        assertEquals(100, sum("select sum(Credit) as Total" + items + " and AccountGUID = '" + suppliersAcc + "'"), 0.001);
        assertEquals(100, sum("select sum(Debit) as Total" + items + " and AccountGUID = '" + cashAcc + "'"), 0.001);
        // One line per side: the face account and the cash box.
        assertEquals(2, con.getCount("EntryBondsItems", "1 = 1"));
    }

    @Test
    public void posCashBondSaved() {
        BondsPos bond = TestApp.openTile(main, posReceipt, BondsPos.class);
        fillSmart(bond, capitalAcc, "50");

        save(bond, "PosBonds", 1);

        assertEquals(1, con.getValueInt("PosBonds", "Number", "1 = 1", 0));
        assertEquals(posReceipt, con.getValueGuid("PosBonds", "BondsPatternsGUID", "1 = 1"));
        assertEquals(cashAcc, con.getValueGuid("PosBonds", "AccountGUID", "1 = 1"));
        assertEquals(capitalAcc, con.getValueGuid("PosBonds", "ContraAccGUID", "1 = 1"));
        // The amount is summed across both columns, so this passes whichever side holds the 50.
        assertEquals(50, sum("select Debit + Credit as Total from PosBonds"), 0.001);
        // Not merged yet
        assertEquals(0, con.getCount("PosBonds", "IsExport = 1"));
    }

    @Test
    public void journalEntryIsSavedOnlyWhenBalanced() {
        // Opens the journal-entry screen through its own key rather than a bond pattern.
        EntryBonds entry = TestApp.openTile(main, Const.entryBondsID, EntryBonds.class);
        addLine(entry, bankAcc, "70", true);
        addLine(entry, capitalAcc, "50", false);

        // 70 debit against 50 credit is unbalanced, so the save must end in the unbalanced toast
        // and write nothing.
        entry.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_indus_unbalanced)));
        assertEquals(0, con.getCount("EntryBonds", "1 = 1"));

        // Adding a credit of 20 brings the credits to 50 + 20 = 70, which matches the debit.
        addLine(entry, suppliersAcc, "20", false);
        save(entry, "EntryBonds", 1);

        assertEquals(1, con.getValueInt("EntryBonds", "Number", "1 = 1", 0));
        // The default of -1 makes a missing value fail instead of passing as 0.
        assertEquals(0, con.getValueInt("EntryBonds", "IsEntryStart", "1 = 1", -1));
        // Three rows, one per typed line; no contra rows are added here, unlike the bond screens.
        assertEquals(3, con.getCount("EntryBondsItems", "1 = 1"));
        assertEquals(70, sum("select sum(Debit) as Total from EntryBondsItems"), 0.001);
        assertEquals(70, sum("select sum(Credit) as Total from EntryBondsItems"), 0.001);
    }

    // ---------------------------------- rules ----------------------------------

    @Test
    public void bondsAreNumberedPerPatternAndTheirEntriesInOneSeries() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        fillSmart(bond, suppliersAcc, "10");
        save(bond, "Bonds", 1);
        // The same screen is reused for a second bond after the first save.
        fillSmart(bond, suppliersAcc, "20");
        save(bond, "Bonds", 2);
        BondsSmart pay = TestApp.openTile(main, payment, BondsSmart.class);
        fillSmart(pay, suppliersAcc, "30");
        // The expected count is 3 because save counts every Bonds row, across both patterns.
        save(pay, "Bonds", 3);

        // Numbers run per pattern: the receipts reach 2, while the payment starts again at 1.
        assertEquals(2, con.getValueMax("Bonds", "Number", "BondsPatternsGUID = '" + receipt + "'"));
        assertEquals(1, con.getValueMax("Bonds", "Number", "BondsPatternsGUID = '" + payment + "'"));
        // Entries share one series: the three bonds give entries numbered up to 3.
        assertEquals(3, con.getValueMax("EntryBonds", "Number", ""));
        // A payment: the face account debited
        assertEquals(30, sum("select sum(Debit) as Total from EntryBondsItems where AccountGUID = '" + suppliersAcc + "'"), 0.001);
    }

    @Test
    public void smartBondOnOneAccountIsRefused() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        // The face account is the cash box, which is also the bond's own account, so both sides
        // would fall on one account.
        fillSmart(bond, cashAcc, "10");
        bond.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_check_account)));
        assertEquals(0, con.getCount("Bonds", "1 = 1"));
        // The refused save leaves neither a bond nor an entry behind.
        assertEquals(0, con.getCount("EntryBonds", "1 = 1"));
    }

    @Test
    public void deletedBondTakesItsEntryAlong() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        fillSmart(bond, suppliersAcc, "10");
        save(bond, "Bonds", 1);
        String guid = con.getValueGuid("Bonds", "GUID", "1 = 1");

        bond.getRecord(guid);
        TestApp.idle();
        // Deleting first asks for confirmation; the next line presses the dialog's positive
        // button.
        bond.clickDeleteRow();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> con.getCount("Bonds", "1 = 1") == 0);
        // The bond's entry and its items go with it.
        assertEquals(0, con.getCount("EntryBonds", "1 = 1"));
        assertEquals(0, con.getCount("EntryBondsItems", "1 = 1"));
    }

    @Test
    public void entryOfABondIsNotDeletedFromTheEntryScreen() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        fillSmart(bond, suppliersAcc, "10");
        save(bond, "Bonds", 1);
        String entryGUID = con.getValueGuid("Bonds", "EntryGUID", "1 = 1");

        EntryBonds entry = TestApp.openTile(main, Const.entryBondsID, EntryBonds.class);
        entry.getRecord(entryGUID);
        // Waits until the screen has actually loaded the requested entry before deleting.
        TestApp.waitFor(() -> entry.currentGuid.equals(entryGUID));
        // Delete is refused while a bond still points to this entry.
        entry.clickDeleteRow();
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast().contains(Global.getLang(R.string.meg_record_cannot_deleted)));
        assertEquals(1, con.getCount("EntryBonds", "1 = 1"));
        assertEquals(2, con.getCount("EntryBondsItems", "1 = 1"));
        // The link from the bond to its entry is left in place.
        assertTrue(con.getCount("Bonds", "EntryGUID = '" + entryGUID + "'") == 1);
    }

    @Test
    public void smartBondSettingsButtonOpensTheHub() {
        BondsSmart bond = TestApp.openTile(main, receipt, BondsSmart.class);
        bond.findViewById(R.id.imageSetting).performClick();
        // Reads the intent Robolectric recorded for the start, without launching the settings
        // screen.
        assertEquals(SettingMain.class.getName(), shadowOf(bond).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noTwoTilesOfTheMainScreenShareACaption() {
        ArrayList<String> captions = new ArrayList<>();
        getCaptions(main.findViewById(R.id.layout_parts), captions);
        // The message prints every caption, so a failure shows which one repeats.
        assertEquals(captions.toString(), new HashSet<>(captions).size(), captions.size());
    }

    /**
     * Depth-first walk that collects the text of each Button, at any depth, in layout order; other
     * views are skipped.
     */
    private static void getCaptions(View view, ArrayList<String> captions) {
        if (view instanceof Button)
            captions.add(((Button) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                getCaptions(((ViewGroup) view).getChildAt(i), captions);
    }
}
