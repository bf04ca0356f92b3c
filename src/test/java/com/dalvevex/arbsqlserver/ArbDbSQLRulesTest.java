/*
 * Tests the data-layer rules that callers of ArbDbSQL rely on, run on SQLite: defaults for empty
 * results and NULL columns, an error for unknown columns, transaction rollback, string
 * concatenation per SQL dialect, and script updates by version. Before each test the rules_test
 * database is opened and table T created. The script test opens that same database name through a
 * context whose raw resources return an in-memory script, so updateFile and executeFile read that
 * script.
 */
package com.dalvevex.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The rules the callers of the data layer rely on, on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLRulesTest {

    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    private final Context context = RuntimeEnvironment.getApplication();
    private ArbDbSQL con;

    @Before
    public void openDatabase() {
        con = new ArbDbSQL(context, "rules_test", false);
        assertTrue(con.open());
        con.execSQL("create table T (Number int, GUID varchar(36), Name varchar(50), Price double)");
    }

    @Test
    public void emptyResultAndNullColumns() {
        ArbDbCursor cur = con.rawQuery("select * from T");
        // An empty table gives a cursor already past its end with 0 rows, the value getters return
        // their defaults, and getValueMax gives 0.
        assertTrue(cur.isAfterLast());
        assertEquals(0, cur.getCountRow());
        assertEquals(zeroGUID, con.getValueGuid("T", "GUID", ""));
        assertEquals("none", con.getValueStr("T", "Name", "", "none"));
        assertEquals(0, con.getValueMax("T", "Number", ""));
        assertEquals(5, con.getValueInt("T", "Number", "", 5));

        // Only Number is set, so GUID, Name and Price stay NULL.
        con.execSQL("insert into T (Number) values (1)");
        cur = con.rawQuery("select GUID, Name, Price from T");
        assertEquals(zeroGUID, cur.getGuid("GUID"));
        // NULL text reads as an empty string and a NULL double as 0.
        assertEquals("", cur.getStr("Name"));
        assertEquals(0, cur.getDouble("Price"), 0);
        try {
            cur.getStr("NoColumn");
            fail();
        } catch (SQLException e) {
            // a column the query has not is an error
        }
        assertEquals(zeroGUID, con.getValueGuid("T", "GUID", "Number = 1"));
        // The getter supplies its default while the stored column is still NULL.
        assertEquals(1, con.getCount("T", "GUID is null"));
    }

    @Test
    public void transactionRollbackAndErrors() {
        con.transactionRollback();  // no transaction: nothing happens
        con.transactionBegin();
        con.execSQL("insert into T (Number) values (1)");
        try {
            con.execSQL("insert into NoTable (Number) values (2)");
            fail();
        } catch (SQLException e) {
            // The failed insert threw; rolling back here also undoes the insert of 1, so T is
            // empty.
            con.transactionRollback();
        }
        assertEquals(0, con.getCount("T"));
        con.transactionBegin();
        con.execSQL("insert into T (Number) values (3)");
        // Committed, so the count becomes 1.
        con.transactionSuccess();
        assertEquals(1, con.getCount("T"));
        // execute reports failure by returning false, unlike execSQL, which throws.
        assertFalse(con.execute("insert into NoTable (Number) values (2)"));
        assertTrue(con.execute("delete from T"));
    }

    @Test
    public void sumFieldStringPerDialect() {
        // Run on the open SQLite database, the built expression yields A-B.
        assertEquals("A-B", con.getValueSQL("select " + con.sumFieldString("'A'", "'-'", "'B'") + " as C", "C", ""));
        // Indexed by TypeSQL ordinal, so this array must keep the enum's order and length.
        String[] expected = {"a || '-' || b", "CONCAT(a, '-', b)", "a + '-' + b", "CONCAT(a, '-', b)", "a || '-' || b"};
        for (ArbSQLClass.TypeSQL type : ArbSQLClass.TypeSQL.values()) {
            // Only the dialect is set; this connection is never opened, it is only asked for the
            // expression.
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
            connection.type = type;
            // The enum name is the assertion message, so a failure names the dialect.
            assertEquals(type.name(), expected[type.ordinal()], new ArbDbSQL(context, connection, false).sumFieldString("a", "'-'", "b"));
        }
    }

    /**
     * A table counts as present when selecting from it raises no SQLException.
     */
    private static boolean exists(ArbDbSQL con, String table) {
        try {
            con.rawQuery("select * from " + table).close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Test
    public void updateFileRunsOnlyNewerSections() {
        // Sections begin at "-- VERSION n" lines; GO lines in any case, even with spaces around
        // them, split the statements, and a batch that holds only a comment is part of the script.
        final String script = "-- before the first section: never run\ncreate table U0 (A int)\nGO\n"
                + "-- VERSION 100\ncreate table U1 (A int)\nGO\n"
                + "-- VERSION 200\ncreate table U2 (A int)\ngo\n-- comment\ninsert into U2 (A) values (2)\n"
                + "-- VERSION 300\n-- a comment only\nGO\ncreate table U3 (A int)\n  GO  \ninsert into U3 (A) values (3)\n";
        final Resources base = context.getResources();
        // Every openRawResource call returns the script, whatever id is asked for.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8));
            }
        };
        // Routes getResources to the overriding Resources so ArbDbSQL reads the script.
        Context scriptContext = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        ArbDbSQL update = new ArbDbSQL(scriptContext, "rules_test", false);
        assertTrue(update.open());
        // With 200 as the version reached, only the VERSION 300 section should run: U3 gets its
        // row while U1 and U2 stay missing.
        update.updateFile(1, 200);
        assertFalse(update.checkOptionsExists());
        assertEquals(1, update.getCount("U3"));
        assertFalse(exists(update, "U1"));
        assertFalse(exists(update, "U2"));

        // executeFile runs everything and goes past the table that is there already
        update.executeFile(1);
        // U2 is created now and gets its row, and U3 gets a second row even though its table
        // already existed; U0 still counts 0.
        assertEquals(1, update.getCount("U2"));
        assertEquals(2, update.getCount("U3"));
        assertEquals(0, update.getCount("U0"));
    }
}
