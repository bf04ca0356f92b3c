/*
 * An edit of a total whose only addition is clear, which empties its text; reading and formatting
 * numbers are inherited from ArbDBEditText.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit of a total or an amount.
 */
public class ArbDBEditTotal extends ArbDBEditText {

    public ArbDBEditTotal(Context context) {
        super(context);
    }

    public ArbDBEditTotal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDBEditTotal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void clear() {
        setText("");
    }
}
