/*
 * A Spinner subclass with only the code and XML-inflation constructors; it adds no behaviour of
 * its own.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ArbCompatSpinner extends Spinner {

    public ArbCompatSpinner(Context context) {
        super(context);
    }

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
