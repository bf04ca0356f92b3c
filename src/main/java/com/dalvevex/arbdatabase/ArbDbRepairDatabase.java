/*
 * Repairs the app database so its links, stock totals, costs and currencies agree, and syncs
 * stored images between system and external storage. execute runs most of the SQL inside one
 * transaction on the shared ArbDbGlobal.con() connection. It clears self-parent links, deletes
 * item rows whose header is gone, resets dangling account links to the all-zero GUID and ensures
 * the USD currency row exists. It then rebuilds quantities and last-purchase costs and back-fills
 * currencies. After the commit call it copies images between the two storages. State lives in
 * ArbDbGlobal, ArbDbSetting and ArbDbTypeApp; this class keeps no state of its own.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;

import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Holds no fields, so one instance can be reused and each method works only through the shared
 * connection and static settings.
 */
public class ArbDbRepairDatabase {

    /**
     * topRepair true is the lighter run: it skips the quantity rebuild and the image sync, and
     * keeps the link, currency and cost repairs.
     */
    public void execute(boolean topRepair) {
        // The transaction starts before any write, so an exception thrown by any later step undoes
        // every statement in this batch.
        ArbDbGlobal.con().transactionBegin();
        try {

            //إصلاح ارتباط الأقسام مع ذاتها
            ArbDbGlobal.con().execSQL("update Groups set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            // Only a row whose ParentGUID equals its own GUID is reset; a loop through two or more
            // rows does not match this condition and is left as it is.
            ArbDbGlobal.con().execSQL("update Parts set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            ArbDbGlobal.con().execSQL("update Showrooms set ParentGUID = '00000000-0000-0000-0000-000000000000' where ParentGUID = GUID");
            //تنظيف ارتباطات الحركات داخل البونات
            ArbDbGlobal.con().execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
            // Bill and POS items get the same orphan cleanup: any item whose ParentGUID has no
            // header row in the parent table is deleted outright, not relinked.
            ArbDbGlobal.con().execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
            ArbDbGlobal.con().execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");
            //تنظيف ارتباطات نشرة العملات
            ArbDbGlobal.con().execSQL("delete from CurrencyBulletin where CurrencyGUID not in (select GUID from Currency)");
            //تنظيف مربوطات نمط الفاتورة
            ArbDbGlobal.con().execSQL("update BillsPatterns set DefBillAccGUID = '00000000-0000-0000-0000-000000000000'  where DefBillAccGUID <> '00000000-0000-0000-0000-000000000000' and DefBillAccGUID not in (select GUID from Accounts)");
            // Each statement resets one default account only when it is non-zero and absent from
            // Accounts. Example: a DefCashAccGUID naming a deleted account becomes all-zero, while
            // a valid or already-zero value is not touched.
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefCashAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefCashAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefCashAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefBankAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefBankAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefBankAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefDiscAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefDiscAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefDiscAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefExtraAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefExtraAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefExtraAccGUID  not in (select GUID from Accounts)");
            ArbDbGlobal.con().execSQL("update BillsPatterns set  DefTaxAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefTaxAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefTaxAccGUID  not in (select GUID from Accounts)");
            //تنظيف مربوطات نمط سند نقطة البيع
            ArbDbGlobal.con().execSQL("update  PosBondsPatterns  set  DefAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccGUID  not in (select GUID from Accounts)");
            // Same reset rule, applied to the two default accounts of the POS bond pattern.
            ArbDbGlobal.con().execSQL("update  PosBondsPatterns  set  DefAccFaceGUID  = '00000000-0000-0000-0000-000000000000' where  DefAccFaceGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccFaceGUID  not in (select GUID from Accounts)");
            //تنظيف مربوطات نمط سند الصندوق
            ArbDbGlobal.con().execSQL("update  BondsPatterns  set  DefAccGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccGUID  not in (select GUID from Accounts)");
            // Same reset rule for the box bond pattern's two default accounts.
            ArbDbGlobal.con().execSQL("update  BondsPatterns  set  DefAccFaceGUID  = '00000000-0000-0000-0000-000000000000'  where  DefAccFaceGUID  <> '00000000-0000-0000-0000-000000000000' and  DefAccFaceGUID  not in (select GUID from Accounts)");
            //إضافة عملة الدولا
            if (ArbDbGlobal.con().getCount
                    (
                            "Currency"
                            , "GUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'"
                    ) == 0) {
                // The insert runs only when the count above finds no row with this GUID, so
                // repeated repairs never duplicate it. updateCurrency later assigns this GUID to
                // documents with no currency, so the row must exist first.
                ArbDbGlobal.con().execSQL("insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate)  values (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', '\u062f\u0648\u0644\u0627\u0631 \u0623\u0645\u0631\u064a\u0643\u064a', 'Cent', '\u0633\u0646\u062a', '', 1, 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '2015-10-06 16:21:02')  ");
            }
            if (!topRepair) {
                // Rebuilds Qty and QtyPos for every material from bill and POS items; topRepair
                // runs skip this step.
                repairMaterialsQty();
            }
            // Runs after the orphan cleanup above, so deleted bill items no longer feed the
            // last-purchase cost lookup.
            repairMaterialsCost();
            // updateCurrency catches its own exceptions, so a currency failure is logged and does
            // not roll back the rest of this transaction.
            updateCurrency();
            ArbDbGlobal.activity.uploadFileInfo();
            updateBills0x0("Pos");
            // Marks the transaction successful; every statement above must have run without
            // throwing to reach this point.
            ArbDbGlobal.con().transactionSuccess();
            if (!topRepair) {
                // executeAfter runs after the success call and catches its own errors, so image
                // problems never reach the rollback below.
                executeAfter();
            }
        } catch (Exception e) {
            // Any exception from the steps above is logged as DB250 and the whole batch is rolled
            // back.
            ArbDbGlobal.addError("DB250", e);
            ArbDbGlobal.con().transactionRollback();
        }
    } //execute

    /**
     * Public so a caller can run the image sync alone; any exception it lets through is logged as
     * DB250 and swallowed.
     */
    public void executeAfter() {
        try {
            repairImages();
        } catch (Exception e) {
            ArbDbGlobal.addError("DB250", e);
        }
    } //executeAfter

    /**
     * Checks the company and screen logo images first, then the image of every row in five tables,
     * keyed by GUID.
     */
    private void repairImages() {
        //الصور الخاصة
        repairImages(ArbDbSetting.companyGUID);
        repairImages(ArbDbSetting.screenLogoGUID);
        // بقية الصور
        repairImagesTable("Materials");
        repairImagesTable("Groups");
        repairImagesTable("Notes");
        repairImagesTable("Customers");
        repairImagesTable("NotesCancel");
    } //repairImages

    /**
     * Fills VAT for rows of the given item table whose VAT is 0 and whose tax type is 0. Each
     * row's base is Price * Qty / Fact; ArbDbGlobal.getTax1 gets the base, tax price and tax type,
     * and only non-zero results are written. Exceptions reach the caller.
     */
    public void repairVAT(String table, String addWhere) throws Exception {
        // Fact takes Unit2Fact to Unit5Fact for Unity 1 to 4, and 1 otherwise. Example: Price 10,
        // Qty 6, Unity 1, Unit2Fact 12 gives base 10 * 6 / 12 = 5. The inner joins drop rows
        // without a matching material or tax.
        String sql = " select  it.GUID as GUID, it.Price as Price, it.Qty as Qty  " +
                ",case it.Unity   " +
                " When 1 then Materials.Unit2Fact   " +
                " When 2 then Materials.Unit3Fact   " +
                " When 3 then Materials.Unit4Fact   " +
                " When 4 then Materials.Unit5Fact   " +
                " else 1  end as Fact " +
                " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                " , Coalesce(Taxes.Type, 0) as TaxType " +
                " from " + table + " as it " +
                " inner join Materials on Materials.GUID = MaterialGUID " +
                " inner join Taxes on Taxes.GUID = TaxGUID " +
                " where it.VAT = 0 and Coalesce(Taxes.Type, 0) = 0 ";
        // addWhere is appended as is after the fixed where clause, so a caller's filter has to
        // start with its own "and".
        if (!addWhere.equals("")) {
            sql += addWhere;
        }
        // Processes the newest rows first.
        sql += " order by it.ModifiedDate DESC ";
        ArbDbCursor cur = null;
        try {
            cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String GUID = cur.getGuid("GUID");
                double vat = ArbDbGlobal.getTax1(
                        ((cur.getDouble("Price") *
                                cur.getDouble("Qty")) / cur.getDouble("Fact"))
                        , cur.getDouble("TaxPrice")
                        , cur.getInt("TaxType")
                );
                // A zero result leaves the row unchanged, so it stays eligible on the next run.
                if (vat != 0) {
                    String upd = "update " + table + " set VAT = " + Double.toString(vat)
                            + " where GUID = '" + GUID + "'";
                    ArbDbGlobal.con().execSQL(upd);
                }
                cur.moveToNext();
            }
        } finally {
            // The cursor is closed whether or not the loop threw.
            if (cur != null) cur.close();
        }
    } //repairVAT

    /**
     * Rebuilds stock: Qty from bill items and QtyPos from POS items, one update per material.
     */
    private void repairMaterialsQty() throws Exception {
        ArbDbCursor cur = null;
        try {
            // مسح الكميات
            ArbDbGlobal.con().execSQL(" update Materials set Qty = 0, QtyPos = 0 ");

            // Output bills subtract and input bills add. Example: a purchase of 10 (IsInput 1) and
            // a sale of 4 (IsInput 0) give Qty 6. Only patterns with IsAutoWarehouses = 1 count.
            String sql = " select " +
                    " MaterialGUID, " +
                    " sum(  Case BillsPatterns.IsInput " +
                    "   When 0 then BillItems.Qty * -1 " +
                    "   else BillItems.Qty" +
                    "  end) as Qty" +
                    " from BillItems " +
                    " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
                    " where BillsPatterns.IsAutoWarehouses = 1 " +
                    " group by MaterialGUID ";
            cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String GUID = cur.getGuid("MaterialGUID");
                String sql2 = " update Materials set  Qty = " + Double.toString(cur.getDouble("Qty")) +
                        " where GUID = '" + GUID + "'";
                ArbDbGlobal.con().execSQL(sql2);
                cur.moveToNext();
            }

            // The first cursor is closed and cleared before the variable is reused, so the finally
            // block only ever closes the one still open.
            cur.close();
            cur = null;

            // POS lines always count as outgoing. Example: lines of 2 and 3 give QtyPos -5.
            // Exported rows and bills with StateBill 3 are left out.
            sql = " select " +
                    " MaterialGUID, " +
                    " sum(PosItems.Qty*-1) as Qty" +
                    " from PosItems " +
                    " inner join Pos on Pos.Guid = PosItems.ParentGUID " +
                    " where (IsExport = 0) " +
                    " and StateBill <> " + Integer.toString(3) +
                    " group by MaterialGUID ";
            cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String GUID = cur.getGuid("MaterialGUID");
                String sql2 = " update Materials set  QtyPos = " + Double.toString(cur.getDouble("Qty")) +
                        " where GUID = '" + GUID + "'";
                ArbDbGlobal.con().execSQL(sql2);
                cur.moveToNext();
            }

        } finally {
            if (cur != null) cur.close();
        }
    } //repairMaterialsQty

    /**
     * Sets each material's Last price to its last purchase cost and Last2 to Last5 to that cost
     * times the matching unit factor. Example: cost 2 and Unit2Fact 12 give Last2 = 24.
     */
    private void repairMaterialsCost() throws Exception {
        ArbDbCursor cur = null;
        try {

            String sql = " select GUID, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact from Materials ";
            cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                String GUID = cur.getGuid("GUID");
                // The cost lookup runs once per material while this cursor stays open.
                double cost = ArbDbMaterials.getCostLastPurchase(GUID, false, "", "");
                // A zero cost leaves the material's stored prices as they are.
                if (cost != 0) {
                    double cost2 = cur.getDouble("Unit2Fact");
                    double cost3 = cur.getDouble("Unit3Fact");
                    double cost4 = cur.getDouble("Unit4Fact");
                    double cost5 = cur.getDouble("Unit5Fact");
                    String sql2 = " update Materials set   " +
                            "Last = " + Double.toString(cost) + " " +
                            ",Last2 = " + Double.toString(cost * cost2) + " " +
                            ",Last3 = " + Double.toString(cost * cost3) + " " +
                            ",Last4 = " + Double.toString(cost * cost4) + " " +
                            ",Last5 = " + Double.toString(cost * cost5) +
                            " where GUID = '" + GUID + "'";
                    ArbDbGlobal.con().execSQL(sql2);
                }
                cur.moveToNext();
            }

        } finally {
            if (cur != null) cur.close();
        }
    } //repairMaterialsCost

    /**
     * Back-fills currency in a fixed order. Headers with a NULL or all-zero currency get the USD
     * GUID at rate 1, then any zero rates become 1, then entry items take a currency. Errors are
     * logged: DB251 for one item row, DB252 for the rest.
     */
    public static void updateCurrency() {
        try {
            ArbDbGlobal.con().execute("update EntryBonds set  CurrencyVal = 1,  CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'  where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execute("update Bills set  CurrencyVal = 1,  CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'  where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            ArbDbGlobal.con().execute("update Bonds set  CurrencyVal = 1,  CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'  where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'");
            // After these statements no currency, bill, bond, entry or entry-item row keeps a rate
            // of 0.
            ArbDbGlobal.con().execute("update Currency set  CurrencyVal = 1  where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update Bills set  CurrencyVal = 1  where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update Bonds set  CurrencyVal = 1  where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update EntryBonds set  CurrencyVal = 1  where CurrencyVal = 0");
            ArbDbGlobal.con().execute("update EntryBondsItems set  CurrencyVal = 1  where CurrencyVal = 0");
            // Entry items with no currency whose parent is a USD entry at rate 1 get the same
            // values in one statement. The loop below copies each remaining item's currency and
            // rate from its parent entry.
            ArbDbGlobal.con().execute("update EntryBondsItems set    CurrencyVal = 1  , CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' where Coalesce(CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'  and ParentGUID in (select GUID from EntryBonds where CurrencyGUID = '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9' and CurrencyVal = 1) ");
            // بنود القيود التي بلا عملة تأخذ عملة القيد الأب
            String sql = "select EntryBondsItems.GUID, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal from EntryBondsItems  inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID  where Coalesce(EntryBondsItems.CurrencyGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000'";
            ArbDbCursor cur = ArbDbGlobal.con().rawQuery(sql);
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                try {
                    // CurrencyVal is read as a string and placed into the SQL as is.
                    sql = "update EntryBondsItems set    CurrencyVal = " + cur.getStr("CurrencyVal")
                            + " , CurrencyGUID = '" + cur.getGuid("CurrencyGUID")
                            + "' where GUID = '" + cur.getGuid("GUID") + "'";
                    ArbDbGlobal.con().execute(sql);
                } catch (Exception e) {
                    // A failure on one item is logged as DB251 and the loop moves on to the next
                    // row.
                    ArbDbGlobal.addError("DB251", e);
                }
                cur.moveToNext();
            }
            if (cur != null) cur.close();
        } catch (Exception e) {
            // Any other failure is logged as DB252 and swallowed, which keeps it from reaching the
            // caller's transaction.
            ArbDbGlobal.addError("DB252", e);
        }
    } //updateCurrency

    /**
     * Returns true after visiting every row, and false if the query or iteration throws, after
     * logging DB252.
     */
    private boolean repairImagesTable(String table) {
        try {
            ArbDbGlobal.addMes("repairImages: " + table);
            ArbDbCursor c = null;
            try {
                String sql = "select GUID from " + table;
                c = ArbDbGlobal.con().rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // repairImages catches its own errors, so one bad image does not stop the
                    // table scan.
                    repairImages(c.getGuid("GUID"));
                    c.moveToNext();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("DB252", e);
                return false;
            } finally {
                if (c != null) c.close();
            }
            return true;
        } catch (Exception e) {
            ArbDbGlobal.addError("DB252", e);
            return false;
        }
    } //repairImagesTable

    /**
     * Syncs one GUID's image in both directions. An external image missing from system storage is
     * copied in; then, if external storage is writable and the mode allows, a system image missing
     * externally is copied out. Every loaded Bitmap is freed after use.
     */
    public void repairImages(String GUID) {
        try {
            Bitmap imgExtern = ArbDbSdcard.loadImageExternal(GUID);
            if (imgExtern != null) {
                Bitmap imgMem = ArbDbSdcard.loadImageSystem(GUID, false);
                if (imgMem == null) {
                    ArbDbSdcard.saveImageSystem(imgExtern, GUID);
                } else ArbDbGlobal.freeBitmap(imgMem);
                ArbDbGlobal.freeBitmap(imgExtern);
            }
        } catch (Exception e) {
            // The first direction has its own catch, so a failure there still lets the second
            // direction run.
            ArbDbGlobal.addError("DB252", e);
        }

        // Only the system-to-external copy below depends on external storage being writable.
        if (!ArbDbSdcard.canWriteExternal()) return;
        // Only these four app modes write images out to external storage; in any other mode the
        // method ends after the first copy.
        if (
                (
                        ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account
                                ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
                                ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified
                                ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
                )
                ) {
            try {
                Bitmap imgMem = ArbDbSdcard.loadImageSystem(GUID, false);
                if (imgMem != null) {
                    Bitmap imgExtern = ArbDbSdcard.loadImageExternal(GUID);
                    if (imgExtern == null) {
                        ArbDbSdcard.saveImageExternal(imgMem, GUID);
                    } else ArbDbGlobal.freeBitmap(imgExtern);
                    ArbDbGlobal.freeBitmap(imgMem);
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("DB252", e);
            }
        }
    } //repairImages

    private boolean updateBills0x0(String table) {
        return true;
    } //updateBills0x0

}
