package com.dalvevex.arbstandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identity. Where the phone id can't be read (no telephony, no permission, Android 10+),
 * getIMEI answers "NotAll", and the caller falls back to its own stored serial number.
 */
public class ArbSecurity {

    public static final String notAll = "NotAll";

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String id;
                if (Build.VERSION.SDK_INT >= 26)
                    id = tm.getImei();
                else
                    id = tm.getDeviceId();
                if (id != null && !id.trim().equals("") && !id.matches("0+"))
                    return id.trim();
            }
        } catch (SecurityException e) {
            // Not allowed on this device: the manual form below.
        } catch (Exception e) {
            ArbGlobal.addError("Arb014", e);
        }
        return notAll;
    }

    /**
     * The device serial, else (not readable) the Android id. isWithIMEI puts the phone id in front
     * when it can be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDiviceSerial(Context context, boolean isWithIMEI) {
        String serial = "";
        try {
            if (Build.VERSION.SDK_INT >= 26)
                serial = Build.getSerial();
            else
                serial = Build.SERIAL;
        } catch (SecurityException e) {
            serial = "";
        }
        if (serial == null || serial.equals("") || serial.equalsIgnoreCase(Build.UNKNOWN)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (serial == null)
                serial = "";
        }
        if (isWithIMEI) {
            String imei = getIMEI(context);
            if (!imei.equals(notAll))
                serial = imei + "_" + serial;
        }
        return serial;
    }

    // Maker and model, without blanks.
    public static String getDiviceInfo() {
        String info = Build.MANUFACTURER + "-" + Build.MODEL;
        return info.replace(" ", "").replace("_", "-");
    }
}
