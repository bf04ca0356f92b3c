/*
 * Builds the text lines of an order ticket for one part of a POS bill. Excute selects the bill's
 * items that have Printer 0, together with the bill header data. addOrder writes the header from
 * the first row, then addItems rewinds the cursor, writes the item lines and the total, and
 * records each selected item's GUID in guidOrder[0]. The lines build up in the inherited lines
 * list, which Excute returns as an array.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.PrintText;
import com.dalvevex.arbprintgeneral.ArbPrinterClass.TAlignment;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The lines of an order ticket for a printer that prints text: the same items as OrderPrint
 * selects for the part (unprinted items only), each as "qty x name".
 */
public class OrderPrintText extends PosPrintText {

    /**
     * Returns null when no item matches or on an error. Like OrderPrint, it appends the quoted
     * GUID of every selected item to guidOrder[0], so the caller marks them printed.
     */
    public PrintText[] Excute(String guidBill, String guidPart, String textHeaderBill, POS pos, String[] guidOrder) {
        ArbDbCursor cursor = null;
        try {
            String sql = " select PosPatterns.Code as PatternsCode, Pos.NumberDay, Pos.TypeBill, Pos.Notes as NotesMain, "
                    + " coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Tables." + getFieldName() + ", '') as TableName, "
                    + " coalesce(Hosts." + getFieldName() + ", '') as HostName, "
                    + " PosItems.GUID as GUID, Materials." + getFieldName() + " as MaterialName, PosItems.Qty, PosItems.BonusQty, PosItems.Price, PosItems.Notes, "
                    + " Materials.PartGUID as PartGUID, Parts.IsMaster "
                    + " ,case PosItems.Unity "
                    + "   When 1 then Materials.Unit2 "
                    + "   When 2 then Materials.Unit3 "
                    + "   When 3 then Materials.Unit4 "
                    + "   When 4 then Materials.Unit5 "
                    + "   else '' "
                    + "  end as UnityName "
                    + " ,case PosItems.Unity "
                    + "   When 1 then Materials.Unit2Fact "
                    + "   When 2 then Materials.Unit3Fact "
                    + "   When 3 then Materials.Unit4Fact "
                    + "   When 4 then Materials.Unit5Fact "
                    + "   else 1 "
                    + "  end as Fact "
                    + " from Pos "
                    + " inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                    + " inner join Parts on Parts.GUID = Materials.PartGUID "
                    + " left join Customers on Customers.GUID = Pos.CustomerGUID "
                    + " left join Tables on Tables.GUID = Pos.TableGUID "
                    + " left join Hosts on Hosts.GUID = Pos.HostGUID "
                    + " where PosItems.ParentGUID = ? ";
            // The same selection as OrderPrint: the part's items, or the master parts' items for
            // the zero part, never an item already printed.
            boolean isZeroPart = guidPart.equals("00000000-0000-0000-0000-000000000000");
            // The three cases are: the zero part takes master parts' items, a part with
            // departments off takes its own items, and a part with departments on takes all items
            // and lets addItems choose.
            boolean isPart = !isZeroPart && !Setting.isPrintOrdersDepartments;
            if (isPart)
                sql += " and Materials.PartGUID = ? ";
            if (isZeroPart)
                sql += " and Parts.IsMaster = 1 ";
            // Items with Printer set are never selected again.
            sql += " and PosItems.Printer = 0 ";
            sql += " order by PosItems.Number ";

            // The part GUID is bound only when the part clause was added, so the parameter count
            // matches the placeholders.
            cursor = isPart ? Global.con().rawQuery(sql, guidBill, guidPart) : Global.con().rawQuery(sql, guidBill);
            cursor.moveToFirst();
            // With no rows, nothing is added to lines or to guidOrder.
            if (cursor.isAfterLast())
                return null;

            // addOrder reads the cursor at its first row. addItems moves back to the first row
            // itself before looping.
            addOrder(cursor, textHeaderBill);
            addItems(cursor, guidPart, guidOrder);

            return lines.toArray(new PrintText[lines.size()]);
        } catch (Exception ex) {
            Global.addError("Acc1911", ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public void addOrder(ArbDbCursor cursor, String textHeaderBill) {
        // For example, with pattern code A printing on and a converted day number of 12, the
        // result is A_12. Offline, it is A_F12.
        String numberDay = Global.converNumberDay(cursor.getInt("NumberDay"));
        if (Global.isConOffline1)
            numberDay = "F" + numberDay;
        if (Setting.isPatternsCodePrint)
            numberDay = cursor.getStr("PatternsCode") + "_" + numberDay;
        // TypeBill is used as an index into Const.itemsTypeBill.
        String typeBill = getLangName(Const.itemsTypeBill[cursor.getInt("TypeBill")]);
        String tableName = cursor.getStr("TableName");
        String customerName = cursor.getStr("CustomerName");
        String hostName = cursor.getStr("HostName");
        String notes = cursor.getStr("NotesMain");

        addText(textHeaderBill + ": " + typeBill, TAlignment.Center, true, true);
        addText(getLangName(R.string.no_daily) + ": " + numberDay, TAlignment.Center, true, true);
        // A table name is printed in place of the customer. The customer appears only without a
        // table and when the setting allows it.
        if (!tableName.equals(""))
            addText(getLangName(R.string.table) + ": " + tableName, null, true, false);
        else if (!customerName.equals("") && Setting.isShowCustomerOrdersPrint)
            addText(getLangName(R.string.customer) + ": " + customerName, null, false, false);
        // The time printed is the current time, not the bill's date.
        addText(getLangName(R.string.acc_date) + ": " + ArbDbFormat.date(Global.getDateNow()) + "   " + ArbDbFormat.time(Global.getDateTimeNow()), null, false, false);
        if (!hostName.equals(""))
            addText(getLangName(R.string.waiter) + ": " + hostName, null, false, false);
        if (!notes.equals(""))
            addText(notes, null, true, false);
    }

    /**
     * With departments printed together, an item of another part prints only when its part is a
     * master part; every selected item is still marked. The total is that of the printed items.
     */
    public void addItems(ArbDbCursor cursor, String guidPart, String[] guidOrder) {
        addLine();
        double total = 0;
        boolean isZeroPart = guidPart.equals("00000000-0000-0000-0000-000000000000");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String itemGUID = cursor.getGuid("GUID");
            double fact = cursor.getDouble("Fact");
            if (fact == 0)
                fact = 1;
            // For example, Qty 24 and BonusQty 6 with Fact 12 give 2 and 0.5, printed as "2 +0.5 x
            // Name (Unit)".
            double qty = cursor.getDouble("Qty") / fact;
            double bonusQty = cursor.getDouble("BonusQty") / fact;
            double price = cursor.getDouble("Price");

            boolean isPrintRow = true;
            // With departments together and a real part, an item of another part prints only if
            // its part is a master part. Items of the requested part always print.
            if (!isZeroPart && Setting.isPrintOrdersDepartments && !cursor.getGuid("PartGUID").equals(guidPart))
                isPrintRow = cursor.getBool("IsMaster");
            if (isPrintRow) {
                // The bonus quantity is not counted in the total.
                total += qty * price;
                String qtyStr = ArbDbFormat.qty(qty);
                if (bonusQty != 0)
                    qtyStr += " +" + ArbDbFormat.qty(bonusQty);
                String name = qtyStr + " x " + cursor.getStr("MaterialName");
                if (!cursor.getStr("UnityName").equals(""))
                    name += " (" + cursor.getStr("UnityName") + ")";
                if (Setting.isPriceOrder)
                    addValue(name, ArbDbFormat.price(qty * price));
                else
                    addText(name, null, true, false);
                if (!cursor.getStr("Notes").equals(""))
                    addText("  " + cursor.getStr("Notes"), null, false, false);
            }

            // This runs for printed and skipped rows alike. For example, items a and b give " 'a'
            // , 'b' ", a list for an SQL IN clause.
            if (guidOrder[0].equals(""))
                guidOrder[0] = guidOrder[0] + " '" + itemGUID + "' ";
            else
                guidOrder[0] = guidOrder[0] + ", '" + itemGUID + "' ";
            cursor.moveToNext();
        }
        addLine();
        // The total line is added only when Setting.isTotalOrder is on, after the closing
        // separator line.
        if (Setting.isTotalOrder) {
            PrintText totalLine = new PrintText(getLangName(R.string.total), ArbDbFormat.price(total));
            totalLine.isBold = true;
            lines.add(totalLine);
        }
    }
}
