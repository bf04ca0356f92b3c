/*
 * Tests ArbDbImportTable copying the Items table from the global connection into a separate SQLite
 * target. Setup opens a sync-master database, sets the static offline flag and fills three source
 * rows, two of them under parent P1. The target lacks the source's Extra column, so only the
 * shared columns can be copied. After clears the flag again. The tests cover a full copy, repeated
 * imports by parent that do not double rows, and an import that removes old target rows.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A table copied from the open database into another SQLite connection. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbImportTableTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ArbDbSQL target;

    @Before
    public void openDatabases() {
        // The open database (ArbDbGlobal.con()) is the offline one here
        ArbDbGlobal.ArbDbSQLSync(context, "import_source");
        ArbDbGlobal.conSyncMaster().open();
        ArbDbGlobal.isConOffline1 = true;
        ArbDbSQL source = ArbDbGlobal.con();
        source.execSQL("create table Items (Number int, GUID GUID, ParentGUID GUID, Name text, Price double, IsView boolean, ModifiedDate datetime, Extra text)");
        source.execSQL("insert into Items values (1, 'I1', 'P1', 'Tea', 1.5, 1, '2024-01-02 10:00:00', 'x')");
        source.execSQL("insert into Items values (2, 'I2', 'P1', 'Coffee', 2.25, 0, null, 'y')");
        source.execSQL("insert into Items values (3, 'I3', 'P2', 'Milk', 0.75, 1, '2024-01-03 11:00:00', 'z')");

        // The target has no Extra column
        target = new ArbDbSQL(context, "import_target", false);
        target.open();
        target.execSQL("create table Items (Number int, GUID GUID, ParentGUID GUID, Name text, Price double, IsView boolean, ModifiedDate datetime)");
    }

    @After
    public void closeOffline() {
        // Clears the static flag so the offline connection is not left selected for other tests.
        ArbDbGlobal.isConOffline1 = false;
    }

    @Test
    public void copiesTheCommonColumnsOfEveryRow() {
        // All three rows arrive although the target has one column fewer than the source.
        assertTrue(new ArbDbImportTable().importTable(target, "Items", false, false, true, ""));
        assertEquals(3, target.getCount("Items"));
        assertEquals(2.25, target.getValueDouble("Items", "Price", "GUID = 'I2'", 0), 0);
        assertEquals("Coffee", target.getValueStr("Items", "Name", "GUID = 'I2'", ""));
        // The false IsView of row I2 is read back as 0.
        assertEquals(0, target.getValueInt("Items", "IsView", "GUID = 'I2'", -1));
        assertEquals("2024-01-02 10:00:00", target.getValueStr("Items", "ModifiedDate", "GUID = 'I1'", ""));
        // an empty date stays NULL
        assertEquals("none", target.getValueStr("Items", "ModifiedDate", "GUID = 'I2'", "none"));
    }

    @Test
    public void reloadReplacesRowsAndKeepsToTheParent() {
        ArbDbImportTable importTable = new ArbDbImportTable();
        // Filtered to parent P1, only I1 and I2 are copied.
        assertTrue(importTable.importTable(target, "Items", false, true, false, "P1"));
        assertEquals(2, target.getCount("Items"));

        // Changes the source so the second import can be told apart from the first.
        ArbDbGlobal.con().execSQL("update Items set Name = 'Green tea' where GUID = 'I1'");
        assertTrue(importTable.importTable(target, "Items", false, true, false, "P1"));
        // the rows of the same GUID are replaced, not doubled
        assertEquals(2, target.getCount("Items"));
        assertEquals("Green tea", target.getValueStr("Items", "Name", "GUID = 'I1'", ""));

        target.execSQL("insert into Items (GUID, Name) values ('OLD', 'Old row')");
        // Without a parent filter this call copies all three rows and removes the hand-inserted
        // OLD row, so 3 remain and none has GUID OLD.
        assertTrue(importTable.importTable(target, "Items", true, true, true, ""));
        assertEquals(3, target.getCount("Items"));
        assertEquals(0, target.getCount("Items", "GUID = 'OLD'"));
    }
}
