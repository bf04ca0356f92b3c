package com.dalvevex.arbdatabase;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

import java.util.ArrayList;

/**
 * A screen with an option list: one check box per row (GUID, Name) of a query. The unticked GUIDs
 * are kept in the settings under optionSaveGUID and left unticked the next time.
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
     * and returns the number of rows. Rows saved unticked last time are unticked; all others are ticked.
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
                option.check.setChecked(!holdGuid.contains("," + option.guid.toUpperCase() + ","));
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

    private String getOption(String quote, boolean isChecked) {
        String result = "";
        for (TOption option : options) {
            if (option.check.isChecked() != isChecked)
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
        return getOption("'", true);
    }

    /**
     * The ticked GUIDs unquoted, separated by commas (a parameter of the MSSQL procedures).
     */
    public String getOptionMSSQL() {
        return getOption("", true);
    }

    /**
     * Keeps the unticked rows of this screen, and those saved before for rows it does not show
     * (another screen under the same key), so each row keeps its own state.
     */
    public void saveOption() {
        try {
            if (optionSaveGUID.equals(""))
                return;
            String result = getOption("", false);
            for (String guid : ArbDbSetting.getStr(getOptionKey(), "").split(","))
                if (!guid.equals("") && !isOption(guid))
                    result += (result.equals("") ? "" : ",") + guid;
            ArbDbSetting.setStr(getOptionKey(), result);
        } catch (Exception e) {
            ArbDbGlobal.addError("DB456", e);
        }
    }

    private boolean isOption(String guid) {
        for (TOption option : options)
            if (option.guid.equalsIgnoreCase(guid))
                return true;
        return false;
    }
}
