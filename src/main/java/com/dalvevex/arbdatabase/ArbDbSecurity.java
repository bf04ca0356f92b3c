/*
 * Keeps the app's license state in the shared buyApp object and derives it from a stored key.
 * chackKey builds a device id with getIMEI, prefixes the mode tag from getStartApp, encrypts it,
 * and chackKeyIMEI compares the stored key against a lifetime key or a dated key for each of the
 * next 375 days; a dated match sets the remaining day count. isDemo, getTitleActive and getOrderID
 * only read buyApp, so they reflect a key only after chackKey has run. Other helpers persist a
 * bill counter, a block flag and an encrypted serial number as files on external storage.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbAES;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArbDbSecurity {
    /**
     * Shared license state written by chackKey, chackKeyIMEI and checkActiveDay and read by the
     * status methods; replaced with a fresh instance when chackKey fails.
     */
    public static ArbDbClass.BuyApp buyApp = new ArbDbClass.BuyApp();

    /**
     * Demo mode holds when none of lifetime, subscription or a positive day count applies; an
     * exception also falls through to true.
     */
    public static boolean isDemo() {
        try {
            if (buyApp.isFull) return false;
            if (buyApp.isSubscription) return false;

            if (buyApp.day > 0)
                return false;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return true;
    }

    public static String getTitleActive() {
        try {
            if (buyApp.isFull) return ArbDbGlobal.getLang(R.string.full_version_lifetime);
            if (buyApp.isSubscription) return ArbDbGlobal.getLang(R.string.monthly_subscription);

            // Builds the localized license text, the day count and the localized days-remaining
            // text joined by spaces; an empty string is returned when no license applies.
            if (buyApp.day > 0)
                return ArbDbGlobal.getLang(R.string.license) + " " + Integer.toString(buyApp.day) + " " + ArbDbGlobal.getLang(R.string.days_remaining);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static String getOrderID() {
        if (buyApp.isSubscription)
            return ArbDbGlobal.activity.orderSubscriptionID;
        else
            return "";
    }

    /**
     * Lifetime key: the AES encryption of the input under a fixed key string, trimmed; returns ""
     * if encryption throws.
     */
    public static String getKey(String date) {
        try {
            return new ArbAES().encrypt(date, "YOUR_AES_KEY").trim();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static String getKeyBill(String imei, String date) {
        try {
            // Dated key: the same encryption over the id followed by the date text, with embedded
            // newlines removed so it can match a key entered on one line.
            return getKey(imei + date).replace("\n", "");
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static String getStartApp() {
        // The tag returned here is prepended to the device id before encryption, so a key made for
        // one mode does not match another; modes not listed map to "mhm".
        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            return "acc";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return "distribution";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1)
            return "waiter";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
            return "delivery";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
            return "pocket";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue)
            return "catalogue";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            return "part";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
            return "pos";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            return "smartpos";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
            // Within Business1, the activation-options flag takes precedence over the manager
            // flag.
            if (ArbDbTypeApp.isActivationOptions)
                return "activation";
            else if (ArbDbTypeApp.isActivationManager)
                return "manager";
            else
                return "business";
        } else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            return "simplified";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
            return "admin";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer)
            return "customer";
        else if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display)
            return "display";
        else
            return "mhm";
    }

    public static String getDiviceSerial(ArbDbStyleActivity act) {
        try {
            return ArbSecurity.getDiviceSerial(act, false);
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    /**
     * True when the device id carries the marker that makes getIMEI switch to a serial number, and
     * also when reading the id throws a SecurityException.
     */
    public static boolean isManuallyActive1(ArbDbStyleActivity act) {
        try {
            return ArbSecurity.getIMEI(act).contains("NotAll");
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
            return true;
        }
    }

    public static String getIMEI(ArbDbStyleActivity act) {
        try {
            // A device GUID is created and persisted while the stored value is the all-zero GUID;
            // here it is only logged.
            if (ArbDbSetting.deviceGUID1.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbSetting.deviceGUID1 = ArbDbGlobal.newGuid();
                ArbDbSetting.writeRegister();
            }
            ArbDbGlobal.addMes("deviceGUID:" + ArbDbSetting.deviceGUID1);

            String imeiName = ArbSecurity.getIMEI(act);
            // Device ids carrying the marker are replaced by a persisted serial number, giving
            // "<serial>_<device info>_Manually".
            if (imeiName.contains("NotAll")) {
                ArbDbGlobal.addMes("-----isManuallyActive:OK");
                ArbDbGlobal.addMes("--sn" + ArbDbSetting.serialNumber1);
                if (ArbDbSetting.serialNumber1.equals("")) {
                    // During the first five runs (indexRunApp 0 to 4) an unwritable external
                    // directory returns "" at once; the serial file cannot be read or written in
                    // that state.
                    if (ArbDbGlobal.indexRunApp < 5) {
                        if (!ArbDbSdcard.getDirectoryExternal().canWrite())
                            return "";
                    }
                    String sn1 = getSerialNumberFile();
                    ArbDbGlobal.addMes("*****getFile: " + sn1);
                    if (!sn1.equals("")) {
                        ArbDbSetting.serialNumber1 = sn1;
                        ArbDbSetting.writeRegister();
                    }
                }
                // A serial shorter than 10 characters, including an empty one, is replaced by a
                // new GUID and persisted.
                if (ArbDbSetting.serialNumber1.length() < 10) {
                    ArbDbSetting.serialNumber1 = ArbDbGlobal.newGuid();
                    ArbDbSetting.writeRegister();
                }

                if (ArbDbSetting.serialNumber1.equals(""))
                    return "";

                String sn = getSerialNumberFile();
                ArbDbGlobal.addMes("getFile: " + sn);
                // The file copy is rewritten whenever it is missing or differs, so the file and
                // the register end up holding the same serial.
                if (sn.equals("") || (!sn.equals(ArbDbSetting.serialNumber1))) {
                    ArbDbGlobal.addMes("setFile: " + ArbDbSetting.serialNumber1);
                    setSerialNumberFile(ArbDbSetting.serialNumber1);
                }
                ArbDbGlobal.addMes("SerialNumber: " + ArbDbSetting.serialNumber1);
                imeiName = ArbDbSetting.serialNumber1 + "_" + ArbSecurity.getDiviceInfo() + "_Manually";
            }
            return imeiName;
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static String getEncryptIMEI(ArbDbStyleActivity act) {
        try {
            String imeiName = getIMEI(act);
            if (imeiName.equals("")) return "";

            // An empty id stays empty instead of encrypting the mode tag alone.
            return ArbDbGlobal.encrypt(getStartApp() + imeiName).trim().replace("\n", "");
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static String getFingerprintID(ArbDbStyleActivity act) {
        try {
            String fingerName;

            // The fingerprint id combines the raw device id with its own persisted GUID, created
            // on first use, then encrypts it with newlines stripped.
            if (ArbDbSetting.fingerprintGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbSetting.fingerprintGUID = ArbDbGlobal.newGuid();
                ArbDbSetting.writeRegister();
            }

            fingerName = "Fing" + ArbSecurity.getIMEI(act) + ArbDbSetting.fingerprintGUID;

            ArbDbGlobal.addMes("FingerprintID: " + fingerName);

            return ArbDbGlobal.encrypt(fingerName).trim().replace("\n", "");
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static void chackKey(ArbDbStyleActivity act) {
        try {
            // A subscription purchase seen by the activity sets the flag before the key check, so
            // it stays set even if no key matches.
            if (ArbDbGlobal.activity.isBuyingSubscription)
                buyApp.isSubscription = true;

            chackKeyIMEI(ArbDbSetting.keyRegister, getEncryptIMEI(act));
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
            try {
                buyApp = new ArbDbClass.BuyApp();
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB056", ex);
            }
        }
    }

    public static boolean chackCurrentKey(ArbDbStyleActivity act, String key) {
        try {
            // Checks a candidate key against this device; a match also updates buyApp just as
            // chackKey does.
            if (chackKeyIMEI(key, getEncryptIMEI(act)))
                return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
            return false;
        }
        return false;
    }

    public static boolean checkActiveDay(String keyDate) {
        boolean result = false;
        try {
            Date dateNow = new Date();
            Date dateKey = ArbDateTime.strToDate(keyDate);

            int yearNow = ArbDateTime.getYear(dateNow);
            int yearKey = ArbDateTime.getYear(dateKey);

            int dayStartNow = ArbDateTime.getDay(dateNow);
            int dayEndKey = ArbDateTime.getDay(dateKey);

            // Days come from getDay on both dates, adding 365 for each year the key lies ahead;
            // e.g. now day 10 and key day 40 of the same year give 40 - 10 + 1 = 31, while key day
            // 5 one year on gives 5 + 365 - 10 + 1 = 361.
            if (yearKey > yearNow) {
                for (int i = 0; i < yearKey - yearNow; i++)
                    dayEndKey = dayEndKey + 365;
            }

            buyApp.day = dayEndKey - dayStartNow + 1;
            // Counts above 375 or below 0 are zeroed, and only a positive count returns true.
            if (buyApp.day > 375 || buyApp.day < 0) buyApp.day = 0;

            if (buyApp.day > 0) result = true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
            buyApp.day = 0;
            result = false;
        }
        return result;
    }

    public static boolean chackKeyIMEI(String key, String imeiName) {
        if (imeiName.equals("")) return false;

        // The lifetime match is tried first; it sets isFull and skips the dated search.
        if (key.equals(getKey(imeiName))) {
            buyApp.isFull = true;
            return true;
        }

        String date;
        Date dNow = new Date();

        // Tries today and each of the next 374 days, formatting with Locale.US so the date text
        // uses ASCII digits; the first matching date decides the result through checkActiveDay. No
        // match costs 376 encryptions in all.
        for (int i = 0; i < 375; i++) {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dNow);
            if (key.equals(getKeyBill(imeiName, date)))
                return checkActiveDay(date);

            dNow = ArbDateTime.addDay(dNow, 1);
        }
        return false;
    }

    public static int loadHistoryBill() {
        // The count is the integer on the file's last line; a missing file or an unwritable
        // directory yields 0.
        int thisCount = 0;
        try {
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (exRoot.canWrite()) {
                String fileSDcard = ArbDbConst.defSecurity + ArbDbConst.defSecurityFile();
                File myFile = new File(exRoot, fileSDcard);
                if (myFile.exists()) {
                    InputStream fIn = new FileInputStream(myFile);
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader myReader = new BufferedReader(isr);
                    String aDataRow;

                    try {
                        while ((aDataRow = myReader.readLine()) != null) {
                            thisCount = ArbConvert.StrToInt(aDataRow);
                        }
                    } finally {
                        fIn.close();
                        myReader.close();
                    }
                    return thisCount;
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return thisCount;
    }

    public static int saveHistoryBill(int lastCountBill) {
        int newBills = loadHistoryBill();
        // Only growth since ArbDbSetting.lastCountBills is added; e.g. a stored 7 with
        // lastCountBill 12 and lastCountBills 10 gives 9, and a smaller or equal count adds
        // nothing. lastCountBills itself is not updated here.
        if (lastCountBill > ArbDbSetting.lastCountBills)
            newBills = newBills + (lastCountBill - ArbDbSetting.lastCountBills);

        try {
            String fileFolder = ArbDbConst.defSecurity;
            String fileSDcard = fileFolder + ArbDbConst.defSecurityFile();
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (exRoot.canWrite()) {
                ArbDbSdcard.createDirExternal(fileFolder);
                File myFile = new File(exRoot, fileSDcard);
                // The file is overwritten with only the new total.
                FileOutputStream outputStream = new FileOutputStream(myFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream, "UTF-8");
                myOutWriter.append(Integer.toString(newBills));
                myOutWriter.flush();
                myOutWriter.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return newBills;
    }

    public static boolean isBlockApp() {
        int result = 0;
        try {
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (exRoot.canWrite()) {
                String fileSDcard = ArbDbConst.defSecurity + ArbDbConst.defSecurityBlock();
                File myFile = new File(exRoot, fileSDcard);
                if (myFile.exists()) {
                    InputStream fIn = new FileInputStream(myFile);
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader myReader = new BufferedReader(isr);
                    String aDataRow;

                    try {
                        while ((aDataRow = myReader.readLine()) != null) {
                            result = ArbConvert.StrToInt(aDataRow);
                        }
                    } finally {
                        fIn.close();
                        myReader.close();
                    }
                    // The app counts as blocked only when the last line parses to 1.
                    return (result == 1);
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return (result == 1);
    }

    public static void setBlockApp(boolean isBlock) {
        try {
            String fileFolder = ArbDbConst.defSecurity;
            String fileSDcard = fileFolder + ArbDbConst.defSecurityBlock();
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (!exRoot.canWrite()) return;

            ArbDbSdcard.createDirExternal(fileFolder);
            File myFile = new File(exRoot, fileSDcard);
            // Unblocking deletes the file; blocking writes "1" and a newline, which isBlockApp
            // reads back.
            if (!isBlock) {
                if (myFile.exists()) myFile.delete();
                return;
            }

            FileOutputStream outputStream = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream, "UTF-8");
            myOutWriter.append(Integer.toString(1));
            myOutWriter.append("\n");
            myOutWriter.flush();
            myOutWriter.close();

        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
    }

    public static String getSerialNumberFile() {
        try {
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (exRoot.canWrite()) {
                String fileSDcard = ArbDbConst.defGoldenPath + "info.ap";
                File myFile = new File(exRoot, fileSDcard);
                if (myFile.exists()) {
                    InputStream fIn = new FileInputStream(myFile);
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader myReader = new BufferedReader(isr);
                    String aDataRow;

                    try {
                        String out = "";
                        // Only the last line is kept and decrypted; an empty last line returns "".
                        while ((aDataRow = myReader.readLine()) != null) {
                            out = aDataRow;
                        }
                        if (out.equals(""))
                            return out;
                        else
                            return ArbDbGlobal.decrypt(out.trim());
                    } finally {
                        fIn.close();
                        myReader.close();
                    }
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
        return "";
    }

    public static void setSerialNumberFile(String sn) {
        try {
            String fileFolder = ArbDbConst.defGoldenPath;
            String fileSDcard = fileFolder + "info.ap";
            File exRoot = ArbDbSdcard.getDirectoryExternal();
            if (!exRoot.canWrite()) return;

            ArbDbSdcard.createDirExternal(fileFolder);
            File myFile = new File(exRoot, fileSDcard);
            // The old file is deleted first, then the encrypted serial is written as a single
            // line.
            if (myFile.exists()) {
                myFile.delete();
            }

            FileOutputStream outputStream = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(outputStream, "UTF-8");
            myOutWriter.append(ArbDbGlobal.encrypt(sn));
            myOutWriter.flush();
            myOutWriter.close();

        } catch (Exception e) {
            ArbDbGlobal.addError("DB056", e);
        }
    }

    public static void recoveryQR(String qr) {
        try {
            // Only text containing "recovery:" is handled; every occurrence of it is removed and
            // the rest is decrypted.
            if (!qr.contains("recovery:")) return;

            String encryptQR = qr.replace("recovery:", "");
            String decryptQR = ArbDbGlobal.decrypt(encryptQR);

            // An empty result, or one equal to its input, is ignored; otherwise the decrypted text
            // becomes the serial number, is persisted, and openActive1 is called on the global
            // activity.
            if (decryptQR.equals(""))
                return;
            else if (decryptQR.equals(encryptQR)) {
                return;
            } else {
                ArbDbSetting.serialNumber1 = decryptQR;
                ArbDbSetting.writeRegister();
                ArbDbGlobal.activity.openActive1();
            }
        } catch (SecurityException e) {
            ArbDbGlobal.addError("DB056", e);
        }
    }
}
