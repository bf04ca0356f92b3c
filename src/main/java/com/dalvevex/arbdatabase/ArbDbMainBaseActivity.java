package com.dalvevex.arbdatabase;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

/**
 * Base of the main screens: the phone-state permission and closing with two presses of back.
 */
public class ArbDbMainBaseActivity extends ArbDbBillingAccounting {

    private final int requestPhoneState = 40;
    // Two presses of back within this time close the screen
    private final long timeDoubleClose = 2000;

    public boolean isDoubleClose = false;
    private long timeBackPressed = 0;

    /**
     * Asks for the phone-state permission (the device ID of the licence) when it is not granted.
     */
    public void permissionREAD_PHONE_STATE() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return;
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestPhoneState);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB460", e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (isDoubleClose) {
                long now = System.currentTimeMillis();
                if (now - timeBackPressed > timeDoubleClose) {
                    timeBackPressed = now;
                    Toast.makeText(this, getLang(R.string.mes_press_back_again_exit), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            super.onBackPressed();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB461", e);
        }
    }
}
