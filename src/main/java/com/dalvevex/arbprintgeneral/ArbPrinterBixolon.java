package com.dalvevex.arbprintgeneral;

import android.app.Activity;

import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;

/**
 * Bixolon receipt printers. They take ESC/POS as ArbPrinterBase sends it.
 */
public class ArbPrinterBixolon extends ArbPrinterBase {

    public ArbPrinterBixolon(Activity act, String server, int model, TypeConnection typeConnection, PrinterCompany company) {
        super(act, server, model, typeConnection, company);
    }
}
