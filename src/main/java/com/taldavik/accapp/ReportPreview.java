/*
 * Shows a report's query rows in a list under a row of column titles, with footers, and prints
 * them as page bitmaps. The columns come from a static array set before the activity starts and
 * copied in onCreate. The query texts come from the intent extras. onCreate calls reloadExtras and
 * then reloadAdapter. reloadAdapter clears the footers, loads the rows, calls endReloadAdapter,
 * then rebuilds the title row, the list and the footer views. clickPrint builds the pages with
 * PreviewPrint on a background thread and opens GeneralPreview on the UI thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * The preview of a report. The report hands it the finished query in the extras (title, date,
 * currency, sql, sql2 and its own) and the columns through setColumn. The rows of sql fill a
 * PreviewAdapter; endReloadAdapter then lets the subclass compute its columns and footers. Print
 * draws the preview as pages and opens them in GeneralPreview (print, share, PDF).
 */
public class ReportPreview extends ArbDbStyleActivity {

    /**
     * Static and shared by all previews; it holds whatever the last setColumn call passed.
     */
    private static PreviewAdapter.TColumn[] columnReport = new PreviewAdapter.TColumn[0];

    /**
     * The columns of the next preview, set by the report before it starts the preview.
     */
    public static void setColumn(PreviewAdapter.TColumn[] column) {
        columnReport = column;
    }

    /**
     * Reports run as procedures of the server (the proXxx of tables_mssql) when the setting asks
     * for it and the connection is SQL Server.
     */
    public static boolean isReportWin() {
        try {
            // Both the setting and an MSSQL connection are required; on an error the result is
            // false.
            return Setting.isUseServerReportWin && Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL;
        } catch (Exception e) {
            Global.addError("Acc1721", e);
        }
        return false;
    }

    /**
     * Set in onCreate from isReportWin.
     */
    public boolean isUseReportWin = false;
    public String title = "";
    public String date = "";
    public String currency = "";
    public String sql = "";
    public String sql2 = "";
    public PreviewAdapter adapter;

    private PreviewAdapter.TColumn[] column;
    /**
     * Starts with ten slots; setFooter grows it when needed.
     */
    private String[] footer = new String[10];
    private ListView listPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_preview);
        try {
            isUseReportWin = isReportWin();

            // Each column is copied field by field into new TColumn objects, so this preview does
            // not share them with columnReport.
            column = new PreviewAdapter.TColumn[columnReport.length];
            for (int i = 0; i < column.length; i++) {
                column[i] = new PreviewAdapter.TColumn();
                column[i].field = columnReport[i].field;
                column[i].title = columnReport[i].title;
                column[i].width = columnReport[i].width;
                column[i].type = columnReport[i].type;
                column[i].isView = columnReport[i].isView;
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The default of "" keeps every text non-null when a key is missing.
                title = extras.getString("title", "");
                date = extras.getString("date", "");
                currency = extras.getString("currency", "");
                sql = extras.getString("sql", "");
                sql2 = extras.getString("sql2", "");
            }

            Global.setLayoutLang(this, R.id.layout_main);
            ((TextView) findViewById(R.id.textTitle)).setText(title);
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            TextView textDate = (TextView) findViewById(R.id.textDate);
            textDate.setText(date);
            TextView textCurrency = (TextView) findViewById(R.id.textCurrency);
            textCurrency.setText(currency);
            // The currency line is hidden when there is no currency.
            if (currency.equals(""))
                textCurrency.setVisibility(View.GONE);
            listPreview = (ListView) findViewById(R.id.listPreview);

            Global.setColorLayout(this, R.id.layout_main, true);

            // reloadExtras runs first, so values it reads are ready when reloadAdapter calls
            // endReloadAdapter.
            reloadExtras();
            reloadAdapter();
        } catch (Exception e) {
            Global.addError("Acc1722", e);
        }
    }

    /**
     * Hook: reads the extras of the report beyond title, date, currency, sql and sql2.
     */
    public void reloadExtras() {
    }

    /**
     * The connection the report query runs on.
     */
    public ArbDbSQL conReport() {
        return Global.con();
    }

    /**
     * Hook: the rows are loaded; the subclass computes and formats its columns and sets the
     * footers.
     */
    public void endReloadAdapter(PreviewAdapter adapter) {
    }

    public void setFooter(int index, String text) {
        // An index beyond the end grows the array to index + 1 and keeps the old texts; index 12
        // with ten slots gives 13.
        if (index >= footer.length) {
            String[] temp = new String[index + 1];
            System.arraycopy(footer, 0, temp, 0, footer.length);
            footer = temp;
        }
        footer[index] = text;
    }

    public void reloadAdapter() {
        // Old footers are cleared but the length is kept, so a grown array stays grown.
        footer = new String[footer.length];
        adapter = new PreviewAdapter(this, column);
        ArbDbCursor cursor = null;
        try {
            // With an empty sql the adapter has no rows, but endReloadAdapter still runs.
            if (!sql.equals("")) {
                cursor = conReport().rawQuery(sql);
                adapter.loadRows(cursor);
            }
        } catch (Exception e) {
            Global.addError("Acc1723", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Runs even when the query failed, with whatever rows were loaded.
        endReloadAdapter(adapter);

        try {
            LinearLayout layoutTitle = (LinearLayout) findViewById(R.id.layoutTitleColumns);
            layoutTitle.removeAllViews();
            // The title row is the adapter's own row layout built as a title.
            layoutTitle.addView(adapter.getLayoutRow(true, 0), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            listPreview.setAdapter(adapter);
            reloadFooter();
        } catch (Exception e) {
            Global.addError("Acc1724", e);
        }
    }

    private void reloadFooter() {
        LinearLayout layoutFooter = (LinearLayout) findViewById(R.id.layoutFooter);
        layoutFooter.removeAllViews();
        LinearLayout line = null;
        int count = 0;
        for (int i = 0; i < footer.length; i++) {
            if (footer[i] == null || footer[i].equals(""))
                continue;
            // three footers a line
            if (count % 3 == 0) {
                line = new LinearLayout(this);
                line.setOrientation(LinearLayout.HORIZONTAL);
                layoutFooter.addView(line);
            }
            TextView text = new TextView(this);
            text.setText(footer[i]);
            text.setPadding(8, 4, 8, 4);
            Global.setSizeTextView(text);
            // A zero width with weight 1 makes the texts in a line share its width equally. Four
            // footers give a line of three and a line of one that fills the width.
            line.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            count++;
        }
        // The footer area is hidden when no footer has text.
        layoutFooter.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The footers set, in their order, without the empty ones.
     */
    public String[] getFooter() {
        // One pass counts the non-empty texts and a second fills the array of that size.
        int count = 0;
        for (String text : footer)
            if (text != null && !text.equals(""))
                count++;
        String[] result = new String[count];
        count = 0;
        for (String text : footer)
            if (text != null && !text.equals(""))
                result[count++] = text;
        return result;
    }

    /**
     * Called from the worker thread in clickPrint; returns null if drawing fails.
     */
    public Bitmap[] getBitmapReport() {
        PreviewPrint p = new PreviewPrint();
        try {
            p.title = title;
            p.date = date;
            p.currency = currency;
            p.details = adapter;
            p.footer = getFooter();
            return p.Excute(this, Setting.sizeFontPrintReport, Setting.isPrintBoldFontReport);
        } catch (Exception e) {
            Global.addError("Acc1725", e);
        }
        return null;
    }

    public void clickPrint(View view) {
        try {
            // The indeterminate dialog is cancelled in finally, whatever the worker does.
            final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.report_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        final Bitmap[] bitmaps = getBitmapReport();
                        // When no bitmaps come back, nothing is opened.
                        if (bitmaps != null) {
                            // GeneralPreview is started on the UI thread because it opens a view
                            // from this activity.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        GeneralPreview.execute(ReportPreview.this, Setting.printerReportsDef, null,
                                                bitmaps, true, 1, title);
                                    } catch (Exception e) {
                                        Global.addError("Acc1726", e);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        Global.addError("Acc1726", e);
                    } finally {
                        dialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc1726", e);
        }
    }
}
