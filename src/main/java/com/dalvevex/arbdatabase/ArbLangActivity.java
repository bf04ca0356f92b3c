package com.dalvevex.arbdatabase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Texts of a screen in the loaded language (ArbDbGlobal's language tables).
 */
public class ArbLangActivity extends ArbDbBaseActivity {

    public String getLang(int id) {
        try {
            // Without the main screen the resource text is looked up by its English wording.
            if (ArbDbGlobal.activity == null)
                return ArbDbGlobal.getLang(getString(id));
            return ArbDbGlobal.getLang(id);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB401", e);
        }
        return "";
    }

    public String getLang(String name) {
        try {
            return ArbDbGlobal.getLang(name);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB402", e);
        }
        return name;
    }

    /**
     * Every text of the layout (and the hints of its edit boxes) is replaced by its text in the
     * loaded language. Lists and spinners are left to their adapters.
     */
    public void setLayoutLang(LinearLayout layout) {
        if (layout == null)
            return;
        try {
            setGroupLang(layout);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB403", e);
        }
    }

    private void setGroupLang(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v instanceof AdapterView) {
            } else if (v instanceof ViewGroup) {
                setGroupLang((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText edit = (EditText) v;
                if (edit.getHint() != null && edit.getHint().length() > 0)
                    edit.setHint(getLang(edit.getHint().toString()));
            } else if (v instanceof TextView) {
                TextView text = (TextView) v;
                if (text.getText() != null && text.getText().length() > 0)
                    text.setText(getLang(text.getText().toString()));
            }
        }
    }
}
