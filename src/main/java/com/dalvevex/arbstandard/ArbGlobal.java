package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Statics shared by every part (not database related). ArbSQLGlobal, then ArbDbGlobal and Global,
 * extend it.
 */
public class ArbGlobal {

    public static final String TAG = "Arb";

    // How many times the app was started (kept by ArbDbSetting in the preferences).
    public static int indexRunApp = 0;

    // The lines the app logged last, kept for its message screen (ArbDbProcessorActivity)
    private static final int maxMes = 1000;
    private static final ArrayList<String> listMes = new ArrayList<>();

    public static void addError(String code, Exception e) {
        Log.e(TAG, code + ": " + (e == null ? "" : e.toString()), e);
        keepMes(code + ": " + (e == null ? "" : e.toString()));
    }

    // text: what was being done (an SQL, a position ...)
    public static void addError(String code, Exception e, String text) {
        Log.e(TAG, code + ": " + text);
        keepMes(code + ": " + text);
        addError(code, e);
    }

    /**
     * Keeps a logged line, after the seconds since 1970 it was logged at ("1700000000.123 text").
     */
    public static void keepMes(String mes) {
        synchronized (listMes) {
            listMes.add(String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0) + " " + mes);
            if (listMes.size() > maxMes)
                listMes.remove(0);
        }
    }

    public static ArrayList<String> getMes() {
        synchronized (listMes) {
            return new ArrayList<>(listMes);
        }
    }

    // A tablet: a large or extra large screen.
    public static boolean isTab(Context context) {
        try {
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        } catch (Exception e) {
            addError("Arb001", e);
        }
        return false;
    }

    public static void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            addError("Arb002", e);
        }
        return 0;
    }
}
