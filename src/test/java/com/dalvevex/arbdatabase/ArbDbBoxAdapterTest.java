/*
 * Tests ArbDbBoxAdapter through StateAdapter, a subclass that lays boxes two to a line and colours
 * each box from its State column. Before each test a fresh SQLite database gets a Tables table of
 * five rows whose State alternates 1, 0, 1, 0, 1. The execute helper builds an adapter, counts
 * start-setting events and loads the given SQL. The tests then check the box array, the captions,
 * the colours and the empty result of a failing query.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boxes of ArbDbBoxAdapter read from an SQL, as its subclasses set them up. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbBoxAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ArbDbSQL con;
    /**
     * Summed over all execute calls in one test; JUnit makes a new instance for each test, so it
     * starts at 0 every time.
     */
    private int countStartSetting;

    // Two boxes a line, the box colour from its State column: the shape of PosMapAdapter
    private class StateAdapter extends ArbDbBoxAdapter {
        @Override
        public void startSetting() {
            columnCount = 2;
        }

        @Override
        public void loadRow(ArbDbCursor cur, int r) {
            row[r].color = cur.getInt("State") == 1 ? 0xffacc8e1 : 0xffffffff;
        }
    }

    @Before
    public void openDatabase() {
        con = new ArbDbSQL(context, "box_test", false);
        con.open();
        con.execSQL("create table Tables (Number int, GUID varchar(36), Code varchar(20), Name varchar(50), LatinName varchar(50), State int)");
        // State is i % 2, so rows 1, 3 and 5 get 1 and rows 2 and 4 get 0.
        for (int i = 1; i <= 5; i++)
            con.execSQL("insert into Tables values (" + i + ", 'T" + i + "', '" + i + "', 'Table " + i + "', 'Latin " + i + "', " + (i % 2) + ")");
    }

    private StateAdapter execute(String sql) {
        StateAdapter adapter = new StateAdapter();
        adapter.setOnStartSetting(new ArbDbAdapter.OnStartSetting() {
            public void onStartSetting() {
                countStartSetting++;
            }
        });
        // "LatinName" is the name column whose value becomes each box's caption, as the assertions
        // below expect.
        adapter.execute(null, null, con, sql, true, "", "LatinName", -1, false);
        return adapter;
    }

    @Test
    public void recordsFillLinesOfBoxes() {
        StateAdapter adapter = execute("select Number, GUID, Code, LatinName, State from Tables order by Number");
        assertEquals(5, adapter.rowCountFull);
        // 5 boxes, 2 a line: 3 lines, the last box empty
        assertEquals(3, adapter.getCount());
        // The array holds lines times columns, 3 x 2 = 6 slots, so slot 5 has no record and stays
        // null.
        assertEquals(6, adapter.row.length);
        assertNull(adapter.row[5]);
        assertEquals("T3", adapter.row[2].guid);
        assertEquals("3", adapter.row[2].code);
        // the caption comes from nameField
        assertEquals("Latin 3", adapter.row[2].name);
        // row[2] is record 3 with State 1, so it gets the blue colour; row[1] is record 2 with
        // State 0, so it is white.
        assertEquals(0xffacc8e1, adapter.row[2].color);
        assertEquals(0xffffffff, adapter.row[1].color);
        assertEquals(1, countStartSetting);
    }

    @Test
    public void captionFallsBackToNameAndFailureEmpties() {
        // The query has no LatinName column, so the caption comes from Name.
        StateAdapter adapter = execute("select GUID, Name, State from Tables where Number = 4");
        assertEquals(1, adapter.getCount());
        assertEquals("Table 4", adapter.row[0].name);

        adapter = execute("select * from NoTable");
        // A query on a missing table leaves zero lines and zero records instead of throwing.
        assertEquals(0, adapter.getCount());
        assertEquals(0, adapter.rowCountFull);
        // the start event is sent only for rows that were read
        assertEquals(1, countStartSetting);
    }
}
