/*
 * Builds a dialog from a layout resource, then styles its layout_main view with the app's language
 * and colours. The activity passed in is kept so the dialog can later hide the soft keyboard and
 * ask a style activity to align its texts.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Dialog of a layout, with the language and colours of the app applied to its layout_main. A title
 * of 0 shows no title bar.
 */
public class ArbDbDialog extends Dialog {

    private final Activity act;

    public ArbDbDialog(Activity act, int layoutID, int titleID) {
        super(act);
        this.act = act;
        // requestWindowFeature has to run before setContentView below, or Android refuses the
        // feature.
        if (titleID == 0)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        else if (act instanceof ArbLangActivity)
            setTitle(((ArbLangActivity) act).getLang(titleID));
        else
            setTitle(titleID);
        setContentView(layoutID);
        try {
            // Styling is skipped when the layout has no layout_main or no activity is set; an
            // error is logged as DB705 and the dialog still opens unstyled.
            if (findViewById(R.id.layout_main) != null && ArbDbGlobal.activity != null) {
                ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
                ArbDbGlobal.setColorLayout(null, this, R.id.layout_main, true);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB705", e);
        }
    }

    public void hideKeyboard() {
        try {
            // The soft input mode keeps the keyboard hidden for later focus, while the focused
            // view's window token hides a keyboard that is already open.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB706", e);
        }
    }

    // Texts of the layout aligned to the right when the language is written from the right
    public boolean gravityTextView(int layoutID) {
        try {
            // Only an ArbDbStyleActivity owner can align the texts; any other owner, or an error,
            // gives false.
            if (act instanceof ArbDbStyleActivity)
                return ((ArbDbStyleActivity) act).gravityTextView(this, layoutID, ArbDbSetting.isUseRightAutoLang);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB707", e);
        }
        return false;
    }
}
