/*
 * Draws a cash movement receipt onto a white bitmap with the PaperBillPrint helpers. Excute sets
 * the print options, reads the data when none is passed and sizes the page from the line count. It
 * then draws each block in turn, with every draw step returning the next top, and passes the marks
 * topDetails and topBottom to getPrintFinal for the final image.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;

/**
 * Renders a cash movement (a bond of the movement fund patterns) into a bitmap: its number, date
 * and notes, the lines of its entry and their totals.
 */
public class MovementFundPrint extends PaperBillPrint {

    /**
     * Without an adapter the lines are read for fundGUID. Returns null if any step throws.
     */
    public Bitmap Excute(MovementFundAdapter fund, String fundGUID, int previewSize, boolean isBold, boolean isLatinName,
                         int bigSize, int footerPrint) {
        try {
            // The options are set before the page is sized and drawn, because the drawing helpers
            // read these fields.
            setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            if (fund == null)
                fund = new MovementFundAdapter(fundGUID);

            // Five rows are added to the line count. For example, three entry lines give a page
            // sized for eight rows.
            setPageHeight(fund.rowCount + 5);

            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int top = 0;
            top = drawHeading(canvas, top);
            top = drawTaxNumber(canvas, top);
            top = drawFund(fund, canvas, top);
            int topDetails = top;
            top = drawUser(canvas, top);
            top = drawInformationBottom(canvas, top);
            int topBottom = top;
            top = drawSpace(canvas, top, bigSize);

            Bitmap bitmapOk = getPrintFinal(bitmap, top, topBottom, topDetails);
            // The working bitmap is freed once getPrintFinal has produced the returned image.
            Global.freeBitmap(bitmap);
            return bitmapOk;
        } catch (Exception e) {
            Global.addError("Acc1931", e);
        }
        return null;
    }

    public int drawFund(MovementFundAdapter fund, Canvas canvas, int top) {
        try {
            // drawTypeBill returns the height it used, which is added to top.
            top += drawTypeBill(canvas, new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig()), getLangName(R.string.movement_fund));

            // On an offline connection the number is printed with an F prefix.
            String number = Integer.toString(fund.number);
            if (Global.isConOffline1)
                number = "F" + number;
            String date = ArbDbFormat.date(fund.date);
            Rect rectNumber = new Rect(0, top, canvas.getWidth() / 2, top + pageRowHeight);
            Rect rectDate = new Rect(canvas.getWidth() / 2, top, canvas.getWidth(), top + pageRowHeight);
            // In a right-to-left language the halves swap: the number is drawn in the right half
            // and the date in the left.
            if (isUseRightLang()) {
                rectTextRight(canvas, rectDate, getLangName(R.string.number) + ": " + number, false);
                rectTextRight(canvas, rectNumber, getLangName(R.string.acc_date) + ": " + date, false);
            } else {
                rectTextLeft(canvas, rectNumber, getLangName(R.string.number) + ": " + number, false);
                rectTextLeft(canvas, rectDate, getLangName(R.string.acc_date) + ": " + date, false);
            }
            top += pageRowHeight;

            // The bond notes take a row only when they are not empty.
            if (!fund.notes.equals("")) {
                Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                if (isUseRightLang())
                    rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + fund.notes, false, true);
                else
                    rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + fund.notes, false, true);
                top += pageRowHeight;
            }

            // The notes column shows only when a line has notes.
            boolean isNotes = false;
            for (int i = 0; i < fund.rowCount; i++)
                if (!fund.row[i].notes.equals(""))
                    isNotes = true;

            // Draws a header row, one row for each line and a totals row, each one pageRowHeight
            // high.
            drawDetails(canvas, top, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isNotes);
            top += pageRowHeight;
            for (int i = 0; i < fund.rowCount; i++) {
                drawDetails(canvas, top, true, fund.row[i].accName, fund.row[i].debit, fund.row[i].credit, fund.row[i].notes, isNotes);
                top += pageRowHeight;
            }
            drawDetails(canvas, top, true, getLangName(R.string.total), fund.getTotalDebit(), fund.getTotalCredit(), "", isNotes);
            // The totals row is followed by one blank row. top is returned even after an error, so
            // the caller keeps drawing below.
            top += pageRowHeight * 2;
        } catch (Exception e) {
            Global.addError("Acc1932", e);
        }
        return top;
    }
}
