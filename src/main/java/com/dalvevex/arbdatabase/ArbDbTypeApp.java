package com.dalvevex.arbdatabase;

/**
 * The product mode of the app and the keys that go with it. TypeApp (accapp) sets them from the
 * package name at start.
 */
public class ArbDbTypeApp {

    public enum ModeApp {
        Account, Business1, POS, Catalogue, Distribution, Simplified, SmartPos, Delivery, Waiter1, Admin1, Part, Pocket, Customer, Display
    }

    public static ModeApp modeApp = ModeApp.Account;

    // Licence key of the billing service of the package
    public static String base64PublicKey = "";
    public static String oneDriveID = "";

    public static boolean isActivationOptions = false;
    public static boolean isActivationManager = false;
}
