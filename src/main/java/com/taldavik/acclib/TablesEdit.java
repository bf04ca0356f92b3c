/*
 * Looks up visible tables ordered by Ord through the inherited ArbDbSearchEdit, shown as boxes
 * rather than a plain list. execute builds the filter, getBoxAdapter supplies a TablesAdapter run
 * with the conSelect and where it receives, and openCard with getCardText offer the tables card
 * when ArbDbGlobal.isAppSync is false and the user may view card_tables.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TablesEdit extends ArbDbSearchEdit {

    public TablesEdit(Context context) {
        super(context);
    }

    public TablesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TablesEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = ArbDbTables.tables;
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        // Tables are picked from a box that shows the state of each table.
        isShowBox = true;
        // Set before the showroom clause below, which is appended with and; with default showroom
        // S the filter becomes (IsView=1) and (ShowroomGUID = 'S').
        whereField = "(IsView=1)";
        // The POS default showroom limits the tables to that showroom.
        if (!Setting.showroomsDef.equals("00000000-0000-0000-0000-000000000000"))
            whereField += " and (ShowroomGUID = '" + Setting.showroomsDef + "')";
        execute(frm, Global.conSync(), 0);
    }

    @Override
    public Class<?> openCard() {
        if (ArbDbGlobal.isAppSync())
            return null;
        if (!ArbDbUser.isView("card_tables"))
            return null;
        return CardTables.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_tables);
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL conSelect, String where) {
        // A new TablesAdapter is made on each call, so no box state is kept between calls.
        TablesAdapter adapter = new TablesAdapter();
        // TablesAdapter checks the connection through its activity, so it gets this one.
        adapter.execute(act, dlg, conSelect, where,
                isShowCode, Const.defPath, nameField,
                -1, Setting.isShowImageCard);
        // The adapter has already run execute when it is returned.
        return adapter;
    }
}
