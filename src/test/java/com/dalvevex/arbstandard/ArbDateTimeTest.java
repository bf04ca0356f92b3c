/*
 * Checks ArbDateTime day and month steps across month, year and leap-day ends, counts days of the
 * year, and checks that an impossible date is refused with IllegalArgumentException.
 */
package com.dalvevex.arbstandard;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** The calendar field's day/month steps and the licence day count rest on these. */
public class ArbDateTimeTest {

    @Test
    public void stepsCrossMonthAndYearEndsKeepingTheForm() {
        // The result keeps the input's form: text with a time keeps that time, and date-only text
        // stays date-only.
        assertEquals("2024-01-01 00:00:00", ArbDateTime.incDay("2023-12-31 00:00:00", 1));
        assertEquals("2023-12-31 06:30:00", ArbDateTime.incDay("2024-01-01 06:30:00", -1));
        assertEquals("2024-02-29", ArbDateTime.incDay("2024-03-01", -1));
        assertEquals("2023-03-01", ArbDateTime.incDay("2023-02-28", 1));
        // A month step into a shorter month ends on its last day: the 31st plus one month gives
        // the 29th in a leap year, and the 30th minus two months stays on the 30th.
        assertEquals("2024-02-29 00:00:00", ArbDateTime.incMonth("2024-01-31 00:00:00", 1));
        assertEquals("2025-01-15 00:00:00", ArbDateTime.incMonth("2024-12-15 00:00:00", 1));
        assertEquals("2023-11-30 00:00:00", ArbDateTime.incMonth("2024-01-30 00:00:00", -2));
    }

    @Test
    public void dayOfYearAcrossTheYearEnd() {
        Date last = ArbDateTime.strToDate("2024-12-31");
        // getDay counts days of the year, 366 on the last day of a leap year, and restarts at 1
        // after addDay crosses into the next year.
        assertEquals(366, ArbDateTime.getDay(last));
        Date next = ArbDateTime.addDay(last, 1);
        assertEquals(2025, ArbDateTime.getYear(next));
        assertEquals(1, ArbDateTime.getDay(next));
        assertEquals(ArbDateTime.strToDate("2025-01-31 00:00:00"), ArbDateTime.addDay(last, 31));
    }

    @Test(expected = IllegalArgumentException.class)
    public void badDateIsRefused() {
        ArbDateTime.strToDate("2024-13-45");
    }
}
