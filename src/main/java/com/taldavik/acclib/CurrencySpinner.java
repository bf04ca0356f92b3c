package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTables;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class CurrencySpinner extends ArbDbSpinner {

    public CurrencySpinner(Context context) {
        super(context);
    }

    public CurrencySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row of the default currency (IsDef = 1), 0 when there is none.
     */
    public int defaultIndex = 0;
    private boolean isNone = false;

    /**
     * One row per visible currency, its GUID as the row GUID.
     */
    public void execute(ArbDbStyleActivity act) {
        execute(act, false, false);
    }

    /**
     * isAll lists the hidden currencies too. isNone puts "none" first, with the zero GUID, so that
     * index 0 means no currency of its own.
     */
    public void execute(ArbDbStyleActivity act, boolean isAll, boolean isNone) {
        try {
            defaultIndex = 0;
            this.isNone = isNone;
            String sql = " select GUID, " + Global.getFieldName() + " as Name, IsDef from "
                    + ArbDbTables.currency;
            if (!isAll)
                sql += " where IsView = 1";
            sql += " order by Number ";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);
                int count = cursor.getCountRow();
                if (isNone)
                    count++;
                String[] guid = new String[count];
                String[] name = new String[count];
                int index = -1;
                if (isNone) {
                    index++;
                    guid[index] = "00000000-0000-0000-0000-000000000000";
                    name[index] = Global.getLang(R.string.none);
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    index++;
                    guid[index] = cursor.getGuid("GUID");
                    name[index] = cursor.getStr("Name");
                    if (cursor.getBool("IsDef")) {
                        defaultIndex = index;
                    }
                    cursor.moveToNext();
                }
                execute(act, guid, name);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Global.addError("Acc1304", e);
        }
    }

    /**
     * The default currency; "none" on a list that has it, so that its rows take the currency of
     * their document.
     */
    public void setDefault() {
        setIndex(isNone ? 0 : defaultIndex);
    }
}
