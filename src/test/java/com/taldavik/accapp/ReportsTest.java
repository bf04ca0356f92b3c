/*
 * Drives each report screen through its OK button over a small fixed set of rows and checks the
 * preview it opens, column by column and then the footer. setUp inserts accounts, customers,
 * materials, bills, POS sales, POS bonds and journal entries through exec, which binds each
 * argument by its boxed type. open() starts a report activity, and run() sets its dates, clicks
 * OK, checks that the expected preview class was started with no error logged under the Arb tag,
 * and returns that preview. column() and getFooter() then read the figures. Tests that need other
 * data or settings change the rows, then open the report, set its controls and run it, in that
 * order.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.widget.CheckBox;

import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each report from its screen (the Intent the main screen builds), run on a few bills, bonds,
 * journal entries and POS sales of March 2024, its preview's figures checked against the rows.
 * Data: a purchase of 10 Apple at 6 and 5 Bread at 4 (supplier Cust Two, on account), a sale of
 * 3 Apple at 10 with VAT 3 to Cust One; POS sales of 2 Apple (VAT 2, cash) and 3 Bread (discount
 * 1, on account), and a merged POS sale that the reports leave out.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Keys that setUp refers to but never inserts: the user bound to every UserGUID, the store of
     * every bill, the bill and POS patterns, the box and sales accounts, the parent account and
     * the cash customer.
     */
    private static final String ADMIN = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";
    private static final String BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    private static final String SALES_ACC = "D9B68331-E2E9-45C6-9BD5-C8591A918441";
    private static final String CUSTOMERS_ACC = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    private static final String STORE = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
    private static final String PURCHASES = "6FEC28CF-9075-4DE4-BF27-E125E62E5F88";
    private static final String SALES = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    private static final String POS_PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    private static final String CASH_CUSTOMER = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";

    /**
     * Keys of the accounts, customers and materials that setUp inserts itself, fixed so tests can
     * select them in the edit fields and use them in where clauses.
     */
    private static final String ACC_ONE = "A0000000-0000-4000-8000-000000000001";
    private static final String ACC_TWO = "A0000000-0000-4000-8000-000000000002";
    private static final String CUST_ONE = "C0000000-0000-4000-8000-000000000001";
    private static final String CUST_TWO = "C0000000-0000-4000-8000-000000000002";
    private static final String APPLE = "D0000000-0000-4000-8000-000000000001";
    private static final String BREAD = "D0000000-0000-4000-8000-000000000002";

    /**
     * Default period of run(); it takes all the March rows and leaves the February POS bond and
     * journal entry out, so those two appear only as previous balances.
     */
    private static final String START = "2024-03-01", END = "2024-03-31";

    /**
     * Compiles the statement on the current connection and binds the values positionally, so their
     * order must match the question marks.
     */
    private static void exec(String sql, Object... values) {
        ArbDbStatement st = Global.con().compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // Binding follows the boxed type: an int argument binds as an integer even for a real
            // column, a double binds as a double, and anything else is cast to String, so passing
            // another type throws ClassCastException; the parameter index is i + 1 because
            // statement indexes are 1-based.
            if (values[i] instanceof Integer)
                st.bindInt(i + 1, (Integer) values[i]);
            else if (values[i] instanceof Double)
                st.bindDouble(i + 1, (Double) values[i]);
            else
                st.bindStr(i + 1, (String) values[i]);
        }
        st.executeInsert();
    }

    /**
     * Type 1 and the parent CUSTOMERS_ACC make both test accounts sub-accounts of that parent,
     * which the ledger test on the parent relies on; the code is "113" plus the number, e.g. 101
     * gives "113101".
     */
    private static void account(int number, String guid, String name) {
        exec("insert into Accounts (Number, GUID, Code, Name, LatinName, ParentGUID, Type) values (?, ?, ?, ?, ?, ?, 1)",
                number, guid, "113" + number, name, name, CUSTOMERS_ACC);
    }

    /**
     * Links the customer to its own account, which the customer statement and balances reports
     * follow; the code is "C" plus the number, e.g. 11 gives "C11".
     */
    private static void customer(int number, String guid, String name, String account) {
        exec("insert into Customers (Number, GUID, Code, Name, LatinName, AccountGUID) values (?, ?, ?, ?, ?, ?)",
                number, guid, "C" + number, name, name, account);
    }

    /**
     * The price goes into Consumer and the unit is 'pc'; the price is a double parameter, so the
     * int literals 10 and 4 in setUp are boxed as Double and bound with bindDouble.
     */
    private static void material(int number, String guid, String code, String name, double price) {
        exec("insert into Materials (Number, GUID, Code, Name, LatinName, Type, Unity, Consumer) values (?, ?, ?, ?, ?, 0, 'pc', ?)",
                number, guid, code, name, name, price);
    }

    /**
     * Stores the date at midnight, sets both Total and TotalNet to total so no bill carries a
     * discount, puts every bill in STORE, and returns the new GUID for the items' ParentGUID.
     */
    private static String bill(int number, String pattern, String date, String customer, String account, int payType, double total) {
        String guid = Global.newGuid();
        exec("insert into Bills (Number, GUID, Date, BillsPatternsGUID, PayType, CustAccGUID, CustGUID, StoreGUID, Total, TotalNet, UserGUID, EditorGUID) "
                + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", number, guid, date + " 00:00:00", pattern, payType, account, customer, STORE, total, total, ADMIN, ADMIN);
        return guid;
    }

    private static void billItem(int number, String bill, String material, double qty, double price, double vat) {
        exec("insert into BillItems (Number, GUID, ParentGUID, MaterialGUID, Unity, Qty, Price, VAT, UserGUID) values (?, ?, ?, ?, 0, ?, ?, ?, ?)",
                number, Global.newGuid(), bill, material, qty, price, vat, ADMIN);
    }

    /**
     * NumberDay repeats Number and Date is the first ten characters of dateTime at midnight, e.g.
     * "2024-03-12 11:30:00" gives "2024-03-12 00:00:00"; TotalNet is total minus disc, e.g. 12 - 1
     * = 11.
     */
    private static String pos(int number, String dateTime, String customer, int payType, int isExport, double total, double disc) {
        String guid = Global.newGuid();
        exec("insert into Pos (Number, NumberDay, GUID, Date, DateTime, PosPatternsGUID, CustomerGUID, UserGUID, EditorGUID, UserCreateGUID, PayType, IsExport, Total, Disc, TotalNet) "
                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", number, number, guid, dateTime.substring(0, 10) + " 00:00:00", dateTime,
                POS_PATTERN, customer, ADMIN, ADMIN, ADMIN, payType, isExport, total, disc, total - disc);
        return guid;
    }

    /**
     * Every item gets Number 1 because each test sale holds a single line.
     */
    private static void posItem(String pos, String material, double qty, double price, double vat) {
        exec("insert into PosItems (Number, GUID, ParentGUID, MaterialGUID, Unity, Qty, Price, VAT, UserGUID) values (1, ?, ?, ?, 0, ?, ?, ?, ?)",
                Global.newGuid(), pos, material, qty, price, vat, ADMIN);
    }

    /**
     * Every POS bond moves BOX against ACC_ONE; one of debit and credit is zero.
     */
    private static void posBond(int number, String date, double debit, double credit) {
        exec("insert into PosBonds (Number, GUID, Date, AccountGUID, ContraAccGUID, Debit, Credit, Notes, UserGUID, EditorGUID) values (?, ?, ?, ?, ?, ?, ?, '', ?, ?)",
                number, Global.newGuid(), date + " 00:00:00", BOX, ACC_ONE, debit, credit, ADMIN, ADMIN);
    }

    // A journal entry of one line on account, against contra
    private static void entry(int number, String date, String account, String contra, double debit, double credit) {
        // The header and its single line share this GUID through ParentGUID; only the line carries
        // the account, contra and amounts.
        String guid = Global.newGuid();
        exec("insert into EntryBonds (Number, GUID, Date, UserGUID) values (?, ?, ?, ?)", number, guid, date + " 00:00:00", ADMIN);
        exec("insert into EntryBondsItems (Number, GUID, ParentGUID, AccountGUID, ContraAccGUID, Debit, Credit, UserGUID) values (1, ?, ?, ?, ?, ?, ?, ?)",
                Global.newGuid(), guid, account, contra, debit, credit, ADMIN);
    }

    @Before
    public void setUp() {
        // Each test starts the app with TestApp.start() and then adds these rows before touching
        // any report.
        TestApp.start();
        account(101, ACC_ONE, "Cust One");
        account(102, ACC_TWO, "Cust Two");
        customer(11, CUST_ONE, "Cust One", ACC_ONE);
        customer(12, CUST_TWO, "Cust Two", ACC_TWO);
        material(1, APPLE, "A1", "Apple", 10);
        material(2, BREAD, "B1", "Bread", 4);

        // Purchase total 80 = 10 x 6 + 5 x 4; both bills have Number 1 but belong to different
        // patterns.
        String buy = bill(1, PURCHASES, "2024-03-10", CUST_TWO, ACC_TWO, 1, 80);
        billItem(1, buy, APPLE, 10, 6, 0);
        billItem(2, buy, BREAD, 5, 4, 0);
        // Sale total 33 = 3 x 10 + VAT 3.
        String sale = bill(1, SALES, "2024-03-11", CUST_ONE, ACC_ONE, 0, 33);
        billItem(1, sale, APPLE, 3, 10, 3);

        // Totals: 22 = 2 x 10 + VAT 2 on cash; 12 = 3 x 4 with discount 1 on account; the merged
        // sale, with IsExport 1, holds 50 = 5 x 10.
        String pos1 = pos(1, "2024-03-11 10:00:00", CASH_CUSTOMER, 0, 0, 22, 0);
        posItem(pos1, APPLE, 2, 10, 2);
        String pos2 = pos(2, "2024-03-12 11:30:00", CUST_ONE, 1, 0, 12, 1);
        posItem(pos2, BREAD, 3, 4, 0);
        String merged = pos(3, "2024-03-12 12:00:00", CASH_CUSTOMER, 0, 1, 50, 0);
        posItem(merged, APPLE, 5, 10, 0);

        // The February bond of 100 falls before START and becomes the bond report's previous
        // balance; within March the bonds add 50 and take 30.
        posBond(1, "2024-02-01", 100, 0);
        posBond(2, "2024-03-10", 50, 0);
        posBond(3, "2024-03-11", 0, 30);

        // The February entry of 40 on ACC_ONE is that account's only movement before START; the
        // March entries are 80 credit on ACC_TWO, then 33 debit and 20 credit on ACC_ONE.
        entry(1, "2024-02-05", ACC_ONE, SALES_ACC, 40, 0);
        entry(2, "2024-03-10", ACC_TWO, BOX, 0, 80);
        entry(3, "2024-03-11", ACC_ONE, SALES_ACC, 33, 0);
        entry(4, "2024-03-15", ACC_ONE, BOX, 0, 20);
    }

    private static <T extends GeneralReport> T open(Class<T> cls) {
        // The Intent carries no extras, so every report starts from its default settings until a
        // test changes its controls.
        return TestApp.open(cls, new Intent(Global.act, cls));
    }

    /**
     * Runs the report over the period with its OK button and opens the preview it starts; no
     * error may be logged on the way.
     */
    private static <P extends ReportPreview> P run(GeneralReport report, String start, String end, Class<P> previewClass) {
        report.editStartDate.setDate(start);
        report.editEndDate.setDate(end);
        // Clearing the log first limits the error check below to what this run logs.
        ShadowLog.reset();
        report.findViewById(R.id.butOK).performClick();
        TestApp.idle();
        // The preview must be the activity the OK click started; if nothing was started the
        // assertion fails before the class is compared.
        Intent intent = shadowOf(report).getNextStartedActivity();
        assertNotNull("no preview started", intent);
        assertEquals(previewClass.getName(), intent.getComponent().getClassName());
        P preview = TestApp.open(previewClass, intent);
        // Any log of level ERROR or above tagged "Arb" fails the test with its message and
        // throwable, even when the preview opened normally.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.type >= Log.ERROR && "Arb".equals(item.tag))
                fail(item.msg + " " + item.throwable);
        return preview;
    }

    private static <P extends ReportPreview> P run(GeneralReport report, Class<P> previewClass) {
        return run(report, START, END, previewClass);
    }

    private static String lang(int id) {
        return Global.getLang(id);
    }

    private static String[] column(ReportPreview preview, int index) {
        // One entry per adapter row, read through getText(column, row), with the column index
        // first.
        String[] values = new String[preview.adapter.getCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = preview.adapter.getText(index, i);
        return values;
    }

    @Test
    public void dailyMovementSumsQuantitiesAndTotalsInAndOut() {
        DailyMovementPreview preview = run(open(DailyMovementReport.class), DailyMovementPreview.class);

        // purchase lines (Apple 10 x 6, Bread 5 x 4), then the sale of 3 Apple at 10 with VAT 3
        assertArrayEquals(new String[]{"Apple", "Bread", "Apple"}, column(preview, 7));
        // 60 = 10 x 6 and 20 = 5 x 4 for the purchase lines, 33 = 3 x 10 + 3 for the sale; the
        // footer's qty 12 is 15 in minus 3 out, and 47 is 80 minus 33.
        assertArrayEquals(new String[]{"60.00", "20.00", "33.00"}, column(preview, 16));
        assertArrayEquals(new String[]{lang(R.string.qty) + ": 12", lang(R.string.qty_in) + ": 15",
                lang(R.string.qty_out) + ": 3", lang(R.string.total) + ": 47.00"}, preview.getFooter());
    }

    @Test
    public void articleMovementShowsOneMaterial() {
        ArticleMovementReport report = open(ArticleMovementReport.class);
        ((MaterialsEdit) report.findViewById(R.id.editMaterials)).setGUID(APPLE);
        // With the Apple filter only its two lines remain: qty 10 - 3 = 7 and total 60 - 33 = 27.
        DailyMovementPreview preview = run(report, DailyMovementPreview.class);

        assertArrayEquals(new String[]{"10", ""}, column(preview, 10));
        assertArrayEquals(new String[]{"", "3"}, column(preview, 11));
        assertArrayEquals(new String[]{lang(R.string.qty) + ": 7", lang(R.string.qty_in) + ": 10",
                lang(R.string.qty_out) + ": 3", lang(R.string.total) + ": 27.00"}, preview.getFooter());
    }

    @Test
    public void taxBillSplitsVatAndSubtractsPurchases() {
        TaxBillPreview preview = run(open(TaxBillReport.class), TaxBillPreview.class);

        // purchase: 80 without VAT; sale: 33 of which VAT 3
        assertArrayEquals(new String[]{"80.00", "30.00"}, column(preview, 4));
        // Before-tax total is 30 - 80 = -50, VAT 3, and after tax -50 + 3 = -47.
        assertArrayEquals(new String[]{"", "3.00"}, column(preview, 5));
        assertArrayEquals(new String[]{lang(R.string.total_before_tax) + ": -50.00", lang(R.string.total_tax) + ": 3.00",
                lang(R.string.total_after_tax) + ": -47.00"}, preview.getFooter());
    }

    @Test
    public void taxBillOfAParentStoreTakesTheVatOfItsSubStores() {
        String branch = "5B000000-0000-4000-8000-000000000001";
        // Adds a store under STORE and moves the sale bill into it, so its VAT is reached only
        // through the parent selected below.
        exec("insert into Stores (Number, GUID, Code, Name, ParentGUID) values (?, ?, ?, ?, ?)", 2, branch, "2", "Branch", STORE);
        Global.con().execSQL("update Bills set StoreGUID = '" + branch + "' where BillsPatternsGUID = '" + SALES + "'");
        TaxBillReport report = open(TaxBillReport.class);
        ((StoresEdit) report.findViewById(R.id.editStores)).setGUID(STORE);
        TaxBillPreview preview = run(report, TaxBillPreview.class);

        assertArrayEquals(new String[]{"", "3.00"}, column(preview, 5));
        assertArrayEquals(new String[]{lang(R.string.total_before_tax) + ": -50.00", lang(R.string.total_tax) + ": 3.00",
                lang(R.string.total_after_tax) + ": -47.00"}, preview.getFooter());
    }

    @Test
    public void taxPosTotalsVatOfTheOpenSales() {
        TaxPosPreview preview = run(open(TaxPosReport.class), TaxPosPreview.class);

        // the merged sale is left out
        assertArrayEquals(new String[]{"1", "2"}, column(preview, 0));
        // Before-tax amounts: 22 - VAT 2 = 20 and 12, with the discount not deducted; 20 + 12 =
        // 32, and 32 + 2 = 34 after tax.
        assertArrayEquals(new String[]{"20.00", "12.00"}, column(preview, 5));
        assertArrayEquals(new String[]{lang(R.string.total_before_tax) + ": 32.00", lang(R.string.total_tax) + ": 2.00",
                lang(R.string.total_after_tax) + ": 34.00"}, preview.getFooter());
    }

    @Test
    public void taxPosDailyMatchesVatByDate() {
        TaxPosReport report = open(TaxPosReport.class);
        ((CheckBox) report.findViewById(R.id.checkShowDaily)).setChecked(true);
        TaxPosPreview preview = run(report, TaxPosPreview.class);

        // In daily mode the rows are grouped by date; the VAT of 2 falls on the 11th and nothing
        // on the 12th.
        assertArrayEquals(new String[]{"2024-03-11", "2024-03-12"}, column(preview, 2));
        assertArrayEquals(new String[]{"2.00", ""}, column(preview, 6));
        assertArrayEquals(new String[]{lang(R.string.total_before_tax) + ": 32.00", lang(R.string.total_tax) + ": 2.00",
                lang(R.string.total_after_tax) + ": 34.00"}, preview.getFooter());
    }

    @Test
    public void salesPosTotalsTheOpenSales() {
        SalesPosPreview preview = run(open(SalesPosReport.class), SalesPosPreview.class);

        // Net per sale is Total minus Disc: 22 - 0 and 12 - 1 = 11; the footer gives 22 + 12 = 34,
        // discount 1, net 33.
        assertArrayEquals(new String[]{"22.00", "11.00"}, column(preview, 13));
        assertArrayEquals(new String[]{lang(R.string.total) + ": 34.00", lang(R.string.discount) + ": 1.00",
                lang(R.string.net) + ": 33.00"}, preview.getFooter());
    }

    @Test
    public void salesBillNetsSalesAgainstPurchases() {
        // Bills profits keeps its pattern choices under the same key and shows no purchase pattern
        run(open(BillsProfitsReport.class), BillsProfitsPreview.class);
        SalesBillPreview preview = run(open(SalesBillReport.class), SalesBillPreview.class);

        // The purchase of 80 and the sale of 33 are both listed, and the net is 33 - 80 = -47.
        assertArrayEquals(new String[]{"80.00", "33.00"}, column(preview, 12));
        assertArrayEquals(new String[]{lang(R.string.net) + ": -47.00"}, preview.getFooter());

        // Unticked here, the purchases stay unticked after bills profits
        SalesBillReport report = open(SalesBillReport.class);
        // The button is found by its text "Purchases" in the pattern choices; once the report is
        // run with it unticked, only the sale row is expected, also after bills profits has been
        // run in between.
        SettingsTest.findButton(report.findViewById(R.id.layout_parts), "Purchases").performClick();
        run(report, SalesBillPreview.class);
        run(open(BillsProfitsReport.class), BillsProfitsPreview.class);
        assertEquals(1, run(open(SalesBillReport.class), SalesBillPreview.class).adapter.getCount());
    }

    @Test
    public void salesBillSubtractsTheVatOfPurchases() {
        // Only the purchase has a Bread line, so the purchase VAT becomes 1 while the sale keeps
        // its VAT of 3.
        Global.con().execSQL("update BillItems set VAT = 1 where MaterialGUID = '" + BREAD + "'");
        SalesBillReport report = open(SalesBillReport.class);
        // Adds the VAT column by its label, which the report does not show by default.
        SettingsTest.findButton(report.findViewById(R.id.layoutColumns), lang(R.string.vat)).performClick();
        SalesBillPreview preview = run(report, SalesBillPreview.class);

        assertArrayEquals(new String[]{"1.00", "3.00"}, column(preview, 10));
        // VAT nets to 3 - 1 = 2, with the total and net both at -47.
        assertArrayEquals(new String[]{lang(R.string.total) + ": -47.00", lang(R.string.vat) + ": 2.00",
                lang(R.string.net) + ": -47.00"}, preview.getFooter());
    }

    @Test
    public void materialsPosGivesAveragePriceAndTotals() {
        MaterialsPosPreview preview = run(open(MaterialsPosReport.class), MaterialsPosPreview.class);

        assertArrayEquals(new String[]{"Apple", "Bread"}, column(preview, 1));
        // Qty 2 Apple and 3 Bread from the two open sales; the merged sale's 5 Apple are left out,
        // and 2 x 10 + 3 x 4 = 32.
        assertArrayEquals(new String[]{"2", "3"}, column(preview, 8));
        assertArrayEquals(new String[]{"10.00", "4.00"}, column(preview, 9));
        assertArrayEquals(new String[]{lang(R.string.total) + ": 32.00", lang(R.string.qty) + ": 5"}, preview.getFooter());
    }

    @Test
    public void usersSplitsSalesByPayment() {
        UsersPreview preview = run(open(UsersReport.class), UsersPreview.class);

        assertArrayEquals(new String[]{"admin"}, column(preview, 0));
        // The single user row shows 1.00, the discount of the sale on account.
        assertArrayEquals(new String[]{"1.00"}, column(preview, 3));
        // The cash sale of 22 goes to the box and the sale on account to futures at its net of 11;
        // the bank entry stays empty.
        assertArrayEquals(new String[]{lang(R.string.box) + ": 22.00", lang(R.string.bank) + ": ",
                lang(R.string.futures) + ": 11.00"}, preview.getFooter());
    }

    @Test
    public void materialsInventoryGivesStockAtLastPurchaseCost() {
        MaterialsInventoryPreview preview = run(open(MaterialsInventoryReport.class), MaterialsInventoryPreview.class);

        assertArrayEquals(new String[]{"Apple", "Bread"}, column(preview, 2));
        // Stock counts bills only: Apple 10 bought - 3 sold = 7 and Bread 5, valued at the last
        // purchase prices 6 and 4: 7 x 6 = 42, 5 x 4 = 20, total 62.
        assertArrayEquals(new String[]{"7", "5"}, column(preview, 4));
        assertArrayEquals(new String[]{"6.00", "4.00"}, column(preview, 6));
        assertArrayEquals(new String[]{"42.00", "20.00"}, column(preview, 7));
        assertArrayEquals(new String[]{lang(R.string.qty) + ": 12", lang(R.string.total) + ": 62.00"}, preview.getFooter());
    }

    @Test
    public void materialsProfitsGivesProfitOfEachMaterial() {
        MaterialsProfitsPreview preview = run(open(MaterialsProfitsReport.class), MaterialsProfitsPreview.class);

        // Apple: 3 sold at 10 against an average cost of 6; Bread: bought, not sold
        assertArrayEquals(new String[]{"Apple", "Bread"}, column(preview, 2));
        assertArrayEquals(new String[]{"7.00", "5.00"}, column(preview, 4));
        // Apple profit is 3 x (10 - 6) = 12; Bread has no sale, so its profit cell is empty.
        assertArrayEquals(new String[]{"12.00", ""}, column(preview, 9));
        assertArrayEquals(new String[]{lang(R.string.profit) + ": 12.00", lang(R.string.purchases_qty) + ": 15.00",
                lang(R.string.sales_qty) + ": 3.00"}, preview.getFooter());
    }

    @Test
    public void billsProfitsCostsTheSaleAtAverageCost() {
        BillsProfitsPreview preview = run(open(BillsProfitsReport.class), BillsProfitsPreview.class);

        // the purchase pattern is not among the options of the report
        assertEquals(1, preview.adapter.getCount());
        // Net 33 against a cost of 3 x 6 = 18 gives a profit of 15, and 15 / 18 = 83.33%.
        assertArrayEquals(new String[]{lang(R.string.net) + ": 33.00", lang(R.string.cost) + ": 18.00",
                lang(R.string.profit) + ": 15.00", lang(R.string.profit_ratio) + ": 83.33%"}, preview.getFooter());
    }

    @Test
    public void averageCostWithOpenDatesTakesEveryPurchase() {
        // A second purchase on 2024-03-20 of 10 Apple at 8, inside the March data.
        String buy = bill(2, PURCHASES, "2024-03-20", CUST_TWO, ACC_TWO, 1, 80);
        billItem(1, buy, APPLE, 10, 8, 0);

        // 7 Apple left at 6, then 10 bought at 8
        assertEquals(122.0 / 17, Materials.getCost(APPLE, 5, false, "", ""), 0.001);
    }

    /**
     * Previous balance 100 from February, then 100 + 50 = 150 and 150 - 30 = 120; the debtor total
     * 150 includes the previous 100.
     */
    @Test
    public void bondReportRunsTheBalanceFromThePreviousOne() {
        BondReport report = open(BondReport.class);
        ((CheckBox) report.findViewById(R.id.checkShowPreviousBalance)).setChecked(true);
        BondPreview preview = run(report, BondPreview.class);

        assertArrayEquals(new String[]{lang(R.string.previous_balance), "", ""}, column(preview, 1));
        assertArrayEquals(new String[]{"100.00", "150.00", "120.00"}, column(preview, 4));
        assertArrayEquals(new String[]{lang(R.string.total_debtor) + ": 150.00", lang(R.string.total_creditor) + ": 30.00",
                lang(R.string.balance) + ": 120.00"}, preview.getFooter());
    }

    @Test
    public void ledgerOfAParentAccountTakesItsSubAccounts() {
        LedgerReport report = open(LedgerReport.class);
        ((AccountsEdit) report.findViewById(R.id.editAccounts)).setGUID(CUSTOMERS_ACC);
        ((CheckBox) report.findViewById(R.id.checkShowPreviousBalance)).setChecked(true);
        BondPreview preview = run(report, BondPreview.class);

        // Both sub-accounts run together: 40 previous, 40 - 80 = -40, -40 + 33 = -7, -7 - 20 =
        // -27; debtor 40 + 33 = 73, creditor 80 + 20 = 100.
        assertArrayEquals(new String[]{"40.00", "-40.00", "-7.00", "-27.00"}, column(preview, 4));
        assertArrayEquals(new String[]{lang(R.string.total_debtor) + ": 73.00", lang(R.string.total_creditor) + ": 100.00",
                lang(R.string.balance) + ": -27.00"}, preview.getFooter());
    }

    @Test
    public void accountStatementOfACustomer() {
        CustomerAccountStatementReport report = open(CustomerAccountStatementReport.class);
        ((CustomersEdit) report.findViewById(R.id.editCustomers)).setGUID(CUST_ONE);
        ((CheckBox) report.findViewById(R.id.checkShowPreviousBalance)).setChecked(true);
        BondPreview preview = run(report, BondPreview.class);

        // Only ACC_ONE, the account of Cust One: 40 previous, 40 + 33 = 73, 73 - 20 = 53.
        assertArrayEquals(new String[]{"40.00", "73.00", "53.00"}, column(preview, 4));
        assertArrayEquals(new String[]{lang(R.string.total_debtor) + ": 73.00", lang(R.string.total_creditor) + ": 20.00",
                lang(R.string.balance) + ": 53.00"}, preview.getFooter());
    }

    @Test
    public void balancesOfCustomersSettleThePreviousDebt() {
        BalancesCustomersPreview preview = run(open(BalancesCustomersReport.class), BalancesCustomersPreview.class);

        // the cash customer has no entry and is left out
        assertArrayEquals(new String[]{"Cust One", "Cust Two"}, column(preview, 0));
        // Cust One: 40 owed before, 33 more and 20 paid within: 20 of the old debt is left
        assertArrayEquals(new String[]{"20.00", ""}, column(preview, 1));
        // In-period movement: Cust One 33 of debit, Cust Two the credit of 80; the last column is
        // the closing balance, 40 + 33 - 20 = 53 and -80.
        assertArrayEquals(new String[]{"33.00", "-80.00"}, column(preview, 2));
        assertArrayEquals(new String[]{"53.00", "-80.00"}, column(preview, 3));
    }

    @Test
    public void anEmptyPeriodGivesEmptyPreviews() {
        // A period before every inserted row, so no report may produce a row.
        String start = "2023-01-01", end = "2023-01-31";
        // The ledger needs an account selected before it can run, so it is opened and set up
        // before the array is built.
        LedgerReport ledger = open(LedgerReport.class);
        ((AccountsEdit) ledger.findViewById(R.id.editAccounts)).setGUID(ACC_ONE);
        ReportPreview[] previews = {
                run(open(DailyMovementReport.class), start, end, DailyMovementPreview.class),
                run(open(TaxBillReport.class), start, end, TaxBillPreview.class),
                run(open(TaxPosReport.class), start, end, TaxPosPreview.class),
                run(open(SalesPosReport.class), start, end, SalesPosPreview.class),
                run(open(MaterialsPosReport.class), start, end, MaterialsPosPreview.class),
                run(open(UsersReport.class), start, end, UsersPreview.class),
                run(open(MaterialsInventoryReport.class), start, end, MaterialsInventoryPreview.class),
                run(open(MaterialsProfitsReport.class), start, end, MaterialsProfitsPreview.class),
                run(open(BillsProfitsReport.class), start, end, BillsProfitsPreview.class),
                run(open(SalesBillReport.class), start, end, SalesBillPreview.class),
                run(open(BalancesCustomersReport.class), start, end, BalancesCustomersPreview.class),
                run(ledger, start, end, BondPreview.class)};
        // Each failure names the preview class whose adapter still has rows.
        for (ReportPreview preview : previews)
            assertEquals(preview.getClass().getSimpleName(), 0, preview.adapter.getCount());
    }
}
