/*
 * Tests the point of sale on Robolectric by driving its screens from the main screen and checking
 * what lands in the database. Each test starts the app through TestApp, seeds the Drinks group
 * with Tea (5) and Coffee (7.5) using addMaterials, and opens the POS pattern's tile. It then acts
 * through the shared helpers: clickBox and tapMaterials for touch boxes, scan for the barcode
 * field, and value for reading a stored number. Saves and prints run asynchronously, so each
 * assertion on Pos or PosItems waits with TestApp.waitFor until the expected row count appears.
 * close ends the account after every test so the next one starts empty.
 */
package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbbarcode.ArbBarcodeActivity;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.taldavik.developer2.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The point of sale as the main screen opens it (extra PatternsGUID of the PosPatterns row): the
 * touch and barcode sales screens, payment, delivery, scanning, and the numbering and totals the
 * bills rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PosTest {
    static final String posPattern = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    /**
     * Customer every saved bill is expected to carry when the test picks none.
     */
    static final String cashCustomer = "E7F21F09-86BA-4784-BE31-7E13BB6A9492";
    /**
     * Fixed GUIDs, so the raw SQL and the assertions can name the same rows.
     */
    static final String group = "22222222-0000-0000-0000-000000000001";
    static final String tea = "11111111-0000-0000-0000-000000000001";
    static final String coffee = "11111111-0000-0000-0000-000000000002";

    @After
    public void close() {
        // Runs after each test, passing or failing, so no account data leaks into the next test.
        TestApp.closeAccount();
    }

    static void addMaterials() {
        // The single group both materials belong to; tapMaterials always taps box 0 of the group
        // list to open it.
        Global.con().execSQL("insert into Groups (Number, GUID, Code, Name, LatinName) values (1, '" + group + "', '1', 'Drinks', 'Drinks')");
        // Tea sorts after Coffee by name, so in the group's box list Coffee is index 0 and Tea
        // index 1.
        addMaterial(tea, "1", "Tea", 5, "6001234567899");
        addMaterial(coffee, "2", "Coffee", 7.5, "222");
    }

    static void addMaterial(String guid, String code, String name, double price, String barcode) {
        // Code doubles as the unquoted Number value, so it must be numeric text. Each material
        // starts with Qty 10 and QtyPos 0, and the stock tests read the change in QtyPos.
        Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, LatinName, GroupGUID, Unity, Consumer, Barcode, Qty, QtyPos) values ("
                + code + ", '" + guid + "', '" + code + "', '" + name + "', '" + name + "', '" + group + "', 'pc', " + price + ", '" + barcode + "', 10, 0)");
    }

    /** The screen the main screen's tile of the POS pattern opens (extra PatternsGUID). */
    static <T extends POS> T openPos(Main main, String pattern, Class<T> cls) {
        return TestApp.openTile(main, pattern, cls);
    }

    /** Taps box number index of a box list (groups, materials, search results). */
    static void clickBox(ListView list, int index) {
        // Rows of a box list hold several boxes side by side, so row 0 is inflated only to count
        // how many boxes fit in a row.
        View line = list.getAdapter().getView(0, null, list);
        int columns = ((ViewGroup) line).getChildCount();
        // Maps the flat box index to a row and a column: with 3 boxes a row, index 4 is row 1 (4 /
        // 3), box 1 (4 % 3).
        line = list.getAdapter().getView(index / columns, null, list);
        ((ViewGroup) line).getChildAt(index % columns).performClick();
        // Lets the click's posted work finish before the caller checks the bill.
        TestApp.idle();
    }

    /** Taps the group, then the materials by their place in the group (sorted by name). */
    static void tapMaterials(PosTouchBase pos, int... indexes) {
        // The groups list must be tapped first so the materials list is filled for that group.
        clickBox(pos.findViewById(R.id.listGroups), 0);
        for (int index : indexes)
            clickBox(pos.findViewById(R.id.listMats), index);
    }

    /** Types a barcode into the barcode field and presses Enter, as a scanner gun does. */
    static void scan(POS pos, String code) {
        ArbDBEditText barcode = pos.findViewById(R.id.editBarcode);
        barcode.setText(code);
        // Only the key-down Enter is sent; the field is expected to act on it as it would on a
        // scanner's terminating Enter.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestApp.idle();
    }

    static double value(String table, String field, String where) {
        // -999 matches no value any test expects, so a missing row makes the assertion fail.
        return Global.con().getValueDouble(table, field, where, -999);
    }

    @Test
    public void touchSaleSavesBillLinesAndStock() {
        Main main = TestApp.start();
        // Set before the sale; the QtyPos checks at the end of this test depend on it.
        Setting.isMatWarehouseAuto = true;
        addMaterials();
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        // Coffee, then Tea twice (a second tap adds to the line)
        tapMaterials(pos, 0, 1, 1);
        // Tapping Tea a second time adds to its line, giving two lines rather than three.
        assertEquals(2, pos.detailsAdapter.getTotalRows());
        pos.findViewById(R.id.butSave).performClick();
        // The save runs asynchronously, so this waits for the bill row before reading it.
        TestApp.waitFor(() -> Global.con().getCount("Pos") == 1);

        String bill = Global.con().getValueGuid("Pos", "GUID", "Number = 1");
        assertEquals(1, Global.con().getValueInt("Pos", "NumberDay", "GUID = '" + bill + "'", 0));
        // Total = 7.5 + 2 × 5 = 17.5; with no discount or extra, TotalNet equals it.
        assertEquals(17.5, value("Pos", "Total", "GUID = '" + bill + "'"), 0.001);
        assertEquals(17.5, value("Pos", "TotalNet", "GUID = '" + bill + "'"), 0.001);
        assertEquals(cashCustomer, Global.con().getValueGuid("Pos", "CustomerGUID", "GUID = '" + bill + "'"));
        assertEquals(2, value("PosItems", "Qty", "ParentGUID = '" + bill + "' and MaterialGUID = '" + tea + "'"), 0.001);
        assertEquals(7.5, value("PosItems", "Price", "ParentGUID = '" + bill + "' and MaterialGUID = '" + coffee + "'"), 0.001);
        // QtyPos drops by the quantity sold: Tea −2, Coffee −1.
        assertEquals(-2, value("Materials", "QtyPos", "GUID = '" + tea + "'"), 0.001);
        assertEquals(-1, value("Materials", "QtyPos", "GUID = '" + coffee + "'"), 0.001);
    }

    @Test
    public void barcodeSalesBillHeldRecalledAndDeleted() {
        Main main = TestApp.start();
        Setting.isMatWarehouseAuto = true;
        addMaterials();
        // A barcode-sales pattern (type 1): the main screen opens PosSales for it
        Global.con().execSQL("update PosPatterns set Type = 1 where GUID = '" + posPattern + "'");
        main.reloadMain();
        PosSales pos = openPos(main, posPattern, PosSales.class);
        // A Coffee sold, then a Tea held
        scan(pos, "222");
        pos.clickSave(pos.findViewById(R.id.butSave));
        TestApp.waitFor(() -> Global.con().getCount("Pos") == 1);
        // The screen clears its lines after a save; the next scan must wait for that, or Tea would
        // join the old bill.
        TestApp.waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);
        scan(pos, "6001234567899");
        assertEquals(1, pos.detailsAdapter.getTotalRows());
        pos.clickHoldBill(pos.findViewById(R.id.butHoldBill));
        // A held bill is stored with StateBill 1, and its GUID is kept to match it when recalled
        // and deleted.
        TestApp.waitFor(() -> Global.con().getCount("Pos", "StateBill = 1") == 1);
        String bill = Global.con().getValueGuid("Pos", "GUID", "StateBill = 1");
        TestApp.waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);

        // The held bills of this user and pattern; picking it brings its line back
        pos.clickOutstandingBills(null);
        // The held bills open in a search dialog; its adapter's rowCount is the number of held
        // bills listed.
        ListView held = ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
        assertEquals(1, ((ArbDbBoxAdapter) held.getAdapter()).rowCount);
        clickBox(held, 0);
        TestApp.waitFor(() -> pos.detailsAdapter.getTotalRows() == 1);
        // Recalling reloads the held bill itself into the screen (same GUID) instead of copying it
        // into a new one.
        assertEquals(bill, pos.currentGuid);
        assertEquals(5, pos.detailsAdapter.getTotal(), 0.001);

        // Deleting it keeps the bill as deleted (state 3) and gives its stock back
        assertEquals(-1, value("Materials", "QtyPos", "GUID = '" + tea + "'"), 0.001);
        pos.clickDeleteBill(pos.findViewById(R.id.butDeleteBill));
        // The delete asks for confirmation; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos", "StateBill = 3") == 1);
        assertEquals(bill, Global.con().getValueGuid("Pos", "GUID", "StateBill = 3"));
        // Deleting returns the held Tea to stock, bringing QtyPos back to 0.
        assertEquals(0, value("Materials", "QtyPos", "GUID = '" + tea + "'"), 0.001);
    }

    @Test
    public void billPrintedAfterAHeldBillIsNotHeld() {
        Main main = TestApp.start();
        addMaterials();
        Global.con().execSQL("update PosPatterns set Type = 1 where GUID = '" + posPattern + "'");
        main.reloadMain();
        PosSales pos = openPos(main, posPattern, PosSales.class);
        scan(pos, "6001234567899");
        pos.clickHoldBill(pos.findViewById(R.id.butHoldBill));
        TestApp.waitFor(() -> Global.con().getCount("Pos", "StateBill = 1") == 1);
        TestApp.waitFor(() -> pos.detailsAdapter.getTotalRows() == 0);

        // The screen was cleared after the hold, so this Coffee starts a fresh bill.
        scan(pos, "222");
        pos.findViewById(R.id.butPrint).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos", "Printer = 1") == 1);
        String bill = Global.con().getValueGuid("Pos", "GUID", "Printer = 1");
        // The printed bill must not inherit the hold (state 0), and the held bill stays the only
        // one in state 1.
        assertEquals(0, Global.con().getValueInt("Pos", "StateBill", "GUID = '" + bill + "'", -1));
        assertEquals(1, Global.con().getCount("Pos", "StateBill = 1"));
    }

    @Test
    public void paymentDialogSetsWhatWasPaid() {
        Main main = TestApp.start();
        addMaterials();
        // Makes the print button open the payment dialog before printing.
        Setting.isShowPaymentPrint = true;
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        tapMaterials(pos, 0, 1);
        pos.findViewById(R.id.butPrint).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Total of Coffee and Tea: 7.5 + 5 = 12.50; the dialog shows two decimals.
        assertEquals("12.50", ((EditText) dialog.findViewById(R.id.editTotal)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editAmount)).setText("20");
        // Remaining is worked out as the amount typed changes: 20 − 12.50 = 7.50.
        assertEquals("7.50", ((EditText) dialog.findViewById(R.id.editRemaining)).getText().toString());
        dialog.findViewById(R.id.butCash).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos", "Printer = 1") == 1);
        // Paid keeps the amount handed over (20), not the bill total. The pay button used stores
        // PayType 0.
        assertEquals(20, value("Pos", "Paid", "1 = 1"), 0.001);
        assertEquals(0, Global.con().getValueInt("Pos", "PayType", "1 = 1", -1));
    }

    @Test
    public void deliveryBoardListsTheDeliveryOrder() {
        // The delivery board is on the main screen of the products with a POS part (Account)
        Main main = TestApp.startAccount();
        addMaterials();
        Global.con().execSQL("update PosPatterns set IsButDelivery = 1 where GUID = '" + posPattern + "'");
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        tapMaterials(pos, 0);
        // Tapping the delivery layout saves the bill as a delivery order (TypeBill 3).
        pos.findViewById(R.id.layoutDelivery).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos", "TypeBill = 3") == 1);

        MapDelivery board = TestApp.openTile(main, "order_delivery", MapDelivery.class);
        // The board fills its list only on refresh, and asynchronously, so the adapter is awaited
        // before counting.
        board.findViewById(R.id.imageRefresh).performClick();
        ListView list = board.findViewById(R.id.listBills);
        TestApp.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedBarcodeImageAddsTheMaterial() throws Exception {
        Main main = TestApp.start();
        addMaterials();
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        // The camera's frame: an EAN-13 of Tea
        BitMatrix matrix = new MultiFormatWriter().encode("6001234567899", BarcodeFormat.EAN_13, 300, 120);
        Bitmap image = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++)
            for (int y = 0; y < matrix.getHeight(); y++)
                image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // Written under the file name the scanning activity uses, in the POS's files directory, as
        // the frame it decodes.
        FileOutputStream out = new FileOutputStream(new File(pos.getFilesDir(), ArbBarcodeActivity.fileCamera));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        pos.findViewById(R.id.imageBarcode).performClick();
        // The image button starts the scanner for a result; the request is taken from Robolectric
        // instead of launching it.
        ShadowActivity.IntentForResult request = shadowOf(pos).getNextStartedActivityForResult();
        assertNotNull(request);
        // The scanner is built from the same intent and must finish with RESULT_OK. Its result
        // intent is then delivered back to the POS as the camera's answer.
        ArbBarcodeActivity camera = Robolectric.buildActivity(ArbBarcodeActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(pos).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TestApp.idle();
        assertEquals(1, pos.detailsAdapter.getTotalRows());
        // The decoded code matches Tea's barcode, so the one new line is Tea.
        assertEquals(tea, pos.detailsRow[0].matGUID);
    }

    @Test
    public void scaleBarcodeIsRefusedInTheDemo() {
        Main main = TestApp.startAccount();
        addMaterials();
        // The scale labels' settings (SettingDefault's barcode section) are hidden
        SettingDefault page = SettingsTest.openPage(SettingsTest.openSettingMain(main), R.string.default_setting, SettingDefault.class);
        // In this product the barcode section of the default settings is hidden, so scale-label
        // settings can't be set.
        assertEquals(View.GONE, page.findViewById(R.id.layoutBarcodeAll).getVisibility());
        Global.con().execSQL("update PosPatterns set Type = 1 where GUID = '" + posPattern + "'");
        main.reloadMain();
        PosSales pos = openPos(main, posPattern, PosSales.class);
        // A scale-style code matches no material barcode; scanning it must add no line.
        scan(pos, "2100750");
        assertEquals(0, pos.detailsAdapter.getTotalRows());
    }

    @Test
    public void tableOrderGoesToTheKitchenPrinter() throws Exception {
        PrintTest.Printer kitchen = new PrintTest.Printer();
        // The finally closes the listener even when an assertion fails.
        try {
            // A restaurant POS (SmartPos shows no tables), printing without preview (SettingPrinter)
            Main main = TestApp.startAccount();
            // Without preview the order goes straight to the printer instead of opening a preview
            // screen.
            Setting.isPrintPreview = false;
            addMaterials();
            String printer = PrintTest.addPrinter(kitchen.address(), false, true);
            String part = Global.newGuid();
            Global.con().execSQL("insert into Parts (Number, GUID, Code, Name, LatinName, PrinterGUID) values (1, '" + part + "', '1', 'Kitchen', 'Kitchen', '" + printer + "')");
            // Every material goes to the Kitchen part, whose printer is the local listener, so
            // both items print there.
            Global.con().execSQL("update Materials set PartGUID = '" + part + "'");
            String table = Global.newGuid();
            Global.con().execSQL("insert into Tables (Number, GUID, Code, Name, LatinName) values (1, '" + table + "', '1', 'T1', 'T1')");
            Global.con().execSQL("update PosPatterns set IsShowTable = 1, IsShowOrder = 1 where GUID = '" + posPattern + "'");

            PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
            // The table must be set before tapping, so the order is stored against it.
            pos.editTables.setGUID(table);
            tapMaterials(pos, 0, 1);
            pos.findViewById(R.id.butPrintOrders).performClick();
            byte[] slip = kitchen.job();
            // The slip goes in image mode (addPrinter's last argument), so a raster block must
            // appear after at least one leading byte.
            assertTrue(PrintTest.indexOf(slip, PrintTest.raster, 0) > 0);
            // Both items are flagged Printer = 1 once sent, and the order itself stays open
            // (StateBill 0).
            TestApp.waitFor(() -> Global.con().getCount("PosItems", "Printer = 1") == 2);
            String order = Global.con().getValueGuid("Pos", "GUID", "TableGUID = '" + table + "'");
            assertEquals(0, Global.con().getValueInt("Pos", "StateBill", "GUID = '" + order + "'", -1));

            // A new bill on the same table opens the table's order
            pos.clickNewRow();
            TestApp.idle();
            assertEquals(0, pos.detailsAdapter.getTotalRows());
            // Choosing a table that has an open order loads that order (same GUID, both lines)
            // instead of starting a new bill.
            pos.editTables.setGUID(table);
            TestApp.waitFor(() -> pos.detailsAdapter.getTotalRows() == 2);
            assertEquals(order, pos.currentGuid);
        } finally {
            kitchen.close();
        }
    }

    @Test
    public void catalogueSavesTheOrderWithItsTable() {
        // The catalogue (com.taldavik.menu) of a restaurant: the table is mandatory and shown
        Main main = TestApp.start(ArbDbTypeApp.ModeApp.Catalogue);
        addMaterials();
        String table = Global.newGuid();
        Global.con().execSQL("insert into Tables (Number, GUID, Code, Name, LatinName) values (1, '" + table + "', '1', 'T1', 'T1')");
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        // In this mode the table field is shown without the pattern enabling it.
        assertTrue(pos.editTables.isShown());
        pos.editTables.setGUID(table);
        tapMaterials(pos, 0, 1, 1);
        pos.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos") == 1);
        assertEquals(17.5, value("Pos", "Total", "TableGUID = '" + table + "'"), 0.001);
        // Two item rows for three taps, because the second Tea adds to its line.
        assertEquals(2, Global.con().getCount("PosItems"));
    }

    private static void addBill(int number, int state, String... materials) {
        // Number and NumberDay are the same here. Each listed material becomes one item of Qty 1
        // at price 5.
        String bill = Global.newGuid();
        Global.con().execSQL("insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, DateTime, StateBill) values ("
                + number + ", " + number + ", '" + bill + "', '" + posPattern + "', '" + Global.getDateNow() + "', '" + Global.getDateTimeNow() + "', " + state + ")");
        for (String material : materials)
            Global.con().execSQL("insert into PosItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price) values (1, '"
                    + Global.newGuid() + "', '" + bill + "', '" + material + "', 1, 5)");
    }

    @Test
    public void ordersScreenShowsTheOpenBillsOfItsDepartment() {
        // The orders product (com.taldavik.orders) of the kitchen, which makes the coffee
        Main main = TestApp.start(ArbDbTypeApp.ModeApp.Part);
        addMaterials();
        String kitchen = Global.newGuid();
        Global.con().execSQL("insert into Parts (Number, GUID, Code, Name, LatinName) values (1, '" + kitchen + "', '1', 'Kitchen', 'Kitchen')");
        Global.con().execSQL("update Materials set PartGUID = '" + kitchen + "' where GUID = '" + coffee + "'");
        // Makes the Kitchen part, which makes Coffee, the screen's department.
        Setting.partDef = kitchen;
        Setting.isShowClosePos = true;
        // States 0, 1, 0 and 2. Bill 3 holds only Tea, the bar's item, so no Kitchen card can come
        // from it.
        addBill(1, 0, coffee, tea);
        addBill(2, 1, coffee);
        addBill(3, 0, tea);
        addBill(4, 2, coffee);

        OrdersScreen orders = TestApp.openTile(main, "orders_screen", OrdersScreen.class);
        ViewGroup layoutOrders = orders.findViewById(R.id.layoutOrders);
        ViewGroup row = (ViewGroup) layoutOrders.getChildAt(0);
        // Two cards in the first row. The first card lists only Coffee, not its bill's Tea,
        // because each card shows only the department's items.
        assertEquals(2, row.getChildCount());
        ListView lines = row.getChildAt(0).findViewById(R.id.listDetails);
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Coffee", ((TextView) line.findViewById(R.id.textName)).getText().toString());

        // The first bill done, the other stays
        row.getChildAt(0).findViewById(R.id.butClose).performClick();
        assertEquals(1, ((ViewGroup) layoutOrders.getChildAt(0)).getChildCount());
        assertEquals(1, Global.con().getCount("PosItems", "Printer = 1"));
    }

    /** A bill of one Tea on the touch POS of the pattern, saved. */
    static void sellTea(Main main, String pattern) {
        PosTouchBase pos = openPos(main, pattern, PosTouchBase.class);
        // Counted first, so the wait below works whatever bills already exist.
        int count = Global.con().getCount("Pos");
        tapMaterials(pos, 1);
        pos.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos") == count + 1);
    }

    @Test
    public void numbersFollowThePatternOrAllPatternsAndTheDay() {
        Main main = TestApp.start();
        addMaterials();
        // A second POS pattern, as a copy of the first
        String second = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF3";
        // The copy through a temp table keeps every column of the pattern, so the second tile
        // behaves like the first. Only its key and names change.
        Global.con().execSQL("create temp table copy as select * from PosPatterns where GUID = '" + posPattern + "'");
        Global.con().execSQL("update copy set GUID = '" + second + "', Number = 2, Code = '2', Name = 'Second'");
        Global.con().execSQL("insert into PosPatterns select * from copy");
        main.reloadMain();
        // Yesterday's bill of the first pattern
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        Global.con().execSQL("insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, DateTime) values (10, 9, '"
                + Global.newGuid() + "', '" + posPattern + "', '" + yesterday.substring(0, 10) + " 00:00:00', '" + yesterday + "')");

        // Each pattern numbers its own bills, and the daily number starts again each day
        Setting.isConsolidateNumberPOS = false;
        sellTea(main, second);
        // The second pattern has no bills yet, so it starts at Number 1 and NumberDay 1.
        assertEquals(1, Global.con().getValueInt("Pos", "Number", "PosPatternsGUID = '" + second + "'", 0));
        assertEquals(1, Global.con().getValueInt("Pos", "NumberDay", "PosPatternsGUID = '" + second + "'", 0));
        sellTea(main, posPattern);
        sellTea(main, posPattern);
        // The first pattern continues from yesterday's Number 10 to 11 and 12. Its NumberDay
        // restarts at 1 because yesterday's 9 is another day.
        assertEquals(1, Global.con().getValueInt("Pos", "NumberDay", "Number = 11", 0));
        assertEquals(2, Global.con().getValueInt("Pos", "NumberDay", "Number = 12", 0));

        // Consolidated: one numbering over all patterns
        Setting.isConsolidateNumberPOS = true;
        sellTea(main, second);
        // Consolidated numbering takes the next Number over all patterns (12 + 1 = 13). NumberDay
        // is also counted over all of today's bills: 1 on the second pattern and 2 on the first,
        // so 3.
        assertEquals(3, Global.con().getValueInt("Pos", "NumberDay", "Number = 13", 0));
        assertEquals(second, Global.con().getValueGuid("Pos", "PosPatternsGUID", "Number = 13"));
    }

    @Test
    public void totalsTakeVatThenDiscountThenExtra() {
        Main main = TestApp.start();
        addMaterials();
        // Tea carries 10% VAT added to its price; the pattern works VAT out and shows the extra
        String vat = Global.newGuid();
        Global.con().execSQL("insert into Taxes (Number, GUID, Code, Name, LatinName, Price, Type) values (1, '" + vat + "', '1', 'VAT', 'VAT', 10, 1)");
        Global.con().execSQL("update Materials set TaxGUID = '" + vat + "' where GUID = '" + tea + "'");
        Global.con().execSQL("update PosPatterns set IsCalVAT = 1, IsShowExtra = 1 where GUID = '" + posPattern + "'");
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        tapMaterials(pos, 0, 1);
        // VAT is added to the price: 10% of Tea's 5 = 0.5, so the total is 7.5 + 5 + 0.5 = 13.
        assertEquals(0.5, pos.editVAT.getDouble(), 0.001);
        assertEquals(13, pos.editTotal.getDouble(), 0.001);
        // 10% off, then 2 more
        pos.findViewById(R.id.butDiscount).performClick();
        pos.editDiscount.setText("10");
        pos.editExtra.setText("2");
        // The discount is taken from the VAT-inclusive total before the extra is added: 13 − 1.3 +
        // 2 = 13.7.
        assertEquals(13 - 1.3 + 2, pos.editNet.getDouble(), 0.001);

        pos.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> Global.con().getCount("Pos") == 1);
        assertEquals(13, value("Pos", "Total", "1 = 1"), 0.001);
        assertEquals(1.3, value("Pos", "Disc", "1 = 1"), 0.001);
        // The bill stores both the percentage typed (10) and the amount it came to (1.3).
        assertEquals(10, value("Pos", "DiscCelsius", "1 = 1"), 0.001);
        assertEquals(2, value("Pos", "Extra", "1 = 1"), 0.001);
        assertEquals(13.7, value("Pos", "TotalNet", "1 = 1"), 0.001);
        // The VAT is also kept on Tea's item line.
        assertEquals(0.5, value("PosItems", "VAT", "MaterialGUID = '" + tea + "'"), 0.001);
    }

    @Test
    public void lockScreenOpensWithTheAdminsEmptyPassword() {
        Main main = TestApp.startAccount();
        PosTouchBase pos = openPos(main, posPattern, PosTouchBase.class);
        pos.lockScreen();
        AlertDialog lock = ShadowAlertDialog.getLatestAlertDialog();
        // A wrong password locks it again
        ((EditText) shadowOf(lock).getView()).setText("1234");
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong password shows a new lock dialog rather than closing it, so the latest dialog
        // changes.
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != lock);
        // The admin's empty password opens it
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits a full second; if the empty password had been refused, another lock dialog would
        // have appeared by then.
        long end = System.currentTimeMillis() + 1000;
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
