package com.dalvevex.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbEditText;

/**
 * Edit of the database screens: its text read as a number and numbers shown in the formats of
 * ArbDbFormat.
 */
public class ArbDBEditText extends ArbEditText {

    public boolean isReadOnly = false;

    public ArbDBEditText(Context context) {
        super(context);
    }

    public ArbDBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDBEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getInt() {
        return ArbConvert.StrToInt(getStr());
    }

    public double getDouble() {
        return ArbConvert.StrToDouble(getStr());
    }

    public void setInt(int value) {
        setText(Integer.toString(value));
    }

    public void setPrice(double value) {
        setText(ArbDbFormat.price(value));
    }

    public void setPriceNone(double value) {
        setText(ArbDbFormat.priceNone(value));
    }

    public void setQty(double value) {
        setText(ArbDbFormat.qty(value));
    }

    public void setDouble2(double value) {
        setText(ArbDbFormat.priceFormat(value, true, 2, false));
    }

    // The text can no longer be typed or picked (ArbDbEditBut buttons check isReadOnly)
    public void setReadOnly() {
        isReadOnly = true;
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
    }
}
