/*
 * Builds the printable lines of one POS bill for a text printer. Excute runs getSqlPos for the
 * bill, where each row is an item that also carries the bill's header columns. It then calls
 * addHeading, addBill, addDetails, addTotal and addInformationBottom in that order, and each
 * appends PrintText entries to the shared lines list through addText, addValue and addLine.
 * addDetails walks the cursor to its end, so addTotal moves back to the first row to read the
 * header totals. The list is returned as an array for the printer to lay out.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TAlignment;
import com.dalvevex.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * The lines of a POS bill for a printer that prints text, not images: heading, bill header,
 * items, totals and the bottom information, one PrintText each. The printer fits them to its
 * width.
 */
public class PosPrintText extends PaperBillPrint {

    /**
     * Shared output of every add method; Excute appends to it and never empties it.
     */
    public ArrayList<PrintText> lines = new ArrayList<PrintText>();

    /**
     * Returns null when the bill has no items or on an error.
     */
    public PrintText[] Excute(String posGUID) {
        ArbDbCursor cursor = null;
        try {
            // Branch information is loaded first because addHeading and addInformationBottom
            // prefer the branch texts over the settings.
            reloadInfoBranchs();
            // currencyCode is appended only to the net line in addTotal.
            if (Setting.isPrintShowCurrency)
                currencyCode = " " + Global.getCurrencyCodeDef();

            cursor = Global.con().rawQuery(getSqlPos(getFieldName()), posGUID);
            cursor.moveToFirst();
            // A bill with no item rows prints nothing; the inner joins in getSqlPos also drop
            // items whose material or pattern has no matching row.
            if (cursor.isAfterLast())
                return null;

            // The call order is the print order, from top to bottom.
            addHeading();
            addBill(cursor);
            addDetails(cursor);
            addTotal(cursor);
            addInformationBottom();

            return lines.toArray(new PrintText[lines.size()]);
        } catch (Exception ex) {
            Global.addError("Acc1901", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached only after an error, since the try returns on both other paths.
        return null;
    }

    public void addText(String text, TAlignment alignment, boolean isBold, boolean isBig) {
        // Blank texts add no line and kept texts are trimmed, so empty settings leave no gaps;
        // addValue has no such check.
        if (text == null || text.trim().equals(""))
            return;
        lines.add(new PrintText(text.trim(), alignment, isBold, isBig));
    }

    public void addValue(String text, String value) {
        // A two-part line with a text and a value, which the printer places at its two sides.
        lines.add(new PrintText(text, value));
    }

    public void addLine() {
        PrintText line = new PrintText();
        // A separator line with no text.
        line.isLine = true;
        lines.add(line);
    }

    public void addHeading() {
        addText(Setting.companyName, TAlignment.Center, true, Setting.isCompanyFontLargePrint);
        addText(Setting.companyInformation, TAlignment.Center, false, false);
        String branchInformation = Setting.branchInformation;
        // The branch's company text replaces the setting when it is not empty.
        if (!branchsInfo.CompanyInfo.equals(""))
            branchInformation = branchsInfo.CompanyInfo;
        addText(branchInformation, TAlignment.Center, false, false);
        // The tax number line appears only when a number is set.
        if (!Setting.taxNumber.equals(""))
            addText(getLangName(R.string.tax_number) + " " + Setting.taxNumber, TAlignment.Center, false, false);
    }

    public void addBill(ArbDbCursor cursor) {
        String number = cursor.getStr("Number");
        String numberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
        String patternsCode = cursor.getStr("PatternsCode");
        String posName = cursor.getStr("PosName");
        String customerName = cursor.getStr("CustomerName");
        String tableName = cursor.getStr("TableName");
        String hostName = cursor.getStr("HostName");
        String notes = cursor.getStr("NotesMain");
        String date = ArbDbFormat.date(cursor.getDate("Date"));
        String time = ArbDbFormat.time(cursor.getDateTime("DateTime"));
        // PayType is the index into Const.itemsPayment for the payment line below.
        int payType = cursor.getInt("PayType");

        // The same prefixes as the printed image: "F" offline, then the pattern code.
        if (Global.isConOffline1) {
            number = "F" + number;
            numberDay = "F" + numberDay;
        }
        // The pattern code goes in front of the offline mark, so bill 15 printed offline with
        // pattern code A reads A_F15.
        if (Setting.isPatternsCodePrint) {
            number = patternsCode + "_" + number;
            numberDay = patternsCode + "_" + numberDay;
        }
        // In SmartPos mode the customer is never printed.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            customerName = "";
        // The pattern name is the title only when it exists and the setting allows it; otherwise
        // the generic bill word is used.
        if (posName.equals("") || !Setting.isShowPosPatternsTitle)
            posName = getLangName(R.string.bill);

        addText(posName, TAlignment.Center, true, true);
        // When bill numbers are shown, the number and the daily number share one line; otherwise
        // the daily number alone is printed large and centred.
        if (Setting.isShowBillNumber)
            addValue(getLangName(R.string.number) + ": " + number, getLangName(R.string.no_daily) + ": " + numberDay);
        else
            addText(getLangName(R.string.no_daily) + ": " + numberDay, TAlignment.Center, true, true);
        addValue(getLangName(R.string.acc_date) + ": " + date, getLangName(R.string.time) + ": " + time);
        // The table, waiter, customer and notes lines appear only when their value is not empty;
        // the left joins give '' when there is no match.
        if (!tableName.equals(""))
            addText(getLangName(R.string.table) + ": " + tableName, null, false, false);
        if (!hostName.equals(""))
            addText(getLangName(R.string.waiter) + ": " + hostName, null, false, false);
        if (!customerName.equals(""))
            addText(getLangName(R.string.customer) + ": " + customerName, null, false, false);
        if (Setting.isPrintPayTypePos)
            addText(getLangName(R.string.payment) + ": " + Global.getLang(Const.itemsPayment[payType]), null, false, false);
        if (!notes.equals(""))
            addText(getLangName(R.string.notes) + ": " + notes, null, false, false);
    }

    /**
     * Each item takes its name line, then "qty x price" with the line total. Quantities are shown
     * in the row's unit. Rows without quantity are left out, as on the image.
     */
    public void addDetails(ArbDbCursor cursor) {
        addLine();
        double totalQty = 0;
        // Items are read from the first row again, since addBill only read the header from it.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            double fact = cursor.getDouble("Fact");
            // A Fact of 0 is taken as 1, so the divisions below never divide by zero.
            if (fact == 0)
                fact = 1;
            // Quantity, bonus and total are brought into the row's unit by its factor; for
            // example, Qty 24 with Fact 12 prints as 2.
            double qty = cursor.getDouble("Qty") / fact;
            double bonusQty = cursor.getDouble("BonusQty") / fact;
            double total = cursor.getDouble("Total") / fact;
            if (qty != 0) {
                // The unit price is the line total over the shown quantity, so it matches the
                // total printed beside it.
                double price = total / qty;
                // The total quantity includes bonus: a quantity of 2 with a bonus of 1 adds 3.
                totalQty += qty + bonusQty;
                addText(cursor.getStr("MaterialName"), null, false, false);
                String qtyStr = ArbDbFormat.qty(qty);
                if (bonusQty != 0)
                    qtyStr += " +" + ArbDbFormat.qty(bonusQty);
                addValue("  " + qtyStr + " x " + ArbDbFormat.price(price), ArbDbFormat.price(total));
                // Item notes print only when the setting allows it and the item has some.
                if (Setting.isPrintNotesBill && !cursor.getStr("Notes").equals(""))
                    addText("  " + cursor.getStr("Notes"), null, false, false);
            }
            cursor.moveToNext();
        }
        addLine();
        // The total of materials is printed after the closing line only when the setting asks for
        // it.
        if (Setting.isPrintTotalQty)
            addValue(getLangName(R.string.total_mats), ArbDbFormat.qty(totalQty));
    }

    public void addTotal(ArbDbCursor cursor) {
        // addDetails left the cursor after the last row; the bill totals repeat on every row, so
        // the first row is read.
        cursor.moveToFirst();
        double total = cursor.getDouble("TotalAll");
        double disc = cursor.getDouble("DiscAll");
        double extra = cursor.getDouble("ExtraAll");
        double tax = cursor.getDouble("TaxAll");
        double net = cursor.getDouble("TotalNetAll");
        double paid = cursor.getDouble("PaidAll");

        // The gross total is printed only when a discount, extra or tax is present to turn it into
        // the net.
        if (disc != 0 || extra != 0 || tax != 0)
            addValue(getLangName(R.string.total), ArbDbFormat.price(total));
        if (disc != 0)
            addValue(getLangName(R.string.discount1), ArbDbFormat.price(disc));
        if (extra != 0)
            addValue(getNameExtra(), ArbDbFormat.price(extra));
        if (tax != 0) {
            String taxName = Setting.taxNamePrint;
            // A blank tax name in the settings falls back to the language word.
            if (taxName.equals(""))
                taxName = getLangName(R.string.tax);
            addValue(taxName, ArbDbFormat.price(tax));
        }
        // The net is always printed, bold and large, with the currency code when that is enabled.
        PrintText netLine = new PrintText(getLangName(R.string.net), ArbDbFormat.pricePrint(net) + currencyCode);
        netLine.isBold = true;
        netLine.isBig = true;
        lines.add(netLine);
        // Paid and residual appear only when something was paid. The residual is paid minus net,
        // so 50 paid on a net of 42.5 prints 7.5.
        if (paid != 0) {
            addValue(getLangName(R.string.paid), ArbDbFormat.price(paid, true));
            addValue(getLangName(R.string.residual), ArbDbFormat.price(paid - net, true));
        }
    }

    public void addInformationBottom() {
        String information = Setting.printerInformation;
        // Branch print information replaces the setting when present, and a separator line goes
        // above it only when there is text.
        if (!branchsInfo.PrintInfo.equals(""))
            information = branchsInfo.PrintInfo;
        if (!information.trim().equals("")) {
            addLine();
            addText(information, TAlignment.Center, false, false);
        }
    }

    /**
     * The items of one Pos bill (GUID as the parameter) with its header, names in field; the
     * remote-system copy reads the same.
     */
    static String getSqlPos(String field) {
        // The header columns repeat on every item row, and the name field is placed into the SQL
        // as given. Fact picks the material's factor for units 1 to 4 and 1 otherwise, and items
        // come in their Number order.
        return " select PosPatterns.Code as PatternsCode, Pos.Number, Pos.NumberDay, Pos.PayType, Pos.Date, Pos.DateTime, Pos.Notes as NotesMain, "
                + " coalesce(PosPatterns." + field + ", '') as PosName, coalesce(Customers." + field + ", '') as CustomerName, "
                + " coalesce(Tables." + field + ", '') as TableName, coalesce(Hosts." + field + ", '') as HostName, "
                + " Pos.Total as TotalAll, Pos.Disc as DiscAll, Pos.Extra as ExtraAll, Pos.Tax as TaxAll, Pos.TotalNet as TotalNetAll, Pos.Paid as PaidAll, "
                + " Materials." + field + " as MaterialName, PosItems.Qty, PosItems.BonusQty, (PosItems.Qty * PosItems.Price) as Total, PosItems.Notes "
                + " ,case PosItems.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "
                + "   else 1 "
                + "  end as Fact "
                + " from Pos "
                + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                + " left join Tables on Tables.GUID = Pos.TableGUID "
                + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                + " where Pos.GUID = ? "
                + " order by PosItems.Number ";
    }
}
