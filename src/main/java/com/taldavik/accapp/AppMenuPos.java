/*
 * Popup menu for the POS screen. Each optional row needs its public flag left true and, for most
 * rows, a matching app mode; the cost and settings rows also need a user view right. clickMenu
 * calls the matching POS method, opens SettingPOS as its own activity, or finishes the activity on
 * close. execute stores the POS activity before the base execute, so act is set before any click.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenuPos extends ArbMenu {

    private final int exitID = 1;
    private final int styleID = 2;
    private final int lockID = 3;
    private final int costID = 4;
    private final int settingID = 5;
    private final int catalogueID = 6;
    public POS act;
    /**
     * Every optional row is shown by default; callers clear these flags before execute to hide
     * rows.
     */
    public boolean isStylePOS = true;
    public boolean isCataloguePOS = true;
    public boolean isSettingPos = true;
    public boolean isCostPos = true;
    public boolean isLockPos = true;

    public AppMenuPos() {

    }

    public void execute(POS act, View view) {
        this.act = act;
        super.execute(act, view);
    }

    @Override
    public void startMenu() {

        menu = ArbDbGlobal.getLang("menu");

        // Catalogue is offered only in Account, POS or Distribution mode.
        if (isCataloguePOS && (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.POS
                || TypeApp.modeApp == ModeApp.Distribution)) {
            addRow(catalogueID, ArbDbGlobal.getLang(R.string.catalogue));
        }

        // Cost needs Account, Business1 or Admin1 mode and also the show_cost_prices_materials
        // right.
        if (isCostPos && (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Business1 ||
                TypeApp.modeApp == ModeApp.Admin1)) {
            if (ArbDbUser.isView("show_cost_prices_materials"))
                addRow(costID, ArbDbGlobal.getLang(R.string.the_cost_of_bill));
        }


        if (isStylePOS) {
            addRow(styleID, ArbDbGlobal.getLang(R.string.change_display_format));
        }

        // Lock is offered only in Account or POS mode; settings below need the setting right and
        // Account, POS or SmartPos mode.
        if (isLockPos && (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.POS)) {
            addRow(lockID, ArbDbGlobal.getLang(R.string.lock_screen));
        }

        if (isSettingPos && ArbDbUser.isView("setting") &&
                (TypeApp.modeApp == ModeApp.Account ||
                        TypeApp.modeApp == ModeApp.POS ||
                        TypeApp.modeApp == ModeApp.SmartPos)) {
            addRow(settingID, ArbDbGlobal.getLang(R.string.acc_setting));
        }

        addRow(exitID, ArbDbGlobal.getLang(R.string.close));
    }

    @Override
    public void clickMenu(int id) {
        try {
            if (id == catalogueID) {
                act.showCatalogue();
            } else if (id == costID) {
                act.showCostBill();
            } else if (id == lockID) {
                act.lockScreen();
            } else if (id == styleID) {
                act.changeStylePos();
            } else if (id == settingID) {
                // Settings open as a separate SettingPOS activity launched from the POS screen.
                Intent intent = new Intent(act, SettingPOS.class);
                act.startActivity(intent);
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
