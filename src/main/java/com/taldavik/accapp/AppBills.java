/*
 * Saves bills with their items and stock movements, and records manufacture operations as a pair
 * of such bills. createBill rejects negative quantities, reads direction and cost centre from the
 * bill pattern, replaces any existing bill with the same GUID while keeping its number and entry,
 * inserts the header and one row per item, adjusts material quantities and can attach an
 * accounting entry. In manufacture mode each item is expanded by getManufactureFormItems into raw
 * materials, which can recurse through nested forms. setManufacture resolves stores and accounts
 * from two patterns, can insert a ManufactureOperation row, then calls createBill once for the
 * finished products and once for the raw materials.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class AppBills {

    /**
     * Per-item price, VAT, discount and extra are multiplied by currencyVal before storage, while
     * header totals are stored as passed. A zero editorGUID makes the current user both editor and
     * user on every inserted row. Null entries in billItems are skipped throughout.
     */
    public void createBill(String billGUID, boolean isAddEntry, boolean isManufacture, boolean isAutoCast, String patternGUID, String date, String notes, int payType,
                           String custGUID, String custAccGUID, String storeGUID, double total, double totalNet, double disc, double discCelsius, double extra, double extraCelsius,
                           double tax, double taxCelsius, double payment, boolean isImport, String editorGUID, String currencyGUID, double currencyVal, ArbDbClass.BillItems[] billItems) throws Exception {

        // Validation runs before any delete or insert, so a rejected bill leaves stored rows
        // untouched; the message shows the material code, name and formatted qty and is also
        // thrown.
        for (int i = 0; i < billItems.length; i++) {
            if (billItems[i] != null) {
                if (billItems[i].qty<0) {
                    String code = Global.conSync().getValue("Materials", "Code", "GUID = '" + billItems[i].matGUID + "'", "");
                    String name = Global.conSync().getValue("Materials", "Name", "GUID = '" + billItems[i].matGUID + "'", "");

                    String mes = Global.getLang(R.string.mes_invoice_cannot_saved_negative_qty) + ": " + code + "-" + name + " = " + ArbDbFormat.qty(billItems[i].qty);

                    Global.showMes(mes);
                    throw new Exception(mes);
                }
            }
        }

        String sqlBillsPatterns =
                " select IsInput, CostGUID " +
                " from BillsPatterns " +
                " where GUID = '" + patternGUID + "' " +
                " ";
        ArbDbCursor cursor = null;
        boolean isInput = false;
        // These defaults apply when the pattern is not found: output direction, so stock
        // decreases, and a zero cost centre.
        String costGUID = "00000000-0000-0000-0000-000000000000";
        try {
            cursor = Global.conSync().rawQuery(sqlBillsPatterns);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                isInput = cursor.getBool("IsInput");
                costGUID = cursor.getGuid("CostGUID");
            }
        } finally {
            if (cursor!=null) cursor.close();
        }

        // -1 marks a bill that does not exist yet. A new bill gets one more than getMaxNumber
        // within its pattern, so 41 gives 42; an existing bill keeps its number.
        int number = Global.con().getValueInt("Bills", "Number", "GUID = '" + billGUID + "'", -1);
        String entryGUID = "00000000-0000-0000-0000-000000000000";

        if (number==-1) {
            number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + patternGUID + "'") + 1;

        } else {
            // existing bill: keep its entry and replace the bill with its items
            entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + billGUID + "'");

            // The old items and header are removed so the inserts below can reuse the same bill
            // GUID and number.
            Global.con().execute("delete from BillItems where ParentGUID = '" + billGUID + "'");

            Global.con().execute("delete from Bills where GUID = '" + billGUID + "'");
        }

        String sqlInsertBills =
                " insert into Bills " +
                " (Number, Date, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, CostGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, IsPrinted, IsImport, EntryGUID, Color, GUID, CurrencyGUID, CurrencyVal, DeviceSave, ModifiedDate, EditorGUID, UserGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                " ";
        ArbDbStatement stmtInsertBills = Global.con().compileStatement(sqlInsertBills);
        stmtInsertBills.bindInt(1, number);
        stmtInsertBills.bindDate(2, date);
        stmtInsertBills.bindStr(3, notes);
        stmtInsertBills.bindGuid(4, patternGUID);
        stmtInsertBills.bindInt(5, payType);
        stmtInsertBills.bindGuid(6, custGUID);
        stmtInsertBills.bindGuid(7, custAccGUID);
        stmtInsertBills.bindGuid(8, storeGUID);
        stmtInsertBills.bindGuid(9, costGUID);
        stmtInsertBills.bindDouble(10, total);
        stmtInsertBills.bindDouble(11, totalNet);
        stmtInsertBills.bindDouble(12, disc);
        stmtInsertBills.bindDouble(13, discCelsius);
        stmtInsertBills.bindDouble(14, extra);
        stmtInsertBills.bindDouble(15, extraCelsius);
        stmtInsertBills.bindDouble(16, tax);
        stmtInsertBills.bindDouble(17, taxCelsius);
        stmtInsertBills.bindDouble(18, payment);
        stmtInsertBills.bindInt(19, 0);
        if (isImport) {
            stmtInsertBills.bindInt(20, 1);
        } else {
            stmtInsertBills.bindInt(20, 0);
        }
        // EntryGUID keeps an existing bill's entry and is zero for a new bill. It is set further
        // down when an entry is written.
        stmtInsertBills.bindGuid(21, entryGUID);
        stmtInsertBills.bindInt(22, 16777215);
        stmtInsertBills.bindGuid(23, billGUID);
        stmtInsertBills.bindGuid(24, currencyGUID);
        stmtInsertBills.bindDouble(25, currencyVal);
        stmtInsertBills.bindInt(26, Global.getDeviceSave());
        stmtInsertBills.bindDateTime(27, Global.getDateTimeNow());
        // Editor and user columns both take editorGUID, or the current user when editorGUID is
        // zero.
        if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
            stmtInsertBills.bindGuid(28, Global.userGUID);
        } else {
            stmtInsertBills.bindGuid(28, editorGUID);
        }

        if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
            stmtInsertBills.bindGuid(29, Global.userGUID);
        } else {
            stmtInsertBills.bindGuid(29, editorGUID);
        }

        stmtInsertBills.executeInsert();

        String sqlInsertBillItems =
                " insert into BillItems " +
                " (Number, GUID, MaterialGUID, Price, Qty, VAT, VatGUID, Disc, Extra, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                " ";

        // Finished or ordinary items use this longer statement with BonusQty and their own
        // VatGUID; raw-material rows use the shorter one with a zero VatGUID and no bonus.
        String sqlInsertBillItemsBonus =
                " insert into BillItems " +
                " (Number, GUID, MaterialGUID, Price, Qty, BonusQty, VAT, VatGUID, Disc, Extra, Unity, Notes, Printer, ModifiedDate, UserGUID, ParentGUID) " +
                " values " +
                " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                " ";

        Global.addMes("createBill****");

        int indexItem = 0;
        double totalManufactureCast = 0;
        double totalAutoCast = 0;
        for (int i = 0; i < billItems.length; i++) {
            if (billItems[i] != null) {
                if (isManufacture) {
                    // replace the manufactured material by its raw materials
                    ArbDbClass.BillItems[] billItemsRaw = getManufactureFormItems(billItems[i].matGUID, date);

                    for (int j = 0; j < billItemsRaw.length; j++) {
                        if (billItemsRaw[j] != null) {
                            indexItem++;
                            // A statement is compiled for each row rather than reused.
                            ArbDbStatement stmtInsertBillItems = Global.con().compileStatement(sqlInsertBillItems);
                            stmtInsertBillItems.bindInt(1, indexItem);
                            stmtInsertBillItems.bindGuid(2, Global.newGuid());
                            stmtInsertBillItems.bindGuid(3, billItemsRaw[j].matGUID);
                            stmtInsertBillItems.bindDouble(4, billItemsRaw[j].price * currencyVal);
                            // Stored qty is the raw qty converted by fact and scaled by the
                            // ordered qty: raw qty 0.5, fact 2 and an order of 3 give 0.5 * 2 * 3
                            // = 3.
                            stmtInsertBillItems.bindDouble(5, billItemsRaw[j].qty * billItemsRaw[j].fact * billItems[i].qty);
                            stmtInsertBillItems.bindDouble(6, billItemsRaw[j].vat * currencyVal);
                            stmtInsertBillItems.bindGuid(7, "00000000-0000-0000-0000-000000000000");
                            // Discount and extra come from the finished item and are repeated on
                            // every raw row generated from it.
                            stmtInsertBillItems.bindDouble(8, billItems[i].disc * currencyVal);
                            stmtInsertBillItems.bindDouble(9, billItems[i].extra * currencyVal);
                            stmtInsertBillItems.bindInt(10, billItemsRaw[j].unity);
                            stmtInsertBillItems.bindStr(11, billItemsRaw[j].notes);
                            stmtInsertBillItems.bindInt(12, billItemsRaw[j].printer);
                            stmtInsertBillItems.bindDateTime(13, Global.getDateTimeNow());
                            if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                stmtInsertBillItems.bindGuid(14, Global.userGUID);
                            } else {
                                stmtInsertBillItems.bindGuid(14, editorGUID);
                            }
                            stmtInsertBillItems.bindGuid(15, billGUID);
                            stmtInsertBillItems.executeInsert();

                            // Cost uses the price before the currencyVal conversion. The raw qty
                            // is already in the row's unit, so with the numbers above and price
                            // 24: 0.5 * 2 * 24 = 24.
                            totalManufactureCast = totalManufactureCast + billItemsRaw[j].qty * billItems[i].qty * billItemsRaw[j].price;

                            // Raw materials are always taken out of stock here, whatever the
                            // pattern's IsInput says, in the base unit like the stored qty.
                            Global.setMaterialQty(billItemsRaw[j].matGUID, billItemsRaw[j].qty * billItemsRaw[j].fact * billItems[i].qty * -1);
                        }
                    }
                } else {
                    double price = billItems[i].price;
                    // Auto cast only takes effect when a cost method is configured
                    // (indexManufactureCast not -1); the entered price is then replaced.
                    if (isAutoCast && Setting.indexManufactureCast!=-1) {
                        // price of the manufactured material is the cost of its raw materials
                        ArbDbClass.BillItems[] billItemsRaw = getManufactureFormItems(billItems[i].matGUID, date);

                        price = 0;
                        for (int j = 0; j < billItemsRaw.length; j++) {
                            if (billItemsRaw[j] != null) {
                                    // Each raw price was already multiplied by its own fact in
                                    // getManufactureFormItems. Raw rows with price 10, qty 2 and
                                    // price 4, qty 0.5, for an item with fact 1, give 10 * 2 + 4 *
                                    // 0.5 = 22.
                                    price = price + (billItemsRaw[j].price) * billItemsRaw[j].qty * billItems[i].fact;
                            }
                        }

                    }
                    indexItem++;
                    ArbDbStatement stmtInsertBillItems = Global.con().compileStatement(sqlInsertBillItemsBonus);
                    stmtInsertBillItems.bindInt(1, indexItem);
                    stmtInsertBillItems.bindGuid(2, Global.newGuid());
                    stmtInsertBillItems.bindGuid(3, billItems[i].matGUID);
                    stmtInsertBillItems.bindDouble(4, price * currencyVal);
                    stmtInsertBillItems.bindDouble(5, billItems[i].qty);
                    stmtInsertBillItems.bindDouble(6, billItems[i].bonusQty);
                    stmtInsertBillItems.bindDouble(7, billItems[i].vat * currencyVal);
                    stmtInsertBillItems.bindGuid(8, billItems[i].taxGUID);
                    stmtInsertBillItems.bindDouble(9, billItems[i].disc * currencyVal);
                    stmtInsertBillItems.bindDouble(10, billItems[i].extra * currencyVal);
                    stmtInsertBillItems.bindInt(11, billItems[i].unity);
                    stmtInsertBillItems.bindStr(12, billItems[i].notes);
                    stmtInsertBillItems.bindInt(13, billItems[i].printer);
                    stmtInsertBillItems.bindDateTime(14, Global.getDateTimeNow());
                    if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        stmtInsertBillItems.bindGuid(15, Global.userGUID);
                    } else {
                        stmtInsertBillItems.bindGuid(15, editorGUID);
                    }
                    stmtInsertBillItems.bindGuid(16, billGUID);
                    stmtInsertBillItems.executeInsert();

                    // Stock direction follows the pattern's IsInput: input adds qty, output
                    // subtracts it. BonusQty is stored on the row but not passed to
                    // setMaterialQty.
                    if (isInput) {
                        Global.setMaterialQty(billItems[i].matGUID, billItems[i].qty);
                    } else {
                        Global.setMaterialQty(billItems[i].matGUID, billItems[i].qty * -1);
                    }

                    // Qty is divided by the item's fact before pricing: qty 12, fact 6 and price
                    // 22 add 12 / 6 * 22 = 44.
                    totalAutoCast = totalAutoCast + billItems[i].qty / billItems[i].fact * price;

                }
            }
        }

        // In manufacture mode the header totals become the raw-material cost, overriding the
        // passed totals. The local total and totalNet are changed as well so the entry check below
        // sees the new values.
        if (isManufacture) {
            String sqlUpdate = " update Bills set " +
                    " Total = ? , TotalNet = ? " +
                    " where GUID = ? " +
                    " ";
            ArbDbStatement stmtUpdate = Global.con().compileStatement(sqlUpdate);
            stmtUpdate.bindDouble(1, totalManufactureCast);
            stmtUpdate.bindDouble(2, totalManufactureCast);
            stmtUpdate.bindGuid(3, billGUID);
            stmtUpdate.executeUpdate();

            total = totalManufactureCast;
            totalNet = totalManufactureCast;

        } else if (isAutoCast && Setting.indexManufactureCast!=-1) {
            // Same override for auto cast, with the totals written into the SQL text instead of
            // bound.
            String sqlUpdate = " update Bills set " +
                    " Total = " + Double.toString(totalAutoCast) + " , TotalNet = " + Double.toString(totalAutoCast) + " " +
                    " where GUID = '" + billGUID + "' " +
                    " ";
            Global.con().execute(sqlUpdate);

            total = totalAutoCast;
            totalNet = totalAutoCast;

        }

        // An entry is written only when requested and at least one total is non-zero. An existing
        // bill's entry GUID is reused; otherwise a new one is created under the editor or the
        // current user.
        if (isAddEntry && (total!=0 || totalNet!=0)) {
            if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (editorGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", Global.userGUID, currencyGUID, currencyVal);
                } else {
                    entryGUID = ArbDbEntryBonds.addEntryBonds(date, "", editorGUID, currencyGUID, currencyVal);
                }
            }

            // If the GUID is still zero, the bill is not linked and no entry lines are written.
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                String sql =
                        " update Bills set " +
                        " EntryGUID = ? " +
                        " where GUID = ? " +
                        " ";
                ArbDbStatement stmt = Global.con().compileStatement(sql);
                stmt.bindGuid(1, entryGUID);
                stmt.bindGuid(2, billGUID);
                stmt.executeUpdate();

                ArbDbEntryBondItems entryBonds = new ArbDbEntryBondItems(Global.con());
                // The customer's name column chosen by Global.getFieldName is set as notesCust
                // before execute receives the bill GUID.
                entryBonds.notesCust = Global.con().getValueStr("Customers", Global.getFieldName(), "GUID = '" + custGUID + "'", "");
                entryBonds.execute(billGUID);
            }
        }
    }

    /**
     * Collects rows into a 1000-slot buffer and copies out the used part. index starts at -1, so a
     * material with no form rows yields an empty array; a 1001st row throws
     * ArrayIndexOutOfBoundsException, which reaches the caller.
     */
    private ArbDbClass.BillItems[] getManufactureFormItems(String matManufactureGUID, String date) throws Exception {
        int count = 1000;
        ArbDbClass.BillItems[] items = new ArbDbClass.BillItems[count];

        // The top level starts with mainQty 1, so first-level rows keep their own form qty.
        int index = getManufactureFormItems(items, -1, matManufactureGUID, date, 1);

        count = index + 1;
        ArbDbClass.BillItems[] itemsOut = new ArbDbClass.BillItems[count];
        for (int i=0;i<count;i++) {
            itemsOut[i] = items[i];
        }
        return itemsOut;
    }

    // fills items with the raw materials of the given material and returns the last used index
    private int getManufactureFormItems(ArbDbClass.BillItems[] items, int index, String matManufactureGUID, String date, double mainQty) throws Exception {
        // Fact is the conversion factor for the row's unit index: 1 to 4 map to Unit2Fact to
        // Unit5Fact, any other value gives 1.
        String sqlItems =
                " select " +
                " it.MaterialGUID as MaterialGUID, " +
                " it.Price as Price, " +
                " it.Qty as Qty " +
                " ,it.Unity as Unity " +
                " ,case it.Unity " +
                "   When 1 then Materials.Unit2Fact " +
                "   When 2 then Materials.Unit3Fact " +
                "   When 3 then Materials.Unit4Fact " +
                "   When 4 then Materials.Unit5Fact " +
                "   else 1 " +
                " end as Fact " +

                " from ManufactureFormItems as it " +
                " inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID " +
                " inner join Materials on Materials.GUID = it.MaterialGUID " +
                " where ManufactureForm.MaterialGUID = '" + matManufactureGUID + "' " +
                " ";
        ArbDbCursor cursorItems = null;
        try {
            cursorItems = Global.con().rawQuery(sqlItems);

            cursorItems.moveToFirst();
            while (!cursorItems.isAfterLast()) {
                double fact = cursorItems.getDouble("Fact");
                // A zero factor is treated as 1 so the division below stays finite.
                if (fact==0) fact = 1;
                // After the recursive call, indexNext still equals index exactly when that
                // component added no rows, which is how leaf materials are detected.
                int indexNext = index;
                boolean isManufacturedMaterial = Setting.isManufacturedMaterial;
                if (isManufacturedMaterial) {
                    // When nested forms are enabled, a component with its own form is replaced by
                    // that form's rows, scaled by the component's Qty. mainQty is the product of
                    // the Qty of all outer levels.
                    indexNext = getManufactureFormItems(items, index, cursorItems.getGuid("MaterialGUID"), date, cursorItems.getDouble("Qty") * mainQty);
                }

                // the material has no manufacture form of its own, add it as a raw material
                if (index==indexNext) {
                    indexNext++;
                    items[indexNext] = new ArbDbClass.BillItems();
                    items[indexNext].matGUID = cursorItems.getGuid("MaterialGUID");
                    // Qty is converted by fact and scaled by the outer levels: form qty 6 with
                    // fact 2 at mainQty 1 gives 6 / 2 * 1 = 3.
                    items[indexNext].qty = cursorItems.getDouble("Qty") / fact * mainQty;
                    items[indexNext].price = cursorItems.getDouble("Price");
                    items[indexNext].notes = "";
                    items[indexNext].printer = 0;
                    items[indexNext].unity = cursorItems.getInt("Unity");
                    items[indexNext].fact = fact;

                    int indexManufactureCast = Setting.indexManufactureCast;

                    if (indexManufactureCast != -1) {
                        // With a cost method set, the form price is replaced by the material's
                        // cost for the bill date, multiplied by fact.
                        items[indexNext].price = Materials.getCost(items[indexNext].matGUID, Setting.indexManufactureCast, false, "", date) * fact;
                    }
                }
                // index moves past every row added for this component, whether leaf or nested.
                index = indexNext;

                cursorItems.moveToNext();
            }
        } finally {
            if (cursorItems!=null) cursorItems.close();
        }

        return index;
    }

    /**
     * Store and account GUIDs that are zero fall back to the matching pattern's defaults, then to
     * a fixed store GUID and Setting.accBox. Both bills use the default currency at rate 1, and
     * the current user as editor.
     */
    public static void setManufacture(boolean isNewOperation, String accountInGUID, String accountOutGUID,
                                      String storeInGUID, String storeOutGUID,
                                      String billInGUID, String billOutGUID, String date, ArbDbClass.BillItems[] items) throws Exception {
        String currencyDef = Global.getCurrencyDef();

        boolean isAutoEntryIn = false;

        String sqlBillsPatterns =
                " select IsAutoEntry, DefCashAccGUID, DefStoreGUID from BillsPatterns " +
                " where GUID = '" + Setting.patternsReadyProductIn + "' " +
                " ";
        ArbDbCursor cursor = null;
        try {
            cursor = Global.conSync().rawQuery(sqlBillsPatterns);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                isAutoEntryIn = cursor.getBool("IsAutoEntry");
                if (storeInGUID.equals("00000000-0000-0000-0000-000000000000")) storeInGUID = cursor.getGuid("DefStoreGUID");
                if (accountInGUID.equals("00000000-0000-0000-0000-000000000000")) accountInGUID = cursor.getGuid("DefCashAccGUID");

            }
        } finally {
            if (cursor!=null) cursor.close();
        }

        boolean isAutoEntryOut = false;

        sqlBillsPatterns =
                " select IsAutoEntry, DefCashAccGUID, DefStoreGUID from BillsPatterns " +
                " where GUID = '" + Setting.patternsRawProductsOut + "' " +
                " ";
        cursor = null;
        try {
            cursor = Global.conSync().rawQuery(sqlBillsPatterns);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                isAutoEntryOut = cursor.getBool("IsAutoEntry");
                if (storeOutGUID.equals("00000000-0000-0000-0000-000000000000")) storeOutGUID = cursor.getGuid("DefStoreGUID");
                if (accountOutGUID.equals("00000000-0000-0000-0000-000000000000")) accountOutGUID = cursor.getGuid("DefCashAccGUID");

            }
        } finally {
            if (cursor!=null) cursor.close();
        }

        // Stores that are still zero after the pattern lookup get this fixed store GUID.
        if (storeInGUID.equals("00000000-0000-0000-0000-000000000000")) storeInGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";
        if (storeOutGUID.equals("00000000-0000-0000-0000-000000000000")) storeOutGUID = "8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2";

        if (accountInGUID.equals("00000000-0000-0000-0000-000000000000")) accountInGUID = Setting.accBox;
        if (accountOutGUID.equals("00000000-0000-0000-0000-000000000000")) accountOutGUID = Setting.accBox;

        // A new operation gets fresh bill GUIDs, so createBill takes its new-bill path; otherwise
        // the passed GUIDs make createBill replace the existing bills.
        if (isNewOperation) {
            billInGUID = Global.newGuid();
            billOutGUID = Global.newGuid();

            int fileNumber = ArbDbGlobal.getMaxNumber("ManufactureOperation", "") + 1;
            String GUID = Global.newGuid();
            String sqlInsert =
                    " insert into ManufactureOperation " +
                            " (Number, GUID, Date, Notes, AccountInGUID, AccountOutGUID, BillInGUID, BillOutGUID, ModifiedDate, UserGUID) " +
                            " values " +
                            " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " +
                            " ";
            ArbDbStatement fileStatement = Global.con().compileStatement(sqlInsert);
            fileStatement.bindInt(1, fileNumber);
            fileStatement.bindGuid(2, GUID);
            fileStatement.bindDate(3, date);
            fileStatement.bindStr(4, "");
            fileStatement.bindGuid(5, accountInGUID);
            fileStatement.bindGuid(6, accountOutGUID);
            fileStatement.bindGuid(7, billInGUID);
            fileStatement.bindGuid(8, billOutGUID);
            fileStatement.bindDateTime(9, Global.getDateTimeNow());
            fileStatement.bindGuid(10, Global.userGUID);

            fileStatement.executeInsert();
        }

        // total is the sum of qty * price over non-null items: 2 * 5 + 1 * 3 = 13.
        double total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                total = total + (items[i].qty * items[i].price);
            }
        }

        AppBills billsRaw = new AppBills();
        // The finished-products bill runs with auto cast on, so its prices and totals can be
        // recomputed from raw costs when a cost method is configured.
        billsRaw.createBill(billInGUID, isAutoEntryIn, false, true, Setting.patternsReadyProductIn, date, "", 0, "00000000-0000-0000-0000-000000000000", accountInGUID, storeInGUID, total, total, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, currencyDef, 1, items);

        // total is not reset, so this loop adds the same sum again (13 becomes 26); in manufacture
        // mode createBill replaces the header totals with the raw cost anyway.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                total = total + (items[i].qty * items[i].price);
            }
        }

        AppBills billsCast = new AppBills();
        // The raw-materials bill runs in manufacture mode on the same items, so each finished item
        // is expanded into raw rows that are taken out of stock.
        billsCast.createBill(billOutGUID, isAutoEntryOut, true, false, Setting.patternsRawProductsOut, date, "", 0, "00000000-0000-0000-0000-000000000000", accountOutGUID, storeOutGUID, total, total, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, currencyDef, 1, items);
    }
}
