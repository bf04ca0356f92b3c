/*
 * Printing entry points for an activity that keeps a current document GUID. Each method either
 * hands the job to a print server over a socket, when Global reports that one is configured, or
 * posts a call to Global.printerGlobal onto the UI thread. Bill, transfer and migrate prints share
 * one printer call that differs only in two boolean flags. The variants without a guid parameter
 * print the activity's currentGuid.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbStateActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class ArbDbPrinterActivity extends ArbDbStateActivity 
{
    @Override
    public void startSetting()
    {
        super.startSetting();
    }
    

    /**
     * Forces order printing off in Distribution mode unless the POS runs as a restaurant. When the
     * bill server is used, the socket request prints orders only if isPrintOrder and automatic
     * order printing are both on, and it flags Waiter1 mode. If that branch throws, the error is
     * logged and printing falls through to the local printer.
     */
    public void printPOS(final String guid, final String printerDefGUID, boolean isPrintOrder, final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution && ! Setting.isPosRestaurant())
            isPrintOrder = false;
        try
        {
            if(Global.isPrintBlllServer())
            {
                Global.act.setPrintPosSocket(guid, userGUID, isPrintOrder && Setting.isPrintingOrdersAutomatically, TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1);
                return;
            }
        }
        catch(Exception e)
        {
            Global.addError("Acc989", e);
        }   
        // An effectively final copy is needed because the parameter was reassigned and the
        // anonymous Runnable must capture it.
        final boolean isPrintOrder1 = isPrintOrder;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Global.printerGlobal.printPOS1(ArbDbPrinterActivity.this, guid, printerDefGUID, isPrintOrder1, isLatinName, userGUID, Setting.isPrintRemoteSystem, isPrintPreview);
                }
                catch(Exception e)
                {
                    Global.addError("Acc988", e);
                }
            }
        });
    }
    
    /**
     * Returns false when the order goes to the orders server and true once the local print is
     * queued; true does not mean printing succeeded, since that runs later on the UI thread.
     */
    public boolean printOrder(final POS posRest, final boolean isLatinName)
    {
        // currentGuid is read now, before posting, so a later change of the current document does
        // not redirect this print.
        final String guid = currentGuid;
        if(Global.isPrintOrdersServer())
        {
            try
            {
                Global.act.setPrintOrderSocket(guid);
            }
            catch(Exception e)
            {
                Global.addError("Acc990", e);
            }
            return false;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guid, posRest, isLatinName, Setting.isPrintPreview);
                }
                catch(Exception e)
                {
                    Global.addError("Acc991", e);
                }
            }
        });
        return true;
    }

    /**
     * Same routing as printOrder but for an explicit GUID, and with no POS object passed to the
     * printer.
     */
    public boolean printOrderGUID(final String guid, final boolean isLatinName)
    {
        if(Global.isPrintOrdersServer())
        {
            try
            {
                Global.act.setPrintOrderSocket(guid);
            }
            catch(Exception e)
            {
                Global.addError("Acc992", e);
            }
            return false;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printOrder(ArbDbPrinterActivity.this, guid, null, isLatinName, Setting.isPrintPreview);
            }
        });
        return true;
    }
    
    public void printBill(final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        printBill(currentGuid, isLatinName, userGUID, isPrintPreview);
    }   

    /**
     * Passes false, false for the two trailing flags; printTransfer passes false, true and
     * printMigrate passes true, false.
     */
    public void printBill(final String guid, final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guid, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, false, false, isPrintPreview);
            }
        });
    }
    
    public void printTransfer(final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        printTransfer(currentGuid, isLatinName, userGUID, isPrintPreview);
    }   

    public void printTransfer(final String guid, final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guid, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, false, true, isPrintPreview);
            }
        });
    }

    /**
     * Uses the global preview setting rather than a parameter, and captures currentGuid before
     * posting.
     */
    public void printMigrate(final boolean isLatinName, final String userGUID)
    {
        final String guid = currentGuid;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printBill(ArbDbPrinterActivity.this, guid, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, true, false, Setting.isPrintPreview);
            }
        });
    }
    
    public void printBond(final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        final String guid = currentGuid;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printBond(ArbDbPrinterActivity.this, guid, "00000000-0000-0000-0000-000000000000", isLatinName, userGUID, isPrintPreview);
            }
        });
    }

    public void printBondPos(final boolean isLatinName, final String userGUID, final boolean isPrintPreview)
    {
        final String guid = currentGuid;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Global.printerGlobal.printBondPos(ArbDbPrinterActivity.this, guid, isLatinName, userGUID, isPrintPreview);
            }
        });
    }
}
