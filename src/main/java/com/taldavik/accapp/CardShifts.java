/*
 * Sets up a card over the Shifts table with no extra fields: loadCreate turns off the image, color
 * and order options, and startSetting sets the title, table name and permission key.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;

public class CardShifts extends ArbDbCardGeneral {

    @Override
    public void loadCreate() {
        isImageCard = false;
        isColorCard = false;
        isOrderCard = false;
        super.loadCreate();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.work_shift_card));
            tableName = "Shifts";
            setAllowUser("card_work_shift");
        } catch (Exception ex) {
            // A failure here is only logged, and super.startSetting runs either way.
            Global.addError("Acc011", ex);
        }
        super.startSetting();

    }
}
