/*
 * Tests lookups in ArbDbSearchEdit against an Accounts table of three rows, codes 11 to 13 named
 * Cash box, Bank and Bank fees, built in a Robolectric activity before each test. newEdit sets
 * only the table name and runs execute on that connection, so every other setting keeps the base
 * defaults. One test types text and checks the chosen GUID and the code-name display. The other
 * opens the search dialog through pickInDialog, clicks a list row and checks the record it sets.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvevex.arbsqlserver.ArbDbSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A record picked in an ArbDbSearchEdit by its code, its name, and from the list of its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSearchEditTest {

    private ArbDbStyleActivity act;
    private ArbDbSQL con;

    @Before
    public void openDatabase() {
        act = Robolectric.buildActivity(ArbDbStyleActivity.class).setup().get();
        con = new ArbDbSQL(act, "search_edit_test", false);
        assertTrue(con.open());
        con.execSQL("create table Accounts (Number int, GUID varchar(36), Code varchar(20), Name varchar(50))");
        con.execSQL("insert into Accounts values (1, 'A1', '11', 'Cash box')");
        con.execSQL("insert into Accounts values (2, 'A2', '12', 'Bank')");
        con.execSQL("insert into Accounts values (3, 'A3', '13', 'Bank fees')");
    }

    private ArbDbSearchEdit newEdit() {
        ArbDbSearchEdit edit = new ArbDbSearchEdit(act);
        edit.tableName = "Accounts";
        edit.execute(act, con, 0);
        return edit;
    }

    @Test
    public void typedCodeOrNameFindsTheRecord() {
        ArbDbSearchEdit edit = newEdit();
        // 12 matches Bank's code, and getStr shows the record as code-name.
        edit.setText("12");
        assertEquals("A2", edit.getGUID());
        assertEquals("12-Bank", edit.getStr());

        // the exact name wins over the names that contain it
        edit.setText("Bank");
        assertEquals("A2", edit.getGUID());

        // a part of a name that only one record has
        edit.setText("fees");
        assertEquals("A3", edit.getGUID());

        // Text that matches nothing leaves the edit empty.
        edit.setText("nothing like it");
        assertTrue(edit.isClear());
    }

    /**
     * Opens the dialog for find, checks that it lists count rows, clicks the row at position and
     * expects the click to close the dialog.
     */
    private void pickInDialog(ArbDbSearchEdit edit, String find, int count, int position) {
        assertTrue(edit.showSearch(find));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.listArbSearch);
        ListAdapter adapter = list.getAdapter();
        assertEquals(count, adapter.getCount());
        // Clicking the built row view acts as a user tap on that list row.
        adapter.getView(position, null, list).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowPickedInTheDialogListSetsTheRecord() {
        ArbDbSearchEdit edit = newEdit();
        // Code 12 gives one row, Bank.
        pickInDialog(edit, "12", 1, 0);
        assertEquals("A2", edit.getGUID());

        // every name holding the text, ordered by name: Bank, Bank fees
        pickInDialog(edit, "Bank", 2, 1);
        // Position 1 is Bank fees, record A3.
        assertEquals("A3", edit.getGUID());
        assertEquals("13-Bank fees", edit.getStr());
    }
}
