/*
 * Renders the materials list as a report into one or more page bitmaps. Excute sizes the page from
 * the report printer's settings, draws the title and date through drawHeader, then a row of column
 * titles, then each adapter row as five equal-width cells. It starts a new bitmap whenever the
 * next row would reach the bottom margin. When right-to-left language is on, the column order is
 * mirrored. For a printer whose company is not General, the page is one tall strip, and the last
 * bitmap is cropped to the height that drawSpace returns.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Arrays;

import com.dalvevex.arbdatabase.ArbStyleActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;

public class   ListMaterialsPrint  extends GeneralPrint {

    public String title = "Report";
    public String date = "Date";
    public ListMaterialsAdapter details;
    /**
     * Every cell is pageWidth / 5 wide with integer division, so with a 1003 px page each cell is
     * 200 px and the last 3 px stay blank.
     */
    private final int countCol = 5;

    /**
     * The adapter is asked with the row first and the column second, so the argument order here is
     * the reverse of this method's parameters.
     */
    public void rectItem(Canvas canvas, Rect rect, int index, int indexItem) {
            rectItemReport(canvas, rect,  details.getTextCol(indexItem, index), Color.WHITE, Color.BLACK);
    }

    public Bitmap[] Excute(ArbStyleActivity activity, int height, boolean isBold) {
        try {

            this.isBold = isBold;
            Bitmap[] bitArray;
            previewSize = height;
            // Height in pixels of every band the report draws: title parts, column titles and data
            // rows.
            pageRowHeight = 45;
            int spaceHeight;
            // Room for 40 pages at first. The array grows when a page break needs more.
            bitArray = new Bitmap[40];

            Canvas canvas;
            boolean isTer = false;

            ArbDbPrinterGlobal.TPrinter printer = Global.printerGlobal.getPrinter(Setting.printerReportsDef);
            // This setting swaps the A4 sides and so gives a landscape page.
            if (Setting.isPrintReportIncidentally) {
                pageWidth = ArbPrinterConst.pageHeightA4();
                pageHeight = ArbPrinterConst.pageWidthA4();
            } else {
                pageWidth =  ArbPrinterConst.pageWidthA4();
                pageHeight = ArbPrinterConst.pageHeightA4();
            }

            if (printer.company != ArbPrinterClass.PrinterCompany.General) {
                setBigSize(printer.sizePage);
                footerPrint = printer.footer;
                // The strip is numReportPages A4 heights tall, and isTer marks it for cropping at
                // the end.
                pageHeight = (int) (Setting.numReportPages * ArbPrinterConst.pageHeightA4());
                isTer = true;
            } else {
                // Only General printers reach this branch, and isPrintBillA4 then reserves one
                // empty row above the header.
                isPrintBillA4 = true;
            }

            bitArray[0] = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitArray[0]);
            canvas.getWidth();
            canvas.drawColor(Color.WHITE);
            int top = 0;

            if (isPrintBillA4)
                top = pageRowHeight + top;

            top = drawHeader(canvas, top);         // Draw Header
            top = top + pageRowHeight;

            // In right-to-left mode, column 4 is drawn at the left edge and column 0 at the right
            // edge.
            if (Setting.isUseRightLang) {
                int left = 0;
                for (int i = countCol - 1; i >= 0; i--) {
                    int width = pageWidth / countCol;
                    Rect rect = new Rect(left, top, left + width, top + pageRowHeight);
                    left += width;
                    rectTitle(canvas, rect, details.getTextTitle(i), false, isTer);
                }
            } else {
                int left = 0;
                for (int i = 0; i < countCol; i++) {
                    int width = pageWidth / countCol;
                    Rect rect = new Rect(left, top, left + width, top + pageRowHeight);
                    left += width;

                    rectTitle(canvas, rect, details.getTextTitle(i), false, isTer);
                }

            }
            // Index in bitArray of the page currently being drawn.
            int bitN = 0;
            for (int index = 0; index < details.rowCount; index++) {
                top = top + pageRowHeight;
                // The bottom margin is two rows plus getSpaceHeight(). For example, with
                // pageHeight 1000 and a space of 100, a page break happens once top reaches 1000 -
                // (90 + 100) = 810.
                if (top >= pageHeight - (pageRowHeight * 2 + getSpaceHeight())) {


                    if (isTer)
                        drawSpace(canvas, top + pageRowHeight, printer.sizePage);

                    bitN++;
                    // The array doubles when it runs out of slots, so 40 becomes 80.
                    if (bitN >= bitArray.length)
                        bitArray = Arrays.copyOf(bitArray, bitArray.length * 2);
                    bitArray[bitN] = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitArray[bitN]);
                    canvas.drawColor(Color.WHITE);
                    // Continuation pages start at (int) 67.5 = 67 px and repeat neither the header
                    // nor the column titles.
                    top = (int) (0 + pageRowHeight * 1.5);   // Not needed drawHeader
                }

                if (Setting.isUseRightLang) {
                    int left = 0;
                    for (int i = countCol - 1 ; i >=0 ; i--) {
                        int width = pageWidth / countCol;
                        // A null row draws nothing.
                        if (details.rows[index] != null) {
                            Rect rect = new Rect(left, top, left + width, top + pageRowHeight);
                            left += width;
                            rectItem(canvas, rect, i, index);
                        }
                    }
                } else {
                    int left = 0;
                    for (int i = 0; i < countCol; i++) {
                        int width = pageWidth / countCol;
                        if (details.rows[index] != null) {
                            Rect rect = new Rect(left, top, left + width, top + pageRowHeight);
                            left += width;
                            rectItem(canvas, rect, i, index);
                        }
                    }
                }

            }
            // The crop height comes from drawSpace, so it has to fit inside the last bitmap's
            // height.
            top = top + pageRowHeight;
            if (isTer) {
                spaceHeight = drawSpace(canvas, top, printer.sizePage);
                bitArray[bitN] = Bitmap.createBitmap(bitArray[bitN], 0, 0, bitArray[bitN].getWidth(), spaceHeight);
            }
            // Slots after bitN stay null, so a caller has to stop at the first null entry.
            return bitArray;

        } catch (Exception ex) {
            // Any exception returns null instead of a partial page array.
            Global.addError("Acc709", ex);
        }
        return null;
    }

    /**
     * Draws the title centred in a two-row band at 2x scale, then the date 2.5 rows lower, and
     * returns the y just below the date. For example, with top 45 the date goes at (int) 157.5 =
     * 157 and the method returns 202. It returns 0 on error.
     */
    public int drawHeader(Canvas canvas, int top) {
        try {

            Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight * 2);
            rectTextCenter(canvas, rect, title, false, 2f, true, false);

            top = (int) (top + pageRowHeight * 2.5);
            if (Setting.isUseRightLang)
                rectTextRight(canvas, new Rect(0, top, canvas.getWidth(), top + pageRowHeight), " " + date, false, true);
            else
                rectTextLeft(canvas, new Rect(0, top, canvas.getWidth(), top + pageRowHeight), " " + date, false, true);
            top = top + pageRowHeight;

            return top;

        } catch (Exception ex) {
            Global.addError("Acc456", ex);
        }
        return 0;
    }

}
