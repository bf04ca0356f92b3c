/*
 * Edits Stores rows whose only extra column is ParentGUID, picked through a store picker.
 * startSetting registers two related tables for the delete handling, the second with its own
 * column name, and wires up the picker. The base card then calls clearRow, getRecordFiled and
 * addAndModifiedRowFiled to clear, load and bind that value.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardStores extends ArbDbCardGeneral {

    private StoresEdit editStores;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_stores);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.getLang(R.string.card_stores);
            tableName = "Stores";
            // The array has two slots, filled at indexes 0 and 1 below. Registering another
            // related table means enlarging this array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "Bills");
            // BillsPatterns is registered with DefStoreGUID as its linking column, while Bills is
            // given no column name.
            addDeleteTable(1, "BillsPatterns", "DefStoreGUID");
            setAllowUser("card_stores");
            isOrderCard = true;
            editStores = (StoresEdit) findViewById(R.id.editStores);
            editStores.execute(this);
            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        super.startSetting();
    }


    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
    }


    @Override
    public void clearRow(boolean clearAdded) {
        super.clearRow(clearAdded);
        try {
            editStores.clear();
        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor rec) {
        try {
            // The GUID is read, and later bound, as a plain string instead of through the GUID
            // accessors.
            editStores.setGUID(rec.getStr(rec.getColumnIndex("ParentGUID")));
        } catch (Exception ex) {
            Global.addError("Acc184", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
        // Called with n, this binds slot n+1 and returns n+1.
        index++;
        try {
            st.bindStr(index, editStores.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc584", ex);
        }
        return index;
    }
}
