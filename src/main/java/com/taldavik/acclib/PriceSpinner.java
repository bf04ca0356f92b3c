package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PriceSpinner extends ArbDbSpinner {

    public PriceSpinner(Context context) {
        super(context);
    }

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isCost lists the cost entry (GUID "PriceNull") first and the prices after it, each with its
     * Materials price column as GUID. Otherwise the list is Const.itemsPrice, "none" first, and
     * the index is the stored price code.
     */
    public void execute(ArbDbStyleActivity act, boolean isCost) {
        if (!isCost) {
            execute(act, null, Const.itemsPrice);
            return;
        }
        String[] guid = new String[Const.itemsPriceCost.length];
        guid[0] = "PriceNull";
        for (int i = 1; i < guid.length; i++) {
            guid[i] = Const.itemsPriceField[i];
        }
        execute(act, guid, Const.itemsPriceCost);
    }
}
