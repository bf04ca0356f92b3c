/*
 * Renders a single POS bond as a receipt bitmap by drawing its sections one below another onto a
 * canvas. Excute copies the print options into inherited fields, then calls the section drawers in
 * a fixed order; each takes the current vertical offset and returns the offset below what it drew.
 * drawBondSmart reads the bond from the database and sets the inherited accountGUID before
 * drawBalanceAccount runs.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BondPosPrint extends PaperBillPrint {

    public Bitmap Excute(String guid, int previewSize, boolean isBold, boolean isLatinName, int bigSize, int footerPrint) {

        try {
            setBigSize(bigSize);
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;

            // The page height must be set before the bitmap is created, because pageWidth and
            // pageHeight fix its size.
            setPageHeight(2);

            Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawColor(Color.WHITE); // لإلوان الخلفية

            int top = 0;

            top = drawHeading(canvas, top);
            top = drawTaxNumber(canvas, top);
            top = drawBondSmart(guid, canvas, top);
            // The offsets after the bond section and after the bottom information are kept and
            // passed with the final offset to getPrintFinal, which builds the returned bitmap.
            int topBond = top;
            top = drawBalanceAccount(canvas, top);
            top = drawUser(canvas, top);
            top = drawInformationBottom(canvas, top);
            int topBottom = top;
            top = drawSpace(canvas, top, bigSize);

            Bitmap bitmapOk = getPrintFinal(bitmap, top, topBottom, topBond);

            // The full-size working bitmap is released once getPrintFinal has produced its result;
            // on any exception the error is logged as Acc306 and null is returned.
            Global.freeBitmap(bitmap);

            return bitmapOk;
        } catch (Exception e) {
            Global.addError("Acc306", e);
        }
        return null;
    }

    /**
     * Looks up the bond by GUID, joined to its pattern and its contra account, and draws it
     * through the longer drawBondSmart overload using only the first row.
     */
    public int drawBondSmart(String posBondGUID, Canvas canvas, int top) {

        ArbDbCursor cursor = null;
        try {

            String sql = " select " +
                    "PosBonds.Debit, " +
                    "PosBonds.Credit, " +
                    "PosBonds.Number, " +
                    "PosBondsPatterns." + getFieldName() + " as BondName, " +
                    "Accounts." + getFieldName() + " as AccountName, " +
                    "PosBonds.ContraAccGUID, " +
                    "PosBonds.Date, " +
                    "PosBonds.Notes";

            sql += " from PosBonds " +
                    " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID " +
                    " inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID ";

            // With no matching row, or on an error, nothing is drawn and top comes back unchanged.
            sql += " where PosBonds.GUID = '" + posBondGUID + "' ";

            cursor = Global.con().rawQuery(sql);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                String bondName = cursor.getStr("BondName");
                String number = cursor.getStr("Number");
                String date = ArbDbFormat.date(cursor.getDate("Date"));
                String notes = cursor.getStr("Notes");
                double debit = cursor.getDouble("Debit");
                double credit = cursor.getDouble("Credit");
                String accountName = cursor.getStr("AccountName");
                // Stored in a field rather than returned, so the sections Excute draws after this
                // one can use the contra account.
                accountGUID = cursor.getGuid("ContraAccGUID");

                top = drawBondSmart(posBondGUID, canvas, top, bondName, number, date, accountName, notes, credit, debit, "");
            }
        } catch (Exception e) {
            Global.addError("Acc049", e);
        } finally {
            try {
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                Global.addError("Acc049", e);
            }
        }

        return top;
    }

    /**
     * Draws a header row of translated titles, then one value row for the account, advancing top
     * by one pageRowHeight for each; on an error it still advances one row.
     */
    public int drawDetails(Canvas canvas, int top, String accountName, double debit, double credit, String notes) {

        try {
            // An empty notes text passes isNotes = false to both rows, so header and value row get
            // the same layout.
            boolean isNotes = !notes.equals("");

            drawDetails(canvas, top, true, getLangName(R.string.acc_name), getLangName(R.string.debit), getLangName(R.string.credit), getLangName(R.string.notes), isNotes);
            top += pageRowHeight;

            drawDetails(canvas, top, true, accountName, debit, credit, notes, isNotes);
            top += pageRowHeight;

        } catch (Exception e) {
            Global.addError("Acc412", e);
            top += pageRowHeight;
        }

        return top;
    }
}
