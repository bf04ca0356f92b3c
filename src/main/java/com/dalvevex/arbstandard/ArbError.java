package com.dalvevex.arbstandard;

import android.app.Activity;

/**
 * Logs every uncaught exception of the app (through ArbGlobal.addError), then hands it on to the
 * handler that was there before.
 */
public class ArbError {

    private static boolean isInstalled = false;

    public static synchronized void execute(Activity act) {
        if (isInstalled)
            return;
        isInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    ArbGlobal.addError("Crash " + thread.getName(), ex instanceof Exception ? (Exception) ex : new Exception(ex));
                } catch (Throwable ignored) {
                }
                if (previous != null)
                    previous.uncaughtException(thread, ex);
            }
        });
    }
}
