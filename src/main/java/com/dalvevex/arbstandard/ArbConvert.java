/*
 * Reads ints, doubles and booleans from text and writes booleans for SQL. The numeric readers
 * first pass the text through normalizeNumber, so text written with Arabic-Indic digits parses the
 * same as text with Latin digits.
 */
package com.dalvevex.arbstandard;

/**
 * Text / value conversions. Bad or empty input never throws: it gives the default.
 */
public class ArbConvert {

    // Arabic-Indic digits, Arabic decimal and thousands separators are read as their Latin forms.
    private static String normalizeNumber(String s) {
        if (s == null)
            return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u0660' && c <= '\u0669')
                out.append((char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9')
                out.append((char) ('0' + (c - '\u06F0')));
            else if (c == '\u066B')
                out.append('.');
            else if (c == ',' || c == '\u066C' || c == ' ' || c == '\u00A0')
                continue;
            else
                out.append(c);
        }
        return out.toString().trim();
    }

    public static int StrToInt(String s) {
        return StrToInt(s, 0);
    }

    public static int StrToInt(String s, int def) {
        String text = normalizeNumber(s);
        if (text.equals(""))
            return def;
        try {
            // Decimal text falls through to the double parse and is cut toward zero: "12.9" gives
            // 12 and "-7.8" gives -7. "3e9" is outside the int range, so it gives def.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(text);
                if (Double.isNaN(d) || Double.isInfinite(d) || d > Integer.MAX_VALUE || d < Integer.MIN_VALUE)
                    return def;
                return (int) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static double StrToDouble(String s) {
        String text = normalizeNumber(s);
        if (text.equals(""))
            return 0;
        try {
            double d = Double.parseDouble(text);
            // parseDouble accepts NaN and infinity as text; both map to 0, the same as bad input.
            if (Double.isNaN(d) || Double.isInfinite(d))
                return 0;
            return d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean StrToBool(String s) {
        return StrToBool(s, false);
    }

    public static boolean StrToBool(String s, boolean def) {
        if (s == null)
            return def;
        String text = s.trim();
        // Only "1", "0", "true" and "false" are read, in any case and after trimming; anything
        // else, such as "yes", gives def.
        if (text.equals("1") || text.equalsIgnoreCase("true"))
            return true;
        if (text.equals("0") || text.equalsIgnoreCase("false"))
            return false;
        return def;
    }

    public static String BoolToSql(boolean b) {
        return b ? "1" : "0";
    }
}
