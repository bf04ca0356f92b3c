/*
 * Sets up a card over the SalarySystems table with no extra fields: only flags, title, table name
 * and the permission key, then defers to the base card.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardSalarySystem extends ArbDbCardGeneral {

    @Override
    public void loadCreate() {
        // These flags are set before super.loadCreate is called, so they are already in place when
        // the base card's load runs.
        isImageCard = false;
        isColorCard = false;
        isOrderCard = false;
        super.loadCreate();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.calculating_salary_system));
            tableName = "SalarySystems";
            setAllowUser("card_salary_system");
        } catch (Exception ex) {
            Global.addError("Acc011", ex);
        }
        super.startSetting();
    }
}
