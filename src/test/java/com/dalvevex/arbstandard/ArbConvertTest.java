/*
 * Checks how ArbConvert reads integers, doubles and booleans from text, giving 0, false or a
 * supplied default for text it cannot read.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Numbers typed by users or read from settings and rows: bad input gives the default. */
public class ArbConvertTest {

    @Test
    public void integersFromBadOrOddInput() {
        assertEquals(12, ArbConvert.StrToInt(" 12 "));
        assertEquals(0, ArbConvert.StrToInt("abc"));
        assertEquals(0, ArbConvert.StrToInt(null));
        assertEquals(7, ArbConvert.StrToInt("", 7));
        // Eleven digits exceed the int maximum of 2147483647, so the default 7 comes back instead
        // of a wrapped value.
        assertEquals(7, ArbConvert.StrToInt("99999999999", 7));
        assertEquals(3, ArbConvert.StrToInt("3.0"));
        // Arabic-Indic digits are read as their Western values, here 125; the double test does the
        // same with the Arabic decimal separator.
        assertEquals(125, ArbConvert.StrToInt("١٢٥"));
    }

    @Test
    public void doublesFromBadOrFormattedInput() {
        assertEquals(1234.5, ArbConvert.StrToDouble("1,234.50"), 0);
        // The comma is a thousands separator and is dropped; a second decimal point or NaN gives
        // 0, not a partial or NaN value.
        assertEquals(0, ArbConvert.StrToDouble("12..5"), 0);
        assertEquals(0, ArbConvert.StrToDouble("NaN"), 0);
        assertEquals(0, ArbConvert.StrToDouble(""), 0);
        assertEquals(3.5, ArbConvert.StrToDouble("٣٫٥"), 0);
    }

    @Test
    public void booleansAndSqlFlags() {
        assertTrue(ArbConvert.StrToBool("1"));
        assertTrue(ArbConvert.StrToBool("True"));
        assertFalse(ArbConvert.StrToBool("yes"));
        // The default applies only to empty text: "0" still gives false with a default of true.
        assertTrue(ArbConvert.StrToBool("", true));
        assertFalse(ArbConvert.StrToBool("0", true));
        assertEquals("1", ArbConvert.BoolToSql(true));
        assertEquals("0", ArbConvert.BoolToSql(false));
    }
}
