package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitySpinner extends ArbDbSpinner {

    public UnitySpinner(Context context) {
        super(context);
    }

    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity act) {
        execute(act, null, Const.itemsUnits);
    }

    /**
     * SQL unit expression: index 0 (default unit) gives "Materials.DefUnit", so each material
     * uses its own default unit; index n gives unit n-1, e.g. index 2 gives "1".
     */
    public String getUnity() {
        int pos = getIndex();
        if (pos <= 0) {
            return "Materials.DefUnit";
        }
        return Integer.toString(pos - 1);
    }
}
