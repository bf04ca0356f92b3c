package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the database screens, with its icon above the caption.
 */
public class ArbDbButton extends Button {

    public ArbDbButton(Context context) {
        super(context);
    }

    public ArbDbButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArbDbButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The icon is shown only while the setting isShowIcon is on
    public void setImage(Activity act, int drawableID) {
        try {
            if (!ArbDbSetting.isShowIcon)
                return;
            setCompoundDrawablesWithIntrinsicBounds(null, act.getResources().getDrawable(drawableID), null, null);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB704", e);
        }
    }
}
