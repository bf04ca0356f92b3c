/*
 * Subclass of ArbDbCalendarEdit with no behavior of its own; its three constructors pass context,
 * attributes and style to the base, so it can be used from layouts.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbCalendarEdit;

public class CalendarEdit extends ArbDbCalendarEdit {

    public CalendarEdit(Context context) {
        super(context);
    }

    public CalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
