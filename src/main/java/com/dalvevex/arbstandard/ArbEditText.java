/*
 * An EditText with the three standard constructors plus getStr, which gives the current text as a
 * String, or an empty string when the text is null.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ArbEditText extends EditText {

    public ArbEditText(Context context) {
        super(context);
    }

    public ArbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getStr() {
        if (getText() == null)
            return "";
        return getText().toString();
    }
}
