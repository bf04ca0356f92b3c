/*
 * Lists the price policies from Const.itemsPricePolicy, or with executeNone from
 * Const.itemsPricePolicyNone, through the inherited ArbDbSpinner.execute with no GUID array, so a
 * selection is read by its index.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricePolicySpinner extends ArbDbSpinner {

    public PricePolicySpinner(Context context) {
        super(context);
    }

    public PricePolicySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity act) {
        execute(act, null, Const.itemsPricePolicy);
    }

    /**
     * "none" first, so index n is policy n-1.
     */
    public void executeNone(ArbDbStyleActivity act) {
        execute(act, null, Const.itemsPricePolicyNone);
    }
}
