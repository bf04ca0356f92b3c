/*
 * Print options menu for a bond screen with three fixed rows: Latin printing, preview and Latin
 * preview. execute keeps the BondsBase activity and passes it to the base execute, and clickMenu
 * forwards the chosen action to that activity along with the inherited view.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuPrinterBond extends ArbMenu {

    private final int printingLatinID = 1;
    private final int previewID = 2;
    private final int previewLatinID = 3;
    public BondsBase act;

    public AppMenuPrinterBond() {

    }

    public void execute(BondsBase act, View view) {
        this.act = act;
        super.execute(act, view);
    }

    @Override
    public void startMenu() {

        menu = ArbDbGlobal.getLang("menu");
        addRow(printingLatinID, ArbDbGlobal.getLang(R.string.printing_in_latin));
        addRow(previewID, ArbDbGlobal.getLang(R.string.preview));
        addRow(previewLatinID, ArbDbGlobal.getLang(R.string.preview_in_latin));
    }

    @Override
    public void clickMenu(int id) {
        try {
            // An id other than 1, 2 or 3 does nothing; an exception from the activity is logged
            // and not rethrown.
            if (id == printingLatinID) {
                act.printingLatin(view);
            } else if (id == previewID) {
                act.previewBill(view);
            } else if (id == previewLatinID) {
                act.previewLatin(view);
            }
        } catch (Exception e) {
            Global.addError("Acc743", e);
        }
    }

    @Override
    public void setSizeTextView(TextView txt) {
        ArbDbGlobal.setSizeTextView(act, txt);
    }

}
