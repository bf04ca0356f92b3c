package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit of a code with a button that opens the barcode scanner. The scan comes back to the screen
 * in onActivityResult under the request code given to execute (6 when none is given).
 */
public class ArbDbBarcodeEdit extends ArbDbEditBut {

    private ArbDbStyleActivity act = null;
    private int requestCode = 6;

    public ArbDbBarcodeEdit(Context context) {
        super(context);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void execute(ArbDbStyleActivity act) {
        execute(act, 6);
    }

    public void execute(ArbDbStyleActivity act, int requestCode) {
        this.act = act;
        this.requestCode = requestCode;
        refresh();
    }

    @Override
    public void reloadImage() {
        if (bmpButton == null)
            bmpButton = getResources().getDrawable(R.drawable.but_barcode);
    }

    @Override
    public void clickButton() {
        if (act == null || isReadOnly)
            return;
        ArbDbGlobal.openBarcode(act, requestCode);
    }
}
