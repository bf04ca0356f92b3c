/*
 * Shows a message to the user as a toast of Toast.LENGTH_LONG.
 */
package com.dalvevex.arbactivity;

import android.widget.Toast;

/**
 * Base of ArbBillingActivity: messages as short toasts.
 */
public class ArbBaseActivity extends ArbCompatActivity {

    public void showMes(final String mes) {
        // Posted to the UI thread, so showMes may be called from any thread; a failing toast is
        // logged, not thrown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(ArbBaseActivity.this, mes, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    ArbLangGlobal.addError("ArbActivity 002", e);
                }
            }
        });
    }
}
