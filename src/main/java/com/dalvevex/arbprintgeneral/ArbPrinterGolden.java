package com.dalvevex.arbprintgeneral;

import android.app.Activity;

import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;

/**
 * Thermal receipt printers of any make (the default driver). They take ESC/POS as ArbPrinterBase sends it.
 */
public class ArbPrinterGolden extends ArbPrinterBase {

    public ArbPrinterGolden(Activity act, String server, int model, TypeConnection typeConnection, PrinterCompany company) {
        super(act, server, model, typeConnection, company);
    }
}
