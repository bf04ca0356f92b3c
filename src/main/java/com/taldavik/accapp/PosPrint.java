/*
 * Renders a saved point-of-sale bill as a white ARGB bitmap for a receipt printer. Excute builds
 * one SQL query for the bill and passes the same cursor to drawBill, drawDetails and drawTotal,
 * each of which rewinds it. The query returns either one row per item or, when item accumulation
 * is on, one summed row per material, unit, price, tax and adjustment rates. Bill-level columns
 * repeat on every row, so the header and totals are read from the first row. drawBill must run
 * before the customer-info check and drawBarcodeInvoice, because it may switch on isPrintCustInfo
 * and it fills _numberBarcode.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The drawing helpers, row heights, page size and flags used unqualified below are inherited from
 * PaperBillPrint; this subclass supplies the POS query, header, item table and totals.
 */
public class PosPrint extends PaperBillPrint {
    /**
     * Zero-padded bill number that drawBill builds and drawBarcodeInvoice reads in Excute; it
     * keeps the last drawn bill's value until drawBill runs again.
     */
    private String _numberBarcode = "";

    /**
     * Returns the finished receipt bitmap for the given bill GUID, or null when building the query
     * fails, the query finds no rows, or a drawing step throws. The arguments are stored in
     * inherited fields first, so every draw method sees this call's size, bold, Latin-name and
     * footer choices; bigSize instead goes to setBigSize and drawSpace.
     */
    public Bitmap Excute(String PosGUID, int previewSize, boolean isBold, boolean isLatinName, int bigSize, int footerPrint) {
        String sql = "";
        try {
            // Reset from the setting on each call because drawBill switches it on for TypeBill 3;
            // without the reset that switch would carry over to the next bill printed by this
            // object.
            isPrintCustInfo = Setting.isPrintCustInfo;
            this.isBold = isBold;
            this.previewSize = previewSize;
            this.isLatinName = isLatinName;
            this.footerPrint = footerPrint;
            // When this setting is off, currencyCode keeps whatever value it already held.
            if (Setting.isPrintShowCurrency) {
                currencyCode = " " + Global.getCurrencyCodeDef();
            }

            // Single quotes in the GUID are doubled so the value stays one SQL string literal;
            // String.valueOf turns a null GUID into the text null instead of throwing.
            String mWhere = " where Pos.GUID = '" + String.valueOf(PosGUID).replace("'", "''") + "'";
            // Accumulation merges equal lines by grouping on material, unit, price, tax and the
            // item discount and extra rates, summing Qty, BonusQty, VAT, Disc, Extra and
            // Qty*Price. For example, two lines of one material at price 5 with Qty 2 and 3 come
            // back as one row with Qty 5 and Total 25.
            if (Setting.isAccumulationMaterialInPrinter) {
                // Bill-level columns carry an All suffix so any item row can supply them without
                // clashing with the item's own Disc, Extra and Total columns.
                sql = " select PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(PosPatterns." + getFieldName() + ", '') as PosName, coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, TypeBill, StateBill, AddressID, "
                        + " Pos.Extra as ExtraAll, Pos.Payment as PaymentAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, "
                        + " Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, sum(PosItems.Qty) as Qty, sum(PosItems.BonusQty) as BonusQty, sum(PosItems.VAT) as VAT, sum(PosItems.Disc) as Disc, PosItems.DiscCelsius, sum(PosItems.Extra) as Extra, PosItems.ExtraCelsius, sum(PosItems.Qty * PosItems.Price) as Total "
                        + " ,PosItems.Unity as UnityID "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2 "
                        + "   When 2 then Materials.Unit3 "
                        + "   When 3 then Materials.Unit4 "
                        + "   When 4 then Materials.Unit5 "
                        + "   else ";
                // Unit numbers 1 to 4 pick the material's second to fifth unit names. Any other
                // value takes this branch, which gives the base unit only when isPrintUnityBill is
                // set and otherwise an empty name; the unit column then hides unless another row
                // has a name.
                if (isPrintUnityBill) {
                    sql += " Materials.Unity ";
                } else {
                    sql += " '' ";
                }
                // Fact defaults to 1 for the base unit, and Barcode follows the same unit choice,
                // so quantity conversion and barcode match the unit actually sold.
                sql += "  end as UnityName "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + "  end as Fact "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Barcode2 "
                        + "   When 2 then Materials.Barcode3 "
                        + "   When 3 then Materials.Barcode4 "
                        + "   When 4 then Materials.Barcode5 "
                        + "   else Materials.Barcode "
                        + "  end as Barcode "
                        + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
                        + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                        + " , Taxes.GUID as TaxGUID ";
                // A constant empty Notes column is selected when notes are off, so drawDetails can
                // read the Notes name in every case.
                if (isPrintNotesBill) {
                    sql += ", PosItems.Notes as Notes";
                } else {
                    sql += ", '' as Notes";
                }
                // Inner joins on PosItems, PosPatterns and Materials return nothing for a bill
                // without items or with an item whose material is missing. Customers, Tables,
                // Hosts and Taxes are left joins, so absent ones give the coalesced defaults.
                // Taxes match the item's VatGUID, or the material's TaxGUID when the item's
                // VatGUID is the all-zero GUID. Every non-aggregated column is grouped; the Pos
                // columns are constant within one bill, so only item columns split groups.
                sql += " from Pos "
                        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Tables on Tables.GUID = Pos.TableGUID "
                        + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                        + " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) "
                        + "  "
                        + mWhere
                        + " group by Materials." + getFieldName() + ", Materials." + getFieldLatinName() + ", PosItems.Unity, Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, PosItems.Price, Taxes." + getFieldName() + ", Taxes.Price, Taxes.GUID, PosItems.DiscCelsius, PosItems.ExtraCelsius "
                        + " ,PosPatterns.Code, Pos.Number, Pos.NumberDay, Pos.PayType, Customers." + getFieldName() + ", PosPatterns." + getFieldName() + ",Tables." + getFieldName() + ", Hosts." + getFieldName() + ", Pos.Date, Pos.DateTime, Pos.Notes, Customers.GUID, TypeBill, StateBill, AddressID "
                        + " , Pos.Extra, Pos.Payment, Pos.Total, Pos.TotalNet, Pos.Paid, Pos.Tax, Pos.Disc, Pos.DiscCelsius, Pos.TaxCelsius ";
                // Notes join the grouping only when they are selected, so items with different
                // notes then print as separate rows.
                if (isPrintNotesBill) {
                    sql += ", PosItems.Notes";
                }
            } else {
                // Without accumulation each PosItems row becomes one cursor row; Total is still
                // Qty * Price, so drawDetails derives the price the same way in both modes.
                sql = " select PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(PosPatterns." + getFieldName() + ", '') as PosName, coalesce(Tables." + getFieldName() + ", '') as TableName, coalesce(Hosts." + getFieldName() + ", '') as HostName, Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, TypeBill, StateBill, AddressID, "
                        + " Pos.Extra as ExtraAll, Pos.Payment as PaymentAll, Pos.Total as TotalAll, Pos.TotalNet as TotalNetAll, Pos.Paid as PaidAll, Pos.Tax as TaxValueAll, Pos.Disc as DiscValueAll, Pos.DiscCelsius as DiscCelsiusAll, Pos.TaxCelsius as TaxCelsiusAll, "
                        + " Materials." + getFieldName() + " as MaterialName, Materials." + getFieldLatinName() + " as MaterialLatinName, PosItems.Qty, PosItems.BonusQty, PosItems.VAT, PosItems.Disc as Disc, PosItems.DiscCelsius, PosItems.Extra as Extra, PosItems.ExtraCelsius, (PosItems.Qty * PosItems.Price) as Total, " + (isPrintNotesBill ? "PosItems.Notes" : "'' as Notes") + " "
                        + " ,PosItems.Unity as UnityID "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2 "
                        + "   When 2 then Materials.Unit3 "
                        + "   When 3 then Materials.Unit4 "
                        + "   When 4 then Materials.Unit5 "
                        + "   else ";
                if (isPrintUnityBill) {
                    sql += " Materials.Unity ";
                } else {
                    sql += " '' ";
                }
                sql += " end as UnityName "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Unit2Fact "
                        + "   When 2 then Materials.Unit3Fact "
                        + "   When 3 then Materials.Unit4Fact "
                        + "   When 4 then Materials.Unit5Fact "
                        + "   else 1 "
                        + "  end as Fact "
                        + " ,case PosItems.Unity "
                        + "   When 1 then Materials.Barcode2 "
                        + "   When 2 then Materials.Barcode3 "
                        + "   When 3 then Materials.Barcode4 "
                        + "   When 4 then Materials.Barcode5 "
                        + "   else Materials.Barcode "
                        + "  end as Barcode "
                        + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
                        + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                        + " , Taxes.GUID as TaxGUID "
                        + " from Pos "
                        + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Tables on Tables.GUID = Pos.TableGUID "
                        + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                        + " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID "
                        + " left join Taxes as Taxes on (Taxes.GUID = PosItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and PosItems.VatGUID = '00000000-0000-0000-0000-000000000000')) "
                        + "  "
                        + mWhere;
            }
        } catch (Exception ex) {
            // A failure while building the query is logged and yields no bitmap.
            Global.addError("Acc606", ex);
            return null;
        }

        ArbDbCursor cursor = null;
        Bitmap bitmap = null;
        try {
            cursor = Global.con().rawQuery(sql);

            cursor.moveToFirst();
            // No rows means an unknown GUID or a bill without joinable items; null is returned and
            // the finally block still closes the cursor.
            if (cursor.isAfterLast()) {
                return null;
            }

            // Read before drawing, while the cursor is on its first row; this is the GUID the
            // customer-info block receives.
            String customerGUID = cursor.getGuid("CustomerGUID");

            setBigSize(bigSize);
            // The page height comes from the row count before the bitmap exists, because the
            // bitmap size is fixed once it is created.
            setPageHeight(cursor.getCountRow());

            // Create Bitmap and Canvas based on bill size...
            bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draw white on entire bitmap...
            canvas.drawColor(Color.WHITE);

            int y = 0;

            // Each step gets the current top y and returns the y below what it drew, so the call
            // order is the top-to-bottom order on the receipt.
            y = drawHeading(canvas, y);
            y = drawTaxNumber(canvas, y);
            y = drawBill(cursor, canvas, y);
            y = drawDetails(cursor, canvas, y);
            // yDetails marks the end of the item table; it goes to getPrintFinal together with
            // yBottom and the final y.
            int yDetails = y;
            y = drawTotal(cursor, canvas, y);
            y = drawBalanceCustomer(canvas, y);
            // Checked only after drawBill, which turns isPrintCustInfo on when TypeBill is 3.
            if (isPrintCustInfo || Setting.isPrintCustInfoQr) {
                y = drawCustInfo1(canvas, customerGUID, y);
            }
            // _numberBarcode was filled by drawBill above; called any earlier, this would get the
            // previous bill's number or an empty one.
            y = drawBarcodeInvoice(canvas, PosGUID, _numberBarcode, y);
            y = drawUser(canvas, y);
            y = drawInformationBottom(canvas, y);
            // Taken before drawSpace, which receives bigSize and adds the trailing space, so
            // yBottom excludes that space.
            int yBottom = y;
            y = drawSpace(canvas, y, bigSize);

            Bitmap printFinal = getPrintFinal(bitmap, y, yBottom, yDetails);
            // The working bitmap is released after getPrintFinal has used it; only printFinal goes
            // back to the caller.
            Global.freeBitmap(bitmap);
            return printFinal;
        } catch (Exception ex) {
            // Drawing errors are logged under the same code as query errors and also give null.
            Global.addError("Acc606", ex);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Draws the bill header from the first cursor row and returns the y below it. It also sets the
     * inherited customerGUID and isPrintAddress2, may set isPrintCustInfo, and sets
     * _numberBarcode. On any exception it logs and returns y as far as drawing had advanced.
     */
    public int drawBill(ArbDbCursor cursor, Canvas canvas, int y) {
        String PatternsCode;
        String Number;
        String NumberDay;
        String Date;
        String Time;
        String CustomerName;
        String PosName;
        String TableName;
        String HostName;
        String Notes;
        String PayType;
        int TypeBill;
        int StateBill;

        try {
            // Rewinds so the header always comes from the first row; the Pos columns are identical
            // on every row.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                PatternsCode = cursor.getStr("PatternsCode");
                Number = cursor.getStr("Number");
                NumberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
                Date = ArbDbFormat.date(cursor.getDate("Date"));
                Time = ArbDbFormat.time(cursor.getDateTime("DateTime"));
                CustomerName = cursor.getStr("CustomerName");
                PosName = cursor.getStr("PosName");
                TableName = cursor.getStr("TableName");
                HostName = cursor.getStr("HostName");
                Notes = cursor.getStr("NotesMain");
                // PayType here, and TypeBill and StateBill below, are used as array indexes into
                // Const tables; a value outside an array throws and lands in the catch.
                PayType = Global.getLang(Const.itemsPayment[cursor.getInt("PayType")]);
                customerGUID = cursor.getGuid("CustomerGUID");
                // isPrintAddress2 is true only when AddressID is exactly 1.
                isPrintAddress2 = (cursor.getInt("AddressID") == 1);

                TypeBill = cursor.getInt("TypeBill");
                StateBill = cursor.getInt("StateBill");
                // TypeBill 3 forces the customer-info block that Excute draws after the totals.
                if (TypeBill == 3) {
                    isPrintCustInfo = true;
                }

            } else {
                // Empty defaults make the optional header lines below skip themselves, while
                // TypeBill and StateBill 0 still index the first entries of their name tables.
                PatternsCode = "";
                Number = "";
                NumberDay = "";
                Date = "";
                Time = "";
                CustomerName = "";
                PosName = "";
                TableName = "";
                HostName = "";
                Notes = "";
                PayType = "";
                TypeBill = 0;
                StateBill = 0;
            }

            // بارکد
            _numberBarcode = Number;
            // Left-pads to at least eight characters and then adds one more zero. For example,
            // "123" becomes "000000123" and an empty number becomes nine zeros, while longer
            // numbers get only the single extra zero. This runs before the offline and pattern
            // prefixes are added, so they never reach the barcode.
            while (_numberBarcode.length() < 8) {
                _numberBarcode = "0" + _numberBarcode;
            }
            _numberBarcode = "0" + _numberBarcode;

            String TypeBill_Name = getLangName(Const.itemsTypeBill[TypeBill]);
            String StateBill_Name = getLangName(Const.itemsStateT[StateBill]);
            // Offline bills get an F prefix on both numbers, and the pattern code is added after
            // it, so with pattern code PC the number 123 prints as PC_F123.
            if (Global.isConOffline1) {
                Number = "F" + Number;
                NumberDay = "F" + NumberDay;
            }

            // In SmartPos mode the header never shows the customer.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                CustomerName = "";
            }

            if (Setting.isPatternsCodePrint) {
                Number = PatternsCode + "_" + Number;
                NumberDay = PatternsCode + "_" + NumberDay;
            }

            // Default pattern names are replaced by the generic bill title
            if ((PosName.equals(""))
                    || (PosName.equals("Touch sales"))
                    || (PosName.equals("Barcode sales"))
                    || (PosName.equals("Quick sales"))
                    || (PosName.equals("\u0645\u0628\u064a\u0639\u0627\u062a \u0644\u0645\u0633"))
                    || (PosName.equals("\u0645\u0628\u064a\u0639\u0627\u062a \u0627\u0644\u0628\u0627\u0631\u0643\u0648\u062f"))
                    || (PosName.equals("\u0645\u0628\u064a\u0639\u0627\u062a \u0633\u0631\u064a\u0639\u0629"))) {
                PosName = getLangName(R.string.bill);
            }

            // When type printing is on and the type has a name, non-empty notes are put before it:
            // notes N and type T give "N / T". Otherwise only the notes remain, and an empty
            // result drops the notes line.
            if ((Setting.isPrintTypePos) && (!TypeBill_Name.equals(""))) {
                if (!Notes.equals("")) {
                    TypeBill_Name = Notes + " / " + TypeBill_Name;
                }
            } else {
                TypeBill_Name = Notes;
            }

            // PosPatterns
            if (Setting.isShowPosPatternsTitle == false) {
                PosName = "";
            }

            // Numbers
            if (Setting.isShowBillNumber == false) {
                // With the number row hidden, the daily number moves into the title: an emptied
                // title becomes the daily-number label, so the title reads as that label followed
                // by ": 7", or the pattern name followed by ": 7".
                if (PosName.equals("")) {
                    PosName = getLangName(R.string.no_daily);
                }

                PosName += ": " + NumberDay;
            }

            // Right-aligned layout. Unlike the other branch, it skips the title row when PosName
            // is empty.
            if (isUseRightLang()) {
                if (!PosName.equals("")) {
                    y += drawTypeBill(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()), PosName);
                }

                // The state row is centered in both layouts and is drawn only when isPrintStatePos
                // is set.
                if (Setting.isPrintStatePos) {
                    rectTextCenter(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), StateBill_Name, false, 1, false, false);
                    y += pageRowHeight;
                }
                if (Setting.isShowBillNumber) {
                    // The daily number sits in the left half and the bill number in the right half
                    // of one row; in restaurant mode the daily number is drawn with extra
                    // arguments, including 1.3.
                    Rect r1Right = new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight);
                    if (Setting.isPosRestaurant()) {
                        rectTextRight(canvas, r1Right, getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
                    } else {
                        rectTextRight(canvas, r1Right, getLangName(R.string.no_daily) + ": " + NumberDay, false, false);
                    }


                    Rect r1Left = new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight);
                    rectTextRight(canvas, r1Left, getLangName(R.string.number) + ": " + Number, false);

                    y += pageRowHeight;
                }

                // oneLine stays true while the time is unprinted. The time goes in the first row's
                // free half when there is no table, else in the second row when there is no
                // waiter, else on a full row of its own.
                boolean oneLine = true;
                if (!TableName.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.table) + ": " + TableName, false);
                } else if (!Time.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    oneLine = false;
                }
                if (!Date.equals("")) {
                    rectTextRight(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);
                }
                // The row advances even when both halves are empty, so the table/date and
                // waiter/customer rows always take space.
                y += pageRowHeight;

                if (!HostName.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.waiter) + ": " + HostName, false);
                } else if ((!Time.equals("")) && (oneLine)) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    oneLine = false;
                }
                if (!CustomerName.equals("")) {
                    rectTextRight(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.customer) + ": " + CustomerName, false);
                }
                y += pageRowHeight;

                if ((!Time.equals("")) && (oneLine)) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    y += pageRowHeight;
                }

                // The payment row shows the localized pay-type name read from the first row, and
                // only when isPrintPayTypePos is set.
                if (Setting.isPrintPayTypePos) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.payment) + ": " + PayType, false);
                    y += pageRowHeight;
                }

                if (!TypeBill_Name.equals("")) {
                    rectTextRight(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.notes) + ": " + TypeBill_Name, false, true);
                    y += pageRowHeight;
                }
            } else {
                // Left-aligned layout calls drawTypeBill even when PosName is empty.
                y += drawTypeBill(canvas, new Rect(0, y, canvas.getWidth(), y + getPageRowHeightBig()), PosName);

                if (Setting.isPrintStatePos) {
                    rectTextCenter(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), StateBill_Name, false, 1, false, false);
                    y += pageRowHeight;
                }
                if (Setting.isShowBillNumber) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.number) + ": " + Number, false);

                    if (Setting.isPosRestaurant()) {
                        rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.no_daily) + ": " + NumberDay, false, true, false, 1.3);
                    } else {
                        rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.no_daily) + ": " + NumberDay, false);
                    }

                    y += pageRowHeight;
                }

                // The date shares the first row with the table or time, in the left half, and is
                // drawn before y advances.
                if (!Date.equals("")) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.acc_date) + ": " + Date, false);
                }

                boolean oneLine = true;
                if (!TableName.equals("")) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.table) + ": " + TableName, false);
                } else {
                    if (!Time.equals("")) {
                        rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                        oneLine = false;
                    }
                }
                y += pageRowHeight;

                if (!CustomerName.equals("")) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth() / 2, y + pageRowHeight), getLangName(R.string.customer) + ": " + CustomerName, false);
                }
                if (!HostName.equals("")) {
                    rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.waiter) + ": " + HostName, false);
                } else {
                    if ((!Time.equals("")) && (oneLine)) {
                        rectTextLeft(canvas, new Rect(canvas.getWidth() / 2, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                        oneLine = false;
                    }
                }
                y += pageRowHeight;

                if ((!Time.equals("")) && (oneLine)) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.time) + ": " + Time, false);
                    y += pageRowHeight;
                }

                if (Setting.isPrintPayTypePos) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.payment) + ": " + PayType, false);
                    y += pageRowHeight;
                }

                if (!TypeBill_Name.equals("")) {
                    rectTextLeft(canvas, new Rect(0, y, canvas.getWidth(), y + pageRowHeight), getLangName(R.string.notes) + ": " + TypeBill_Name, false, true);
                    y += pageRowHeight;
                }
            }

            return y;
        } catch (Exception ex) {
            // The error is logged and the y reached so far is returned, so later sections draw
            // below whatever was already drawn.
            Global.addError("Acc065", ex);
            return y;
        }
    }

    /**
     * Reads the bill-level totals from the first row, which every row carries, and hands them to
     * the drawTotal overload that does the drawing. With no rows all amounts stay 0; on an
     * exception the y passed in is returned unchanged.
     */
    public int drawTotal(ArbDbCursor cursor, Canvas canvas, int y) {
        double DiscCelsiusAll = 0;
        double DiscValueAll = 0;
        double TaxCelsiusAll = 0;
        double TaxValueAll = 0;
        double ExtraAll = 0;
        double PaymentAll = 0;
        double TotalAll = 0;
        double TotalNetAll = 0;
        double PaidAll = 0;
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                DiscCelsiusAll = cursor.getDouble("DiscCelsiusAll");
                DiscValueAll = cursor.getDouble("DiscValueAll");
                TaxCelsiusAll = cursor.getDouble("TaxCelsiusAll");
                TaxValueAll = cursor.getDouble("TaxValueAll");
                ExtraAll = cursor.getDouble("ExtraAll");
                PaymentAll = cursor.getDouble("PaymentAll");
                TotalAll = cursor.getDouble("TotalAll");
                PaidAll = cursor.getDouble("PaidAll");
                TotalNetAll = cursor.getDouble("TotalNetAll");
            }

            Global.addMes("taxValue: " + Double.toString(TaxValueAll));

            y = drawTotal(canvas, y, DiscCelsiusAll, DiscValueAll, TaxCelsiusAll, TaxValueAll, ExtraAll, PaymentAll, TotalAll, PaidAll, TotalNetAll);

        } catch (Exception ex) {
            Global.addError("Acc096", ex);
            Global.addMes("");
        }
        return y;
    }

    /**
     * Draws the item table in two passes over the cursor. The first pass decides which optional
     * columns appear; the second draws one row per item, feeds addTax and sums the quantity. It
     * then draws the quantity total and the tax summary and returns the y below them; on an
     * exception it logs and adds one row height.
     */
    public int drawDetails(ArbDbCursor cursor, Canvas canvas, int y) {
        double TotalQty = 0;

        try {
            // Called before the loop's addTax calls, and drawTax follows after the loop; this
            // method runs that whole sequence for the bill.
            startTax();

            String MaterialName;
            String MaterialLatinName;
            double Qty;
            double BonusQty;
            double VAT;
            double Fact;
            double Price;
            double Extra;
            double TotalNet = 0;
            String Unity;
            String Notes;
            String Barcode;
            String TaxName;
            double TaxPrice;

            boolean isShowQty = Setting.isShowQtyPrint;
            boolean isTaxValue1 = false;
            boolean isUnityValue1 = false;
            boolean isNotesValue1 = false;
            boolean isBarcodeValue1 = false;
            String NameStr = getLangName(R.string.acc_name);
            String LatinNameStr = "";
            String QtyStr = getLangName(R.string.qty);
            String BonusQtyStr = "";
            String PriceStr = getLangName(R.string.price);
            String ExtraStr = "";
            String TotalStr = getLangName(R.string.total);
            String TaxStr = getLangName(R.string.tax);
            String UnityStr = getLangName(R.string.unity);
            String BarcodeStr = getLangName(R.string.barcode);
            String NotesStr = getLangName(R.string.notes);
            // Coloring and printer-view styling stay off for both the header and the item rows.
            boolean isColored = false;
            boolean isPrinterView = false;

            // First pass: find which optional columns have any value
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (!cursor.getStr("Notes").equals("")) {
                    isNotesValue1 = true;
                }
                if (!cursor.getStr("UnityName").equals("")) {
                    isUnityValue1 = true;
                }
                if (!cursor.getStr("Barcode").equals("")) {
                    isBarcodeValue1 = true;
                }
                // A column shows when at least one row has a value, so one noted item makes the
                // notes column appear for every row.
                if (cursor.getDouble("VAT") != 0) {
                    isTaxValue1 = true;
                }

                cursor.moveToNext();
            }

            // Settings can hide the tax and barcode columns even when data exists; the notes and
            // unit columns depend on the data alone.
            if (Setting.isPrintTaxDetails == false) {
                isTaxValue1 = false;
            }
            if (Setting.isPrintBarocdeMat == false) {
                isBarcodeValue1 = false;
            }

            // The header row uses the same drawDetails overload as the item rows, with labels in
            // place of values and the same column flags. The Latin-name, bonus and extra labels
            // are empty.
            y += drawDetails(canvas, y, true, NameStr, LatinNameStr, QtyStr, BonusQtyStr, PriceStr, ExtraStr, TotalStr, TaxStr, UnityStr, BarcodeStr, NotesStr, isUnityValue1, isBarcodeValue1, isNotesValue1, isTaxValue1, isColored, true, isShowQty, isPrinterView);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                MaterialName = cursor.getStr("MaterialName");
                MaterialLatinName = cursor.getStr("MaterialLatinName");
                Fact = cursor.getDouble("Fact");
                VAT = cursor.getDouble("VAT");

                // A unit factor of 0 is treated as 1 so the quantity divisions below cannot give
                // infinity or NaN.
                if (Fact == 0) {
                    Fact = 1;
                }

                Qty = cursor.getDouble("Qty");
                BonusQty = cursor.getDouble("BonusQty");
                double Total1 = cursor.getDouble("Total");

                // Total is Qty*Price, summed in SQL when accumulating, so dividing by Qty recovers
                // the unit price: Total 25 over Qty 5 gives 5. A zero quantity gives price 0
                // instead of dividing by zero.
                if (Qty != 0) {
                    Price = Total1 / Qty;
                } else {
                    Price = 0;
                }

                // Quantities are divided by the unit factor, so Qty 24 with Fact 12 prints as 2.
                Qty = Qty / Fact;
                BonusQty = BonusQty / Fact;

                Extra = cursor.getDouble("Extra");
                // Extra becomes the net adjustment, extra minus discount: Extra 2 with Disc 5
                // gives -3.
                Extra = Extra - cursor.getDouble("Disc");

                Notes = cursor.getStr("Notes");
                Unity = cursor.getStr("UnityName");
                Barcode = cursor.getStr("Barcode");

                // TotalNetAll is read on every row but is constant for the bill; the last value
                // read goes to drawTax.
                TotalNet = cursor.getDouble("TotalNetAll");

                // Rows without quantity are skipped
                if (Qty != 0) {
                    // Zero-quantity rows are neither taxed nor counted, including rows that carry
                    // only a bonus quantity. The line amount plus the net adjustment is the base
                    // passed to addTax with the row's VAT.
                    double Total = (Price * Qty);
                    TaxName = cursor.getStr("TaxName");
                    TaxPrice = cursor.getDouble("TaxPrice");
                    addTax(cursor.getGuid("TaxGUID"), TaxName, TaxPrice, Total + Extra, VAT);

                    // Latin names are blanked per row when the setting is off.
                    if (!Setting.isPrintShowLatin) {
                        MaterialLatinName = "";
                    }

                    // Bonus units count toward the printed total quantity, so 2 sold plus 1 bonus
                    // adds 3.
                    TotalQty += Qty + BonusQty;

                    y += drawDetails(canvas, y, true, MaterialName, MaterialLatinName, Qty, BonusQty, Price, Extra, Total, TaxName, Unity, Barcode, Notes, isUnityValue1, isBarcodeValue1, isNotesValue1, isTaxValue1, isColored, true, isShowQty, isPrinterView);
                }

                cursor.moveToNext();
            }

            // Both totals are drawn after the loop, so they follow the last item row.
            y = drawTotalQty(canvas, y, TotalQty);
            y = drawTax(canvas, y, TotalNet);

        } catch (Exception ex) {
            // One row height is added so later sections still move down after a failure.
            Global.addError("Acc755", ex);
            y += pageRowHeight;
        }

        return y;
    }

}
