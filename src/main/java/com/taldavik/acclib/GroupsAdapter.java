package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.PosTouchBase;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GroupsAdapter extends ArbDbBoxAdapter {

    /**
     * Boxes a line on the POS screen; 0 keeps the ArbDbBoxAdapter default.
     */
    public int groupCount = 0;

    public GroupsAdapter() {
        super();
    }

    @Override
    public void execute(ArbDbStyleActivity frm, Dialog dlg, ArbDbSQL conSelect, String where,
                        boolean isShowCode, String path, String nameField,
                        int imageID, boolean isShowImage) {
        super.execute(frm, dlg, conSelect, where,
                isShowCode, path, nameField, imageID, isShowImage);
        this.imageID = R.drawable.but_groups;
    }

    /**
     * The groups of the touch POS: a tap on a group loads its materials into pos. boxID is the
     * box layout of the POS; the boxes themselves are built by ArbDbBoxAdapter.
     */
    public void execute(ArbDbStyleActivity frm, final PosTouchBase pos, Dialog dlg, ArbDbSQL conSelect,
                        String where, boolean isShowCode, String path, String nameField,
                        int boxID, boolean isShowImage) {
        execute(frm, dlg, conSelect, where, isShowCode, path, nameField, -1, isShowImage);
        setOnSetRow(new ArbDbAdapter.OnSetRow() {
            public void onSetRow(ArbDbClass.ArRow row) {
                try {
                    pos.reloadMats(row.guid);
                } catch (Exception e) {
                    Global.addError("Acc1305", e);
                }
            }
        });
    }

    @Override
    public void loadRow(ArbDbCursor cur, int r) {
        try {
            // A group keeps its own colour when it has one.
            if (cur.getColumnIndex("Color") >= 0 && cur.getInt("Color") != 0)
                row[r].color = cur.getInt("Color");
        } catch (Exception e) {
            Global.addError("Acc1306", e);
        }
    }

    /**
     * Selects the box at index as a tap does, so its materials are loaded.
     */
    public void setBox(int index) {
        if (index < 0 || index >= rowCountFull || row[index] == null)
            return;
        indexSelect = index;
        notifyDataSetChanged();
        setCurrentRow(row[index]);
    }

    /**
     * GUID of the selected group, the zero GUID when none is selected.
     */
    public String getGUID() {
        if (indexSelect < 0 || indexSelect >= rowCountFull || row[indexSelect] == null)
            return "00000000-0000-0000-0000-000000000000";
        return row[indexSelect].guid;
    }

    @Override
    public void startSetting() {
        super.startSetting();
        if (groupCount > 0)
            columnCount = groupCount;
    }
}
