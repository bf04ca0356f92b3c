/*
 * Edits rows of the Groups table, where a group can sit under another group. loadCreate sets the
 * layout and runs startSetting, which fills in the card's settings and wires the parent-group
 * picker before handing over to the base class. The one extra column, ParentGUID, is declared in
 * setStartFields, cleared in clearRow, shown in getRecordFiled and bound in
 * addAndModifiedRowFiled. Each step catches and logs its own exceptions under its own code and
 * then goes on.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Card for "Groups" of materials. ParentGUID puts a group under another group, edited through
 * editGroups; the colour and image show on the touch POS.
 */
public class CardGroups extends ArbDbCardGeneral {

    private GroupsEdit editGroups;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_groups);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            titleText = Global.getLang(R.string.card_groups);
            tableName = "Groups";
            // The array holds exactly two entries, so its size must change with the addDeleteTable
            // indexes 0 and 1.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "Materials");
            addDeleteTable(1, "Groups", "ParentGUID");
            setAllowUser("card_groups");
            isOrderCard = true;
            isColorCard = true;
            isImageCard = Setting.isShowImageCard;
            editGroups = (GroupsEdit) findViewById(R.id.editGroups);
            editGroups.textViewID = (TextView) findViewById(R.id.textGroups);
            editGroups.execute(this);
            isEnableRefreshData = true;
        } catch (Exception ex) {
            Global.addError("Acc1661", ex);
        }
        // Called after the try, so the base setup still runs if a view lookup above throws.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isClear) {
        // The base clears its own fields first; only then is the parent-group picker emptied.
        super.clearRow(isClear);
        try {
            editGroups.clear();
        } catch (Exception ex) {
            Global.addError("Acc1662", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
        try {
            editGroups.setGUID(cursor.getGuid("ParentGUID"));
        } catch (Exception ex) {
            Global.addError("Acc1663", ex);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement statement, int index) {
        try {
            // Pre-increment binds to the next free slot: with index 4 coming in, ParentGUID goes
            // to 5 and 5 is returned.
            statement.bindGuid(++index, editGroups.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc1664", ex);
        }
        return index;
    }
}
