package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;

/**
 * Base of the POS screens (POS and its touch, barcode-sales and web-order screens). It holds what
 * the bill screens and their adapters share: the calculator number field, the touch flags and
 * the hooks the bill lines call back into (materials, units, offers, cancel notes, totals).
 */
public class PosBase extends ArbDbPrinterActivity {

    /**
     * True for the touch screens (groups and materials boxes).
     */
    public boolean isTouchPos = false;
    /**
     * Layout of one box of the groups and materials lists.
     */
    public int rowBoxID = R.layout.arb_db_row_touch;
    /**
     * The calculator number of the screen. A screen without a calculator keeps one that is not
     * shown, so the colour and the number stay usable.
     */
    public ArbDBEditText editNumber;

    @Override
    public void startSetting() {
        try {
            View number = findViewById(R.id.editNumberCal);
            if (number instanceof ArbDBEditText)
                editNumber = (ArbDBEditText) number;
            else
                editNumber = new ArbDBEditText(this);
        } catch (Exception e) {
            Global.addError("Acc1030", e);
        }
        super.startSetting();
    }

    // ====================== materials ======================

    /**
     * A material picked from a box or a search. The screen adds the line.
     */
    public void addMaterial(String matGUID) {
    }

    public void addMaterial(String matGUID, boolean isAdd) {
    }

    /**
     * Offers a unit choice for the material. True when a choice was shown, so the caller does not
     * add the line itself.
     */
    public boolean changeUnity(String guidMat, boolean isAdd) {
        return false;
    }

    /**
     * Adds the offers earned by the selected line.
     */
    public void setOffersMaterials() {
    }

    /**
     * Asks the reason of a cancelled line.
     */
    public void showNotesCancel(String guidMat) {
    }

    /**
     * Shows the materials of a group.
     */
    public void reloadMats(String guid) {
    }

    public void loadExtras() {
    }

    // ====================== bill ======================

    /**
     * The number of a new bill: one above the highest number in the numbering scope.
     */
    public int getNewNumber() throws Exception {
        return Global.getMaxNumber(tableName, whereNumField) + 1;
    }

    /**
     * The number typed on the calculator, read once.
     */
    public double getNumberCal() {
        return 0;
    }

    /**
     * Shows the totals of the bill.
     */
    public void reloadTotal() {
    }

    public void reloadTitle() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            if (textTitle != null && !titleText.equals(""))
                textTitle.setText(titleText);
        } catch (Exception e) {
            Global.addError("Acc1031", e);
        }
    }

    /**
     * Deletes the bill shown, as the delete button of the record does.
     */
    public void clickDeleteBill() {
        clickDeleteRow();
    }
}
