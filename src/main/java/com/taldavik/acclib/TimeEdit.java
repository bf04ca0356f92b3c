/*
 * Edit-with-button field that keeps an hour and a minute in holdHour and holdMinute and shows them
 * as zero-padded 24-hour text. execute stores the activity that the picker dialog needs and starts
 * at the current time, so it must run before clickButton. Values reach the text through
 * updateDisplay, from the clock, from setTime or from the picker's callback. Typed text is read
 * back by parseTime whenever a getter, the dialog or loss of focus needs it, and text without a
 * valid time leaves the held values as they were.
 */
package com.taldavik.acclib;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TimePicker;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbEditBut;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Calendar;

/**
 * Time field shown as "HH:mm"; the button opens a TimePickerDialog.
 */
public class TimeEdit extends ArbDbEditBut {

    public TimeEdit(Context context) {
        super(context);
    }

    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Parent activity for the TimePickerDialog; it stays null until execute runs.
     */
    private ArbDbStyleActivity act;

    private int holdHour = 0;
    private int holdMinute = 0;

    public void execute(ArbDbStyleActivity a) {
        act = a;
        timeNow();
    }

    /**
     * Both held values are stored before the text is rebuilt, so the text always shows them;
     * failures are logged, not thrown.
     */
    private void updateDisplay(int h, int mi) {
        try {
            holdHour = h;
            holdMinute = mi;
            setText(getTimeText());
        } catch (Exception e) {
            Global.addError("Acc1301", e);
        }
    }

    /**
     * Pads each part below 10 with a leading zero, e.g. hour 7 and minute 5 give "07:05".
     */
    private String getTimeText() {
        String sHour = Integer.toString(holdHour);
        if (holdHour <= 9) {
            sHour = "0" + sHour;
        }
        String sMinute = Integer.toString(holdMinute);
        if (holdMinute <= 9) {
            sMinute = "0" + sMinute;
        }
        return sHour + ":" + sMinute;
    }

    private void showDialog() {
        try {
            TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    updateDisplay(hourOfDay, minute);
                }
            };
            // Reads any typed text first so the dialog opens on the time shown rather than an
            // older held value.
            changeTime();
            // true asks the dialog for 24-hour mode, which matches the HH text.
            new TimePickerDialog(act, timeListener, holdHour, holdMinute, true).show();
        } catch (Exception e) {
            Global.addError("Acc1302", e);
        }
    }

    public void timeNow() {
        Calendar c = Calendar.getInstance();
        updateDisplay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setTime(int h, int mi) {
        updateDisplay(h, mi);
    }

    /**
     * Accepts "HH:mm", "HH:mm:ss" or a date-time "yyyy-MM-dd HH:mm:ss", whose time part is used.
     * Text that holds no valid time keeps the current time.
     */
    public void setTime(String dt) {
        if (parseTime(dt)) {
            updateDisplay(holdHour, holdMinute);
        }
    }

    /**
     * Takes the time part of a stored date-time.
     */
    public void setDate(String dateTime) {
        setTime(dateTime);
    }

    // Reads a time into holdHour and holdMinute without touching the text.
    private boolean parseTime(String dt) {
        try {
            // Everything after the first space is taken as the time, e.g. "yyyy-MM-dd 08:09:10"
            // becomes "08:09:10".
            String time = dt.trim();
            int begin = time.indexOf(" ");
            if (begin > 0) {
                time = time.substring(begin + 1).trim();
            }
            begin = time.indexOf(":");
            // No colon, or a colon at index 0, means there is no hour, so nothing is changed.
            if (begin < 1) {
                return false;
            }
            String h = time.substring(0, begin);
            String mi = time.substring(begin + 1);
            // Seconds after a second colon are dropped, e.g. "08:09:10" leaves the minute text
            // "09".
            begin = mi.indexOf(":");
            if (begin > 0) {
                mi = mi.substring(0, begin);
            }
            // -1 is the fallback given to StrToInt, and the range check below rejects it.
            int hour = ArbConvert.StrToInt(h.trim(), -1);
            int minute = ArbConvert.StrToInt(mi.trim(), -1);
            if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                return false;
            }
            // The fields change only after both parts pass, so a bad text never leaves half a
            // time.
            holdHour = hour;
            holdMinute = minute;
            return true;
        } catch (Exception e) {
            // Exceptions, such as trim on a null dt, are logged and give false.
            Global.addError("Acc1303", e);
        }
        return false;
    }

    // Typed text is read back into the held time.
    private void changeTime() {
        // The result is ignored: text that cannot be parsed keeps the previous held time.
        parseTime(getText().toString());
    }

    public String getTime() {
        // Each getter re-reads the text first, so edits typed since the last update are included.
        changeTime();
        return getTimeText();
    }

    public int getHour() {
        changeTime();
        return holdHour;
    }

    public int getMinute() {
        changeTime();
        return holdMinute;
    }

    /**
     * The date part of date ("yyyy-MM-dd ...") with this time and 00 seconds.
     */
    public String getDateTimeStart(String date) {
        // e.g. date "yyyy-MM-dd 23:00:00" with 08:30 held gives "yyyy-MM-dd 08:30:00".
        return getDatePart(date) + " " + getTime() + ":00";
    }

    /**
     * The date part of date with this time and 59 seconds, so the whole minute is included.
     */
    public String getDateTimeEnd(String date) {
        return getDatePart(date) + " " + getTime() + ":59";
    }

    /**
     * Keeps the text before the first space; a value without a space is returned whole, trimmed.
     */
    private String getDatePart(String date) {
        String d = date.trim();
        int begin = d.indexOf(" ");
        if (begin > 0) {
            d = d.substring(0, begin);
        }
        return d;
    }

    @Override
    public void reloadImage() {
        if (bmpButton == null) {
            // The image is loaded only once and reused on later calls.
            bmpButton = getResources().getDrawable(R.drawable.arb_db_calendar);
        }
    }

    @Override
    public void clickButton() {
        if (!isReadOnly) {
            showDialog();
            setTextColor(Color.BLACK);
        }
    }

    @Override
    public void clickFocus(boolean isFocus) {
        // On losing focus the text is parsed again and rewritten in padded form, e.g. "8:5" shows
        // as "08:05"; invalid text is replaced by the last held time.
        if (!isFocus) {
            updateDisplay(getHour(), getMinute());
        }
    }
}
