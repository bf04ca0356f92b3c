package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StateBillSpinner extends ArbDbSpinner {

    public StateBillSpinner(Context context) {
        super(context);
    }

    public StateBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isNone puts "none" first, so index 0 means every state and index n state n-1.
     */
    public void execute(ArbDbStyleActivity act, boolean isNone) {
        execute(act, null, isNone ? Const.itemsStateNone : Const.itemsState);
    }
}
