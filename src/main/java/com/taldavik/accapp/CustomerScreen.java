package com.taldavik.accapp;

/**
 * The text customer display of the POS (Setting.indexCustScreen): the small screen of a Sunmi T1
 * mini or a two-line pole display (VFD). It shows the line just sold and the totals; with no
 * bill it shows the company name and the customer message. The screens shown on a second
 * display are PosCustomer. The device is not driven here: the two lines it shows are kept in
 * line1 and line2.
 */
public class CustomerScreen {

    public static final int lineLength = 20;
    public static String line1 = "";
    public static String line2 = "";
    public static String materialGUID = "00000000-0000-0000-0000-000000000000";
    private static boolean isStart = false;

    /**
     * Opens the display chosen in the settings and shows its idle text.
     */
    public static void startSetting() {
        isStart = (Setting.indexCustScreen == Const.sunmiT1mini) || (Setting.indexCustScreen == Const.screenVFD1);
        startDisplay();
    }

    /**
     * The idle text: the first line of the company name, then the customer message.
     */
    public static void startDisplay() {
        if (!isStart)
            return;
        try {
            String name = Setting.companyName;
            int indexEnter = name.indexOf("\n");
            if (indexEnter > 0)
                name = name.substring(0, indexEnter);
            show(name, Setting.customerMes, "00000000-0000-0000-0000-000000000000");
        } catch (Exception e) {
            Global.addError("Acc1032", e);
        }
    }

    public static void sendText(String text) {
        sendText(text, "");
    }

    public static void sendText(String text1, String text2) {
        sendText(text1, text2, "00000000-0000-0000-0000-000000000000");
    }

    /**
     * text1 on the first line from the left, text2 on the second line from the right.
     */
    public static void sendText(String text1, String text2, String matGUID) {
        if (!isStart)
            return;
        try {
            show(text1, text2, matGUID);
        } catch (Exception e) {
            Global.addError("Acc1033", e);
        }
    }

    private static void show(String text1, String text2, String matGUID) {
        line1 = getLine(text1, false);
        line2 = getLine(text2, true);
        materialGUID = matGUID;
        Global.addMes("CustomerScreen: " + line1 + " | " + line2);
    }

    /**
     * The text cut to the width of the display; isRight pads it on the left.
     */
    private static String getLine(String text, boolean isRight) {
        String line = text == null ? "" : text.trim();
        if (line.length() > lineLength)
            line = line.substring(0, lineLength);
        if (isRight) {
            while (line.length() < lineLength)
                line = " " + line;
        }
        return line;
    }
}
