/*
 * Edits Taxes rows that hold a price and an include-tax flag, and offers a button that writes the
 * current tax GUID into every Materials row. The two radio buttons encode Type: 0 when the price
 * includes tax and 1 otherwise. getType applies this on save and the equality checks apply it in
 * reverse on load. clearRow hides the change-tax layout and getRecordFiled shows it, so the button
 * only appears after a row has been loaded.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTaxes extends ArbDbCardGeneral {

    private RadioButton radioPriceIncludeTax;
    private RadioButton radioPriceNotIncludeTax;
    private ArbDBEditText editPrice;


    @Override
    public void loadCreate() {
        setContentView(R.layout.card_taxes);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.getLang(R.string.card_taxes);
            tableName = "Taxes";
            setAllowUser("card_taxes");
            isOrderCard = true;
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            // Materials is registered with TaxGUID as its linking column.
            addDeleteTable(0, "Materials", "TaxGUID");

            editPrice = (ArbDBEditText) findViewById(R.id.editPrice);
            radioPriceIncludeTax = (RadioButton) findViewById(R.id.radioPriceIncludeTax);
            radioPriceNotIncludeTax = (RadioButton) findViewById(R.id.radioPriceNotIncludeTax);

            Button buttontChangeTax= (Button) findViewById(R.id.buttontChangeTax);
            buttontChangeTax.setOnClickListener(new change_clicker());

            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        super.startSetting();
    }


    @Override
    public void deforeSave() {
        super.deforeSave();
    }


    @Override
    public void setStartFields() {
        addField("Price", TTypeField.String);
        addField("Type", TTypeField.Int);
    }


    @Override
    public void clearRow(boolean clearAdded) {
        super.clearRow(clearAdded);
        try {
            editPrice.setText("");
            // Both radio buttons are set explicitly, so a new row starts as price-includes-tax,
            // which is Type 0.
            radioPriceIncludeTax.setChecked(true);
            radioPriceNotIncludeTax.setChecked(false);
            findViewById(R.id.layoutChangeTax).setVisibility(View.GONE);
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor rec) {
        try {
            editPrice.setPrice(rec.getDouble("Price"));
            int type = rec.getInt("Type");
            // A Type other than 0 or 1 leaves both radio buttons unchecked, and getType would then
            // save the row as 1.
            radioPriceIncludeTax.setChecked(type == 0);
            radioPriceNotIncludeTax.setChecked(type == 1);
            findViewById(R.id.layoutChangeTax).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Global.addError("Acc184", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
        // Called with 1, the price goes to slot 2 and Type to slot 3, and 3 is returned.
        index++;
        try {
            st.bindDouble(index, editPrice.getDouble());
            index++;
            st.bindInt(index, getType());

        } catch (Exception ex) {
            Global.addError("Acc586", ex);
        }
        return index;
    }

    public int getType() {
        // Only a checked include radio button gives 0. Anything else, including neither button
        // being checked, gives 1.
        if (radioPriceIncludeTax.isChecked()) {
            return 0;
        } else {
            return 1;
        }
    }

    private class change_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Shows the card's color value as a message before the update runs.
                Global.addMes(Integer.toString(colorCard));

                // Assigns the current tax to every material
                String sql_query = " update Materials set  TaxGUID = '" + currentGuid + "' ";
                // Runs the update on the connection from Global.con(). A failure is only logged.
                Global.con().execute(sql_query);
            } catch (Exception ex) {
                Global.addError("Acc643", ex);
            }
        }
    }

}
