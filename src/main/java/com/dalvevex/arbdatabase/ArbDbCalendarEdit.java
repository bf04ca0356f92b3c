/*
 * Date edit field with a calendar button that holds a picked date as year, zero-based month and
 * day, and shows it as yyyy-MM-dd text. updateDisplay is the only writer of the held date and the
 * text, and the setters parse strings into it, falling back to the current date on malformed
 * input. The date getters re-read the text through getChangeDate, which clamps and re-pads
 * whatever the user typed, so typed edits take precedence over the held fields. Hour and minute
 * are held separately and are only used by getDateTime. execute must be called first so the picker
 * dialog has an activity to attach to.
 */
package com.dalvevex.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;

import java.util.Calendar;

public class ArbDbCalendarEdit extends ArbDbEditBut {

	public ArbDbCalendarEdit(Context context) {
		super(context);
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Host for the date picker dialog; only execute sets it.
	 */
	private ArbDbStyleActivity act;

	private boolean isExecute = false;

	/**
	 * The month is zero-based, as Calendar and DatePickerDialog use it.
	 */
	private int holdYear = 2015;
	private int holdMonth = 1;
	private int holdDay = 1;
	/**
	 * Last formatted date; getChangeDate returns it when the text cannot be parsed.
	 */
	public String dateNow = "";

	private int holdHour = 1;
	private int holdMinute = 1;

	public void execute(ArbDbStyleActivity a) {
		act = a;
		isExecute = true;

		dateNow();
	}

	/**
	 * Stores the date and writes padded text. For example, month 2 and day 5 produce "-03-05"
	 * after the year, because the month is shifted to one-based and single digits get a leading
	 * zero.
	 */
	private void updateDisplay(int year, int month, int day) {
		try {
			holdYear = year;
			holdMonth = month;
			holdDay = day;

			int m = month + 1;
			String blocMonth = Integer.toString(m);
			if (blocMonth.length() == 1) {
				blocMonth = "0" + Integer.toString(m);
			}

			blocMonth = Integer.toString(year) + "-" + blocMonth;

			String blocDay = Integer.toString(day);
			if (blocDay.length() == 1) {
				blocDay = "0" + Integer.toString(day);
			}

			blocDay = blocMonth + "-" + blocDay;

			dateNow = blocDay;

			setText(dateNow);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB112", e);
		}
	}

	private void showDialog() {
		try {
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					holdYear = year;
					holdMonth = monthOfYear;
					holdDay = dayOfMonth;

					updateDisplay(holdYear, holdMonth, holdDay);

				}
			};

			// The picker opens on the held date, and picking a date goes through updateDisplay.
			new DatePickerDialog(act, dateListener, holdYear, holdMonth, holdDay).show();
		} catch (Exception e) {
			ArbDbGlobal.addError("DB113", e);
		}
	}

	public void startYear() {
		updateDisplay(holdYear, 0, 1);
	}

	public void startYearReport() {
		// beginYear is used only when it has exactly four digits; otherwise the held year is kept.
		// Either way the date becomes the first day of the first month.
		if (Integer.toString(ArbDbSetting.beginYear).length() == 4) {
			updateDisplay(ArbDbSetting.beginYear, 0, 1);
		} else {
			updateDisplay(holdYear, 0, 1);
		}
	}

	/**
	 * asset is a zero-based month index; the day is set to 1 in the current year.
	 */
	public void startMonth(int asset) {
		Calendar c = Calendar.getInstance();
		updateDisplay(c.get(Calendar.YEAR), asset, 1);
	}

	public void startMonth() {
		Calendar c = Calendar.getInstance();
		int m = c.get(Calendar.MONTH);
		updateDisplay(c.get(Calendar.YEAR), m, 1);
	}

	public void dateNow() {
		try {

			Calendar c = Calendar.getInstance();
			int y = c.get(Calendar.YEAR);
			int m = c.get(Calendar.MONTH);
			int d = c.get(Calendar.DAY_OF_MONTH);

			int h = c.get(Calendar.HOUR_OF_DAY);
			int mi = c.get(Calendar.MINUTE);

			updateDisplay(y, m, d);
			updateDisplayTime(h, mi);

		} catch (Exception e) {
			ArbDbGlobal.addError("DB105", e);
		}
	}

	/**
	 * getDate appends a midnight time, and setDate drops anything after the space that follows the
	 * day.
	 */
	public void incDay(int plusday) {
		setDate(ArbDateTime.incDay(getDate(), plusday));
	}

	public void incMonth(int plusmonth) {
		setDate(ArbDateTime.incMonth(getDate(), plusmonth));
	}

	public String getDateNotTime() {
		dateNow = getChangeDate();
		return dateNow;
	}

	public String getDate() {
		dateNow = getChangeDate();
		return dateNow + " 00:00:00";
	}

	public String getDateEnd() {
		dateNow = getChangeDate();
		return dateNow + " 23:59:59";
	}

	public String getDateTime() {
		try {
			dateNow = getChangeDate();
			String timeNow = getChangeTime();
			return dateNow + " " + timeNow;
		} catch (Exception e) {
			ArbDbGlobal.addError("DB106", e);
		}
		return dateNow;
	}

	public String getStartMonth() {
		try {
			dateNow = getChangeDate();

			// The first eight characters are "yyyy-MM-", so the day is replaced with 01 and the
			// time with midnight.
			return dateNow.substring(0, 8) + "01" + " 00:00:00";
		} catch (Exception e) {
			ArbDbGlobal.addError("DB115", e);
		}
		return dateNow;
	}

	/**
	 * A space at index 10 means a time follows the yyyy-MM-dd part; otherwise the whole string
	 * goes to setDate. Any exception resets the field to the current date and time.
	 */
	public void setDateTime(String dt) {
		try {
			String dateNow = dt.trim();
			int begin = 0;
			begin = dateNow.indexOf(" ");
			if (begin != 10) {
				setDate(dateNow);
				return;
			}
			int forwardindex = 10;
			String date = dateNow.substring(0, forwardindex).trim();
			String time = dateNow.substring(forwardindex + 1, dateNow.length()).trim();
			setDate(date);
			setTime(time);
		} catch (Exception e) {
			ArbDbGlobal.addError("DB115", e);
			dateNow();
		}
	}

	/**
	 * Requires the first '-' at index 4, or the current date is used. Each part is converted with
	 * the held value passed alongside it, and the month is read one-based and then shifted back to
	 * zero-based.
	 */
	public void setDate(String dt) {
		try {
			String dateNow = dt;
			int begin = 0;
			begin = dateNow.indexOf("-");
			if (begin != 4) {
				dateNow();
				return;
			}
			int forwardindex = 4;
			String y = dateNow.substring(0, forwardindex);
			String hold = dateNow.substring(forwardindex + 1, dateNow.length());

			begin = hold.indexOf("-");
			forwardindex = begin;
			String m = hold.substring(0, forwardindex);
			String d = hold.substring(forwardindex + 1, hold.length());
			begin = d.indexOf(" ");
			if (begin > 0) {
				forwardindex = begin;
				String tmp = d.substring(forwardindex + 1, d.length());
				d = d.substring(0, forwardindex);
			}

			updateDisplay(ArbConvert.StrToInt(y, holdYear),
					ArbConvert.StrToInt(m, holdMonth + 1) - 1,
					ArbConvert.StrToInt(d, holdDay));
		} catch (Exception e) {
			ArbDbGlobal.addError("DB115", e);
			dateNow();
		}
	}

	/**
	 * Parses the text without changing the held fields. A day or month out of range becomes 1, and
	 * years below 2000 become 2000, so "1999-13-00" yields "2000-01-01". Days up to 31 pass for
	 * any month. Text without a '-' at index 4, or a parse exception, returns the previous
	 * dateNow.
	 */
	private String getChangeDate() {
		String retdate = dateNow;
		try {

			String dateNow = getText().toString().trim();
			int begin = 0;
			begin = dateNow.indexOf("-");
			if (begin != 4) {
				return retdate;
			}

			int forwardindex = 4;

			String slyear = dateNow.substring(0, forwardindex);
			int lyear = ArbConvert.StrToInt(slyear);
			String hold = dateNow.substring(forwardindex + 1, dateNow.length());

			begin = hold.indexOf("-");
			forwardindex = begin;
			String mth = hold.substring(0, forwardindex);
			int lmonth = ArbConvert.StrToInt(mth);

			String d = hold.substring(forwardindex + 1, hold.length());
			String tmp = "";
			int lday = 0;
			begin = d.indexOf(" ");
			if (begin > 0) {
				forwardindex = begin;
				String sday = d.substring(0, forwardindex);
				lday = ArbConvert.StrToInt(sday);

				tmp = d.substring(forwardindex + 1 - 1, d.length());
			} else {
				lday = ArbConvert.StrToInt(d);
			}

			if (lday > 31) {
				lday = 1;
			} else if (lday < 1) {
				lday = 1;
			}

			String retday = Integer.toString(lday);
			if (lday <= 9) {
				retday = "0" + retday;
			}
			retday = "-" + retday;

			if (lmonth > 12) {
				lmonth = 1;
			} else if (lmonth < 1) {
				lmonth = 1;
			}
			String m = Integer.toString(lmonth);
			if (lmonth <= 9) {
				m = "0" + m;
			}
			m = "-" + m;

			if (lyear < 2000) {
				lyear = 2000;
			}

			retdate = Integer.toString(lyear) + m + retday;

		} catch (Exception e) {
		}

		return retdate;
	}

	/**
	 * Needs ':' at index 2. The minutes are the two characters before a second colon, or the rest
	 * of the string when no colon follows at index 2. Seconds are ignored, and malformed input
	 * falls back to the current time.
	 */
	public void setTime(String dt) {
		try {

			String time = dt;
			int begin = 0;
			begin = time.indexOf(":");
			if (begin != 2) {
				timeNow();
				return;
			}
			int forwardindex = 2;
			String h = time.substring(0, forwardindex);
			String hold = time.substring(forwardindex + 1, time.length());

			begin = hold.indexOf(":");
			String mi = hold;
			if (begin == 2) {
				forwardindex = begin;
				mi = hold.substring(0, forwardindex);
			}

			updateDisplayTime(ArbConvert.StrToInt(h, holdHour),
					ArbConvert.StrToInt(mi, holdMinute));
		} catch (Exception e) {
			timeNow();
		}
	}

	/**
	 * Only stores the time; the text shows the date alone.
	 */
	private void updateDisplayTime(int h, int mi) {
		holdHour = h;
		holdMinute = mi;
	}

	public void timeNow() {
		Calendar c = Calendar.getInstance();

		int h = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);
		updateDisplayTime(h, mi);
	}

	/**
	 * Zero-pads the hour and minute and fixes the seconds at 00; for example, hour 7 and minute 5
	 * give "07:05:00".
	 */
	private String getChangeTime() {
		String retTime = "";
		try {

			String sMinute = Integer.toString(holdMinute);
			if (holdMinute <= 9) {
				sMinute = "0" + sMinute;
			}

			retTime = Integer.toString(holdHour) + ":" + sMinute;

			if (holdHour <= 9) {
				retTime = "0" + retTime;
			}
			retTime = retTime + ":" + "00";

		} catch (Exception e) {
			retTime = "00:00:00";
		}

		return retTime;
	}

	@Override
	public void reloadImage() {
		// The drawable is loaded once and then reused.
		if (bmpButton == null) {
			bmpButton = getResources().getDrawable(R.drawable.arb_db_calendar);
		}
	}

	@Override
	public void clickButton() {
		// Read-only fields ignore the button; opening the picker also resets the text colour to
		// black.
		if (!isReadOnly) {
			showDialog();
			setTextColor(Color.BLACK);
		}
	}

	@Override
	public void clickFocus(boolean isFocus) {
		// When focus is lost, the typed text is normalized through getChangeDate and written back.
		if (!isFocus) {
			dateNow = getChangeDate();
			setText(dateNow);
		}
	}

}
