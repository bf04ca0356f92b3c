/*
 * Builds the rows of a bill's accounting entry. execute(billGUID) reads the bill header, then
 * calls setBillsPatterns to load the bill pattern's flags and default accounts. It then resolves
 * cost centres and reads the bill's item lines. The private execute(MaterialItems[]) walks those
 * lines and the bill totals and calls addRow once per debit or credit leg; addRow appends each leg
 * to the holdItems buffer tracked by indexMain. The caller then replaces the entry's
 * EntryBondsItems rows, writing debits before credits, and warns when they do not net to zero; a
 * second public execute writes caller-supplied bond items to an entry in the same
 * debit-then-credit order.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbEntryBondItems {

    /**
     * Entry whose rows are rebuilt, read from Bills.EntryGUID; while it equals the all-zero GUID
     * the row builder adds no legs.
     */
    public String entryMainGUID= "00000000-0000-0000-0000-000000000000";
    /**
     * Customer-side account for most legs, read from Bills.CustAccGUID; when the customer cash
     * entry applies it is replaced by the customer's own account and the bill's value moves to
     * accMainGUIDHold.
     */
    public String accMainGUID= "00000000-0000-0000-0000-000000000000";
    public String currencyMainGUID= "00000000-0000-0000-0000-000000000000";
    /**
     * A value of 1 routes the payment legs to the bank account; any other value routes them to
     * defCashAccGUID2.
     */
    private int paymentID = 0;
    /**
     * Copied, together with currencyMainGUID, into every buffered leg by addRow.
     */
    private double currencyValMain= 1;
    /**
     * Note on the customer-side sales legs, except when payType is 1, where those legs get an
     * empty note.
     */
    public String notesCust="";
    /**
     * Values 0 and 2 allow the customer cash entry; 1 blanks the customer-side notes.
     */
    public int payType=0;
    /**
     * Bill-level amounts from Bills; each of discount, extra, tax and payment adds a pair of
     * opposite legs only when it is nonzero and its account is set.
     */
    public double total=0, discount=0, extra=0, tax=0, payment=0;
    /**
     * Count of item lines; every get*Items helper and item loop runs from 0 to rowCount, so it
     * must match the length of the array being passed.
     */
    public int rowCount=0;

    public boolean isAutoBonds=true;
    /**
     * Passed as isCredit for the customer leg of each pair, while the matching leg gets the
     * negation, so it decides which side the customer account sits on.
     */
    public boolean isInput =true;
    /**
     * The four isCostBelongs flags act only when the bill has its own cost GUID; each one makes a
     * group of cost fields take that GUID.
     */
    public boolean isCostBelongsItems=false;
    public boolean isCostBelongsCustomer=false;
    public boolean isCostBelongsAccTotal=false;
    public boolean isCostBelongsAccTotalContra=false;
    /**
     * Set from the pattern, then cleared by execute unless payType is 0 or 2 and the bill names a
     * customer.
     */
    public boolean isIncludeCustCashEntry=false;
    /**
     * Bill's original customer account, kept aside when accMainGUID is swapped for the customer's
     * account; the final block moves the customer balance onto it.
     */
    public String accMainGUIDHold ="00000000-0000-0000-0000-000000000000";

    /**
     * Kept if already set before execute; defCashAccGUID2 is always taken from the pattern, and
     * only defCashAccGUID2 is used for payment legs.
     */
    public String defCashAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defCashAccGUID2 ="00000000-0000-0000-0000-000000000000";
    public String defBillAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defDiscAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defExtraAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defStoreGUID ="00000000-0000-0000-0000-000000000000";
    public String defTaxAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defVatAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defBonusAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defBonusContraAccGUID ="00000000-0000-0000-0000-000000000000";
    /**
     * Each cost* field is the cost centre for the matching def* account, looked up by
     * ArbDbAccountNew.getCostAccount and possibly replaced by the bill's cost GUID.
     */
    public String costAccMainGUIDHold ="00000000-0000-0000-0000-000000000000";
    public String costCashAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costCashAccGUID2 ="00000000-0000-0000-0000-000000000000";
    public String costBillAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costDiscAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costExtraAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costTaxAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costVatAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costBonusAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costBonusContraAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defBankAccGUID ="00000000-0000-0000-0000-000000000000";
    public String defCardAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costBillMainGUID ="00000000-0000-0000-0000-000000000000";
    public String costAccMainGUID ="00000000-0000-0000-0000-000000000000";
    public String costBankAccGUID ="00000000-0000-0000-0000-000000000000";
    public String costCardAccGUID ="00000000-0000-0000-0000-000000000000";
    /**
     * Cost centre for customer legs that pair with discount, extra, tax, VAT and bonus; it starts
     * equal to costAccMainGUID.
     */
    public String costAccMainContraGUID ="00000000-0000-0000-0000-000000000000";
    /**
     * Price kind passed to ArbDbMaterials.getPrice for bonus quantities; zero turns bonus pricing
     * off.
     */
    public int defBonusPrice=0;
    public int billType=0;

    /**
     * Legs buffered by addRow in slots 0 to indexMain, which starts at -1; the array holds at most
     * 10000 legs.
     */
    private HoldItems[] holdItems= new HoldItems[10000];
    private int indexMain=-1;

    /**
     * Static, so every new instance replaces the connection used by all instances.
     */
    public static ArbDbSQL con;
    public ArbDbEntryBondItems(ArbDbSQL con1)
    {
       con = con1;
    }

    /**
     * One buffered leg; exactly one of debit or credit is set, and it is positive.
     */
    private class HoldItems {
        public String accGUID, contraGUID, currencyGUID;
        public String costGUID,  notes;
        public double currencyVal;
        public double debit,credit;
    }

    /**
     * addRow uses only Debit and Credit.
     */
    public enum TypeItems{
        Debit,
        Credit,
        Both
    }

    /**
     * Loads the bill pattern's flags and default accounts, then resolves each account's cost
     * centre. Any exception is logged as DB145 and rethrown, so execute stops before the existing
     * entry rows are touched.
     */
    private void setBillsPatterns(String guid)
    {
        try {
            String sql = " select * from BillsPatterns where GUID = '" + guid + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = con.rawQuery(sql);
                cursor.moveToFirst();
                // When the pattern row is missing, the flags and accounts keep their current
                // values, but the cost lookups below still run on them.
                if (!cursor.isAfterLast()) {
                    cursor.getInt("DefPrice");
                    isInput = cursor.getBool("IsInput");
                    isAutoBonds = cursor.getBool("IsAutoEntry");
                    isCostBelongsItems = cursor.getBool("IsCostBelongsItems");
                    isCostBelongsCustomer = cursor.getBool("IsCostBelongsCustomer");
                    isCostBelongsAccTotal = cursor.getBool("IsCostBelongsAccTotal");
                    isCostBelongsAccTotalContra = cursor.getBool("IsCostBelongsAccTotalContra");
                    // A cash account set before execute takes priority over the pattern's.
                    if (defCashAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                        defCashAccGUID = cursor.getGuid("DefCashAccGUID");
                    defCashAccGUID2 = cursor.getGuid("DefCashAccGUID");
                    defBillAccGUID = cursor.getGuid("DefBillAccGUID");
                    defDiscAccGUID = cursor.getGuid("DefDiscAccGUID");
                    defExtraAccGUID = cursor.getGuid("DefExtraAccGUID");
                    defTaxAccGUID = cursor.getGuid("DefTaxAccGUID");
                    defVatAccGUID = cursor.getGuid("DefVatAccGUID");
                    defStoreGUID = cursor.getGuid("DefStoreGUID");
                    defBonusAccGUID = cursor.getGuid("DefBonusAccGUID");
                    defBankAccGUID = cursor.getGuid("DefBankAccGUID");
                    defCardAccGUID = cursor.getGuid("DefCardAccGUID");
                    defBonusContraAccGUID = cursor.getGuid("DefBonusContraAccGUID");
                    billType = cursor.getInt("Type");
                    defBonusPrice = cursor.getInt("DefBonusPrice");
                    isIncludeCustCashEntry = cursor.getBool("IsIncludeCustCashEntry");
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            // Cost lookups run after the cursor is closed and use the accounts just loaded.
            costCashAccGUID = ArbDbAccountNew.getCostAccount(defCashAccGUID);
            costCashAccGUID2 = ArbDbAccountNew.getCostAccount(defCashAccGUID2);
            costBillAccGUID = ArbDbAccountNew.getCostAccount(defBillAccGUID);
            costDiscAccGUID = ArbDbAccountNew.getCostAccount(defDiscAccGUID);
            costExtraAccGUID = ArbDbAccountNew.getCostAccount(defExtraAccGUID);
            costTaxAccGUID = ArbDbAccountNew.getCostAccount(defTaxAccGUID);
            costVatAccGUID = ArbDbAccountNew.getCostAccount(defVatAccGUID);
            costBonusAccGUID = ArbDbAccountNew.getCostAccount(defBonusAccGUID);
            costBankAccGUID = ArbDbAccountNew.getCostAccount(defBankAccGUID);
            costCardAccGUID = ArbDbAccountNew.getCostAccount(defCardAccGUID);
            costBonusContraAccGUID = ArbDbAccountNew.getCostAccount(defBonusContraAccGUID);
        }
        catch (Exception ex){
            ArbDbGlobal.addError("DB145",ex);
            throw new RuntimeException(ex);
        }
    }
    //------------------------------------------------------------------------------------------
    public void execute(String billGUID) throws Exception
    {

        // Both stay all-zero if the bill row is missing, which then leaves the customer cash entry
        // off and passes a zero pattern GUID to setBillsPatterns.
        String custGUID="00000000-0000-0000-0000-000000000000";
        String BillsPatternsGUID="00000000-0000-0000-0000-000000000000";
        String sql=" select Number, CustGUID, CostGUID, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax, Payment, CurrencyGUID, CurrencyVal, PaymentID from Bills where GUID = '" +billGUID + "' ";

        ArbDbCursor cursor=null;
        try {
            cursor = con.rawQuery(sql);
            cursor.moveToFirst();
            // Only the first matching bill row is read.
            if (!cursor.isAfterLast()) {
                custGUID = cursor.getGuid("CustGUID");
                entryMainGUID = cursor.getGuid("EntryGUID");
                accMainGUID = cursor.getGuid("CustAccGUID");
                BillsPatternsGUID = cursor.getGuid("BillsPatternsGUID");
                payType = cursor.getInt("PayType");
                total = cursor.getDouble("Total");
                discount = cursor.getDouble("Disc");
                extra = cursor.getDouble("Extra");
                tax = cursor.getDouble("Tax");
                payment = cursor.getDouble("Payment");
                currencyMainGUID=cursor.getGuid("CurrencyGUID");
                currencyValMain=cursor.getDouble("CurrencyVal");
                costBillMainGUID = cursor.getGuid("CostGUID");
                paymentID = cursor.getInt("PaymentID");
            }
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        // Must run before the cost overrides below, because it fills the cost fields that those
        // overrides replace.
        setBillsPatterns(BillsPatternsGUID);


        if(isIncludeCustCashEntry)
        {
            // The customer cash entry needs payType 0 or 2 and a named customer; otherwise the
            // flag is cleared so the final block in the row builder is skipped.
            if( (payType==0 || payType==2)&&  !custGUID.equals("00000000-0000-0000-0000-000000000000")){
                // The original account and its cost centre are saved before accMainGUID is
                // replaced.
                accMainGUIDHold=accMainGUID;
                costAccMainGUIDHold = ArbDbAccountNew.getCostAccount(accMainGUIDHold);

                // The customer's AccountGUID is read through ArbDbGlobal.conSync(), not through
                // con.
                accMainGUID =ArbDbGlobal.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '"+custGUID+"'");
            }
            else
                isIncludeCustCashEntry=false;
        }
        else isIncludeCustCashEntry=false;

                // Derived after the possible swap, so it follows the account that is actually used
                // for the customer legs.
                costAccMainGUID = ArbDbAccountNew.getCostAccount(accMainGUID);
                costAccMainContraGUID=costAccMainGUID;

        // With no bill cost GUID, the cost centres from the account lookups stay in force.
        if(! costBillMainGUID.equals("00000000-0000-0000-0000-000000000000")) {
            if (isCostBelongsItems)
                costBillAccGUID = costBillMainGUID;

            if(isCostBelongsCustomer)
                costCashAccGUID = costCashAccGUID2 = costAccMainGUID = costBillMainGUID;

            if(isCostBelongsAccTotal)
                costDiscAccGUID = costExtraAccGUID = costTaxAccGUID = costVatAccGUID = costBonusAccGUID= costBillMainGUID;

            if(isCostBelongsAccTotalContra)
            {
                // costAccMainContraGUID no longer matches costAccMainGUID after this assignment.
                costAccMainContraGUID =costBonusContraAccGUID =costBillMainGUID;
            }
        }

        ArbDbClass.MaterialItems[] materialItems;

        try{
             // The unit columns pick the name and factor for Unity 1 to 4 and fall back to the
             // base unit with factor 1; the left join yields an empty tax name and zero price and
             // type when the line has no tax.
             sql = " select it.Number as Number" +
                     ", it.CostGUID" +
                     ", it.Printer" +
                     ", it.BonusQty" +
                     ", it.Disc" +
                     ", it.Extra" +
                     ", it.GUID as GUID" +
                     ", it.MaterialGUID as MaterialGUID" +
                     ", Materials."+ ArbDbGlobal.getFieldName()+" as MaterialName" +
                     ", it.Price as Price, " +
                     "it.Qty as Qty" +
                    ", it.VAT, " +
                    "it.Notes as Notes " +
                    " ,it.Unity as UnityID " +
                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end as UnityName " +

                    " ,case it.Unity " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   else 1 " +
                    " end as Fact " +

                    " , Coalesce(Taxes." + ArbDbGlobal.getFieldName()+", '') as TaxName " +
                    " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                    " , Coalesce(Taxes.Type, 0) as TaxType " +
                    " from BillItems as it " +
                    " inner join Materials on Materials.GUID = MaterialGUID " +
                    " left join Taxes on Taxes.GUID = TaxGUID " +
                    " where it.ParentGUID = '" + billGUID + "' " +
                    " order by it.Number ";
            cursor = con.rawQuery(sql);
            // The array is sized from the row count, so rowCount and the array length agree for
            // this call.
            rowCount= cursor.getCountRow();
            materialItems = new ArbDbClass.MaterialItems[rowCount];
            int index=-1;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                index++;
                materialItems[index] = new ArbDbClass.MaterialItems();
                materialItems[index].fact=cursor.getDouble("Fact");
                materialItems[index].qty =cursor.getDouble("Qty");
                materialItems[index].price =cursor.getDouble("Price");
                // Quantity is converted into the line's unit, for example Qty 12 with Fact 6 gives
                // 2; a factor of 0 leaves Qty unchanged.
                if(materialItems[index].fact!=0)
                    materialItems[index].qty  =materialItems[index].qty  / materialItems[index].fact;
                materialItems[index].matName =cursor.getStr("MaterialName");
                materialItems[index].taxName =cursor.getStr("TaxName");
                materialItems[index].taxPrice =cursor.getDouble("TaxPrice");
                materialItems[index].taxType =cursor.getInt("TaxType");
                materialItems[index].disc =cursor.getDouble("Disc");
                materialItems[index].extra =cursor.getDouble("Extra");
                materialItems[index].bonusQty=cursor.getDouble("BonusQty");
                materialItems[index].vat =cursor.getDouble("VAT");

                materialItems[index].matGUID = cursor.getGuid("MaterialGUID");
                materialItems[index].unityID = cursor.getInt("UnityID");
                materialItems[index].costGUID = cursor.getGuid("CostGUID");

                // Bonus quantity is converted and priced only when the bonus price kind and both
                // bonus accounts are set; otherwise bonusPrice keeps its default and the bonus
                // legs skip the line.
                if(materialItems[index].bonusQty!=0
                        && defBonusPrice!=0
                        && !defBonusAccGUID.equals("00000000-0000-0000-0000-000000000000")
                        &&!defBonusContraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    if (materialItems[index].fact != 0)
                        materialItems[index].bonusQty = materialItems[index].bonusQty / materialItems[index].fact;

                    // Prices one unit of the line's Unity with the pattern's default store and
                    // bonus price kind.
                    materialItems[index].bonusPrice = ArbDbMaterials.getPrice(
                            materialItems[index].matGUID,
                            defStoreGUID,
                            "00000000-0000-0000-0000-000000000000",
                            "00000000-0000-0000-0000-000000000000",
                            1,
                            defBonusPrice,
                            "",
                            true,
                            materialItems[index].unityID);
                }

                cursor.moveToNext();
            }
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }

        // The legs are buffered before the delete, so a failure while building them leaves the
        // entry's old rows in place.
        execute(materialItems);

        // All earlier rows of the entry are removed so the rebuilt legs replace them.
        sql="delete from EntryBondsItems where ParentGUID = '" + entryMainGUID+"'";
        con.execSQL(sql);

        int numberItems= 0 ;
        String  guid ;

      // Pass 0 writes debit legs and pass 1 writes credit legs, so Number runs from 1 across all
      // debits and then continues through the credits.
      for (int m = 0; m <= 1; m++) {
        for (int i = 0; i <= indexMain; i++) {
            if((holdItems[i].debit>0 && m==0)|| (holdItems[i].credit>0 && m==1) ) {
                numberItems++;
                guid = ArbDbGlobal.newGuid();

                // A statement is compiled for each leg; every leg gets a fresh GUID, the current
                // time and the current user.
                ArbDbStatement sqLiteStatement = con.compileStatement(" insert into EntryBondsItems " +
                        " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, Notes, ParentGUID, ModifiedDate, UserGUID, CostGUID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                sqLiteStatement.bindInt(1, numberItems);
                sqLiteStatement.bindGuid(2, guid);
                sqLiteStatement.bindGuid(3, holdItems[i].accGUID);
                sqLiteStatement.bindGuid(4, holdItems[i].contraGUID);
                sqLiteStatement.bindDouble(5, holdItems[i].debit);
                sqLiteStatement.bindDouble(6, holdItems[i].credit);
                sqLiteStatement.bindGuid(7, holdItems[i].currencyGUID);
                sqLiteStatement.bindDouble(8, holdItems[i].currencyVal);
                sqLiteStatement.bindStr(9, holdItems[i].notes);
                sqLiteStatement.bindGuid(10, entryMainGUID);
                sqLiteStatement.bindDateTime(11, ArbDbGlobal.getDateTimeNow());
                sqLiteStatement.bindGuid(12, ArbDbGlobal.userGUID);
                sqLiteStatement.bindGuid(13, holdItems[i].costGUID);
                sqLiteStatement.executeInsert ();
            }
        }
      }

        // The saved rows are summed from the database; a nonzero net is reported through showMes
        // with the formatted amount, and the rows stay as written.
        sql="select sum(Debit-Credit) as Balance from EntryBondsItems where ParentGUID = '" + entryMainGUID+"'";
        double value = con.getDoubleSQL(sql, "Balance", 0);
        if(!ArbDbGlobal.isBalanceZero(value)) {
            String mes = ArbDbFormat.price(value);
            ArbDbGlobal.showMes(ArbDbGlobal.getLang(R.string.meg_indus_unbalanced) + ": " + mes);
        }
    }

    //--------------------------------------------------------------------------------------
    public void execute(String entryGUID, ArbDbClass.BondItems[] bondItems, int count, String currencyMainGUID, double currencyValMain) throws Exception
    {
        // Rows are replaced wholesale: the entry's old rows go first, then the items are read from
        // 0 to count-1.
        String sql="delete from EntryBondsItems where ParentGUID = '" + entryGUID+"'";
        con.execSQL(sql);

        int numberItems= 0 ;
        String  guid ;

        // First pass writes items with a nonzero debit, so all debits get the lower Numbers.
        for (int i = 0; i < count; i++) {
            if(bondItems[i].debit!=0) {
                numberItems++;
                guid = ArbDbGlobal.newGuid();

                ArbDbStatement sqLiteStatement = con.compileStatement(" insert into EntryBondsItems " +
                        " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, Notes, ParentGUID, ModifiedDate, UserGUID, CostGUID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                sqLiteStatement.bindInt(1, numberItems);
                sqLiteStatement.bindGuid(2, guid);
                sqLiteStatement.bindGuid(3, bondItems[i].accGUID);
                sqLiteStatement.bindGuid(4, bondItems[i].contraGUID);
                sqLiteStatement.bindDouble(5, bondItems[i].debit);
                sqLiteStatement.bindDouble(6, bondItems[i].credit);
                // Currency comes from the parameters, which shadow the fields of the same names.
                sqLiteStatement.bindGuid(7, currencyMainGUID);
                sqLiteStatement.bindDouble(8, currencyValMain);
                sqLiteStatement.bindStr(9, bondItems[i].notes);
                sqLiteStatement.bindGuid(10, entryGUID);
                sqLiteStatement.bindDateTime(11, ArbDbGlobal.getDateTimeNow());
                sqLiteStatement.bindGuid(12, ArbDbGlobal.userGUID);
                // Each row's cost centre is looked up from its own account, not taken from the
                // item.
                sqLiteStatement.bindGuid(13, ArbDbAccountNew.getCostAccount(bondItems[i].accGUID));
                sqLiteStatement.executeInsert ();
            }
        }

        // Second pass writes items with a nonzero credit, continuing numberItems from the debit
        // pass.
        for (int i = 0; i < count; i++) {
            if(bondItems[i].credit!=0) {
                numberItems++;
                guid = ArbDbGlobal.newGuid();

                ArbDbStatement sqLiteStatement = con.compileStatement(" insert into EntryBondsItems " +
                        " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CurrencyGUID, CurrencyVal, Notes, ParentGUID, ModifiedDate, UserGUID, CostGUID) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                sqLiteStatement.bindInt(1, numberItems);
                sqLiteStatement.bindGuid(2, guid);
                sqLiteStatement.bindGuid(3, bondItems[i].accGUID);
                sqLiteStatement.bindGuid(4, bondItems[i].contraGUID);
                sqLiteStatement.bindDouble(5, bondItems[i].debit);
                sqLiteStatement.bindDouble(6, bondItems[i].credit);
                sqLiteStatement.bindGuid(7, currencyMainGUID);
                sqLiteStatement.bindDouble(8, currencyValMain);
                sqLiteStatement.bindStr(9, bondItems[i].notes);
                sqLiteStatement.bindGuid(10, entryGUID);
                sqLiteStatement.bindDateTime(11, ArbDbGlobal.getDateTimeNow());
                sqLiteStatement.bindGuid(12, ArbDbGlobal.userGUID);
                sqLiteStatement.bindGuid(13, ArbDbAccountNew.getCostAccount(bondItems[i].accGUID));
                sqLiteStatement.executeInsert ();
            }
        }
    }

    //--------------------------------------------------------------------------------------
    private double getVatItems(ArbDbClass.MaterialItems[] mi)
    {
        // Example: line A with VAT 5 and qty 2 and line B with VAT -3 and qty 1 give -3 in the
        // first pass and 5 in the second, so the result is 2.
        double value =0;
        int i = 0;
        try {
            for (i = 0; i < rowCount; i++) {
                if (mi[i].vat < 0 && mi[i].qty > 0)
                    value += mi[i].vat;
                if (mi[i].vat > 0 && mi[i].qty < 0)
                    value += mi[i].vat;
            }

            for (i = 0; i < rowCount; i++) {
                if (mi[i].vat > 0 && mi[i].qty > 0)
                    value += mi[i].vat;
                if (mi[i].vat < 0 && mi[i].qty < 0)
                    value += mi[i].vat;
            }
        }
        catch (Exception ex)
        {
            // Errors are logged as DB119, and the sum built so far is returned.
            ArbDbGlobal.addError("DB119",ex);
        }
        return value;
    }
    //-----------------------------------------------------
    private double getDiscItems(ArbDbClass.MaterialItems[] mi, boolean isService)
    {
        double value =0;
        int i = 0;
        if(isService)
        {
            for (i = 0; i < rowCount; i++) {
                if(!mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                   value += mi[i].disc;
            }
        }
        else
        {
            for (i = 0; i < rowCount; i++) {
                if(mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    value += mi[i].disc;
            }
        }
        return value;
    }
    //-----------------------------------------------------
    private double getExtraItems(ArbDbClass.MaterialItems[] mi, boolean isService)
    {
        double value =0;
        int i = 0;
        if(isService)
        {
            for (i = 0; i < rowCount; i++) {
                if(!mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    value += mi[i].extra;
            }
        }
        else
        {
            for (i = 0; i < rowCount; i++) {
                if(mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    value += mi[i].extra;
            }
        }
        return value;
    }
    //------------------------------------------------------
    private double getTotalItems(ArbDbClass.MaterialItems[] mi, boolean isService)
    {
        double value =0;
        int i = 0;
        if(isService)
        {
            for (i = 0; i < rowCount; i++) {
                if(!mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    value += mi[i].qty * mi[i].price;
            }
        }
        else
        {
            for (i = 0; i < rowCount; i++) {
                if(mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    value += mi[i].qty * mi[i].price;
            }
        }
        return value;
    }
    //------------------------------------------------------
    private void execute(ArbDbClass.MaterialItems[] mi) throws Exception
    {
        // Without a target entry nothing is buffered, and the caller then writes no rows.
        if(entryMainGUID.equals("00000000-0000-0000-0000-000000000000"))
            return;

        int i = 0;

        // ------------------------------------
        double total = getTotalItems(mi, false);
        getTotalItems(mi, true);
        String notesCost="";

        // payType 1 gives empty notes on the customer-side sales legs.
        if(payType==1)
            notesCost="";
        else
            notesCost=notesCust;

        // Example: line A 2 x 10 = 20 with no cost GUID and line B 1 x 5 = 5 with cost X give
        // customer legs of 20 (costAccMainGUID) and 5 (cost X), matched below by bill-account legs
        // of 20 and 5 on the opposite side.
        addRow(accMainGUID, defBillAccGUID, total, costAccMainGUID, notesCost, isInput);

        //---------------------------------------------------------
        for (i = 0; i < rowCount; i++) {
            if (!mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if(payType==1)
                    notesCost="";
                else
                    notesCost=notesCust;

                addRow(accMainGUID, defBillAccGUID, mi[i].qty * mi[i].price, mi[i].costGUID, notesCost, isInput);
            }
        }
        //---------------------------------------------------------
        for (i = 0; i < rowCount; i++) {
            if (mi[i].qty * mi[i].price != 0) {
                addRow(defBillAccGUID, accMainGUID, mi[i].qty * mi[i].price,  mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000")?costBillAccGUID:mi[i].costGUID, mi[i].matName, !isInput);
            }
        }
        // ------------------------------------
        double totalBonus = 0;
        for (i = 0; i < rowCount; i++) {
            if (mi[i].bonusQty!=0 && mi[i].bonusPrice!=0)
                totalBonus += mi[i].bonusQty * mi[i].bonusPrice;
        }

        if (totalBonus!=0) {
            // The single bonus-contra leg balances the per-line bonus-account legs that are added
            // on the opposite side.
            addRow(defBonusContraAccGUID, defBonusAccGUID, totalBonus, costBonusContraAccGUID, ArbDbGlobal.getLang("Gifts"), isInput);
            for (i = 0; i < rowCount; i++) {
                if (mi[i].bonusQty!=0 && mi[i].bonusPrice!=0)
                    addRow(defBonusAccGUID, defBonusContraAccGUID, mi[i].bonusQty * mi[i].bonusPrice, costBonusAccGUID, mi[i].matName + " (" + ArbDbGlobal.getLang(R.string.gifts), !isInput);
            }
        }

        // Bill discount sits on the discount account on the isInput side and on the customer on
        // the other side; extra is mirrored.
        if (!defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000") && discount != 0) {
            addRow(defDiscAccGUID, accMainGUID, discount, costDiscAccGUID, "", isInput);
            addRow(accMainGUID, defDiscAccGUID, discount, costAccMainContraGUID, "", !isInput);
        }

        if (!defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")&& extra != 0) {
            addRow(defExtraAccGUID, accMainGUID, extra, costExtraAccGUID, "", !isInput);
            addRow(accMainGUID, defExtraAccGUID, extra, costAccMainContraGUID, "", isInput);
        }

        //------------ tax ------------
        if (tax != 0&&!defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.addMes("-----------1------------tax:"+Double.toString(tax));
            // Negative tax moves the absolute value between the tax and bill accounts, for example
            // tax -4 gives 4 on each; positive tax pairs the customer with the tax account.
            if(tax<0)
            {
                addRow(defTaxAccGUID, defBillAccGUID, tax*-1, costTaxAccGUID, "", !isInput);
                addRow(defBillAccGUID, defTaxAccGUID, tax*-1, costBillAccGUID, "", isInput);
            }
            else
            {
                addRow(accMainGUID, defTaxAccGUID, tax,  costAccMainContraGUID, "", isInput);
                addRow(defTaxAccGUID, accMainGUID, tax, costTaxAccGUID, "", !isInput);
            }
        }

        // ------------------------------------
        if (payment != 0) {
            // Payment legs need the account for the chosen route: bank when paymentID is 1, cash
            // account 2 otherwise; without it the payment adds no legs.
            if((!defCashAccGUID2.equals("00000000-0000-0000-0000-000000000000")&&paymentID!=1)
                ||
                (!defBankAccGUID.equals("00000000-0000-0000-0000-000000000000")&&paymentID==1)
            ) {
                addRow(paymentID==1?defBankAccGUID:defCashAccGUID2, accMainGUID, payment, paymentID==1?costBankAccGUID:costCashAccGUID2, "", isInput);
                // The customer payment leg uses the bank cost centre on the bank route and
                // costAccMainGUID on the cash route.
                addRow(accMainGUID, paymentID==1?defBankAccGUID:defCashAccGUID2, payment, paymentID==1?costBankAccGUID:costAccMainGUID, "", !isInput);
            }
        }
        // ------------------------------------
        if (!defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // Per-line discounts go to the discount account, noted with the material name, using
            // the line's cost GUID when it has one.
            for (i = 0; i < rowCount; i++) {
                if (mi[i].disc != 0)
                    addRow(defDiscAccGUID, accMainGUID, mi[i].disc, mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000")?costDiscAccGUID:mi[i].costGUID, mi[i].matName, isInput);
            }

            // Customer-side discount: one leg for lines without cost GUIDs, then one leg per line
            // that has a cost GUID, so both sides carry the same amount.
            double disc = getDiscItems(mi, false);
            getDiscItems(mi, true);

            if (disc != 0)
            addRow(accMainGUID, defDiscAccGUID, disc, costAccMainContraGUID, "", !isInput);

            for (int q = 0; q < rowCount; q++) {
                if (mi[q].disc != 0&& !mi[q].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                    addRow(accMainGUID, defDiscAccGUID, mi[q].disc, mi[q].costGUID, "", !isInput);
            }
        }
        // -------------------------------------------------------------
        if (!defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // Extras mirror the discount block: the customer legs sit on the isInput side and the
            // per-line extra-account legs on the opposite side.
            double extra = getExtraItems(mi, false);
            getExtraItems(mi, true);

            if (extra != 0)
             addRow(accMainGUID, defExtraAccGUID, extra, costAccMainContraGUID, "", isInput);

            for (i = 0; i < rowCount; i++) {
                if (mi[i].extra != 0&& !mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000"))
                   addRow(accMainGUID, defExtraAccGUID, mi[i].extra,mi[i].costGUID,  "", isInput);
            }

            for (i = 0; i < rowCount; i++) {
                if ( mi[i].extra != 0 )
                    addRow(defExtraAccGUID, accMainGUID, mi[i].extra,  mi[i].costGUID.equals("00000000-0000-0000-0000-000000000000")?costExtraAccGUID:mi[i].costGUID, mi[i].matName, !isInput);
            }
        }
        //----------------------------vat------------------------
        double vat = getVatItems(mi);

        // VAT uses the same sign handling as tax, with the summed item VAT.
        if (vat != 0 && !defVatAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
            if(vat<0)
            {
                addRow(defVatAccGUID, defBillAccGUID, vat*-1, costVatAccGUID, "", !isInput);
                addRow(defBillAccGUID, defVatAccGUID, vat*-1, costBillAccGUID, "", isInput);
            }
            else
            {
                addRow(accMainGUID, defVatAccGUID, vat, costAccMainContraGUID, "", isInput);
                addRow(defVatAccGUID, accMainGUID, vat, costVatAccGUID, "", !isInput);
            }
        }
        //-------------------------------------------------Hold Items---------------------
        if(isIncludeCustCashEntry &&!accMainGUIDHold.equals("00000000-0000-0000-0000-000000000000") &&  !accMainGUIDHold.equals(accMainGUID))
        {
            // Net debit minus credit of every leg buffered so far on the customer account; this
            // balance is moved to the held account.
            double holdTotal=0;
            int k=0;
            for (k = 0; k<=indexMain ; k++)
            {
                if(holdItems[k].accGUID.equals(accMainGUID))
                    holdTotal+=(holdItems[k].debit-holdItems[k].credit);
            }

            // The side follows the sign: a positive net keeps isInput, otherwise the amount is
            // negated and the side flips. A net of zero makes addRow drop both legs.
            boolean isInputTemp=false;
            if(holdTotal>0){
                isInputTemp=isInput;
            }
            else{
                holdTotal*=-1;
                isInputTemp=!isInput;
            }

            // Example with isInput false and customer net debit 100: the held account is debited
            // 100 here and the customer is credited 100 below, bringing the customer to zero. With
            // isInput true and net -100, the customer is debited 100 and the held account credited
            // 100.
            addRow(isInput?accMainGUID:accMainGUIDHold, isInput?accMainGUIDHold:accMainGUID, holdTotal, isInput?costAccMainGUID:costAccMainGUIDHold, "", isInputTemp);

            // the contra row takes the same amount on the opposite side
            isInputTemp=!isInputTemp;

         addRow(isInput?accMainGUIDHold:accMainGUID, isInput?accMainGUID:accMainGUIDHold, holdTotal, isInput?costAccMainGUIDHold:costAccMainGUID, "", isInputTemp);
        }
    }

    /**
     * Appends one leg to holdItems, putting value in credit when isCredit is true and in debit
     * otherwise, and stamps it with the current currency fields.
     */
    private void addRow(String accGUID, String contraGUID, double value, String costGUID, String notes, boolean isCredit) {
        TypeItems debit = TypeItems.Debit;
        if (isCredit) {
            debit = TypeItems.Credit;
        }


        double credit = 0, debit1 = 0;
        // Zero and negative amounts are dropped, so each stored leg has one positive side; callers
        // pass absolute values when the sign matters.
        if (value <=0) return;
        if (debit == TypeItems.Credit)
            credit = value;
        else if (debit == TypeItems.Debit)
            debit1 = value;

        // indexMain is advanced before the store, so it always points at the last filled slot.
        indexMain++;
        holdItems[indexMain] = new HoldItems();
        holdItems[indexMain].accGUID = accGUID;
        holdItems[indexMain].contraGUID = contraGUID;
        holdItems[indexMain].debit = debit1;
        holdItems[indexMain].credit = credit;
        holdItems[indexMain].costGUID = costGUID;
        holdItems[indexMain].currencyGUID = currencyMainGUID;
        holdItems[indexMain].currencyVal = currencyValMain;
        holdItems[indexMain].notes = notes;
    }
}
