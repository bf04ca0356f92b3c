/*
 * Draws one bitmap of a POS bill from the rows of PosPrintText.getSqlPos, one row per item. The
 * header fields are read from the first row. Excute sizes the bitmap from the row count. drawBill
 * draws the bill header, then drawItems walks all rows and draws the net. drawSpace and
 * getPrintFinal then produce the returned bitmap, and the working bitmap is freed. Both drawing
 * methods move the cursor to the first row themselves, so neither depends on where the other left
 * it.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Renders the short copy of a POS bill that goes with it to the remote system: bill numbers,
 * date, table, waiter and customer, the items with their quantities and totals, and the net.
 * It is printed in the user's language.
 */
public class RemoteSystemPrint extends PaperBillPrint {

    /**
     * Returns null for a bill without items or if any step throws.
     */
    public Bitmap Excute(String posGUID, int previewSize, boolean isBold, int bigSize, int footerPrint) {
        // The cursor is closed in finally on every path, including the early null return.
        ArbDbCursor cursor = null;
        try {
            setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.footerPrint = footerPrint;

            cursor = Global.con().rawQuery(PosPrintText.getSqlPos(getFieldName()), posGUID);
            cursor.moveToFirst();
            // A bill with no rows yields null.
            if (cursor.isAfterLast())
                return null;

            // The height depends on the item count and must be set before the bitmap is created.
            setPageHeight(cursor.getCountRow());
            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int top = 0;
            top = drawBill(cursor, canvas, top);
            top = drawItems(cursor, canvas, top);
            // Both marks are the end of the items and are passed to getPrintFinal.
            int topDetails = top;
            int topBottom = top;
            top = drawSpace(canvas, top, bigSize);

            Bitmap bitmapOk = getPrintFinal(bitmap, top, topBottom, topDetails);
            // The working bitmap is freed only after getPrintFinal has returned its result.
            Global.freeBitmap(bitmap);
            return bitmapOk;
        } catch (Exception e) {
            Global.addError("Acc1941", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public int drawBill(ArbDbCursor cursor, Canvas canvas, int top) {
        try {
            cursor.moveToFirst();
            String number = cursor.getStr("Number");
            String numberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
            // On the offline connection both numbers get an F prefix.
            if (Global.isConOffline1) {
                number = "F" + number;
                numberDay = "F" + numberDay;
            }
            String posName = cursor.getStr("PosName");
            // With no POS name, the generic bill label is used.
            if (posName.equals(""))
                posName = getLangName(R.string.bill);

            top += drawTypeBill(canvas, new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig()), posName);
            // Lines for a missing table, waiter or customer stay empty and are skipped below.
            String[] rows = {
                    getLangName(R.string.number) + ": " + number + "   " + getLangName(R.string.no_daily) + ": " + numberDay,
                    getLangName(R.string.acc_date) + ": " + ArbDbFormat.date(cursor.getDateTime("DateTime")) + "   " + ArbDbFormat.time(cursor.getDateTime("DateTime")),
                    cursor.getStr("TableName").equals("") ? "" : getLangName(R.string.table) + ": " + cursor.getStr("TableName"),
                    cursor.getStr("HostName").equals("") ? "" : getLangName(R.string.waiter) + ": " + cursor.getStr("HostName"),
                    cursor.getStr("CustomerName").equals("") ? "" : getLangName(R.string.customer) + ": " + cursor.getStr("CustomerName")};
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].equals(""))
                    continue;
                Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
                if (isUseRightLang())
                    rectTextRight(canvas, rect, rows[i], false);
                else
                    rectTextLeft(canvas, rect, rows[i], false);
                top += pageRowHeight;
            }
        } catch (Exception e) {
            Global.addError("Acc1942", e);
        }
        return top;
    }

    public int drawItems(ArbDbCursor cursor, Canvas canvas, int top) {
        try {
            // The heading row of the items: name, quantity and total.
            drawDetails(canvas, top, true, getLangName(R.string.acc_name), getLangName(R.string.qty), getLangName(R.string.total));
            top += pageRowHeight;

            double net = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                double fact = cursor.getDouble("Fact");
                // Quantity and total are divided by Fact, and a zero Fact counts as 1. Qty 12 and
                // Total 60 with Fact 6 print as 2 and 10.
                if (fact == 0)
                    fact = 1;
                double qty = cursor.getDouble("Qty") / fact;
                // net is overwritten on each row, so the value printed is TotalNetAll of the last
                // row.
                net = cursor.getDouble("TotalNetAll");
                // Lines with zero quantity are not drawn but still update net.
                if (qty != 0) {
                    drawDetails(canvas, top, true, cursor.getStr("MaterialName"), ArbDbFormat.qty(qty), ArbDbFormat.price(cursor.getDouble("Total") / fact));
                    top += pageRowHeight;
                }
                cursor.moveToNext();
            }

            // The net is centred over two rows at 1.5 times the text size.
            Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight * 2);
            rectTextCenter(canvas, rect, getLangName(R.string.net) + ": " + ArbDbFormat.pricePrint(net), true, 1.5F, false, false);
            top += pageRowHeight * 2;
        } catch (Exception e) {
            Global.addError("Acc1943", e);
        }
        return top;
    }
}
