/*
 * Builds each spinner on a bare activity, calls its execute and reads back the value a bill or
 * report would use. The currency test needs an offline SQLite database holding two currencies; the
 * price and unit spinners are checked by index without one. close resets the static offline flag
 * that the currency test sets.
 */
package com.taldavik.acclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the bills and the reports read from their spinners. */
@RunWith(RobolectricTestRunner.class)
public class SpinnersTest {

    private ArbDbStyleActivity act;

    @Before
    public void start() {
        act = Robolectric.buildActivity(ArbDbStyleActivity.class).setup().get();
        // The texts of the lists come from the language the app loads at its start.
        ArbDbGlobal.reloadLang(act, 0);
    }

    @After
    public void close() {
        ArbDbGlobal.isConOffline1 = false;
    }

    @Test
    public void currencyDefaultIsTheDefaultCurrency() {
        ArbDbGlobal.ArbDbSQLSync(act, "acclib_spinners");
        ArbDbGlobal.isConOffline1 = true;
        ArbDbSQL con = Global.conSync();
        assertTrue(con.open());
        con.executeFile(R.raw.tables_sqlite);
        con.execSQL("insert into Currency (Number, GUID, Name, IsDef) values (1, '22222222-0000-0000-0000-000000000001', 'Dollar', 0)");
        con.execSQL("insert into Currency (Number, GUID, Name, IsDef) values (2, '22222222-0000-0000-0000-000000000002', 'Euro', 1)");
        CurrencySpinner spinner = new CurrencySpinner(act);
        spinner.execute(act);
        // setDefault picks the row with IsDef set; Euro was inserted second, so index 1 and its
        // GUID show that row was chosen, not the first one.
        spinner.setDefault();
        assertEquals(1, spinner.getIndex());
        assertEquals("22222222-0000-0000-0000-000000000002", spinner.getGUID());
    }

    @Test
    public void reportSpinnersGiveTheirColumns() {
        PriceSpinner price = new PriceSpinner(act);
        // With true passed to execute, getGUID gives a column name rather than a GUID: PriceNull
        // at index 0 and WholesaleHalf at index 2.
        price.execute(act, true);
        price.setIndex(0);
        assertEquals("PriceNull", price.getGUID());
        price.setIndex(2);
        assertEquals("WholesaleHalf", price.getGUID());

        UnitySpinner unity = new UnitySpinner(act);
        unity.execute(act);
        unity.setIndex(0);
        // Index 0 gives the material's default unit column, while index 3 gives the literal "2".
        assertEquals("Materials.DefUnit", unity.getUnity());
        unity.setIndex(3);
        assertEquals("2", unity.getUnity());
    }
}
