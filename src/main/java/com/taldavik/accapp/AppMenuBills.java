/*
 * Popup menu for a bill screen with a bill cost row and a close row. execute stores the Bills
 * activity before calling the base execute, since clickMenu and setSizeTextView both use that
 * field; choosing close finishes the activity.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuBills extends ArbMenu {

    private final int exitID = 1;
    private final int costID = 2;
    public Bills act;
    /**
     * Callers set this before execute; while false the cost row is hidden even for users allowed
     * to see material cost prices.
     */
    public boolean isCost = false;

    public AppMenuBills() {

    }

    public void execute(Bills act, View view) {
        this.act = act;
        super.execute(act, view);
    }

    @Override
    public void startMenu() {

        menu = ArbDbGlobal.getLang("menu");

        // Both conditions are required: the show_cost_prices_materials right and isCost.
        if (ArbDbUser.isView("show_cost_prices_materials") && isCost)
            addRow(costID, ArbDbGlobal.getLang(R.string.the_cost_of_bill));
        addRow(exitID, ArbDbGlobal.getLang(R.string.close));
    }

    @Override
    public void clickMenu(int id) {
        try {
            if (id == costID) {
                act.showCostBill();
            } else if (id == exitID) {
                act.finish();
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
