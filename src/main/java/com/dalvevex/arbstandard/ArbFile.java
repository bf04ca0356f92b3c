/*
 * Looks up a raw resource in the app's own package by name; a failure is logged under code Arb005
 * and gives 0.
 */
package com.dalvevex.arbstandard;

import android.content.Context;

public class ArbFile {

    // Id of res/raw/<name>, 0 when there is none.
    public static int getRawID(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "raw", context.getPackageName());
        } catch (Exception e) {
            ArbGlobal.addError("Arb005", e);
        }
        return 0;
    }
}
