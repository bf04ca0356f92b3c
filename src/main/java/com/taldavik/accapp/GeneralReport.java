package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbOptionsActivity;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;

/**
 * The frame of every report screen: the date range and user at the top, the report's own layout
 * (getLayoutID) under them, the options list (startOption) and a check box for each column that
 * can be shown. OK calls clickOK, where the report builds its query and starts its preview; the
 * columns go to the preview through ReportPreview.setColumn. The values of the tagged views are
 * kept under optionSaveGUID and come back the next time, then setEndHistory runs.
 */
public class GeneralReport extends ArbDbOptionsActivity {

    public CalendarEdit editStartDate;
    public CalendarEdit editEndDate;
    public UsersEdit editUsers;

    public PreviewAdapter.TColumn[] colReport = new PreviewAdapter.TColumn[0];
    private CheckBox[] checkColumn = new CheckBox[0];
    private int indexColumn = 0;

    public boolean isUseReportWin = false;

    // The record the report was opened for: GUID (the card of a search field), AccountGUID and
    // MaterialGUID. The zero GUID when none.
    public String cardHoldGUID = "00000000-0000-0000-0000-000000000000";
    public String accountHoldGUID = "00000000-0000-0000-0000-000000000000";
    public String materialHoldGUID = "00000000-0000-0000-0000-000000000000";

    public int getTitleID() {
        return R.string.reports;
    }

    public int getLayoutID() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_report);
        try {
            isUseReportWin = ReportPreview.isReportWin();

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                cardHoldGUID = extras.getString("GUID", cardHoldGUID);
                accountHoldGUID = extras.getString("AccountGUID", accountHoldGUID);
                materialHoldGUID = extras.getString("MaterialGUID", materialHoldGUID);
            }

            Global.setLayoutLang(this, R.id.layout_main);
            ((TextView) findViewById(R.id.textTitle)).setText(getLang(getTitleID()));
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());

            editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
            editStartDate.execute(this);
            editStartDate.startYearReport();
            editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
            editEndDate.execute(this);
            editUsers = (UsersEdit) findViewById(R.id.editUsers);
            editUsers.execute(this);

            restartButtonMain();

            View view = null;
            int layoutID = getLayoutID();
            if (layoutID != 0) {
                LinearLayout layoutReport = (LinearLayout) findViewById(R.id.layoutReport);
                view = getLayoutInflater().inflate(layoutID, layoutReport, false);
                layoutReport.addView(view);
                // a report with a user field of its own hides the one of the frame
                if (view.findViewById(R.id.editUsers) != null)
                    findViewById(R.id.layoutUsers).setVisibility(View.GONE);
            }

            startReport(view);
            reloadColumn();
            reloadCheckColumn();

            Global.setColorLayout(this, R.id.layout_main, true);
            gravityTextView(R.id.layout_setting);

            Setting.settingLayout2(this, R.id.layout_setting, optionSaveGUID, false, false);
        } catch (Exception e) {
            Global.addError("Acc1731", e);
        }
    }

    /**
     * Hook: view is the report's own layout; the report finds and starts its fields here.
     */
    public void startReport(View view) {
    }

    /**
     * Hook: the report adds its columns (startColumn(count) then one addColumnX each).
     */
    public void reloadColumn() {
        colReport = new PreviewAdapter.TColumn[0];
        indexColumn = 0;
    }

    public void startColumn(int count) {
        colReport = new PreviewAdapter.TColumn[count];
        indexColumn = 0;
    }

    private PreviewAdapter.TColumn addColumn(double width, String field, String title, PreviewAdapter.TypeColumn type) {
        PreviewAdapter.TColumn column = new PreviewAdapter.TColumn();
        column.width = width;
        column.field = field;
        column.title = title;
        column.type = type;
        colReport[indexColumn] = column;
        indexColumn++;
        return column;
    }

    public PreviewAdapter.TColumn addColumnStr(double width, String field, int titleID) {
        return addColumn(width, field, getLang(titleID), PreviewAdapter.TypeColumn.Str);
    }

    public PreviewAdapter.TColumn addColumnStr(double width, String field, String title) {
        return addColumn(width, field, title, PreviewAdapter.TypeColumn.Str);
    }

    public PreviewAdapter.TColumn addColumnPrice(double width, String field, int titleID) {
        return addColumn(width, field, getLang(titleID), PreviewAdapter.TypeColumn.Price);
    }

    public PreviewAdapter.TColumn addColumnPrice(double width, String field, String title) {
        return addColumn(width, field, title, PreviewAdapter.TypeColumn.Price);
    }

    public PreviewAdapter.TColumn addColumnQty(double width, String field, int titleID) {
        return addColumn(width, field, getLang(titleID), PreviewAdapter.TypeColumn.Qty);
    }

    public PreviewAdapter.TColumn addColumnDate(double width, String field, int titleID) {
        return addColumn(width, field, getLang(titleID), PreviewAdapter.TypeColumn.Date);
    }

    public PreviewAdapter.TColumn addColumnTime(double width, String field, int titleID) {
        return addColumn(width, field, getLang(titleID), PreviewAdapter.TypeColumn.Time);
    }

    /**
     * A column the query must return but the preview never shows (keys, flags).
     */
    public PreviewAdapter.TColumn addColumnGuid(String field) {
        PreviewAdapter.TColumn column = addColumn(0, field, "", PreviewAdapter.TypeColumn.Guid);
        column.isView = false;
        return column;
    }

    public PreviewAdapter.TColumn getColumn(String field) {
        for (PreviewAdapter.TColumn column : colReport) {
            if (column != null && column.field.equals(field))
                return column;
        }
        return null;
    }

    /**
     * A part of check boxes, one for each column that can be shown, under the column title (so
     * getCheckBoxPart(title) finds it) and tagged to be kept with the other values.
     */
    private void reloadCheckColumn() {
        checkColumn = new CheckBox[colReport.length];
        int count = 0;
        for (PreviewAdapter.TColumn column : colReport)
            if (column != null && column.type != PreviewAdapter.TypeColumn.Guid)
                count++;
        String[] keys = new String[count];
        count = 0;
        for (PreviewAdapter.TColumn column : colReport)
            if (column != null && column.type != PreviewAdapter.TypeColumn.Guid)
                keys[count++] = column.title;

        LinearLayout layoutColumns = (LinearLayout) findViewById(R.id.layoutColumns);
        layoutColumns.removeAllViews();
        layoutColumns.addView(getPartMain(getLang(R.string.report_columns), keys, keys, false, true));

        for (int i = 0; i < colReport.length; i++) {
            if (colReport[i] == null || colReport[i].type == PreviewAdapter.TypeColumn.Guid)
                continue;
            checkColumn[i] = getCheckBoxPart(colReport[i].title);
            if (checkColumn[i] != null) {
                checkColumn[i].setChecked(colReport[i].isView);
                checkColumn[i].setTag("column_" + colReport[i].field);
            }
        }
    }

    public void clickOK(View view) {
        clickOK(false, "");
    }

    public void clickLatin(View view) {
        clickOK(true, "");
    }

    public void clickCancel(View view) {
        finish();
    }

    /**
     * The report with one document only (guid, "" for all). The report overrides one of the two
     * clickOK; both end here.
     */
    public void clickOK(boolean isLatin, String guid) {
        clickOK(isLatin);
    }

    /**
     * Before the report builds its query: the columns take their check boxes and go to the
     * preview, and the options and the tagged values are kept.
     */
    public void clickOK(boolean isLatin) {
        try {
            for (int i = 0; i < colReport.length; i++) {
                if (checkColumn.length > i && checkColumn[i] != null)
                    colReport[i].isView = checkColumn[i].isChecked();
            }
            ReportPreview.setColumn(colReport);
            saveOption();
            Setting.settingLayout(this, (LinearLayout) findViewById(R.id.layout_setting), optionSaveGUID, true, false);
        } catch (Exception e) {
            Global.addError("Acc1732", e);
        }
    }

    /**
     * Hook: a scanned barcode (request 6, the default of ArbDbBarcodeEdit) goes to the bill
     * number of the report.
     */
    public void searchBarcode(String barcode) {
        View edit = findViewById(R.id.editBillNum);
        if (edit instanceof TextView)
            ((TextView) edit).setText(barcode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    searchBarcode(intent.getStringExtra("SCAN_RESULT").trim());
                } else if (resultCode == RESULT_CANCELED) {
                    Global.showMes(R.string.cancel_barcode);
                }
            } catch (Exception e) {
                Global.addError("Acc1733", e);
            }
        }
    }
}
