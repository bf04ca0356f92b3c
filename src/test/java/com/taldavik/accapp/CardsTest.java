/*
 * Runs the cards and settings pattern cards of the app in Account mode under Robolectric, fills
 * their fields and saves, then counts the matching table rows. The start method sets the mode and
 * the POS settings before reloading the main screen, so its tiles follow them. Each card is
 * reached through open: it fakes a press of a main-screen key, checks which activity the recorded
 * intent targets, and starts that activity. save waits for the save button to be enabled again.
 * saveNew also waits for the card to reset to an empty new record. Toast text is read through a
 * null-safe helper and used in both assert messages and checks.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.developer2.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cards the main screen opens (Account product, demo), each adding its row through its own
 * fields and save button; the stores card edits and deletes; a failing save leaves nothing; the
 * pattern cards of the settings; demo refusals; and records added through cards picked in a bill.
 * (The users card's demo refusal is LicenceDemoTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * The value currentGuid holds when no record is loaded; the tests also take it as "no row
     * found" from getValueGuid.
     */
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    private Main main;

    @Before
    public void start() {
        main = TestApp.start();
        // Mode and POS settings must be set before reloadMain so the tiles are built under them.
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        Setting.isPartPos = true;
        Setting.partPosType = 1;
        main.reloadMain();
        TestApp.idle();
        // The start's permission request
        while (shadowOf(main).getNextStartedActivity() != null)
            TestApp.idle();
    }

    /**
     * Only the guid is set; clickPart uses it as the key of the tile pressed.
     */
    private static ArbDbClass.TButton button(String key) {
        ArbDbClass.TButton button = new ArbDbClass.TButton();
        button.guid = key;
        return button;
    }

    /** Presses the button key of the main screen and opens the screen it starts. */
    private <T extends Activity> T open(String key, Class<T> cls) {
        main.clickPart(button(key));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The key in the message names which tile started nothing.
        assertNotNull(key, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return TestApp.open(cls, intent);
    }

    private static void set(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
        // Lets the work queued by the text change run before the next field or click.
        TestApp.idle();
    }

    private static int count(String table, String where) {
        return Global.con().getCount(table, where);
    }

    /** Saves the card and waits for its save to finish. */
    private static void save(Activity card) {
        card.findViewById(R.id.layoutSave).performClick();
        // Depends on the save button being enabled again once the save ends.
        TestApp.waitFor(() -> card.findViewById(R.id.layoutSave).isEnabled());
    }

    /** Saves the card and waits for it to start a new record, as it does after a save. */
    private static void saveNew(ArbDbCardGeneral card) {
        save(card);
        // A save is taken as finished only when the card has also moved to a blank new record.
        TestApp.waitFor(() -> card.currentGuid.equals(zeroGUID) && card.editName.getStr().equals(""));
    }

    private static String toast() {
        // Gives "" when no toast has been shown, so contains() and the message concatenation don't
        // meet null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void simpleCardsAddTheirRow() {
        // key, card, table, {view id, text}..., then the row that must be written
        Object[][] cards = {
                // A sub-account takes the next code under the parent typed and saved at once (111 Cash box has none)
                {Const.cardAccountsID, CardAccounts.class, "Accounts", new Object[]{R.id.editName, "Till 2", R.id.editParent, "111"},
                        "Name = 'Till 2' and Code = '1111' and ParentGUID = '" + Setting.accBox + "'"},
                {Const.cardPricesID, CardPrices.class, "Prices", new Object[]{R.id.editName, "Summer", R.id.editPrice3, "7.5"}, "Name = 'Summer' and Price3 = 7.5"},
                {Const.cardShowroomsID, CardShowrooms.class, "Showrooms", new Object[]{R.id.editName, "Garden"}, "Name = 'Garden'"},
                {Const.cardTablesID, CardTables.class, "Tables", new Object[]{R.id.editName, "T9", R.id.editPersons, "4"}, "Name = 'T9' and Persons = 4"},
                {Const.cardAddressID, CardAddy.class, "Addy", new Object[]{R.id.editName, "North"}, "Name = 'North'"},
        };
        for (Object[] row : cards) {
            String table = (String) row[2];
            @SuppressWarnings("unchecked")
            Activity card = open((String) row[0], (Class<? extends Activity>) row[1]);
            Object[] fields = (Object[]) row[3];
            // Fields come in id/text pairs, so each list must have an even length.
            for (int i = 0; i < fields.length; i += 2)
                set(card, (Integer) fields[i], (String) fields[i + 1]);
            save(card);
            // The latest toast goes into the message, so a refused save shows its reason.
            assertEquals(table + " " + toast(), 1, count(table, (String) row[4]));
        }
    }

    @Test
    public void storesCardAddsEditsAndDeletes() {
        CardStores card = open(Const.cardStoresID, CardStores.class);
        // The existing store with code 1, used as the new store's parent.
        String mainStore = Global.con().getValueGuid("Stores", "GUID", "Code = '1'");
        set(card, R.id.editName, "Annex");
        ((ArbDbSearchEdit) card.findViewById(R.id.editStores)).setText("Main store");
        saveNew(card);
        String guid = Global.con().getValueGuid("Stores", "GUID", "Name = 'Annex' and ParentGUID = '" + mainStore + "'");
        // A zero GUID would mean no Annex row was found under the main store.
        assertFalse(guid.equals(zeroGUID));

        // Browse back to the store and rename it
        card.findViewById(R.id.layoutLast).performClick();
        // Going to the last record is expected to land on the store just added.
        TestApp.waitFor(() -> card.currentGuid.equals(guid));
        set(card, R.id.editName, "Annex 2");
        saveNew(card);
        assertEquals(1, count("Stores", "GUID = '" + guid + "' and Name = 'Annex 2'"));
        // Renaming kept the row count at two: the main store and Annex.
        assertEquals(2, count("Stores", ""));

        // A store a bill uses is not deleted
        Global.con().execSQL("insert into Bills (Number, GUID, StoreGUID) values (1, '" + Global.newGuid() + "', '" + guid + "')");
        card.findViewById(R.id.layoutLast).performClick();
        TestApp.waitFor(() -> card.currentGuid.equals(guid));
        // With a bill using the store, delete shows the cannot-delete toast and leaves the row.
        card.findViewById(R.id.layoutDelete).performClick();
        TestApp.idle();
        assertTrue(toast(), toast().contains(Global.getLang(R.string.meg_record_cannot_deleted)));
        assertEquals(1, count("Stores", "GUID = '" + guid + "'"));

        // Without the bill it is, once confirmed
        Global.con().execSQL("delete from Bills");
        // Once the bill is gone, delete opens a confirmation dialog, pressed below.
        card.findViewById(R.id.layoutDelete).performClick();
        TestApp.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> count("Stores", "GUID = '" + guid + "'") == 0);
        // After the delete the card moves to a blank record.
        TestApp.waitFor(() -> card.currentGuid.equals(zeroGUID));
    }

    @Test
    public void failingSaveLeavesNothing() {
        // A customer's account is written before the customer; the customer's code is taken, so
        // the save fails and the account goes with it.
        CardCustomers card = open(Const.cardCustomersID, CardCustomers.class);
        // The chart's size before the save, compared again after it fails.
        int accounts = count("Accounts", "");
        set(card, R.id.editCode, "1");
        set(card, R.id.editName, "Second customer");
        save(card);
        // The code "1" is already taken, so the save is refused with the code toast.
        assertTrue(toast(), toast().contains(Global.getLang(R.string.meg_check_code)));
        assertEquals(0, count("Customers", "Name = 'Second customer'"));
        assertEquals(0, count("Accounts", "Name = 'Second customer'"));
        // The account count is unchanged, so the account written first was not kept.
        assertEquals(accounts, count("Accounts", ""));
        // The card never took the failed record as its current one.
        assertEquals(zeroGUID, card.currentGuid);
    }

    @Test
    public void customerGroupAndMaterialArePickedInABill() {
        CardGroups groups = open(Const.cardGroupsID, CardGroups.class);
        set(groups, R.id.editCode, "77");
        set(groups, R.id.editName, "Fruit");
        save(groups);
        String group = Global.con().getValueGuid("Groups", "GUID", "Code = '77' and Name = 'Fruit'");

        CardMaterials materials = open(Const.cardMaterialsID, CardMaterials.class);
        set(materials, R.id.editCode, "501");
        set(materials, R.id.editName, "Apple");
        ((ArbDbSearchEdit) materials.findViewById(R.id.editGroups)).setText("Fruit");
        set(materials, R.id.editConsumer, "2.5");
        save(materials);
        // One query checks code, name, group and price together; a zero GUID would mean one of
        // them is wrong.
        String material = Global.con().getValueGuid("Materials", "GUID", "Code = '501' and Name = 'Apple' and GroupGUID = '" + group + "' and Consumer = 2.5");
        assertFalse(material.equals(zeroGUID));

        CardCustomers customers = open(Const.cardCustomersID, CardCustomers.class);
        set(customers, R.id.editCode, "42");
        set(customers, R.id.editName, "Sami");
        set(customers, R.id.editPhone, "555");
        save(customers);
        String customer = Global.con().getValueGuid("Customers", "GUID", "Code = '42' and Name = 'Sami' and Phone = '555'");
        assertFalse(customer.equals(zeroGUID));
        // Its own account, under the customers' account
        String account = Global.con().getValueGuid("Customers", "AccountGUID", "GUID = '" + customer + "'");
        // The customer's new account takes code 1132 under the default customers' parent.
        assertEquals(1, count("Accounts", "GUID = '" + account + "' and Name = 'Sami' and Code = '1132' and ParentGUID = '"
                + Setting.parentCustomerDef + "'"));

        // A sales bill whose pattern keeps its materials to the group
        String pattern = Global.con().getValueGuid("BillsPatterns", "GUID", "Name = 'Sales'");
        // The sales pattern's default group is set to Fruit; reloadMain lets the main screen pick
        // up the changed pattern.
        Global.con().execSQL("update BillsPatterns set DefGroupGUID = '" + group + "' where GUID = '" + pattern + "'");
        main.reloadMain();
        // Customer codes are searched where codes are shown
        Setting.isShowCode = true;
        Setting.isShowCodeCust = true;
        // The pattern GUID also serves as the key of its bill tile.
        Bills bill = open(pattern, Bills.class);
        CustomersEdit editCustomers = bill.findViewById(R.id.editCustomers);
        MaterialsEdit editMaterials = bill.editMaterialsItems;
        editCustomers.setText("42");
        // Code and name must both resolve to the same customer, and likewise to the same material
        // below.
        assertEquals(customer, editCustomers.getGUID());
        editCustomers.setText("Sami");
        assertEquals(customer, editCustomers.getGUID());
        editMaterials.setText("501");
        assertEquals(material, editMaterials.getGUID());
        editMaterials.setText("Apple");
        assertEquals(material, editMaterials.getGUID());
    }

    @Test
    public void customersCardMakesOrLinksTheAccount() {
        // A supplier's account goes under the suppliers, with its kind
        CardCustomers card = open(Const.cardCustomersID, CardCustomers.class);
        // Choosing credit makes the customer a supplier; its account is code 2111 with TypeBalance
        // 2 under the suppliers' parent.
        card.findViewById(R.id.radioCredit).performClick();
        set(card, R.id.editName, "Fresh Farms");
        saveNew(card);
        String account = Global.con().getValueGuid("Customers", "AccountGUID", "Name = 'Fresh Farms'");
        assertEquals(1, count("Accounts", "GUID = '" + account + "' and Code = '2111' and TypeBalance = 2 and ParentGUID = '"
                + Setting.parentSupplierDef + "'"));

        // Linked to an account of the chart, which takes the customer's name
        String employees = Global.con().getValueGuid("Accounts", "GUID", "Code = '212'");
        // Links the customer to an existing chart account, picked below by its code 212, instead
        // of making a new one.
        card.findViewById(R.id.checkIsParent).performClick();
        ((ArbDbSearchEdit) card.findViewById(R.id.editAccount)).setText("212");
        set(card, R.id.editName, "Staff canteen");
        save(card);
        assertEquals(1, count("Customers", "Name = 'Staff canteen' and AccountGUID = '" + employees + "'"));
        // The linked account is renamed to the customer's name.
        assertEquals(1, count("Accounts", "GUID = '" + employees + "' and Name = 'Staff canteen'"));
    }

    @Test
    public void smartMaterialsAddsALineEach() {
        SmartMaterials card = open(Const.smartMaterialsID, SmartMaterials.class);
        set(card, R.id.editName2, "Pear\nPlum");
        set(card, R.id.editGroup2, "Stone fruit\nStone fruit");
        set(card, R.id.editPrice2, "3\n4");
        card.findViewById(R.id.buttonOK).performClick();
        TestApp.waitFor(() -> count("Materials", "") == 2);
        // Both lines name the same group; both materials must point to this one row.
        String group = Global.con().getValueGuid("Groups", "GUID", "Name = 'Stone fruit'");
        assertEquals(1, count("Materials", "Name = 'Pear' and Consumer = 3 and GroupGUID = '" + group + "'"));
        assertEquals(1, count("Materials", "Name = 'Plum' and Consumer = 4 and GroupGUID = '" + group + "'"));
    }

    @Test
    public void smartMaterialsKeepsEachValueOnItsLine() {
        SmartMaterials card = open(Const.smartMaterialsID, SmartMaterials.class);
        set(card, R.id.editName2, "Pear\nPlum\nFig\nKiwi");
        set(card, R.id.editPrice2, "\n4\n\n6");
        card.findViewById(R.id.buttonOK).performClick();
        TestApp.waitFor(() -> count("Materials", "") == 4);
        assertEquals(1, count("Materials", "Name = 'Pear' and Consumer = 0"));
        assertEquals(1, count("Materials", "Name = 'Plum' and Consumer = 4"));
        assertEquals(1, count("Materials", "Name = 'Fig' and Consumer = 0"));
        assertEquals(1, count("Materials", "Name = 'Kiwi' and Consumer = 6"));
    }

    @Test
    public void taxCardAppliesItsTaxToEveryMaterial() {
        // Seeds the materials; the final assert expects two of them to take the tax.
        PosTest.addMaterials();
        CardTaxes card = open(Const.cardTaxesID, CardTaxes.class);
        set(card, R.id.editName, "VAT 5");
        set(card, R.id.editPrice, "5");
        saveNew(card);
        String tax = Global.con().getValueGuid("Taxes", "GUID", "Name = 'VAT 5' and Price = 5");
        card.findViewById(R.id.layoutLast).performClick();
        TestApp.waitFor(() -> card.currentGuid.equals(tax));
        // Pressed with the tax loaded, it writes that tax onto every material.
        card.findViewById(R.id.buttontChangeTax).performClick();
        assertEquals(2, count("Materials", "TaxGUID = '" + tax + "'"));
    }

    @Test
    public void accountReconciliationIsRefusedInTheDemo() {
        CardAccounts card = open(Const.cardAccountsID, CardAccounts.class);
        // Loads the first account so the reconciliation button has a record to act on.
        card.findViewById(R.id.layoutFirst).performClick();
        TestApp.waitFor(() -> !card.currentGuid.equals(zeroGUID));
        card.findViewById(R.id.buttontReconciliation).performClick();
        TestApp.idle();
        // No screen is started; the refusal shows only as the limited-service toast.
        assertNull(shadowOf(card).getNextStartedActivity());
        assertTrue(toast(), toast().contains(Global.getLang(R.string.meg_service_not_supported_limited)));
    }

    @Test
    public void patternCardsSaveUnderTheirType() {
        // settings button, card, table, Type written, an option the demo locks (0: none)
        Object[][] patterns = {
                {"patternsStandardBills", CardBillsPatterns.class, "BillsPatterns", 2, R.id.checkVAT},
                {"patternsMovementFund", CardBondsPatterns.class, "BondsPatterns", 2, R.id.checkCalVAT},
                {"patternsBondsPos", CardPosBondsPatterns.class, "PosBondsPatterns", 4, 0},
                {"patternsPos", CardPosPatterns.class, "PosPatterns", -1, R.id.checkVAT},
        };
        // Opens the settings screen, whose buttons start the pattern cards.
        main.showSetting();
        SettingMain setting = TestApp.open(SettingMain.class, shadowOf(main).getNextStartedActivity());
        for (Object[] row : patterns) {
            String table = (String) row[2];
            int type = (Integer) row[3];
            // The card's intent is read from main's record of started activities, not from the
            // settings screen's.
            setting.clickPart(button((String) row[0]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ArbDbCardGeneral card = TestApp.open((Class<? extends ArbDbCardGeneral>) row[1], intent);
            // A value of 0 means the row has no locked option to check.
            if ((Integer) row[4] != 0)
                assertFalse(table, card.findViewById((Integer) row[4]).isEnabled());
            set(card, R.id.editName, "New " + table);
            // The POS pattern row, marked -1, has no Type to check, and its card also needs a
            // default customer and a bill pattern picked before it saves.
            if (type == -1) {
                ((ArbDbSearchEdit) card.findViewById(R.id.editDefCustGUID)).setText("Cash customer");
                ((ArbDbSearchEdit) card.findViewById(R.id.editBillsPatterns)).setText(
                        Global.con().getValueStr("BillsPatterns", "Name", "Number = 1", ""));
            }
            save(card);
            // The Type condition is added only for rows whose type is not -1.
            assertEquals(table + " " + toast(), 1, count(table, "Name = 'New " + table + "'"
                    + (type == -1 ? "" : " and Type = " + type)));
        }
    }
}
