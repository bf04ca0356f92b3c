/*
 * Configures process-wide static settings for the running app variant, chosen by the hosting
 * activity's package name. startTypeApp compares that name against a fixed chain of exact matches.
 * On a hit it sets the inherited statics modeApp and Const.defPathDef (the default storage path),
 * and usually base64PublicKey. Before and after the chain it also copies developer-related flags
 * into the printer and database layers, so those steps run whatever the package is.
 */
package com.taldavik.accapp;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbDeveloper;

import java.io.File;

public class TypeApp extends ArbDbTypeApp {
    /**
     * Needs a non-null activity, since its package name is read straight away. When no branch
     * matches, modeApp, Const.defPathDef and base64PublicKey keep whatever values they already
     * had. Only the activation-options flag and the two message flags are written in every case.
     */
    public static void startTypeApp(ArbCompatActivity act) {
        // Reset first so that only the two activation branches below can leave this true.
        isActivationOptions = false;

        ArbPrinterBase.isShowMes = ArbDeveloper.isViewMes;

        String packageName = act.getPackageName();

        if (packageName.equals("com.taldavik.account")) {

            modeApp = ModeApp.Account;

            // Each path puts the platform separator before and after every segment. With "/" this
            // branch gives a path that begins and ends with "/" and has two folder levels, a form
            // every branch repeats.
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Account & POS" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_ACCOUNT";
            // Only this branch sets oneDriveID; the other variants leave it unchanged.
            oneDriveID = "YOUR_ONEDRIVE_CLIENT_ID";
        } else if (packageName.equals("com.taldavik.business")) {
            modeApp = ModeApp.Business1;
            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Business" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_BUSINESS";
        } else if (packageName.equals("com.taldavik.pos")) {

            modeApp = ModeApp.POS;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "POS" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_POS";
        } else if (packageName.equals("com.taldavik.waiter")) {
            modeApp = ModeApp.Waiter1;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Waiter" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_WAITER";
        } else if (packageName.equals("com.taldavik.distribution")) {
            modeApp = ModeApp.Distribution;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Distribution" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_DISTRIBUTION";

        } else if (packageName.equals("com.taldavik.delivery")) {
            modeApp = ModeApp.Delivery;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Delivery" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_DELIVERY";

        } else if (packageName.equals("com.taldavik.menu")) {
            modeApp = ModeApp.Catalogue;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Catalogue" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_CATALOGUE";
        } else if (packageName.equals("com.taldavik.admin")) {
            modeApp = ModeApp.Admin1;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Admin" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_ADMIN";
        } else if (packageName.equals("com.taldavik.display")) {
            modeApp = ModeApp.Display;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Display Screen" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_DISPLAY";
        } else if (packageName.equals("com.taldavik.orders")) {
            modeApp = ModeApp.Part;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Orders Screen" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_ORDERS";
        } else if (packageName.equals("com.taldavik.simplifiedacc")) {
            modeApp = ModeApp.Simplified;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Simplified" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_SIMPLIFIED";
        }else if (packageName.equals("com.taldavik.developer2")) {
            // This and the next branch reuse Business1 mode like the business package and differ
            // only by the activation flags. Neither sets base64PublicKey, so a previously held key
            // stays in place.
            modeApp = ModeApp.Business1;
            isActivationOptions = true;
            // Set true only here and never cleared in this method, so it survives a later call for
            // another package.
            isActivationManager = true;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Activation" + File.separator;

        }else if (packageName.equals("com.taldavik.activation")) {

            modeApp = ModeApp.Business1;
            isActivationOptions = true;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "Activation" + File.separator;

        } else if (packageName.equals("com.taldavik.smartpos")) {
            modeApp = ModeApp.SmartPos;

            Const.defPathDef = File.separator + "GoldenAccount" + File.separator
                    + "SmartPOS" + File.separator;
            base64PublicKey = "YOUR_LICENSE_PUBLIC_KEY_SMARTPOS";
        }

        // Runs after the chain for every package, matched or not.
        ArbDbGlobal.isShowMesErrorDeveloper = ArbDeveloper
                .isDeveloperApp(act);
    }

}
