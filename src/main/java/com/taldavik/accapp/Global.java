/*
 * Static helpers shared by the accounting screens: currency rates, account balances, subtree lists
 * for in (...) clauses, report text, Pos and print-queue records, scale barcodes and bill
 * deletion. Some queries run on conSync() and others on con(). Several helpers catch their own
 * errors, log them through addError and return a fallback such as 0, 1 or the list built so far.
 * getBalanceAccount uses getParent to widen an account to its whole subtree. openConnectionShop
 * fills conShop, which the web customer import reads. The static fields start null until something
 * sets them.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbdatabase.ArbDbSyncOffline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's statics on top of ArbDbGlobal: the running main activity, the printer object, the
 * web-shop connection and the accounting helpers the screens share.
 */
public class Global extends ArbDbGlobal {

    /**
     * openConnectionShop passes this activity to ArbDbSQL, so it must be set before that call.
     */
    public static MainApp act = null;
    public static ArbDbPrinterGlobal printerGlobal = null;
    /**
     * Stays null until openConnectionShop succeeds; a failed open leaves it null, so the next call
     * tries again.
     */
    public static ArbDbSQL conShop = null;
    public static PosCustomer posCustomer = null;

    /**
     * Opens the web-shop database named by the web settings, once.
     */
    public static void openConnectionShop() {
        if (conShop != null)
            return;
        ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection(0);
        connection.type = ArbSQLClass.TypeSQL.Web;
        connection.server = Setting.serverWeb;
        connection.database = Setting.databaseWeb;
        connection.username = Setting.usernameWeb;
        connection.password = encrypt(Setting.passwordWeb);
        ArbDbSQL con = new ArbDbSQL(act, connection, false);
        // On failure the driver's message is shown and no connection is kept.
        if (con.open())
            conShop = con;
        else
            addMes(con.mesSQL);
    }

    // ====================   Currency  =========================

    public static String getCurrencyDef() {
        return conSync().getValueGuid("Currency", "GUID", "IsDef = 1");
    }

    public static String getCurrencyCodeDef() {
        return conSync().getValueStr("Currency", "Code", "IsDef = 1", "");
    }

    /**
     * The last bulletin rate of the currency up to the date, else its card rate.
     */
    public static double getCurrencyTie(String currencyGUID, String date) {
        // Rows are ordered by date, newest first, so the value read is the latest bulletin on or
        // before the date.
        ArbDbCursor cur = conSync().rawQuery("select CurrencyVal from CurrencyBulletin where CurrencyGUID = ? and Date <= ? order by Date desc", currencyGUID, date);
        double tie = cur.getDouble("CurrencyVal");
        cur.close();
        // A zero result, from no bulletin row or a bulletin of 0, falls back to the currency card;
        // an empty card value gives 1.
        if (tie == 0) {
            cur = conSync().rawQuery("select CurrencyVal from Currency where GUID = ?", currencyGUID);
            tie = cur.getStr("CurrencyVal").equals("") ? 1 : cur.getDouble("CurrencyVal");
            cur.close();
        }
        return tie;
    }

    // ====================   Balance  =========================

    /**
     * Debit less credit of the account and its sub-accounts; the customer's account when no
     * account is given.
     */
    public static double getBalanceAccount(String accountGUID, String customerGUID) {
        // When the account is the zero GUID, the customer's own account is looked up; if that is
        // also missing, the balance is 0 and the entries are never queried.
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbCursor cur = conSync().rawQuery("select AccountGUID from Customers where GUID = ?", customerGUID);
            accountGUID = cur.getGuid("AccountGUID");
            cur.close();
        }
        if (accountGUID.equals("00000000-0000-0000-0000-000000000000"))
            return 0;
        // The sum covers the account and its sub-accounts down to twenty levels, because
        // getParentAcccount expands it; 0 is passed as the value for no rows.
        return con().getDoubleSQL("select sum(Debit - Credit) as Balance from EntryBondsItems where AccountGUID in ("
                + getParentAcccount(accountGUID) + ")", "Balance", 0);
    }

    // ====================   Parent lists  =========================

    /**
     * Quoted GUID list of the record and every record below it, for an "in (...)" clause.
     */
    public static String getParent(String table, String guid) {
        // The starting GUID is always first in the list, so a failed read still gives a usable
        // clause holding that one record.
        String list = "'" + guid + "'";
        try {
            // The tree is read once and walked here, so no value goes into the SQL (a list of
            // parameters would pass the drivers' limit on a big tree)
            List<String[]> rows = new ArrayList<>();
            ArbDbCursor cur = conSync().rawQuery("select GUID, ParentGUID from " + table);
            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    rows.add(new String[]{cur.getGuid("GUID"), cur.getStr("ParentGUID").trim()});
                    cur.moveToNext();
                }
            } finally {
                cur.close();
            }
            Set<String> all = new HashSet<>();
            // GUIDs are compared in upper case under Locale.US, so differences in case between
            // stored values do not break the walk; the list keeps them as stored.
            all.add(guid.toUpperCase(Locale.US));
            Set<String> level = new HashSet<>(all);
            // The walk goes breadth first, one level per pass, up to 20 levels. The set all stops
            // a record being added twice and ends the walk if the tree has a loop. Example: with
            // rows (B, parent A) and (C, parent B), getParent(t, "A") gives 'A','B','C' after two
            // passes, and the third pass finds no children.
            for (int depth = 0; depth < 20 && !level.isEmpty(); depth++) {
                Set<String> next = new HashSet<>();
                for (String[] row : rows) {
                    String key = row[0].toUpperCase(Locale.US);
                    if (level.contains(row[1].toUpperCase(Locale.US)) && !all.contains(key) && next.add(key))
                        list += ",'" + row[0] + "'";
                }
                all.addAll(next);
                level = next;
            }
        } catch (Exception e) {
            addError("Acc1101", e);
        }
        return list;
    }

    public static String getParentAcccount(String guid) {
        return getParent("Accounts", guid);
    }

    public static String getParentGroup(String guid) {
        return getParent("Groups", guid);
    }

    public static String getParentCost(String guid) {
        return getParent("Cost", guid);
    }

    public static String getParentStore(String guid) {
        return getParent("Stores", guid);
    }

    public static String getParentPart(String guid) {
        return getParent("Parts", guid);
    }

    public static boolean isShowAllAccount() {
        return User.isView(Const.showAllAccountInDistributionID);
    }

    // ====================   Reports  =========================

    public static String getBillPatternsList(String where) {
        // A where that is blank or only whitespace adds no where clause.
        return " select GUID, " + getFieldName() + " as Name from BillsPatterns "
                + (where.trim().equals("") ? "" : " where " + where) + " order by Number ";
    }

    public static String getDateReport(String start, String end) {
        return getLang(R.string.acc_date) + ": " + start + " - " + end;
    }

    /**
     * The name set in Setting wins; only an empty one falls back to the translated default.
     * getNameGift works the same way.
     */
    public static String getNameExtra() {
        if (!Setting.nameExtra.equals(""))
            return Setting.nameExtra;
        return getLang(R.string.acc_extra);
    }

    public static String getNameGift() {
        if (!Setting.nameGift.equals(""))
            return Setting.nameGift;
        return getLang(R.string.gifts);
    }

    // ====================   POS  =========================

    public static int getNumberDay(String date, String posPatternsGUID) {
        try {
            return ArbDbSyncOffline.getNumberDay(date, posPatternsGUID);
        } catch (Exception e) {
            addError("Acc1102", e);
        }
        // The day number falls back to 1 when the lookup throws.
        return 1;
    }

    public static String converNumberDay(int numberDay) {
        return Integer.toString(numberDay);
    }

    /**
     * Type of the pattern of a Pos bill: 0 quick, 1 sales, 2 touch.
     */
    public static int getTypePos(String posGUID) {
        // Two steps: the bill's pattern is read from Pos on con(), then its Type from PosPatterns
        // on conSync().
        ArbDbCursor cur = con().rawQuery("select PosPatternsGUID from Pos where GUID = ?", posGUID);
        String patternsGUID = cur.getGuid("PosPatternsGUID");
        cur.close();
        cur = conSync().rawQuery("select Type from PosPatterns where GUID = ?", patternsGUID);
        int type = cur.getInt("Type");
        cur.close();
        return type;
    }

    /**
     * Marks a Pos bill printed, and closed when asked; runs inside the caller's transaction.
     */
    public static void setPrintPos(String posGUID, boolean isClose) throws Exception {
        // Nothing here catches or commits; a failure goes up to the caller, whose transaction
        // holds the change.
        ArbDbStatement stmt = con().compileStatement(isClose ? "update Pos set Printer = 1, CloseType = 1 where GUID = ?" : "update Pos set Printer = 1 where GUID = ?");
        stmt.bindGuid(1, posGUID);
        stmt.executeUpdate();
    }

    /**
     * Queues a job for the print and backup server that polls the main database.
     */
    public static void addPrintServer(String type, String guid, String printerGUID, boolean isLatin) {
        try {
            ArbDbStatement stmt = con().compileStatement(" insert into Network (Number, GUID, Type, RecordGUID, PrinterGUID, IsLatin, IsDone, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, 0, ?, ?) ");
            // index is incremented before each bind, so parameters are bound from 1 in the order
            // of the column list; IsDone is written as 0, so the job is left pending.
            int index = 0;
            stmt.bindInt(++index, getMaxNumber("Network") + 1);
            stmt.bindGuid(++index, newGuid());
            stmt.bindStr(++index, type);
            stmt.bindGuid(++index, guid);
            stmt.bindGuid(++index, printerGUID);
            stmt.bindBool(++index, isLatin);
            stmt.bindDateTime(++index, getDateTimeNow());
            stmt.bindGuid(++index, userGUID);
            stmt.executeInsert();
        } catch (Exception e) {
            addError("Acc1103", e);
        }
    }

    /**
     * A client device hands orders to the main device's server.
     */
    public static boolean isPrintOrdersServer() {
        // Only a client connection hands work to the server; for any other main type the setting
        // has no effect.
        return getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL && Setting.isPrintOrdersServer;
    }

    public static boolean isPrintBlllServer() {
        return getTypeMain() == ArbSQLClass.TypeSQL.ClientSQL && Setting.isPrintBillServer;
    }

    public static ArbDbClass.BarcodeBalance getBarcodeBalance(String barcode) {
        return getBarcodeBalance(barcode, Setting.barcodeBegin, Setting.barcodeCode, Setting.barcodeQty, Setting.barcodePrice);
    }

    /**
     * Splits a scale barcode: the begin prefix, then code, weight and price digits.
     */
    public static ArbDbClass.BarcodeBalance getBarcodeBalance(String barcode, String begin, int code, int qty, int price) {
        ArbDbClass.BarcodeBalance balance = new ArbDbClass.BarcodeBalance();
        // A barcode without the prefix, or shorter than the prefix plus the three widths, returns
        // an empty BarcodeBalance; extra trailing characters are ignored. Example: begin "2" with
        // widths 5, 5 and 2 on "2123450012599" gives code "12345", qty "00125" and price "99".
        if (!barcode.startsWith(begin) || barcode.length() < begin.length() + code + qty + price)
            return balance;
        int index = begin.length();
        balance.begin = begin;
        balance.code = barcode.substring(index, index + code);
        index += code;
        balance.qty = barcode.substring(index, index + qty);
        index += qty;
        balance.price = barcode.substring(index, index + price);
        return balance;
    }

    /**
     * Deletes a bill with its items, its entry and its effect on the stock.
     */
    public static void proDeleteBill(String billGUID) {
        try {
            // The entry GUID is read first, because the bill row that holds it is deleted last.
            ArbDbCursor cur = con().rawQuery("select EntryGUID from Bills where GUID = ?", billGUID);
            String entryGUID = cur.getGuid("EntryGUID");
            cur.close();
            // Stock is adjusted while the bill's items still exist in BillItems.
            deleteMaterialQty("BillItems", billGUID, true, false);
            String[] sql = {"delete from EntryBondsItems where ParentGUID = ?", "delete from EntryBonds where GUID = ?",
                    "delete from BillItems where ParentGUID = ?", "delete from Bills where GUID = ?"};
            for (int i = 0; i < sql.length; i++) {
                ArbDbStatement stmt = con().compileStatement(sql[i]);
                // The first two statements remove the entry's lines and header by the entry GUID;
                // the last two remove the items and the bill by the bill GUID.
                stmt.bindGuid(1, i < 2 ? entryGUID : billGUID);
                stmt.executeUpdate();
            }
        } catch (Exception e) {
            addError("Acc1104", e);
        }
    }

    /**
     * Points Pos bills whose customer no longer exists at no customer.
     */
    public static void updateCustomerPos() {
        try {
            // Every dangling reference is cleared in one statement; the zero GUID stands for no
            // customer.
            con().execSQL("update Pos set CustomerGUID = '00000000-0000-0000-0000-000000000000' where CustomerGUID not in (select GUID from Customers)");
        } catch (Exception e) {
            addError("Acc1105", e);
        }
    }

    // ====================   Appointments  =========================

    public static void reloadAppointments(Activity activity, Spinner spinner) {
        spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, Const.itemsAppointments));
    }

    public static int indexAppointments(Spinner spinner) {
        // The position is the index into Const.itemsAppointments, the list reloadAppointments puts
        // in the spinner.
        return spinner.getSelectedItemPosition();
    }
}
