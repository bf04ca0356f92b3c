/*
 * Edits Tables rows that hold a host, a showroom and a person count. startSetting gives each
 * picker its label view before calling execute, registers Pos for the delete handling and looks up
 * the count field. clearRow, getRecordFiled and addAndModifiedRowFiled then clear, load and bind
 * the three columns in the order setStartFields declares them.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardTables extends ArbDbCardGeneral {

    private WaitersEdit editHosts;
    private ShowroomsEdit editShowrooms;
    private ArbDBEditText editPersons;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_tables);
        startSetting();
    }


    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.card_tables));
            tableName = "Tables";
            setAllowUser("card_tables");
            isOrderCard = true;
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Pos");

            editHosts = (WaitersEdit) findViewById(R.id.editHosts);
            // Each picker's label view is assigned before execute runs.
            editHosts.textViewID = (TextView) findViewById(R.id.textHosts);
            editHosts.execute(this);

            editShowrooms = (ShowroomsEdit) findViewById(R.id.editShowrooms);
            editShowrooms.textViewID = (TextView) findViewById(R.id.textShowrooms);
            editShowrooms.execute(this);

            editPersons = (ArbDBEditText) findViewById(R.id.editPersons);
            // The person count is a plain text field, so unlike the two pickers it needs no
            // execute call.
            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc189", ex);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("HostGUID", TTypeField.Guid);
        addField("ShowroomGUID", TTypeField.Guid);
        addField("Persons", TTypeField.String);
    }

    @Override
    public void clearRow(boolean clear) {
        super.clearRow(clear);
        try {
            editHosts.clear();
            editShowrooms.clear();
            editPersons.setText("");

        } catch (Exception ex) {
            Global.addError("Acc183", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor rec) {
        try {
            editHosts.setGUID(rec.getGuid("HostGUID"));
            editShowrooms.setGUID(rec.getGuid("ShowroomGUID"));
            // The stored integer is turned into text for the field, so a count of zero shows as 0,
            // not as a blank.
            editPersons.setText(Integer.toString(rec.getInt("Persons")));
        } catch (Exception ex) {
            Global.addError("Acc184", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement st, int index) {
        // Three slots follow the base card's last one. Called with 5, the host goes to slot 6, the
        // showroom to 7 and persons to 8, and 8 is returned. If a bind throws, the last slot
        // reached is returned.
        index++;
        try {
            st.bindGuid(index, editHosts.getGUID());
            index++;
            st.bindGuid(index, editShowrooms.getGUID());
            index++;
            st.bindInt(index, editPersons.getInt());
        } catch (Exception ex) {
            Global.addError("Acc585", ex);
        }
        return index;
    }
}
