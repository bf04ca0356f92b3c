/*
 * Spinner that lists Const.itemsBillsPatterns; execute binds it to the activity with null as the
 * base execute's second argument.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillTypeSpinner extends ArbDbSpinner {

    public BillTypeSpinner(Context context) {
        super(context);
    }

    public BillTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity act) {
        execute(act, null, Const.itemsBillsPatterns);
    }
}
