/*
 * Tests the number and date formatting of ArbDbFormat under the static ArbDbSetting values it
 * reads. Tests change decimals, separators, print rounding, the digit system or the default
 * locale. The After method puts back the values the tests assume, 2 price decimals, 3 quantity
 * decimals, no separators and the US locale, so a test does not depend on what the previous one
 * changed.
 */
package com.dalvevex.arbdatabase;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Numbers as ArbDbFormat shows them under the settings of decimals, separators and digits. */
@RunWith(RobolectricTestRunner.class)
public class ArbDbFormatTest {

    /**
     * Runs after every test, even a failed one, so the static settings do not leak into the next
     * test.
     */
    @After
    public void resetSettings() {
        ArbDbSetting.decimalNumberPrice = 2;
        ArbDbSetting.decimalNumberQty = 3;
        ArbDbSetting.isThousandsCommas = false;
        ArbDbSetting.isFormatNumSystem = true;
        ArbDbSetting.roundPrint = 0;
        Locale.setDefault(Locale.US);
    }

    @Test
    public void pricesKeepTheirDecimalsAndZeroIsEmpty() {
        assertEquals("1234.50", ArbDbFormat.price(1234.5));
        // 2.675 rounds up to 2.68 at two decimals.
        assertEquals("2.68", ArbDbFormat.price(2.675));
        assertEquals("-3.10", ArbDbFormat.price(-3.1));
        // nothing for a number that rounds to zero, unless zero is asked for
        assertEquals("", ArbDbFormat.price(0.004));
        assertEquals("0.00", ArbDbFormat.price(-0.004, true));
        assertEquals("0", ArbDbFormat.priceFormat(0.3, true, 0, false));
        // With 0 decimals, 0.5 rounds up to 1 and 0.3 down to 0, which is shown because zero was
        // asked for.
        assertEquals("1", ArbDbFormat.priceFormat(0.5, true, 0, false));

        ArbDbSetting.isThousandsCommas = true;
        assertEquals("1,234,567.00", ArbDbFormat.price(1234567));
        // an edit's text has no separators
        assertEquals("1234567.00", ArbDbFormat.priceNone(1234567));
        // a report cell holds the number as text
        assertEquals("1,234.50", ArbDbFormat.price("1,234.5"));
    }

    @Test
    public void quantitiesShowOnlyTheirDecimals() {
        assertEquals("2", ArbDbFormat.qty(2.0));
        assertEquals("1.5", ArbDbFormat.qty(1.5));
        assertEquals("0.333", ArbDbFormat.qty(1.0 / 3));
        assertEquals("", ArbDbFormat.qty(0.0001));
        assertEquals("0", ArbDbFormat.qty(0, true));
    }

    @Test
    public void printRoundingAndDigits() {
        ArbDbSetting.roundPrint = 0.25;
        // With a print step of 0.25, 10.2 rounds to the nearest step, 10.25, and 0.1 to zero,
        // which pricePrint shows as 0.00.
        assertEquals("10.25", ArbDbFormat.pricePrint(10.2));
        assertEquals("0.00", ArbDbFormat.pricePrint(0.1));

        Locale.setDefault(new Locale("ar", "EG"));
        assertEquals("12.50", ArbDbFormat.price(12.5));
        ArbDbSetting.isFormatNumSystem = false;
        // With the setting off, the digits follow the Arabic locale, so the text differs from the
        // Latin result above.
        assertEquals("\u0661\u0662.\u0665\u0660", ArbDbFormat.price(12.5));
    }

    @Test
    public void datesOfEveryDatabaseCompareEqual() {
        // A T separator and fractional seconds become the space-separated form; a bare date gains
        // a midnight time.
        assertEquals("2024-03-05 08:09:10", ArbDbFormat.datetime("2024-03-05T08:09:10.123"));
        assertEquals("2024-03-05 00:00:00", ArbDbFormat.datetime("2024-03-05"));
        assertEquals("2024-03-05", ArbDbFormat.date("2024-03-05 08:09:10"));
        assertEquals("08:09", ArbDbFormat.time("2024-03-05 08:09:10"));
    }
}
