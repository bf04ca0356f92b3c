/*
 * Builds and shows an about dialog from its constructor alone. The lines are the app label, the
 * version name and code, ArbDbTypeApp.modeApp, the licence title of the main activity and the
 * database of the main connection, with captions translated through ArbDbGlobal.getLang. A failure
 * while building or showing it is logged as DB738.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbSystem;

/**
 * About dialog: the app, its version and mode, the licence and the open database.
 */
public class ArbDbAbout {

    public ArbDbAbout(ArbDbMainActivity act) {
        try {
            String appName = act.getApplicationInfo().loadLabel(act.getPackageManager()).toString();
            String message = appName + "\n"
                    + ArbDbGlobal.getLang(R.string.version) + ": " + ArbSystem.getVersionName(act)
                    + " (" + ArbGlobal.getVersionCode(act) + ")\n"
                    + ArbDbTypeApp.modeApp + "\n"
                    + ArbDbGlobal.getLang(R.string.license) + ": " + act.getTitleLicense() + "\n"
                    + ArbDbGlobal.getLang(R.string.database) + ": " + ArbDbGlobal.typeConnectionMain.database;

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(ArbDbGlobal.getLang(R.string.about));
            builder.setMessage(message);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The OK button only dismisses the dialog.
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB738", e);
        }
    }
}
