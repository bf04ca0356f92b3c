package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeBillSpinner extends ArbDbSpinner {

    public TypeBillSpinner(Context context) {
        super(context);
    }

    public TypeBillSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isNone puts "none" first, so index 0 means every type and index n type n-1. The names
     * follow the custom type names of the settings.
     */
    public void execute(ArbDbStyleActivity act, boolean isNone) {
        execute(act, isNone ? Const.getItemsTypeBillNone() : Const.getItemsTypeBill());
    }
}
