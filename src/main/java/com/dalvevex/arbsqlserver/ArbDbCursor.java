package com.dalvevex.arbsqlserver;

import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.List;
import java.util.Locale;

/**
 * Rows of a query, read whole. It starts on row 0; off a row and on NULL the getters answer
 * "", 0, false or the zero GUID, never null. Columns are found by name or alias, any case.
 */
public class ArbDbCursor {

    static final String zeroGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Indexes into columns match indexes into types and into each row array.
     */
    final String[] columns;
    // SQL type name of each column ("" when the driver gives none)
    final String[] types;
    final List<Object[]> rows;
    private final boolean isUpperGuid;
    /**
     * Ranges from 0 to rows.size(); the value rows.size() means after the last row.
     */
    private int position = 0;

    ArbDbCursor(String[] columns, String[] types, List<Object[]> rows, boolean isUpperGuid) {
        this.columns = columns;
        this.types = types;
        this.rows = rows;
        this.isUpperGuid = isUpperGuid;
    }

    public void moveToFirst() {
        position = 0;
    }

    public void moveToNext() {
        // Stops at rows.size(), so extra calls past the end do nothing.
        if (position < rows.size())
            position++;
    }

    public boolean isAfterLast() {
        return position >= rows.size();
    }

    public int getCountRow() {
        return rows.size();
    }

    public void close() {
        // The list is cleared in place, so any other holder of the same list sees it empty too.
        rows.clear();
        position = 0;
    }

    public int getColumnCount() {
        return columns.length;
    }

    public String getColumnName(int index) {
        return columns[index];
    }

    public int getColumnIndex(String name) {
        // When two columns differ only in case, the first one wins.
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equalsIgnoreCase(name))
                return i;
        return -1;
    }

    private int indexOrThrow(String name) {
        int index = getColumnIndex(name);
        if (index < 0)
            throw new SQLException("No column " + name);
        return index;
    }

    Object value(int index) {
        if (index < 0 || index >= columns.length)
            throw new SQLException("No column " + index);
        // An empty result is after the last row from the start, so every getter gives its empty
        // value.
        if (isAfterLast())
            return null;
        return rows.get(position)[index];
    }

    boolean isNull(int index) {
        return value(index) == null;
    }

    public String getStr(String name) {
        return getStr(indexOrThrow(name));
    }

    public String getStr(int index) {
        Object val = value(index);
        if (val == null)
            return "";
        if (val instanceof byte[])
            return Base64.encodeToString((byte[]) val, Base64.NO_WRAP);
        return val.toString();
    }

    public String getGuid(String name) {
        return getGuid(indexOrThrow(name));
    }

    public String getGuid(int index) {
        String val = getStr(index).trim();
        if (val.equals(""))
            return zeroGUID;
        // Locale.US keeps the upper-casing the same whatever the device's language.
        if (isUpperGuid)
            return val.toUpperCase(Locale.US);
        return val;
    }

    public int getInt(String name) {
        // The cast from long to int keeps only the low 32 bits.
        return (int) toLong(value(indexOrThrow(name)));
    }

    public double getDouble(String name) {
        return toDouble(value(indexOrThrow(name)));
    }

    public boolean getBool(String name) {
        Object val = value(indexOrThrow(name));
        // Besides the text true in any case, any nonzero number or numeric text is true. Text such
        // as "yes" or "false" fails to parse, reads as 0 and gives false.
        if (val instanceof String && ((String) val).trim().equalsIgnoreCase("true"))
            return true;
        return toDouble(val) != 0;
    }

    public String getDate(String name) {
        return getStr(indexOrThrow(name));
    }

    public String getDate(int index) {
        return getStr(index);
    }

    public String getDateTime(String name) {
        return getStr(indexOrThrow(name));
    }

    public int getColor(String name) {
        return (int) toLong(value(indexOrThrow(name)));
    }

    public Bitmap getBitmap(String name) {
        Object val = value(indexOrThrow(name));
        byte[] data = null;
        if (val instanceof byte[])
            data = (byte[]) val;
        else if (val instanceof String && !((String) val).equals(""))
            data = Base64.decode((String) val, Base64.DEFAULT);
        // Empty data gives null. decodeByteArray also gives null for data that is not an image.
        if (data == null || data.length == 0)
            return null;
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    static double toDouble(Object val) {
        if (val == null)
            return 0;
        if (val instanceof Number)
            return ((Number) val).doubleValue();
        try {
            // The text is trimmed before it is parsed. Text that is not a number, such as "12,5",
            // gives 0.
            return Double.parseDouble(val.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long toLong(Object val) {
        // Long values and whole-number text stay exact. Other values go through a double, which
        // can round very large numbers. Text such as "12.7" fails parseLong and ends as (long)
        // 12.7 = 12, cut toward zero.
        if (val instanceof Long)
            return (Long) val;
        if (val instanceof String) {
            try {
                return Long.parseLong(((String) val).trim());
            } catch (NumberFormatException e) {
                // falls back to the double reading
            }
        }
        return (long) toDouble(val);
    }
}
