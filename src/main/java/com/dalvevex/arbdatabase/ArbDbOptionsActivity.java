package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * A screen with an option list: one check box per row (GUID, Name) of a query. The ticked GUIDs
 * are kept in the settings under optionSaveGUID and ticked again the next time.
 */
public class ArbDbOptionsActivity extends ArbDbPartActivity {

    public String optionSaveGUID = "";

    private class TOption {
        String guid;
        CheckBox check;
    }

    private final ArrayList<TOption> options = new ArrayList<>();

    private String getOptionKey() {
        return optionSaveGUID + "_option";
    }

    public int startOption(ArbDbSQL con, String sql, int titleId) {
        return startOption(con, sql, R.id.layout_parts, titleId);
    }

    /**
     * Fills the box layoutId with a titled part of check boxes, one per row of sql (GUID, Name),
     * and returns the number of rows. Rows saved last time are ticked; with nothing saved, all are.
     */
    public int startOption(ArbDbSQL con, String sql, int layoutId, int titleId) {
        int count = 0;
        ArbDbCursor cursor = null;
        try {
            options.clear();
            String saved = optionSaveGUID.equals("") ? "" : ArbDbSetting.getStr(getOptionKey(), "");
            String holdGuid = "," + saved.toUpperCase() + ",";

            LinearLayout part = getPartMain(getLang(titleId), new String[0], new String[0], true, false);
            part.setVisibility(View.VISIBLE);

            cursor = con.rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TOption option = new TOption();
                option.guid = cursor.getGuid("GUID");
                option.check = new CheckBox(this);
                option.check.setText(cursor.getStr("Name"));
                option.check.setChecked(saved.equals("") || holdGuid.contains("," + option.guid.toUpperCase() + ","));
                setSizeTextView(option.check, ArbDbSetting.typeSize);
                part.addView(option.check, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                options.add(option);
                count++;
                cursor.moveToNext();
            }

            View layout = findViewById(layoutId);
            if (layout instanceof LinearLayout) {
                ((LinearLayout) layout).removeAllViews();
                ((LinearLayout) layout).addView(part);
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("DB455", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    private String getOption(String quote) {
        String result = "";
        for (TOption option : options) {
            if (!option.check.isChecked())
                continue;
            if (!result.equals(""))
                result += ",";
            result += quote + option.guid + quote;
        }
        return result;
    }

    /**
     * The ticked GUIDs quoted for an "in (...)" list, '' separated by commas; "" when none.
     */
    public String getOption() {
        return getOption("'");
    }

    /**
     * The ticked GUIDs unquoted, separated by commas (a parameter of the MSSQL procedures).
     */
    public String getOptionMSSQL() {
        return getOption("");
    }

    public void saveOption() {
        try {
            if (optionSaveGUID.equals(""))
                return;
            ArbDbSetting.setStr(getOptionKey(), getOptionMSSQL());
        } catch (Exception e) {
            ArbDbGlobal.addError("DB456", e);
        }
    }
}
