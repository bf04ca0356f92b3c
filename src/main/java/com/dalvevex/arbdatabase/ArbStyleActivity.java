/*
 * Maps the setting's three text sizes to sp values and applies them to a single text view or,
 * through a recursive walk, to every text view inside a tab widget; failures are logged instead of
 * being thrown.
 */
package com.dalvevex.arbdatabase;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Text sizes of a screen (ArbDbSetting.typeSize).
 */
public class ArbStyleActivity extends ArbLangActivity {

    public void setSizeTextView(TextView view, ArbDbClass.TypeSize typeSize) {
        try {
            if (view == null)
                return;
            // Large gives 22 sp and Medium 18 sp. Every other value, null included, gives 14 sp.
            if (typeSize == ArbDbClass.TypeSize.Large)
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            else if (typeSize == ArbDbClass.TypeSize.Medium)
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            else
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB404", e);
        }
    }

    /**
     * The captions of the tabs take the text size of the screen.
     */
    public void setElement(TabWidget tabWidget) {
        try {
            // A null tabWidget throws here and is logged as DB405.
            int count = tabWidget.getChildCount();
            for (int i = 0; i < count; i++)
                setElementSize(tabWidget.getChildAt(i));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB405", e);
        }
    }

    /**
     * Tab indicators nest their captions inside layouts, so groups are walked to any depth. Views
     * that are neither text views nor groups, such as images, are left as they are.
     */
    private void setElementSize(View view) {
        if (view instanceof TextView) {
            setSizeTextView((TextView) view, ArbDbSetting.typeSize);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setElementSize(group.getChildAt(i));
        }
    }
}
