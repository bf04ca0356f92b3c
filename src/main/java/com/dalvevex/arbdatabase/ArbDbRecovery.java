/*
 * Builds and shows a dialog with a code drawn as a QR image above the same code as selectable
 * text, and an OK button that only dismisses it. The QR side is 250 density-independent pixels
 * converted to physical pixels.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a recovery code as a QR image with its text, for the customer's device to scan
 * (ArbDbSecurity.recoveryQR reads it there).
 */
public class ArbDbRecovery {

    public void execute(Activity act, String code) {
        try {
            // At a density of 2.0 this gives 500, used both for the bitmap and for the ImageView's
            // fixed width and height.
            int size = (int) (250 * act.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(16, 16, 16, 16);

            Bitmap bmp = ArbDbGlobal.encodeQR(size, code);
            // When encodeQR returns null the dialog still opens, showing only the code text.
            if (bmp != null) {
                ImageView imageQR = new ImageView(act);
                imageQR.setImageBitmap(bmp);
                layout.addView(imageQR, new LinearLayout.LayoutParams(size, size));
            }
            TextView textCode = new TextView(act);
            textCode.setText(code);
            textCode.setTextIsSelectable(true);
            layout.addView(textCode);

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(layout);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged under DB734 and not
            // thrown to the caller.
            ArbDbGlobal.addError("DB734", e);
        }
    }
}
