/*
 * Reads facts about installed packages through the PackageManager: the running app's version name,
 * which comes back as an empty string when it is missing or any error occurs, and whether a given
 * package is installed.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.pm.PackageManager;

public class ArbSystem {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            ArbGlobal.addError("Arb004", e);
        }
        return "";
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
