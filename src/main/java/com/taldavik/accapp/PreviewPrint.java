/*
 * Renders the rows of a PreviewAdapter onto white page bitmaps and returns them as an array.
 * Excute sets the page size and printer mode, and reloadColumns picks the shown columns. It then
 * draws the header, a row of column titles, each data row and the non-empty footers, each step
 * moving one shared top coordinate down by pageRowHeight. nextTop starts a new page, repeating the
 * titles, when the next row would reach the bottom margin. canvas always belongs to the last page
 * added. For a non-General printer, the last page can be cropped to the height actually used.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;

import java.util.ArrayList;

/**
 * Draws a report preview (ReportPreview) as page bitmaps: the title, date and currency, the titles
 * of the shown columns in their width weights, the rows in their colours, then the footers.
 */
public class PreviewPrint extends GeneralPrint {

    public String title = "";
    public String date = "";
    public String currency = "";
    public PreviewAdapter details;
    public String[] footer = new String[0];

    /**
     * Pages in drawing order; newPage appends to it.
     */
    private ArrayList<Bitmap> pages;
    /**
     * Canvas of the newest page; every draw call in this class goes to it.
     */
    private Canvas canvas;
    /**
     * True for a non-General printer; it turns on the tall pages, drawSpace at each page end and
     * the final crop.
     */
    private boolean isTer = false;
    private int sizePage = 0;
    /**
     * Indices into details.column, in the order they are drawn from left to right.
     */
    private int[] columns;
    /**
     * Pixel width of each entry of columns, at the same index.
     */
    private int[] widths;

    /**
     * Returns null if any step throws, after logging it as Acc1711.
     */
    public Bitmap[] Excute(ArbStyleActivity activity, int height, boolean isBold) {
        try {
            this.isBold = isBold;
            previewSize = height;
            pageRowHeight = 45;
            pages = new ArrayList<>();

            ArbDbPrinterGlobal.TPrinter printer = Global.printerGlobal.getPrinter(Setting.printerReportsDef);
            // Width and height are swapped here, so the page is drawn landscape.
            if (Setting.isPrintReportIncidentally) {
                pageWidth = ArbPrinterConst.pageHeightA4();
                pageHeight = ArbPrinterConst.pageWidthA4();
            } else {
                pageWidth = ArbPrinterConst.pageWidthA4();
                pageHeight = ArbPrinterConst.pageHeightA4();
            }

            // For a non-General printer one bitmap holds Setting.numReportPages A4 heights; with 2
            // it is two A4 pages tall. Only the General branch sets isPrintBillA4.
            if (printer.company != ArbPrinterClass.PrinterCompany.General) {
                setBigSize(printer.sizePage);
                footerPrint = printer.footer;
                sizePage = printer.sizePage;
                pageHeight = (int) (Setting.numReportPages * ArbPrinterConst.pageHeightA4());
                isTer = true;
            } else {
                isPrintBillA4 = true;
            }

            // Needs pageWidth already set, because the column widths are shares of it.
            reloadColumns();
            newPage();
            int top = 0;
            // A General A4 page leaves one blank row above the title.
            if (isPrintBillA4)
                top = pageRowHeight;
            top = drawHeader(top);

            // The column titles come one row below the header.
            top = top + pageRowHeight;
            drawRow(top, true, 0);

            for (int index = 0; index < details.getCount(); index++) {
                // nextTop runs before each row, so a full page is swapped for a new one before the
                // row is drawn.
                top = nextTop(top);
                drawRow(top, false, index);
            }

            // Half a row of space separates the rows from the footers.
            top = top + pageRowHeight / 2;
            for (int i = 0; i < footer.length; i++) {
                if (footer[i] == null || footer[i].equals(""))
                    continue;
                top = nextTop(top);
                Rect rect = new Rect(0, top, pageWidth, top + pageRowHeight);
                // Right-to-left text is right-aligned with a trailing space; other text is
                // left-aligned with a leading space.
                if (isUseRightLang())
                    rectTextRight(canvas, rect, footer[i] + " ", false);
                else
                    rectTextLeft(canvas, rect, " " + footer[i], false);
            }

            top = top + pageRowHeight;
            int last = pages.size() - 1;
            // drawSpace returns the height used on the last page. When it is less than pageHeight,
            // that page is replaced by a copy cut to that height.
            if (isTer) {
                int spaceHeight = drawSpace(canvas, top, sizePage);
                if (spaceHeight < pageHeight)
                    pages.set(last, Bitmap.createBitmap(pages.get(last), 0, 0, pageWidth, spaceHeight));
            }
            return pages.toArray(new Bitmap[0]);

        } catch (Exception ex) {
            Global.addError("Acc1711", ex);
        }
        return null;
    }

    /**
     * The shown columns, from the last to the first for right to left, and their widths.
     */
    private void reloadColumns() {
        // The first pass counts the shown columns and sums their width weights, so the second pass
        // can size the arrays and share out pageWidth.
        int count = 0;
        double weight = 0;
        for (int i = 0; i < details.column.length; i++) {
            if (details.isShowColumn(i)) {
                count++;
                weight += details.column[i].width;
            }
        }
        columns = new int[count];
        widths = new int[count];
        int n = 0;
        for (int k = 0; k < details.column.length; k++) {
            // For right-to-left, k walks from the last column, so the last shown column is drawn
            // at the left edge.
            int i = isUseRightLang() ? details.column.length - 1 - k : k;
            if (details.isShowColumn(i)) {
                columns[n] = i;
                // Each width is truncated. With pageWidth 1000 and weights 2, 1, 1, the widths are
                // 500, 250, 250. Weights 1, 1, 1 give 333 each, leaving 1 pixel at the right.
                widths[n] = (int) (pageWidth * details.column[i].width / weight);
                n++;
            }
        }
    }

    private void newPage() {
        Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        pages.add(bmp);
    }

    /**
     * The top of the next row, on a new page when this one is full. A new page repeats the
     * column titles.
     */
    private int nextTop(int top) {
        top = top + pageRowHeight;
        // Two rows plus getSpaceHeight are kept free at the bottom. With pageHeight 1000,
        // pageRowHeight 45 and a space of 100, a page breaks once top reaches 810.
        if (top >= pageHeight - (pageRowHeight * 2 + getSpaceHeight())) {
            // The space is drawn on the full page before leaving it.
            if (isTer)
                drawSpace(canvas, top + pageRowHeight, sizePage);
            newPage();
            // On the new page the titles go at 67 (1.5 × 45 truncated) and the first row at 112.
            top = (int) (pageRowHeight * 1.5);
            drawRow(top, true, 0);
            top = top + pageRowHeight;
        }
        return top;
    }

    /**
     * index is read only when isTitle is false; title rows pass 0.
     */
    private void drawRow(int top, boolean isTitle, int index) {
        int left = 0;
        for (int n = 0; n < columns.length; n++) {
            Rect rect = new Rect(left, top, left + widths[n], top + pageRowHeight);
            left += widths[n];
            if (isTitle) {
                rectTitle(canvas, rect, details.column[columns[n]].title, false, isTer);
            } else {
                int back = details.getBackground(index);
                // A transparent row background is replaced by white.
                if (back == Color.TRANSPARENT)
                    back = Color.WHITE;
                rectItemReport(canvas, rect, details.getText(columns[n], index), back, details.getTextColor(index));
            }
        }
    }

    private int drawHeader(int top) {
        // The title spans two rows, scaled by 2, and the next line starts half a row below it.
        Rect rect = new Rect(0, top, pageWidth, top + pageRowHeight * 2);
        rectTextCenter(canvas, rect, title, false, 2f, true, false);
        top = (int) (top + pageRowHeight * 2.5);
        String[] lines = {date, currency};
        // Date and currency take one row each; an empty or null one takes no space.
        for (String line : lines) {
            if (line == null || line.equals(""))
                continue;
            rect = new Rect(0, top, pageWidth, top + pageRowHeight);
            if (isUseRightLang())
                rectTextRight(canvas, rect, line + " ", false, true);
            else
                rectTextLeft(canvas, rect, " " + line, false, true);
            top = top + pageRowHeight;
        }
        return top;
    }
}
