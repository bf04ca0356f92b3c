package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit whose text may stay empty (optional lines of the smart input).
 */
public class ArbDBEditNull extends ArbDBEditText {

    public ArbDBEditNull(Context context) {
        super(context);
    }

    public ArbDBEditNull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDBEditNull(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
