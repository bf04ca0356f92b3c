/*
 * An edit text that draws bmpButton as a compound drawable on its trailing side and turns a tap on
 * it into clickButton. Its text watcher and the focus override pass each change on to
 * clickAfterText and clickFocus, so a subclass reacts by overriding the empty hooks. refresh runs
 * when the view is attached, which loads the image through reloadImage and places it on the side
 * given by isRight1.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Edit with a button drawn inside it (bmpButton, set by reloadImage). A tap on the button calls
 * clickButton, every change of the text clickAfterText and a change of focus clickFocus.
 * isRight1 is the right-to-left layout: the button then stands on the left.
 */
public class ArbDbEditBut extends ArbDBEditText {

    public Drawable bmpButton = null;
    /**
     * Read from the setting when the view is created; refresh must run after a change so the
     * drawable and the hit test in isOnButton agree.
     */
    public boolean isRight1 = ArbDbSetting.isUseRightLang;

    /**
     * True while the current gesture started on the button.
     */
    private boolean isTouchButton = false;

    public ArbDbEditBut(Context context) {
        super(context);
        startEdit();
    }

    public ArbDbEditBut(Context context, AttributeSet attrs) {
        super(context, attrs);
        startEdit();
    }

    public ArbDbEditBut(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startEdit();
    }

    /**
     * Every constructor calls this, so the watcher exists however the view is created.
     */
    private void startEdit() {
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                clickAfterText();
            }
        });
    }

    public void clickButton() {
    }

    public void clickAfterText() {
    }

    public void clickFocus(boolean isFocus) {
    }

    // Sets bmpButton when it is null
    public void reloadImage() {
    }

    // Loads the button again and draws it on its side
    public void refresh() {
        try {
            reloadImage();
            if (isRight1)
                setCompoundDrawablesWithIntrinsicBounds(bmpButton, null, null, null);
            else
                setCompoundDrawablesWithIntrinsicBounds(null, null, bmpButton, null);
            invalidate();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB701", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing on attach draws a bmpButton that was set before the view was shown.
        refresh();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        try {
            clickFocus(focused);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB702", e);
        }
    }

    /**
     * The total padding on the button's side includes the drawable width; for example with width
     * 300 and total right padding 48, x >= 252 is on the button.
     */
    private boolean isOnButton(float x) {
        if (bmpButton == null)
            return false;
        if (isRight1)
            return x <= getTotalPaddingLeft();
        return x >= getWidth() - getTotalPaddingRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int action = event.getAction();
            // A press on the button is consumed so the edit does not move its cursor or open the
            // keyboard. The rest of that gesture is consumed too, and clickButton runs only if the
            // finger is lifted still over the button, so dragging off cancels the tap.
            if (action == MotionEvent.ACTION_DOWN) {
                isTouchButton = isOnButton(event.getX());
                if (isTouchButton)
                    return true;
            } else if (isTouchButton) {
                if (action == MotionEvent.ACTION_UP) {
                    isTouchButton = false;
                    if (isOnButton(event.getX()))
                        clickButton();
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    isTouchButton = false;
                }
                return true;
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB703", e);
        }
        // Touches that did not start on the button reach the normal edit handling.
        return super.onTouchEvent(event);
    }
}
