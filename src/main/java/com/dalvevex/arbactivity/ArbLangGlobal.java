/*
 * Passes errors on to ArbGlobal.addError, and writes messages to the debug log and
 * ArbGlobal.keepMes, turning a null message into an empty string.
 */
package com.dalvevex.arbactivity;

import android.util.Log;

import com.dalvevex.arbstandard.ArbGlobal;

public class ArbLangGlobal {

    public static void addError(String code, Exception e) {
        ArbGlobal.addError(code, e);
    }

    public static void addMes(String mes) {
        Log.d(ArbGlobal.TAG, mes == null ? "" : mes);
        ArbGlobal.keepMes(mes == null ? "" : mes);
    }
}
