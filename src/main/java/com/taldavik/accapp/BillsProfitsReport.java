/*
 * Builds a bill profits report: the form's filter controls are bound and initialised in
 * startReport, reloadColumn defines the result grid, and clickOK turns the chosen filters into SQL
 * and opens BillsProfitsPreview with it. clickOK takes one of two paths: with isUseReportWin it
 * builds a call to the stored procedure proBillsProfits, otherwise it composes a local select over
 * Bills, BillsPatterns, Customers and Users. The price spinner and the price policy spinner are
 * linked: changePrice enables the policy controls only while the price spinner sits on its first
 * item, and clickOK folds both into one price type number.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class BillsProfitsReport extends GeneralReport {

    @Override
    public int getTitleID() {
        return R.string.bills_profits_report;
    }

    @Override
    public int getLayoutID() {
        // Besides returning the layout, this sets the inherited optionSaveGUID, so the key is in
        // place whenever the layout is requested.
        optionSaveGUID = "sales_bill_report";
        return R.layout.bills_profits_report;
    }

    private ArbDbBarcodeEdit editBillNum;
    private CustomersEdit editCustomers;
    private CostEdit editCost;
    private StoresEdit editStores;
    private CheckBox checkTaxProfits;
    private PaymentSpinner spinnerPayment;
    private CurrencySpinner spinnerCurrency;
    private PricePolicySpinner spinnerPricePolicy;
    private PriceSpinner spinnerPrice;
    private TextView textPricePolicy;


    @Override
    public void startReport(View layoutMain) {
        // The base class must run first because editStartDate, editEndDate and editUsers, which
        // clickOK reads, are not bound here.
        super.startReport(layoutMain);
        editBillNum = ((ArbDbBarcodeEdit) layoutMain.findViewById(R.id.editBillNum));
        // Each custom control is bound to this activity through execute before it is used; clickOK
        // later reads GUIDs, names and numbers from them.
        editBillNum.execute(this);
        editCustomers = ((CustomersEdit) layoutMain.findViewById(R.id.editCustomers));
        editCustomers.execute(this);
        editCost = (CostEdit) layoutMain.findViewById(R.id.editCost);
        editCost.execute(this);
        spinnerPayment = (PaymentSpinner) layoutMain.findViewById(R.id.spinnerPayment);
        spinnerPayment.execute(this, true, true);

        editStores = (StoresEdit) layoutMain.findViewById(R.id.editStores);
        editStores.execute(this);
        spinnerCurrency = (CurrencySpinner) layoutMain.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.execute(this);
        checkTaxProfits = (CheckBox) layoutMain.findViewById(R.id.checkTaxProfits);

        // إخفاء المستودعات في النظام المبسط
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            layoutMain.findViewById(R.id.layoutStores).setVisibility(View.GONE);

        // The cost and currency filter rows are only made visible here; the currency row also
        // needs isUseReportWin, the only path that sends the currency to the query.
        if (Setting.isPartCost())
            layoutMain.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);

        if (Setting.isPartCurrency() && isUseReportWin)
            layoutMain.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);

        textPricePolicy = (TextView) layoutMain.findViewById(R.id.textPricePolicy);

        spinnerPrice = (PriceSpinner) layoutMain.findViewById(R.id.spinnerPrice);
        // The true flag adds an extra item at index 0, and selecting it is what enables the price
        // policy spinner in changePrice.
        spinnerPrice.execute(this, true); // مع إضافة عنصر جديد
        spinnerPrice.setSelection(0);
        // Set after setSelection(0) so the listener reacts to later choices; Android may still
        // deliver the initial selection on layout.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerPricePolicy = (PricePolicySpinner) layoutMain.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // Policy index 1 is the default; it only matters to the query when the price spinner stays
        // on index 0.
        spinnerPricePolicy.setSelection(1);

        // The option list offers only bill patterns with IsInput = 0, and the chosen ones later
        // restrict the query through getOption or getOptionMSSQL.
        startOption(Global.conSync(), Global.getBillPatternsList("IsInput = 0"), R.string.bills_patterns);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 19 passed here matches the 19 columns added below; the column names match the
        // aliases of the local select in clickOK, so each value lands in its column.
        startColumn(19);
        addColumnStr(1, "Number", R.string.number);
        addColumnStr(1.5, "TypeBill", R.string.type_bill);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);
        // Columns marked isView = false are defined but start hidden.
        addColumnPrice(1, "Total", R.string.total).isView = false;
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
        addColumnPrice(1, "Tax", R.string.tax).isView = false;
        addColumnPrice(1, "Payment", R.string.first_payment).isView = false;
        addColumnPrice(1, "TotalNet", R.string.net);
        addColumnPrice(1, "Cash", R.string.cash).isView = false;
        addColumnPrice(1, "Cost", R.string.cost);
        addColumnPrice(1, "Profit", R.string.profit);
        addColumnPrice(1, "ProfitRatio", R.string.profit_ratio);
        addColumnStr(1, "Notes", R.string.notes).isView = false;
        addColumnStr(1, "PayType", R.string.payment);
        // IsInput and BillGUID are GUID columns with no title.
        addColumnGuid("IsInput");
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnGuid("BillGUID");
    }

    @Override
    public void clickOK(boolean latin, String billGUID) {
        // The base class runs first; the fields read below, including the date and user editors it
        // owns, are then read in one pass.
        super.clickOK(latin, billGUID);

        try {
            String fieldPrice = spinnerPrice.getGUID();
            int indexPricePolicy = spinnerPricePolicy.getIndex();
            int indexPayType = spinnerPayment.getIndex();
            String fieldName = Global.getFieldName();
            // Latin mode switches every name column in the local query to its latin variant.
            if (latin)
                fieldName = Global.getFieldLatinName();
            int number = editBillNum.getInt();
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String custGUID = editCustomers.getGUID();
            String costGUID = editCost.getReportGUID();
            String userGUID = editUsers.getGUID();
            String storesGUID = editStores.getReportGUID();
            boolean isTaxProfits = checkTaxProfits.isChecked();
            String sql = "";
            String customerName = "";
            // The customer's name is used only when the customer GUID is not the all-zero GUID,
            // and is then appended to the preview title as ": name".
            if (!custGUID.equals("00000000-0000-0000-0000-000000000000"))
                customerName = editCustomers.getName();
            if (!customerName.equals(""))
                customerName = ": " + customerName;

            String currency = "";

            if (isUseReportWin) {
                int typePrice = spinnerPrice.getIndex();
                // When the price spinner is on its added first item, the price type is moved past
                // the list and offset by the policy index, e.g. 4 items and policy index 1 give 4
                // + 1 = 5; any other item sends its own index.
                if (typePrice == 0)
                    typePrice += spinnerPrice.getCount() + spinnerPricePolicy.getIndex();
                Global.addMes("typePrice: " + typePrice);

                // The arguments are positional, so their order here must stay the same as the
                // parameter order of proBillsProfits; translated labels for cash, futures, bank
                // and credit card are passed in for the payment type text.
                sql = "EXECUTE proBillsProfits '" + startDate + "', '" + endDate + "' ";
                sql += ", " + Conv.quotedGuid(custGUID);
                sql += ", " + Conv.quotedGuid(userGUID);
                sql += ", " + Conv.quotedInt32(number);
                sql += ", " + Conv.quotedInt32(indexPayType);
                sql += ", " + Conv.quotedGuid(storesGUID);
                sql += ", " + Conv.quotedGuid(costGUID);
                sql += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
                sql += ", " + Conv.quotedInt32(typePrice);
                sql += ", " + Conv.quotedGuidGroup(getOptionMSSQL());
                sql += ", " + Conv.quotedBool(latin);
                sql += ", " + Conv.quotedStr(getLang(R.string.cash));
                sql += ", " + Conv.quotedStr(getLang(R.string.futures));
                sql += ", " + Conv.quotedStr(getLang(R.string.bank));
                sql += ", " + Conv.quotedBool(isTaxProfits);
                sql += ", " + Conv.quotedStr(getLang(R.string.credit_card));

                // The currency line for the preview header gets the cost center name appended when
                // one is set, e.g. "Currency: X / Cost center: Y".
                currency = getLang(R.string.currency) + ": " + spinnerCurrency.getName();
                if (!editCost.getName().equals(""))
                    currency += " / " + getLang(R.string.cost_center) + ": " + editCost.getName();
            } else {
                // Cash is Bills.Payment for PayType 1 and 2 and TotalNet otherwise; Cost, Profit
                // and ProfitRatio are selected as 0 in this query.
                sql = " select " +
                        "Bills.Number " +
                        ", BillsPatterns." + fieldName + " as TypeBill " +
                        ", Bills.Date" +
                        ", Coalesce(Customers." + fieldName + ", '') as CustomerName " +
                        ", Coalesce(Bills.Total, 0) as Total" +
                        ", Coalesce(Bills.Disc, 0) as Disc " +
                        ", Coalesce(Bills.Extra, 0) as Extra " +
                        ", Coalesce(Bills.Tax, 0) as Tax " +
                        ", Coalesce(Bills.Payment, 0) as Payment " +
                        ", Coalesce(Bills.TotalNet, 0) as TotalNet " +
                        ", Case Bills.PayType " +
                        "    When 1 then Bills.Payment " +
                        "    When 2 then Bills.Payment  " +
                        "    else Bills.TotalNet " +
                        "  end as Cash " +
                        ", 0 as Cost " +
                        ", 0 as Profit " +
                        ", 0 as ProfitRatio " +
                        ", Bills.Notes " +
                        ", Case Bills.PayType " +
                        "    When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "'" +
                        "    When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "'" +
                        "    When 3 then '" + Global.getLang(Const.itemsPayment[3]) + "'" +
                        "    else '" + Global.getLang(Const.itemsPayment[0]) + "'" +
                        "  end as PayType " +
                        ", BillsPatterns.IsInput as IsInput " +
                        ", Coalesce(Users." + fieldName + ", '') as UserName " +
                        ", Bills.GUID as BillGUID ";

                sql += " from Bills " +
                        " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                        " left join Customers on Customers.Guid = Bills.CustGUID " +
                        " left join Users on Users.Guid = Bills.UserGUID ";

                String where = " where Bills.Date >= '" + startDate + "' ";
                where += " and Bills.Date <= '" + endDate + "'";
                where += " and BillsPatterns.IsAutoWarehouses = 1 "; // فقط الفواتير ينتج عنها حركة مخزن

                if (!custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and Bills.CustGUID = '" + custGUID + "' ";
                }
                // The cost and store filters match a set of GUIDs returned by Global.getParentCost
                // and Global.getParentStore, not only the selected GUID.
                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (Bills.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
                }
                // The payment spinner's index is one higher than the stored PayType, so index 0
                // adds no filter and index 2 filters on PayType = 1.
                if (indexPayType > 0) {
                    where += " and Bills.PayType = " + Integer.toString(indexPayType - 1);
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and Bills.UserGUID = '" + userGUID + "' ";
                }
                if (number != 0) {
                    where += " and (Bills.Number = " + Integer.toString(number) + " or Bills.NumberRegester = '" + Integer.toString(number) + "')";
                }
                if (!storesGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    where += " and (Bills.StoreGUID in (" + Global.getParentStore(storesGUID) + ")) ";
                }
                // A given billGUID replaces the whole where clause, dropping the date range and
                // every other filter so that exactly that bill is selected.
                if (!billGUID.equals("")) {
                    where = " where Bills.GUID = '" + billGUID + "'";
                }

                sql += where;

                // The bill pattern restriction is added only without a billGUID; it is appended
                // with "and", which relies on the where clause above already being present.
                if (billGUID.equals("")) {
                    String guids = getOption();
                    if (!guids.equals("")) {
                        sql += " and BillsPatternsGUID in (" + guids + ")";
                    }
                }

                sql += " order by Bills.Number, Bills.Date, BillsPatterns." + fieldName;
            }

            // The preview gets the finished SQL plus the price field, policy index, dates and tax
            // flag as extras; errors anywhere in this method are logged as Acc307 and no preview
            // opens.
            Intent intent = new Intent(this, BillsProfitsPreview.class);
            intent.putExtra("title", Global.getLang(R.string.bills_profits_preview) + customerName);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", currency);
            intent.putExtra("fieldPrice", fieldPrice);
            intent.putExtra("indexPricePolicy", indexPricePolicy);
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("isTaxProfits", isTaxProfits);
            intent.putExtra("sql", sql);

            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc307", e);
        }
    }

    /**
     * لتغيير حالة التحكم في السعر
     */
    private void changePrice() {
        try {
            // Index 0 is the item added by execute(this, true); only then are the policy spinner
            // and its label enabled and the text drawn black, otherwise they are greyed out.
            if (spinnerPrice.getIndex() == 0) {
                spinnerPricePolicy.setEnabled(true);
                textPricePolicy.setEnabled(true);
                spinnerPricePolicy.adapter.setColorText(Color.BLACK);
            } else {
                spinnerPricePolicy.setEnabled(false);
                textPricePolicy.setEnabled(false);
                spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
            }
        } catch (Exception e) {
            Global.addError("Acc460", e);
        }
    }
}
