// Stand-in for Google Play services' GoogleApiAvailability: the dialog that tells of a connection error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public Dialog getErrorDialog(Activity act, int errorCode, int requestCode) {
        return new AlertDialog.Builder(act)
                .setMessage("Google Play services error " + Integer.toString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
