/*
 * Spinner that lists the Const.itemsScreen entries with no GUIDs once execute is called with the
 * activity; building it alone loads nothing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ScreenSpinner extends ArbDbSpinner {

    public ScreenSpinner(Context context) {
        super(context);
    }

    public ScreenSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity act) {
        execute(act, null, Const.itemsScreen);
    }
}
