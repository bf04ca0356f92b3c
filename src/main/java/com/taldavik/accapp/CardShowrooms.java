/*
 * Edits Showrooms rows that carry one extra column, ParentGUID, chosen through a showroom picker.
 * startSetting names the table, registers Tables for the delete handling and wires up the picker.
 * clearRow, getRecordFiled and addAndModifiedRowFiled then clear, load and bind that single GUID.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.ShowroomsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardShowrooms extends ArbDbCardGeneral {

    /**
     * Picker for the ParentGUID column. It is public, so code outside this class can reach it.
     */
    public ShowroomsEdit editParent;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_showrooms);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = getLang(R.string.card_showrooms);
            tableName = "Showrooms";
            // The array is sized for exactly one entry, so each addDeleteTable index has to stay
            // below its length.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Tables");
            setAllowUser("card_showrooms");
            isOrderCard = true;
            isColorCard = true;
            editParent = (ShowroomsEdit) findViewById(R.id.editParent);
            editParent.execute(this);
            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        super.startSetting();
    }


    @Override
    public void setStartFields() {
        try {
            addField("ParentGUID", TTypeField.Guid);
        } catch (Exception ex) {
            Global.addError("Acc540", ex);
        }
    }


    @Override
    public void clearRow(boolean clearAdded) {
        super.clearRow(clearAdded);
        try {
            editParent.clear();
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor rec) {
        try {
            // The GUID is read by column name, not by looking up the column index.
            editParent.setGUID(rec.getGuid("ParentGUID"));
        } catch (Exception ex) {
            Global.addError("Acc184", ex);
        }

    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
        // Moves past the last slot the base card filled. Called with 2, the GUID is bound to slot
        // 3 and 3 is returned.
        index++;
        try {
            st.bindGuid(index, editParent.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc584", ex);
        }
        return index;
    }
}
