/*
 * An activity base that adds keyboard hiding, message helpers that delegate to ArbDbGlobal, and a
 * modal message dialog that can be requested from any thread.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dalvevex.arbactivity.ArbCompatActivity;

public class ArbDbBaseActivity extends ArbCompatActivity {

    /**
     * Empty hook; it does nothing unless a subclass overrides it.
     */
    public void startSetting() {};

    /**
     * Hides the soft keyboard for this window; a failure here is swallowed without logging, unlike
     * in hideKeyboard.
     */
    public void hideKeyboardStart() {
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    /**
     * The focused view supplies the window token, so with nothing focused no keyboard is hidden.
     */
    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("ArbActivity 001", e);
        }
    }

    public void showMes(String mes) {
        try {
            ArbDbGlobal.showMes(mes);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void showMes(int mes) {
        try {
            ArbDbGlobal.showMes(mes);
        } catch (Exception e) {
            addError("ArbActivity 001", e);
        }
    }

    public void addMes(String mes) {
        ArbDbGlobal.addMes(mes);
    }

    public void addError(String mes, Exception e) {
        ArbDbGlobal.addError(mes, e);
    }

    /**
     * Resolves the string resource and then follows the same path as the String overload.
     */
    public void showMesDialog(int mes) {
        showMesDialog(getString(mes));
    }

    /**
     * The dialog is built on the UI thread, so this can be called from background threads.
     */
    public void showMesDialog(final String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMesDialog2(mes);
            }
        });
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside it, so only the cancel button
     * dismisses it.
     */
    private void showMesDialog2(String mes) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(mes);
            builder.setCancelable(false);
            builder.setNegativeButton(getString(com.dalvevex.arbstandard.R.string.arb_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("ArbActivity 010", e);
        }
    }
}
