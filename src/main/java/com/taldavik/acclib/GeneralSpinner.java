package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbSpinner;

/**
 * Spinner over items given by the caller, through the inherited execute(act, String[]).
 */
public class GeneralSpinner extends ArbDbSpinner {

    public GeneralSpinner(Context context) {
        super(context);
    }

    public GeneralSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
