package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ArbDeveloper {

    // Extra logging of the app's own runs (SQL logs).
    public static boolean isApp = false;
    // Printers show their messages.
    public static boolean isViewMes = false;

    // A debuggable (developer) build.
    public static boolean isDeveloperApp(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            ArbGlobal.addError("Arb003", e);
        }
        return false;
    }
}
