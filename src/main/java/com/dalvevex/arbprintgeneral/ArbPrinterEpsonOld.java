package com.dalvevex.arbprintgeneral;

import android.app.Activity;

import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrinterCompany;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TypeConnection;

/**
 * Epson receipt printers (older models). They take ESC/POS as ArbPrinterBase sends it.
 */
public class ArbPrinterEpsonOld extends ArbPrinterBase {

    public ArbPrinterEpsonOld(Activity act, String server, int model, TypeConnection typeConnection, PrinterCompany company) {
        super(act, server, model, typeConnection, company);
    }
}
