package com.taldavik.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/**
 * The device server of the Account product with a client device, and the sync of a client
 * database whose main database is on a server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * The POS pattern under which addPos inserts rows and the POS screen is opened in the offline
     * test.
     */
    private static final String posPattern = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";

    @After
    public void close() {
        // Stops the servers
        if (Global.act != null)
            Global.act.quit();
    }

    /**
     * Inserts a minimal Pos row dated today, enough for the server's number operations to read
     * Number and NumberDay per pattern.
     */
    private static void addPos(String pattern, int number, int numberDay) {
        ArbDbStatement st = Global.con().compileStatement("insert into Pos (Number, NumberDay, GUID, PosPatternsGUID, Date, DateTime) values (?, ?, ?, ?, ?, ?)");
        st.bindInt(1, number);
        st.bindInt(2, numberDay);
        st.bindGuid(3, Global.newGuid());
        st.bindGuid(4, pattern);
        st.bindDate(5, Global.getDateNow());
        st.bindDateTime(6, Global.getDateTimeNow());
        st.executeInsert();
    }

    @Test
    public void clientUsesTheServerDatabase() throws Exception {
        // The Account product serves the device ports
        TestApp.startAccount();
        // The server information and its refresh
        Global.act.clickSocket();
        // The latest dialog is the server information that clickSocket just showed.
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.buttonRefresh).performClick();
        TestApp.idle();
        assertNotNull(Global.act.serverSQL);
        assertEquals(View.VISIBLE, Global.act.findViewById(R.id.imageServer).getVisibility());

        ArbDbSQL client = client(Setting.portSQL);
        try {
            // Reads and writes the server's database
            assertEquals("admin", client.getValueStr("Users", "Name", "IsAdmin = 1", ""));
            String guid = Global.newGuid();
            ArbDbStatement st = client.compileStatement("insert into Customers (Number, GUID, Code, Name) values (?, ?, ?, ?)");
            st.bindInt(1, 50);
            st.bindGuid(2, guid);
            st.bindStr(3, "50");
            st.bindStr(4, "Client customer");
            st.executeInsert();
            assertEquals("Client customer", Global.con().getValueStr("Customers", "Name", "GUID = '" + guid + "'", ""));

            // The next numbers come from the server: over all patterns, or per pattern
            addPos(posPattern, 41, 3);
            // A row with Number 50 under a new pattern, so the largest number over all patterns
            // (50) differs from this pattern's largest (41).
            addPos(Global.newGuid(), 50, 0);
            Setting.isConsolidateNumberPOS = true;
            // Consolidated: 50 + 1 = 51; per pattern: 41 + 1 = 42; day number: 3 + 1 = 4, given
            // date and pattern joined by a comma.
            assertEquals("51", client.sendOperation("pos_number", posPattern));
            Setting.isConsolidateNumberPOS = false;
            assertEquals("42", client.sendOperation("pos_number", posPattern));
            assertEquals("4", client.sendOperation("pos_num_day", Global.getDateTimeNow() + "," + posPattern));
            // Without the date part, and for pos_total with this argument, the server answers
            // "err@r".
            assertEquals("err@r", client.sendOperation("pos_num_day", posPattern));
            assertEquals("err@r", client.sendOperation("pos_total", posPattern));

            // The server information lists the client
            Global.act.clickSocket();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listClient);
            assertEquals(1, list.getAdapter().getCount());
        } finally {
            client.close();
        }
    }

    private static ArbDbSQL client(int port) {
        // Connection index 0 of type ClientSQL to the local device server on the given port,
        // database "Data"; open() must succeed, and the assertion message is the client's mesSQL.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.ClientSQL;
        connection.server = "127.0.0.1";
        connection.port = port;
        connection.database = "Data";
        ArbDbSQL client = new ArbDbSQL(Global.act, connection, false);
        assertTrue(client.mesSQL, client.open());
        return client;
    }

    // An image with its lower right quarter red reaches the client scaled to 400x400, the red in its corner
    private static void assertImage(ArbDbSQL client, int width, int height) {
        // Row-major fill: pixel i is at x = i % width, y = i / width, and it is red only when both
        // lie in the lower right half, e.g. for 600 x 500 when x >= 300 and y >= 250.
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++)
            colors[i] = i % width >= width / 2 && i / width >= height / 2 ? Color.RED : Color.WHITE;
        String guid = Global.newGuid();
        ArbDbSdcard.saveImageSystem(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888), guid);
        // The client gets the image as Base64 text, decoded here to JPEG bytes.
        byte[] jpeg = Base64.decode(client.getImage(guid), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        // Red has green 0 and white has 255; the tolerance of 40 allows for JPEG loss near the
        // corner pixel (390, 390).
        assertEquals(0, Color.green(image.getPixel(390, 390)), 40);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshReopensBothPortsAndClientsGetScaledImages() {
        TestApp.startAccount();
        ArbDbSQL clientSQL = client(Setting.portSQL);
        ArbDbSQL clientHosts = client(Setting.portHosts);
        Global.act.clickSocket();
        View refresh = ShadowDialog.getLatestDialog().findViewById(R.id.buttonRefresh);
        // Each refresh restarts the ports, so both clients are reconnected after every one; the
        // images must still be served after five restarts.
        for (int i = 0; i < 5; i++) {
            refresh.performClick();
            TestApp.idle();
            clientSQL = client(Setting.portSQL);
            clientHosts = client(Setting.portHosts);
        }
        // 600 x 500 is scaled down and 300 x 200 is scaled up, both to 400 x 400.
        assertImage(clientSQL, 600, 500);
        assertImage(clientHosts, 300, 200);
        clientSQL.close();
        clientHosts.close();
    }

    private static ArbSQLClass.TConnection mysql(String database) {
        // Connection index 1 of type MySQL on the local default port 3306; the password is stored
        // through Global.encrypt, and an empty database name connects without selecting one.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(1);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.text = database;
        connection.server = "127.0.0.1";
        connection.port = 3306;
        connection.username = "root";
        connection.password = Global.encrypt("root");
        connection.database = database;
        return connection;
    }

    private static void waitSync() {
        // The sync dialog must be the latest dialog when this is called, so it is called right
        // after the action that shows it.
        Dialog sync = ShadowDialog.getLatestDialog();
        TestApp.waitFor(() -> !sync.isShowing());
    }

    @Test
    public void offlineSaleIsSentToTheServerDatabase() {
        TestApp.start();
        TypeApp.modeApp = ArbDbTypeApp.ModeApp.Account;
        // The time suffix gives each run its own database, dropped again in the finally block.
        String database = "acc_sync_" + System.currentTimeMillis();
        ArbDbSQL admin = new ArbDbSQL(Global.act, mysql(""), false);
        assertTrue(admin.open());
        admin.execSQL("create database " + database);
        try {
            // The main database is on MySQL; the device may work offline on its sync copy
            ArbDbSetting.isAppOffline = true;
            Global.typeConnectionMain = mysql(database);
            Global.act.openDatabase();
            String material = Global.newGuid();
            // The material is inserted in the main database before login, so the login sync has to
            // copy it into the sync copy.
            Global.con().execSQL("insert into Materials (Number, GUID, Code, Name, LatinName, Unity, Consumer, Qty) values (1, '"
                    + material + "', '1', 'Tea', 'Tea', 'pc', 5, 10)");
            ((EditText) Global.act.findViewById(R.id.editUsername)).setText("admin");
            Global.act.findViewById(R.id.buttonOK).performClick();
            TestApp.idle();
            // The login syncs the master tables into sync_offline
            waitSync();
            assertEquals(1, Global.conSyncMaster().getCount("Materials", "GUID = '" + material + "'"));
            assertEquals(Global.con().getCount("PosPatterns", ""), Global.conSyncMaster().getCount("PosPatterns", ""));

            // The server is lost: after three failed checks the user chooses to work offline
            Global.typeConnectionMain.port = 1;
            Global.conAppMaster().close();
            for (int i = 0; i < 3; i++)
                Global.isCheckConnect(Global.act);
            TestApp.idle();
            // The positive button of the latest alert is the choice to work offline.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestApp.idle();
            assertTrue(Global.isConOffline1);

            // A sale made offline stays in sync_offline
            Intent intent = new Intent(Global.act, PosTouchBase.class);
            intent.putExtra("PatternsGUID", posPattern);
            PosTouchBase pos = TestApp.open(PosTouchBase.class, intent);
            pos.addMaterial(material);
            TestApp.idle();
            pos.findViewById(R.id.butSave).performClick();
            // Saving runs in the background, so the test waits until the sale appears in the sync
            // copy.
            TestApp.waitFor(() -> Global.conSyncMaster().getCount("Pos", "") == 1);

            // Back on the server (long press on the sync button), the sale is sent to it
            Global.typeConnectionMain.port = 3306;
            pos.findViewById(R.id.layoutPosSync).performLongClick();
            TestApp.idle();
            waitSync();
            // After the upload the sync copy is empty and the main database holds the sale and its
            // item.
            assertEquals(0, Global.conSyncMaster().getCount("Pos", ""));
            assertEquals(1, Global.con().getCount("Pos", "Number = 1"));
            assertEquals(1, Global.con().getCount("PosItems", "MaterialGUID = '" + material + "'"));
        } finally {
            // The main connection is closed before its database is dropped through the separate
            // admin connection.
            if (Global.conAppMaster() != null)
                Global.conAppMaster().close();
            admin.execSQL("drop database " + database);
            admin.close();
        }
    }
}
