/*
 * Builds an offline SQLite database from the app's table script, fills Stores with three rows, and
 * checks that a StoresEdit resolves typed text to a store GUID. Each test creates the picker,
 * calls execute, types with setText and reads getGUID. The restricted case sets static User
 * fields, which close puts back after each test along with the offline flag.
 */
package com.taldavik.acclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A store picker on the app's SQLite schema: what is typed in it resolves to a store. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Parent of the top-level stores, and what getGUID gives when the text matches no store the
     * user may see.
     */
    private static final String zeroGUID = "00000000-0000-0000-0000-000000000000";
    private static final String mainGUID = "11111111-0000-0000-0000-000000000001";
    /**
     * Child of mainGUID, so it stays within reach of a user kept to the main store.
     */
    private static final String childGUID = "11111111-0000-0000-0000-000000000002";
    private static final String otherGUID = "11111111-0000-0000-0000-000000000003";

    private ArbDbStyleActivity act;

    private void addStore(ArbDbSQL con, String guid, String code, String name, String parentGUID) {
        con.execSQL("insert into Stores (GUID, Code, Name, ParentGUID) values ('" + guid + "', '"
                + code + "', '" + name + "', '" + parentGUID + "')");
    }

    @Before
    public void start() {
        act = Robolectric.buildActivity(ArbDbStyleActivity.class).setup().get();
        ArbDbGlobal.ArbDbSQLSync(act, "acclib_pickers");
        ArbDbGlobal.isConOffline1 = true;
        ArbDbSQL con = Global.conSync();
        assertTrue(con.open());
        // Creates the schema from the app's raw SQLite script before any store is inserted.
        con.executeFile(R.raw.tables_sqlite);
        addStore(con, mainGUID, "1", "Main store", zeroGUID);
        addStore(con, childGUID, "2", "Second store", mainGUID);
        addStore(con, otherGUID, "3", "Other store", zeroGUID);
    }

    @After
    public void close() {
        ArbDbGlobal.isConOffline1 = false;
        // The User fields are static, so the restricted test's changes are undone before the next
        // test.
        User.isAdmin = true;
        User.customize = new ArbDbClass.CustomizeUsers();
    }

    @Test
    public void findsStoreByCodeAndByName() {
        StoresEdit edit = new StoresEdit(act);
        edit.execute(act);
        // "3" matches the other store by its code; "Second store" then matches the child by its
        // name.
        edit.setText("3");
        assertEquals(otherGUID, edit.getGUID());
        edit.setText("Second store");
        assertEquals(childGUID, edit.getGUID());
    }

    @Test
    public void restrictedUserSeesOnlyHisStore() {
        User.isAdmin = false;
        User.customize.isShowAccountOnly = true;
        User.customize.storeGUID = mainGUID;
        StoresEdit edit = new StoresEdit(act);
        edit.execute(act);
        edit.setText("3");
        // Code 3 lies outside the main store's branch, so it resolves to the zero GUID, while code
        // 2, a child of the main store, still resolves.
        assertEquals(zeroGUID, edit.getGUID());
        edit.setText("2");
        assertEquals(childGUID, edit.getGUID());
        // A report with no store chosen is kept to the user's store.
        edit.clear();
        assertEquals(mainGUID, edit.getReportGUID());
    }
}
