package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers and dates as shown to the user. Prices keep decimalNumberPrice decimals, quantities up to
 * decimalNumberQty. A number that rounds to zero gives "" unless isShowZero. The text always uses
 * '.' and ',' so ArbConvert reads it back; with isFormatNumSystem off, Arabic digits are used where
 * the device language writes them.
 */
public class ArbDbFormat {

    public static String price(double number) {
        return price(number, false);
    }

    public static String price(double number, boolean isShowZero) {
        return priceFormat(number, isShowZero, ArbDbSetting.decimalNumberPrice, ArbDbSetting.isThousandsCommas);
    }

    // A number held as text (a cell of a report)
    public static String price(String number) {
        return price(ArbConvert.StrToDouble(number));
    }

    // Without thousands separators, as typed in an edit
    public static String priceNone(double number) {
        return priceNone(number, false);
    }

    public static String priceNone(double number, boolean isShowZero) {
        return priceFormat(number, isShowZero, ArbDbSetting.decimalNumberPrice, false);
    }

    // A printed total, rounded to the nearest multiple of roundPrint when it is set
    public static String pricePrint(double number) {
        if (ArbDbSetting.roundPrint > 0)
            number = Math.round(number / ArbDbSetting.roundPrint) * ArbDbSetting.roundPrint;
        return price(number, true);
    }

    public static String priceFormat(double number, boolean isShowZero, int decimalNumber, boolean isThousandsCommas) {
        return format(number, isShowZero, decimalNumber, true, isThousandsCommas);
    }

    public static String qty(double number) {
        return qty(number, false);
    }

    public static String qty(double number, boolean isShowZero) {
        return format(number, isShowZero, ArbDbSetting.decimalNumberQty, false, ArbDbSetting.isThousandsCommas);
    }

    public static String qty(int number) {
        return qty((double) number);
    }

    public static String qty(String number) {
        return qty(ArbConvert.StrToDouble(number));
    }

    public static String qtyNone(double number) {
        return format(number, false, ArbDbSetting.decimalNumberQty, false, false);
    }

    public static String qtyNone(int number) {
        return qtyNone((double) number);
    }

    // A date time as each database gives it ("...T...", fractions of a second, a date alone) ->
    // "yyyy-MM-dd HH:mm:ss", so values of two databases compare equal
    public static String datetime(String dateTime) {
        if (dateTime == null)
            return "";
        dateTime = dateTime.trim().replace('T', ' ');
        if (dateTime.length() == 10)
            return dateTime + " 00:00:00";
        if (dateTime.length() > 19)
            return dateTime.substring(0, 19);
        return dateTime;
    }

    // "yyyy-MM-dd HH:mm:ss" -> "yyyy-MM-dd"
    public static String date(String dateTime) {
        if (dateTime == null)
            return "";
        dateTime = dateTime.trim();
        if (dateTime.length() > 10)
            return dateTime.substring(0, 10);
        return dateTime;
    }

    // "yyyy-MM-dd HH:mm:ss" or "HH:mm:ss" -> "HH:mm"
    public static String time(String dateTime) {
        if (dateTime == null)
            return "";
        dateTime = dateTime.trim();
        int index = dateTime.indexOf(":");
        if (index >= 2 && dateTime.length() >= index + 3)
            return dateTime.substring(index - 2, index + 3);
        return dateTime;
    }

    // isFixed: always decimalNumber decimals (prices), else only the needed ones (quantities)
    private static String format(double number, boolean isShowZero, int decimalNumber, boolean isFixed, boolean isThousandsCommas) {
        try {
            if (Double.isNaN(number) || Double.isInfinite(number))
                return "";
            if (decimalNumber < 0)
                decimalNumber = 0;
            BigDecimal value = BigDecimal.valueOf(number).setScale(decimalNumber, RoundingMode.HALF_UP);
            if (value.signum() == 0) {
                if (!isShowZero)
                    return "";
                value = BigDecimal.ZERO.setScale(decimalNumber);
            }

            StringBuilder pattern = new StringBuilder(isThousandsCommas ? "#,##0" : "0");
            if (decimalNumber > 0) {
                pattern.append('.');
                for (int i = 0; i < decimalNumber; i++)
                    pattern.append(isFixed ? '0' : '#');
            }
            DecimalFormat decimalFormat = new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US));
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            return toDigitsSystem(decimalFormat.format(value));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB700", e);
        }
        return Double.toString(number);
    }

    private static String toDigitsSystem(String text) {
        if (ArbDbSetting.isFormatNumSystem)
            return text;
        char zero = DecimalFormatSymbols.getInstance(Locale.getDefault()).getZeroDigit();
        // Only the Arabic digits, which ArbConvert reads back
        if (zero != '\u0660' && zero != '\u06F0')
            return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                out.append((char) (zero + (c - '0')));
            else
                out.append(c);
        }
        return out.toString();
    }
}
