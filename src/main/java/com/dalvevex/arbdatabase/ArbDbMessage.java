/*
 * Shows an alert dialog with the given title and message and an OK button labelled with the app's
 * own text. Constructing the object shows the dialog; there is nothing else to call.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message with a title and an OK button. isThread: called off the UI thread, so the
 * dialog is shown through runOnUiThread.
 */
public class ArbDbMessage {

    public ArbDbMessage(final Activity act, boolean isThread, final String title, final String message) {
        if (isThread) {
            // Dialogs must be built on the UI thread, so a caller on another thread has the work
            // posted there.
            act.runOnUiThread(new Runnable() {
                public void run() {
                    show(act, title, message);
                }
            });
        } else {
            show(act, title, message);
        }
    }

    private void show(Activity act, String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the error is only logged and the caller is not told.
            ArbDbGlobal.addError("DB708", e);
        }
    }
}
