/*
 * Draws the tax slip of one TaxID onto a white bitmap and returns what getPrintFinal makes of it.
 * Excute stores the print options in inherited fields, sizes the page from the count of Taxes rows
 * plus 10, and stacks the heading, tax number, TaxID block, user, bottom information and space,
 * each draw call taking the current top and returning the next. drawTaxID fills the tax rows with
 * startTax and addTax before drawTotal and drawTax print them.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Renders the tax slip of one migration: the POS bills that got the same TaxID when they were
 * sent, with their count, dates, totals and the tax of each rate.
 */
public class TaxPrint extends PaperBillPrint {

    /**
     * Returns null if any step throws. The error is logged.
     */
    public Bitmap Excute(int taxID, int previewSize, boolean isBold, boolean isLatinName, int bigSize, int footerPrint) {
        try {
            setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            setPageHeight(Global.con().getCount("Taxes") + 10);

            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            int top = 0;
            top = drawHeading(canvas, top);
            top = drawTaxNumber(canvas, top);
            top = drawTaxID(taxID, canvas, top);
            // topDetails marks where the TaxID block ends and topBottom where the bottom
            // information ends; both go to getPrintFinal together with the final top.
            int topDetails = top;
            top = drawUser(canvas, top);
            top = drawInformationBottom(canvas, top);
            int topBottom = top;
            top = drawSpace(canvas, top, bigSize);

            Bitmap bitmapOk = getPrintFinal(bitmap, top, topBottom, topDetails);
            // Only getPrintFinal's result is returned; the full-size bitmap is freed here.
            Global.freeBitmap(bitmap);
            return bitmapOk;
        } catch (Exception e) {
            Global.addError("Acc1921", e);
        }
        return null;
    }

    /**
     * The title with the tax number, the bill count and dates, the totals of the bills, then the
     * tax rows as a bill prints them.
     */
    public int drawTaxID(int taxID, Canvas canvas, int top) {
        ArbDbCursor cursor = null;
        try {
            // Both queries share this where clause, with taxID bound to its placeholder each time.
            String where = " where Pos.TaxID = ? ";
            String sql = " select count(*) as CountBill, min(Pos.Date) as DateFirst, max(Pos.Date) as DateLast, "
                    + " sum(Pos.Total) as TotalAll, sum(Pos.Disc) as DiscAll, sum(Pos.Extra) as ExtraAll, "
                    + " sum(Pos.Tax) as TaxAll, sum(Pos.TotalNet) as TotalNetAll "
                    + " from Pos " + where;
            cursor = Global.con().rawQuery(sql, taxID);
            cursor.moveToFirst();
            // With no row, nothing is drawn and top comes back unchanged.
            if (cursor.isAfterLast())
                return top;
            int countBill = cursor.getInt("CountBill");
            String dateFirst = ArbDbFormat.date(cursor.getDate("DateFirst"));
            String dateLast = ArbDbFormat.date(cursor.getDate("DateLast"));
            double total = cursor.getDouble("TotalAll");
            double disc = cursor.getDouble("DiscAll");
            double extra = cursor.getDouble("ExtraAll");
            double tax = cursor.getDouble("TaxAll");
            double net = cursor.getDouble("TotalNetAll");
            // Closed and set to null before the variable is reused, so the finally block closes
            // only the second cursor.
            cursor.close();
            cursor = null;

            // drawTypeBill returns the height it used, which is added to top; drawDetails below
            // returns nothing, so top is advanced by pageRowHeight by hand.
            top += drawTypeBill(canvas, new Rect(0, top, canvas.getWidth(), top + getPageRowHeightBig()),
                    getLangName(R.string.tax) + ": " + Integer.toString(taxID));

            String date = dateFirst;
            // One date is shown when the first and last dates are the same; otherwise the text is
            // 'first - last'.
            if (!dateLast.equals(dateFirst))
                date = dateFirst + " - " + dateLast;
            drawDetails(canvas, top, true, getLangName(R.string.bills), Integer.toString(countBill), date);
            top += pageRowHeight;

            // The tax of each rate, from the items of the bills.
            startTax();
            // Qty * Price is divided by the factor of the item's unit: Unity 1 to 4 picks
            // Unit2Fact to Unit5Fact, a factor of 0 is read as 1 so nothing divides by zero, and
            // any other Unity divides by 1. Example: Qty 3, Price 12, Unity 1 and Unit2Fact 6 give
            // 6. The item's VatGUID picks its tax; when it is the all-zero GUID, the material's
            // TaxGUID does.
            sql = " select Taxes.GUID as TaxGUID, Coalesce(Taxes." + getFieldName() + ", '') as TaxName, Coalesce(Taxes.Price, 0) as TaxPrice, "
                    + " sum(PosItems.Qty * PosItems.Price / case PosItems.Unity When 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end When 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end When 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end When 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end else 1 end) as Total, sum(PosItems.Extra) as Extra, sum(PosItems.Disc) as Disc, sum(PosItems.VAT) as VAT "
                    + " from Pos "
                    + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " left join Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) "
                    + where
                    + " group by Taxes.GUID, Taxes." + getFieldName() + ", Taxes.Price ";
            cursor = Global.con().rawQuery(sql, taxID);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The amount passed to addTax is Total plus the items' extra minus their discount:
                // Total 100, Extra 5 and Disc 10 give 95.
                double extraItems = cursor.getDouble("Extra") - cursor.getDouble("Disc");
                addTax(cursor.getGuid("TaxGUID"), cursor.getStr("TaxName"), cursor.getDouble("TaxPrice"),
                        cursor.getDouble("Total") + extraItems, cursor.getDouble("VAT"));
                cursor.moveToNext();
            }

            // The bill-level sums from the first query feed the totals, and drawTax then receives
            // the net.
            top = drawTotal(canvas, top, 0, disc, 0, tax, extra, 0, total, 0, net);
            top = drawTax(canvas, top, net);
        } catch (Exception e) {
            Global.addError("Acc1922", e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return top;
    }
}
