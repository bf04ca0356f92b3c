/*
 * Runs one shared write-and-read check over three connection types: MySQL against a database
 * server on the local machine, ClientSQL against an ArbSQLServer started inside the test, and Web
 * against a WebSqlServer from the webstub package. writeAndRead and rollback are static and take
 * only an open ArbDbSQL. Each test opens its connection first and then calls them in that order,
 * because rollback writes into the ArbTest table that writeAndRead creates. Each test removes what
 * it made in a finally block, so a failed assertion still drops the database or stops the server.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.webstub.WebSqlServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Each connection type that runs here writes rows with a statement and reads them back. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTypesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Creates a table, writes 3 rows with one reused statement and reads them through the cursor.
    static void writeAndRead(ArbDbSQL con) {
        // The table has no key and is created without "if not exists", so the connection must
        // start without an ArbTest table; the web test drops it first for that reason.
        con.execSQL("create table ArbTest (Number int, GUID varchar(36), Name varchar(50), Price double, IsView int, Date datetime)");
        // One compiled insert is rebound for every row, and all six positions are bound on each
        // pass before executeInsert.
        ArbDbStatement st = con.compileStatement("insert into ArbTest (Number, GUID, Name, Price, IsView, Date) values (?, ?, ?, ?, ?, ?)");
        String[] guids = new String[3];
        for (int i = 0; i < 3; i++) {
            guids[i] = ArbSQLGlobal.newGuid();
            // Row i+1 gets Number i+1, a fresh GUID, Price 2.5*(i+1) (2.5, 5.0, 7.5) and IsView
            // true except on the second row, so each type can be checked row by row.
            st.bindInt(1, i + 1);
            st.bindGuid(2, guids[i]);
            st.bindStr(3, "Name " + (i + 1));
            st.bindDouble(4, 2.5 * (i + 1));
            st.bindBool(5, i != 1);
            st.bindDateTime(6, "2024-05-0" + (i + 1) + " 10:30:00");
            st.executeInsert();
        }
        ArbDbCursor cur = con.rawQuery("select Number, GUID, Name as NameAlias, Price, IsView, Date from ArbTest order by Number");
        // getCountRow gives the row count before any move, here 3.
        assertEquals(3, cur.getCountRow());
        // no moveToFirst: the cursor starts on row 0; names are found in any case
        for (int i = 0; i < 3; i++) {
            assertFalse(cur.isAfterLast());
            assertEquals(i + 1, cur.getInt("number"));
            assertEquals(guids[i], cur.getGuid("GUID"));
            assertEquals("Name " + (i + 1), cur.getStr("NAMEALIAS"));
            assertEquals(2.5 * (i + 1), cur.getDouble("Price"), 1e-9);
            assertEquals(i != 1, cur.getBool("IsView"));
            assertEquals("2024-05-0" + (i + 1) + " 10:30:00", cur.getDateTime("Date"));
            cur.moveToNext();
        }
        assertTrue(cur.isAfterLast());
        cur.close();
        // The four arguments are bound in order to the four ?s. Only row 3 has Number 3, IsView
        // true and a Price of 7.5, which is above 7.0, so its Name comes back.
        assertEquals("Name 3", con.rawQuery("select Name from ArbTest where Number = ? and GUID = ? and IsView = ? and Price > ?", 3, guids[2], true, 7.0).getStr("Name"));
        // An empty condition covers the whole table: 3 rows, highest Number 3, and the row with
        // Number 2 holds the second generated GUID.
        assertEquals(3, con.getCount("ArbTest", ""));
        assertEquals(3, con.getValueMax("ArbTest", "Number", ""));
        assertEquals(guids[1], con.getValueGuid("ArbTest", "GUID", "Number = 2"));
    }

    // A transaction that is rolled back leaves nothing behind
    static void rollback(ArbDbSQL con) {
        // The insert of Number 10 is undone, so the count is 0; the pos_number reply of 4 in the
        // server test also depends on this row being gone.
        con.transactionBegin();
        con.execSQL("insert into ArbTest (Number) values (10)");
        con.transactionRollback();
        assertEquals(0, con.getCount("ArbTest", "Number = 10"));
    }

    @Test
    public void mysqlOnMariaDB() {
        // TConnection(0) starts an empty description; the fields set here point at a MySQL server
        // on the local host at the usual port 3306.
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.MySQL;
        connection.server = "127.0.0.1";
        connection.port = 3306;
        connection.username = "root";
        // The password field is given in the ArbDbGlobal.encrypt form, not as plain text.
        connection.password = ArbDbGlobal.encrypt("root");
        // admin has no database set, so it can drop and recreate the test database before con
        // names it.
        ArbDbSQL admin = new ArbDbSQL(context, connection, false);
        // mesSQL is the assertion message, so a failed open shows the connection's own error text.
        assertTrue(admin.mesSQL, admin.open());
        admin.execSQL("drop database if exists arbsql_types_test");
        admin.execSQL("create database arbsql_types_test");
        try {
            // The same description is reused with the database now set, so con opens the freshly
            // created, empty database.
            connection.database = "arbsql_types_test";
            ArbDbSQL con = new ArbDbSQL(context, connection, false);
            assertTrue(con.open());
            writeAndRead(con);
            rollback(con);
            // sumFieldString joins Name, '-' and Number in the connection's SQL: row 1 gives "Name
            // 1" + "-" + "1" = "Name 1-1".
            assertEquals("Name 1-1", con.getValueSQL("select " + con.sumFieldString("Name", "'-'", "Number") + " as Text1 from ArbTest where Number = 1", "Text1", ""));
        } finally {
            admin.execSQL("drop database arbsql_types_test");
        }
    }

    @Test
    public void clientSqlThroughServer() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // ArbSQLServer can bind that number.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The server reads and writes through its own connection, and serverCon later counts the
        // rows to show they reached the server's database.
        ArbDbSQL serverCon = new ArbDbSQL(context, "server_test", false);
        assertTrue(serverCon.open());
        ArbSQLServer server = new ArbSQLServer(context, serverCon.connection, port);
        server.open();
        // Operations the server does not handle itself come here. pos_number answers the client
        // connection's highest Number plus 1, and any other method gets err@r.
        server.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
            public String onGetOperation(ArbSQLClass.ClientSQL client, String method, String value) {
                if (method.equals("pos_number"))
                    return Integer.toString(client.con.getValueMax("ArbTest", "Number", "") + 1);
                return "err@r";
            }
        });
        // Image requests return QUJD for guid A and err@r for any other; the test expects the
        // client's getImage to give "" for err@r.
        server.setOnGetImage(new ArbSQLServer.OnGetImage() {
            public String onGetImage(String guid) {
                return guid.equals("A") ? "QUJD" : "err@r";
            }
        });
        try {
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
            // The client reaches the server started above by host and port and names the database
            // that server opened.
            connection.type = ArbSQLClass.TypeSQL.ClientSQL;
            connection.server = "127.0.0.1";
            connection.port = port;
            connection.database = "server_test";
            ArbDbSQL con = new ArbDbSQL(context, connection, false);
            assertTrue(con.mesSQL, con.open());
            writeAndRead(con);
            rollback(con);
            // the rows are in the server's own database
            assertEquals(3, serverCon.getCount("ArbTest", ""));
            assertEquals(1, server.client.length);
            // Three rows remain after the rollback, so the maximum Number is 3 and the reply is 4.
            assertEquals("4", con.sendOperation("pos_number", ""));
            assertEquals("err@r", con.sendOperation("print_x", ""));
            assertEquals("QUJD", con.getImage("A"));
            assertEquals("", con.getImage("B"));
            assertTrue(con.checkConnect());
        } finally {
            // close stops the server and frees its port even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void webThroughStandIn() throws Exception {
        // A new temporary folder holds the web server's files for this run only.
        File folder = Files.createTempDirectory("web_stub").toFile();
        WebSqlServer web = new WebSqlServer("arbsql_web_test", 0, folder, 7);
        // The server was given port 0, and start returns the port it really listens on.
        int port = web.start();
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.Web;
        // The Web type takes host, port and path together in server; no port field is set.
        connection.server = "127.0.0.1:" + port + "/shop";
        ArbDbSQL con = new ArbDbSQL(context, connection, false);
        try {
            assertTrue(con.mesSQL, con.open());
            con.execSQL("drop table if exists ArbTest");
            writeAndRead(con);

            // the history batch runs together, and not at all when one statement fails
            con.clearHistorySql();
            con.addHistorySql("delete from ArbTest where Number = 1");
            // This statement names a table that does not exist, so the batch fails.
            con.addHistorySql("insert into NoTable values (1)");
            try {
                // The failing batch may throw; the catch lets the test go on to the row count.
                con.executeHistorySql();
            } catch (Exception e) {
                // expected
            }
            // All 3 rows remain, so the delete of Number 1 was not kept when the insert after it
            // failed.
            assertEquals(3, con.getCount("ArbTest", ""));
        } finally {
            con.execSQL("drop database arbsql_web_test");
            web.stop();
        }
    }
}
