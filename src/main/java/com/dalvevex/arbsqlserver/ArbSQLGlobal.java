/*
 * Writes messages and errors both to the Android log and to the in-memory list kept by keepMes,
 * and builds small values for SQL text: uppercase random GUIDs, literals with doubled quotes, and
 * US-locale timestamps in the "yyyy-MM-dd HH:mm:ss" form.
 */
package com.dalvevex.arbsqlserver;

import android.util.Log;

import com.dalvevex.arbstandard.ArbGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Database side statics; ArbDbGlobal and Global extend it.
 */
public class ArbSQLGlobal extends ArbGlobal {

    public static void addMes(String mes) {
        Log.i(TAG, mes == null ? "null" : mes);
        keepMes(mes == null ? "null" : mes);
    }

    /**
     * With isShow the error goes through ArbGlobal.addError as an error entry with its stack
     * trace, otherwise it is logged only as a warning; both paths also keep the line in the
     * message list.
     */
    public static void addError(String number, Exception e, boolean isShow, String text) {
        if (text != null && !text.equals(""))
            addMes(number + ": " + text);
        if (isShow) {
            addError(number, e);
        } else {
            Log.w(TAG, number + ": " + (e == null ? "" : e.toString()));
            keepMes(number + ": " + (e == null ? "" : e.toString()));
        }
    }

    public static String newGuid() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    // Doubles the quotes of a text put inside an SQL literal
    public static String restoreCurrectSQL(String val) {
        if (val == null)
            return "";
        return val.replace("'", "''");
    }

    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getDateNow() {
        // The time part is a fixed literal, so today at any hour comes out as "2024-05-01
        // 00:00:00".
        return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(new Date());
    }
}
