/*
 * Picks the date pattern from the length of the text and parses it strictly. It then does Calendar
 * arithmetic in the device's default time zone and formats the result back with the same pattern.
 * Parse failures surface as IllegalArgumentException rather than ParseException, so callers of
 * incDay and incMonth get unchecked errors for bad text.
 */
package com.dalvevex.arbstandard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic on the text dates the app stores (yyyy-MM-dd, yyyy-MM-dd HH:mm or
 * yyyy-MM-dd HH:mm:ss). A text result keeps the form of its input.
 */
public class ArbDateTime {

    private static String getPattern(String date) {
        // The length chooses the form: 19 or more characters means seconds are present, 16 to 18
        // means minutes, and anything shorter is a plain date.
        int len = date.trim().length();
        if (len >= 19)
            return "yyyy-MM-dd HH:mm:ss";
        if (len >= 16)
            return "yyyy-MM-dd HH:mm";
        return "yyyy-MM-dd";
    }

    private static Date parse(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects out-of-range parts such as month 13 instead of rolling them into
        // the next year.
        format.setLenient(false);
        try {
            String text = date.trim();
            // Extra trailing text, such as fractional seconds after a 19-character stamp, is cut
            // off, so the strict parse sees only as many characters as the pattern has.
            if (text.length() > pattern.length())
                text = text.substring(0, pattern.length());
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad date: " + date);
        }
    }

    public static Date strToDate(String date) {
        if (date == null)
            throw new IllegalArgumentException("Bad date: null");
        return parse(date, getPattern(date));
    }

    private static String add(String date, int field, int amount) {
        String pattern = getPattern(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(parse(date, pattern));
        // Calendar.add carries into larger fields and clamps the day: adding one month to the 31st
        // lands on the last day of a shorter month.
        cal.add(field, amount);
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    public static String incDay(String date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static String incMonth(String date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addDay(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    // Day of the year (1..366).
    public static int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_YEAR);
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
