package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.webstub.WebSqlServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The web shop of the Account product through the web stand-in on a MariaDB database: publish,
 * clear, import of payments and of orders.
 */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {

    private static final String posPattern = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    private final String shop = "acc_shop_" + System.currentTimeMillis();
    private WebSqlServer web;

    // Starts the stand-in with the shop's tables and points the web settings of the app at it
    private void startShop() throws Exception {
        TestApp.start();
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        web = new WebSqlServer(shop, 0, Files.createTempDirectory("web_stub").toFile(), 0);
        Setting.serverWeb = "127.0.0.1:" + web.start() + "/shop";
        Setting.databaseWeb = shop;
        Setting.isManagerWeb = true;
        Setting.isPartShopping = true;
        Global.openConnectionShop();
        String script = new String(Files.readAllBytes(Paths.get("stubs/com/dalvevex/webstub/shop.sql")), StandardCharsets.UTF_8);
        for (String sql : script.split(";"))
            if (!sql.trim().equals(""))
                Global.conShop.execSQL(sql);
    }

    @After
    public void close() {
        if (Global.conShop != null)
            Global.conShop.execSQL("drop database " + shop);
        Global.conShop = null;
        if (web != null)
            web.stop();
        Global.act.quit();
    }

    private static void addGroup(String guid, boolean isWeb) {
        Global.con().execSQL("insert into Groups (Number, GUID, Code, Name, IsView, IsWeb, ModifiedDate) values (1, '" + guid + "', '" + guid.substring(0, 4)
                + "', 'Drinks', 1, " + (isWeb ? 1 : 0) + ", '" + Global.getDateTimeNow() + "')");
    }

    private static void addMaterial(String guid, String groupGUID, String name, String modifiedDate) {
        Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, Unity, Consumer, GroupGUID, IsView, IsWeb, ModifiedDate) values (1, '"
                + guid + "', '" + guid.substring(0, 4) + "', '" + name + "', 'pc', 5, '" + groupGUID + "', 1, 1, '" + modifiedDate + "')");
    }

    @Test
    public void publishSendsTheWebRowsToTheShop() throws Exception {
        startShop();
        String groupWeb = Global.newGuid(), groupLocal = Global.newGuid();
        String tea = Global.newGuid(), coffee = Global.newGuid(), customer = Global.newGuid();
        addGroup(groupWeb, true);
        addGroup(groupLocal, false);
        addMaterial(tea, groupWeb, "Tea", Global.getDateTimeNow());
        // A web material of a group not on the web stays out of the shop
        addMaterial(coffee, groupLocal, "Coffee", Global.getDateTimeNow());
        Global.con().execSQL("insert into Customers (Number, GUID, Code, Name, Phone, IsView, IsWeb, ModifiedDate) values (2, '" + customer
                + "', '2', 'Web customer', '555', 1, 1, '" + Global.getDateTimeNow() + "')");

        SyncWeb sync = TestApp.open(SyncWeb.class);
        ((EditText) sync.findViewById(R.id.editUrl)).setText("shop.example");
        sync.clickExportAll(null);
        TestApp.waitFor(() -> !Setting.getDateExport().equals(""));
        assertEquals(1, Global.conShop.getCount("groups", "GUID = '" + groupWeb + "'"));
        assertEquals(0, Global.conShop.getCount("groups", "GUID = '" + groupLocal + "'"));
        assertEquals(5, Global.conShop.getValueDouble("mats", "Price", "GUID = '" + tea + "'", 0), 1e-9);
        assertEquals(0, Global.conShop.getCount("mats", "GUID = '" + coffee + "'"));
        assertEquals("555", Global.conShop.getValueStr("customers", "Phone", "GUID = '" + customer + "'", ""));
        assertEquals("shop.example", Global.conShop.getValueStr("options", "Name", "KeyName = 'webUrl'", ""));

        // An export that is not of all sends only the rows changed since the last one
        String dateExport = Setting.getDateExport();
        String milk = Global.newGuid(), sugar = Global.newGuid();
        addMaterial(milk, groupWeb, "Milk", "2000-01-01 00:00:00");
        addMaterial(sugar, groupWeb, "Sugar", Global.getDateTimeNow());
        sync.clickExport(null);
        TestApp.waitFor(() -> Global.conShop.getCount("mats", "GUID = '" + sugar + "'") == 1 && !Setting.getDateExport().equals(dateExport));
        assertEquals(0, Global.conShop.getCount("mats", "GUID = '" + milk + "'"));
    }

    @Test
    public void clearEmptiesTheShop() throws Exception {
        startShop();
        Global.conShop.execSQL("insert into mats (GUID, Name) values ('" + Global.newGuid() + "', 'Old')");
        Global.conShop.execSQL("insert into payments (CustGUID, Money) values ('" + Global.newGuid() + "', 3)");
        Global.conShop.execSQL("insert into statebill (BillGUID, State) values ('" + Global.newGuid() + "', 1)");
        SyncWeb sync = TestApp.open(SyncWeb.class);
        sync.clickDeleteAll(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // statebill is emptied last
        TestApp.waitFor(() -> Global.conShop.getCount("statebill", "") == 0);
        assertEquals(0, Global.conShop.getCount("mats", ""));
        assertEquals(0, Global.conShop.getCount("payments", ""));
    }

    @Test
    public void paymentsMoveFromTheShop() throws Exception {
        startShop();
        String customer = Global.newGuid();
        Global.conShop.execSQL("insert into payments (CustGUID, BillGUID, Reference, Money) values ('" + customer + "', '" + Global.newGuid() + "', 'R1', 12.5)");
        Global.conShop.execSQL("insert into payments (CustGUID, BillGUID, Reference, Money) values ('" + customer + "', '" + Global.newGuid() + "', 'R2', 7.5)");
        // The main screen's button
        TestApp.open(ImportPaymentWeb.class);
        TestApp.waitFor(() -> Global.con().getCount("PaymentsWeb", "") == 2);
        assertEquals(20, Global.con().getDoubleSQL("select sum(Amount) as Amount from PaymentsWeb where CustomerGUID = '" + customer + "'", "Amount", 0), 1e-9);
        assertEquals(0, Global.conShop.getCount("payments", ""));
    }

    @Test
    public void webOrderBecomesAPosBill() throws Exception {
        startShop();
        String material = Global.newGuid(), bill = Global.newGuid();
        String customer = Global.con().getValueGuid("Customers", "GUID", "1 = 1");
        addMaterial(material, Global.newGuid(), "Tea", Global.getDateTimeNow());
        Setting.posPatternsWeb = posPattern;
        Global.conShop.execSQL("insert into orders (ID, CustGUID, PayType, BillGUID, Date, Notes) values (7, '" + customer + "', 0, '" + bill + "', '"
                + Global.getDateTimeNow() + "', 'Door 2')");
        // No price: the material's consumer price
        Global.conShop.execSQL("insert into orderitems (OrderID, MatGUID, Qty, Price) values (7, '" + material + "', 2, 0)");

        // The web bills button of the POS screen imports the orders and shows them
        Intent intent = new Intent(Global.act, PosTouchBase.class);
        intent.putExtra("PatternsGUID", posPattern);
        PosTouchBase pos = TestApp.open(PosTouchBase.class, intent);
        View butWebBills = pos.findViewById(R.id.butWebBills);
        butWebBills.performClick();
        TestApp.waitFor(() -> butWebBills.isEnabled());
        Intent orders = shadowOf(pos).getNextStartedActivity();
        // after the permission requests of the POS screen
        while (orders.getComponent() == null)
            orders = shadowOf(pos).getNextStartedActivity();
        assertEquals(OrderWeb.class.getName(), orders.getComponent().getClassName());
        assertEquals(1, Global.con().getCount("OrdersWeb", "WebID = 7"));
        assertEquals(0, Global.conShop.getCount("orders", ""));
        assertEquals(1, Global.conShop.getValueInt("statebill", "State", "BillGUID = '" + bill + "'", 0));

        OrderWeb order = TestApp.open(OrderWeb.class, orders);
        TestApp.waitFor(() -> order.findViewById(R.id.butSave) != null && Global.con().getCount("OrdersItemsWeb", "") == 1);
        TestApp.idle();
        order.findViewById(R.id.butSave).performClick();
        TestApp.waitFor(() -> Global.conShop.getValueInt("statebill", "State", "BillGUID = '" + bill + "'", 0) == 2);
        assertEquals(1, Global.con().getCount("Pos", "WebGUID = '" + bill + "' and TypeBill = 1"));
        String posGUID = Global.con().getValueGuid("Pos", "GUID", "WebGUID = '" + bill + "'");
        assertEquals(10, Global.con().getValueDouble("Pos", "Total", "GUID = '" + posGUID + "'", 0), 1e-9);
        assertEquals(2, Global.con().getValueDouble("PosItems", "Qty", "ParentGUID = '" + posGUID + "' and MaterialGUID = '" + material + "'", 0), 1e-9);
        assertEquals(0, Global.con().getCount("OrdersWeb", ""));
    }
}
