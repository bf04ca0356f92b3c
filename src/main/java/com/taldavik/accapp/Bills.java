/*
 * Opens the bill-entry screen for one bill pattern. onCreate picks a portrait or landscape layout
 * and then calls reloadSettingBill. That method reads the pattern row named by the intent's
 * "PatternsGUID" extra into billsPatterns and narrows its flags by the pattern's accounts,
 * app-wide settings and demo mode. It then works out the add, modify and delete rights and calls
 * startSetting, which sets the table and row filter before the superclass setup runs. showCostBill
 * shows cost and profit for the current bill, computed on a worker thread, and menu_click opens
 * the bills menu.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.taldavik.acclib.CustomersEdit;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class Bills extends BillsGeneral
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // The layout is set before reloadSettingBill because that method looks up views such
            // as R.id.editCost and R.id.imageMenu by id; without a content view, findViewById
            // returns null.
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
                setContentView(R.layout.bills_landscape);
            else setContentView(R.layout.bills_portrait);
            reloadSettingBill();
        }
        catch (Exception ex)
        {
            // A failure here is only logged under Acc124, whereas the catch inside
            // reloadSettingBill also closes the screen through errorSettingClose.
            Global.addError("Acc124",ex);
        }
    }
    /**
     * Steps run in a fixed order: read the pattern row, narrow its flags, adjust views, run the
     * early-exit checks, compute rights, call startSetting, then decorate the views. The early
     * exits are a missing row, auto entry without accounts, and an additional-table pattern; each
     * returns before rights and startSetting.
     */
    private void reloadSettingBill()
    {
        try
        {
            // getExtras() returns null when the intent carries no extras, so the getString call
            // throws and the outer catch logs the error and closes the screen.
            billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");

            // The GUID goes through escapeSqlText, so a quote cannot end the literal: ab'c is sent
            // as 'ab''c'. The NameMain alias lets the name be read by one column name whatever
            // Global.getFieldName returns.
            String sql =" select " + Global.getFieldName() + " as NameMain, BillsPatterns.* from BillsPatterns"
                +" where GUID = '" + escapeSqlText(billsPatternsGUID) + "' ";

            ArbDbCursor cur = null;
            try
            {
                cur =Global.conSync().rawQuery(sql);
                cur.moveToFirst();
                // If isAfterLast is already true right after moveToFirst, no pattern row matched,
                // and the screen closes with no further setup; only the first matching row is
                // read.
                if (!cur.isAfterLast())
                {

                    billsPatterns.isInput = cur.getBool("IsInput");
                    billsPatterns.isFieldUnity = cur.getBool("IsUnity");
                    billsPatterns.isFieldPrice = cur.getBool("IsPrice");
                    billsPatterns.isFieldNotes = cur.getBool("IsNotes");
                    billsPatterns.billName = cur.getStr("NameMain");
                    billsPatterns.isAutoEntry = cur.getBool("IsAutoEntry");
                    billsPatterns.defCashAccGUID = cur.getGuid("DefCashAccGUID");
                    billsPatterns.defBankAccGUID = cur.getGuid("DefBankAccGUID");
                    billsPatterns.defCardAccGUID = cur.getGuid("DefCardAccGUID");
                    billsPatterns.defBillAccGUID = cur.getGuid("DefBillAccGUID");
                    billsPatterns.defDiscAccGUID = cur.getGuid("DefDiscAccGUID");
                    billsPatterns.defExtraAccGUID = cur.getGuid("DefExtraAccGUID");
                    billsPatterns.defTaxAccGUID = cur.getGuid("DefTaxAccGUID");
                    billsPatterns.defVatAccGUID = cur.getStr("DefVatAccGUID");
                    billsPatterns.defGroupGUID = cur.getGuid("DefGroupGUID");
                    billsPatterns.defCostGUID =cur.getGuid("CostGUID");
                    billsPatterns.isShowEditor = cur.getBool("IsShowEditor");
                    billsPatterns.isCostCenter = cur.getBool("IsCostCenter");
                    billsPatterns.isForceCostCenter = cur.getBool("IsForceCostCenter");
                    billsPatterns.isAutoWarehouses = cur.getBool("IsAutoWarehouses");
                    billsPatterns.isTableAdditional = cur.getBool("IsTableAdditional");
                    billsPatterns.isShowNumberRegester = cur.getBool("IsShowNumberRegester");
                    billsPatterns.isMandatoryNumberRegester = cur.getBool("IsMandatoryNumberRegester");
                    billsPatterns.priceFieldBill = Global.getPriceField(cur.getInt("DefPrice"));
                    billsPatterns.defStoreGUID = cur.getGuid("DefStoreGUID");
                    billsPatterns.defTypeRow =cur.getInt("Type");
                    billsPatterns.defTypeBill =cur.getInt("BillType");
                    billsPatterns.defPayType = cur.getInt("DefPayType");
                    billsPatterns.isFieldDisc = cur.getBool("IsDiscValue");
                    billsPatterns.isFieldDiscCelsius = cur.getBool("IsDiscRate");
                    billsPatterns.isFieldExtra = cur.getBool( "IsExtraValue");
                    billsPatterns.isFieldExtraCelsius = cur.getBool( "IsExtraRate");
                    billsPatterns.isFieldBonusQty = cur.getBool( "IsFieldBonusQty");
                    billsPatterns.isFieldVAT = cur.getBool("IsVAT");
                    billsPatterns.isCalVAT = cur.getBool("IsCalVAT");
                    billsPatterns.isFieldCost = cur.getBool("IsCostCenterItems");
                    billsPatterns.isRateDiscSetting = cur.getBool("IsUseDiscRatio");
                    billsPatterns.isRateTaxSetting = cur.getBool("IsUseTaxRatio");
                    billsPatterns.isRateExtraSetting = cur.getBool("IsUseExtraRatio");
                    billsPatterns.extraDefSetting = cur.getDouble("DefExtra");
                    billsPatterns.taxDefSetting = cur.getDouble("DefTax");
                    billsPatterns.discDefSetting = cur.getDouble("DefDisc");

                    // IsShowPayFirst feeds all three payment flags; each one is then cleared on
                    // its own by the app-wide Setting checks further down.
                    billsPatterns.isShowDiscTable = cur.getBool("IsShowDiscTable");
                    billsPatterns.isShowDisc = cur.getBool("IsShowDisc");
                    billsPatterns.isShowExtra = cur.getBool("IsShowExtra");
                    billsPatterns.isShowTax = cur.getBool("IsShowTax");
                    billsPatterns.isShowPaymentCash = cur.getBool("IsShowPayFirst");
                    billsPatterns.isShowPaymentBank = cur.getBool("IsShowPayFirst");
                    billsPatterns.isShowPaymentFuture = cur.getBool("IsShowPayFirst");
                    billsPatterns.color1 = Global.getColorHex(cur.getColor("Color1"));
                    billsPatterns.color2 = Global.getColorHex(cur.getColor("Color2"));

                    // When the discount account is the all-zero GUID, every discount input and
                    // display flag is forced off, whatever the pattern columns said.
                    if (billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        billsPatterns.isFieldDisc =false;
                        billsPatterns.isFieldDiscCelsius =false;
                        billsPatterns.isShowDisc =false;
                        billsPatterns.isShowDiscTable =false;
                    }
                    if (billsPatterns.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        billsPatterns.isShowExtra =false;
                        billsPatterns.isFieldExtra =false;
                        billsPatterns.isFieldExtraCelsius =false;
                    }
                    // Only isCalVAT is cleared here; isFieldVAT keeps its value from the IsVAT
                    // column.
                    if(billsPatterns.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000"))
                        billsPatterns.isCalVAT =false;
                }
                else
                {
                    errorSettingClose();
                    return;
                }
            }
            finally
            {
                // The cursor is closed in finally, so it is released on the early return after
                // errorSettingClose too.
                if (cur != null) cur.close();
            }

            isAllowDiscOffer =true;

            if (ArbDbSecurity.isDemo())
                billsPatterns.isShowNumberRegester = false;

            // The unit field stays only when showUnityCount is at least 2; with a count of 1 it is
            // hidden.
            if (Setting.showUnityCount() < 2)
                billsPatterns.isFieldUnity = false;
            // These checks can only clear flags. A payment option stays visible only when both the
            // pattern column and the global Setting allow it.
            if (!Setting.isShowPaymentBank)
                billsPatterns.isShowPaymentBank = false;
            if (!Setting.isShowPaymentCash)
                billsPatterns.isShowPaymentCash = false;
            if (!Setting.isShowPaymentFuture)
                billsPatterns.isShowPaymentFuture = false;

            titleText = billsPatterns.billName;
            // For row type 2, the customer label and container are disabled and the customer
            // editor is made read-only.
            if (billsPatterns.defTypeRow == 2)
            {
                findViewById(R.id.textCustomers).setEnabled(false);
                findViewById(R.id.layoutCustomers).setEnabled(false);
                ((CustomersEdit)findViewById(R.id.editCustomers)).setReadOnly();
            }
            if (!billsPatterns.isCostCenter)
                findViewById(R.id.editCost).setVisibility(View.GONE);

            // Auto entry needs both the bill and cash accounts to be other than the all-zero GUID;
            // otherwise the screen closes before any rights are set.
            if (billsPatterns.isAutoEntry && (billsPatterns.defBillAccGUID.equals("00000000-0000-0000-0000-000000000000")
                    || billsPatterns.defCashAccGUID.equals("00000000-0000-0000-0000-000000000000")))
            {
                errorSettingClose();
                return;
            }

            // Patterns flagged as additional tables go to supportedSettingClose and never reach
            // the rights or startSetting steps.
            if (billsPatterns.isTableAdditional)
            {
                supportedSettingClose();
                return;
            }

            // Rights come per pattern from User and can then only be lowered. For example, a user
            // with add rights still gets isAdd false when the fiscal year is locked or the app
            // runs in POS or SmartPos mode.
            isAdd = User.isAdd(billsPatternsGUID) ;
            isModified = User.isModified(billsPatternsGUID);
            isDelete =User.isDelete(billsPatternsGUID);

            if (ArbDbSetting.isLockFiscalYear)
            {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }

            // Called only after billsPatternsGUID is read, because startSetting builds its row
            // filter from it.
            startSetting();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleMain2);
            gravityLayoutView(R.id.layoutTitleItems);

            ImageView m = (ImageView)findViewById(R.id.imageMenu);
            m.setImageResource(R.drawable.arb_db_menu);
            m.setOnClickListener(new menu_click());

            // The save area is hidden only when both adding and modifying are denied; delete
            // rights alone do not keep it.
            if (!isAdd && !isModified)
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            // Any failure during setup is logged and also closes the screen, so it never stays
            // open half-configured.
            Global.addError("Acc124",ex);
            errorSettingClose();
        }
    }
    @Override
    public void startSetting()
    {
        // tableName and whereField are assigned before the superclass call, so they are already
        // set when it runs. The filter limits rows to this pattern's bills.
        tableName = "Bills";
        whereField = "BillsPatternsGUID = '" + escapeSqlText(billsPatternsGUID) + "'";
        super.startSetting();
    }
    /**
     * Doubles each single quote. Null is passed through unchanged, and string concatenation then
     * turns it into the text null inside the quotes.
     */
    private static String escapeSqlText(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    public void showCostBill()
    {
        // With no detail rows there is nothing to cost, so a message is shown and no thread is
        // started.
        if (getTotalRows() == 0)
        {
            Global.showMes(R.string.meg_no_details);
            return;
        }

        if (Global.act.isDemoActivity())
            return;

        // The wait dialog opens on the calling thread and is closed in the worker's finally, so it
        // closes even when costing throws.
        showDialogWait(null, R.string.loading_please_wait);
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    // The database connection is checked before getCostBill runs; if it fails,
                    // only an error message is shown.
                    if (Global.isCheckConnect(Bills.this))
                    {

                        String dateEnd = editDate.getDateEnd();
                        double cost  = billsAdapter.getCostBill(dateEnd);
                        double totBill  = editNet.getDouble();

                        String mes = getLang(R.string.mes_cost_items_invoice) + ": " + ArbDbFormat.price(cost) + "\n\n";
                        mes += getLang(R.string.total_bill) + ": " + ArbDbFormat.price(totBill) + "\n\n";
                        // Profit is the net total minus the item cost. The ratio is taken on cost:
                        // cost 80 and net 100 give profit 20 and 20*100/80 = 25%. The ratio is
                        // left out when cost is 0.
                        double diff = (totBill - cost);
                        mes += getLang(R.string.profit) + ": " + ArbDbFormat.price(diff);

                        if (cost != 0)
                        {
                            double diffPercent = (diff * 100) / cost;
                            mes += "\n\n" + getLang(R.string.profit_ratio) + ": " + ArbDbFormat.price(diffPercent) + "%";
                        }

                        showMesDialog(mes);

                    }
                    else
                    Global.showMes(R.string.meg_error_connecting_database);
                }
                catch (Exception ex)
                {
                    Global.addError("Acc259",ex);
                }
                finally
                {
                    closeDialogWait(null);
                }
            }
        };
        t.start();
    }
    /**
     * For bill types 1 and 3, the menu's cost option is turned on before it opens; for other types
     * isCost keeps its default.
     */
    public class menu_click implements View.OnClickListener
    {
        public void onClick(View view)
        {
            try
            {
                AppMenuBills cm = new AppMenuBills();
                if (billsPatterns.defTypeBill == 1 || billsPatterns.defTypeBill == 3)
                    cm.isCost = true;
                cm.execute(Bills.this, view);
            }
            catch (Exception ex)
            {
                Global.addError("Acc955",ex);
            }
        }
    }
}
