/*
 * Builds the materials inventory report screen and sends its query to MaterialsInventoryPreview.
 * startReport finds and binds the filter widgets and shows or hides sections from settings,
 * reloadColumn declares the result columns, and clickOK turns the filters into one SQL string
 * passed through an Intent. When isUseReportWin is set the SQL is an EXECUTE of
 * proInventoryChecklist with positional arguments; otherwise it is an inline SELECT that sums bill
 * item quantities per material. The unit spinner's value, read through getUnity, picks the
 * barcode, unit name, unit factor and price column in every CASE of the inline query.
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
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UnitySpinner;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class MaterialsInventoryReport extends GeneralReport {
    /**
     * Enabled and disabled together with spinnerPricePolicy by changePrice.
     */
    private TextView textPricePolicy;
    private UsersEdit editUsers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    private PartsEdit editParts;
    private CostEdit editCost;
    private CheckBox checkTaxProfits;
    private CheckBox checkStoreMaterials;
    private CheckBox checkServiceMaterials;
    private CheckBox checkEmptyMaterials;
    private PriceSpinner spinnerPrice;
    private PricePolicySpinner spinnerPricePolicy;
    private CurrencySpinner spinnerCurrency;
    /**
     * Unit selector whose getUnity text is pasted into each CASE of the inline query and whose
     * index minus one is sent to the procedure.
     */
    private UnitySpinner spinnerUntiy;

    @Override
    public int getTitleID() {
        return R.string.materials_inventory_report;
    }

    @Override
    public int getLayoutID() {
        // Assigned as a side effect of returning the layout, so the inherited optionSaveGUID holds
        // this report's key once the layout has been requested.
        optionSaveGUID = "materials_inventory_report";
        return R.layout.materials_inventory_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);
        textPricePolicy = view.findViewById(R.id.textPricePolicy);
        // Each lookup edit is found and then bound to this activity with execute; clickOK later
        // reads their GUIDs and names.
        editUsers = view.findViewById(R.id.editUsers);
        editUsers.execute(this);
        editGroups = view.findViewById(R.id.editGroups);
        editGroups.execute(this);
        editMaterials = view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        editStores = view.findViewById(R.id.editStores);
        editStores.execute(this);
        editParts = view.findViewById(R.id.editParts);
        editParts.execute(this);
        editCost = view.findViewById(R.id.editCost);
        editCost.execute(this);
        checkTaxProfits = view.findViewById(R.id.checkTaxProfits);
        checkStoreMaterials = view.findViewById(R.id.checkStoreMaterials);
        checkServiceMaterials = view.findViewById(R.id.checkServiceMaterials);
        checkEmptyMaterials = view.findViewById(R.id.checkEmptyMaterials);

        spinnerPrice = view.findViewById(R.id.spinnerPrice);
        // Index 0 is the state in which changePrice enables the policy spinner and clickOK adds
        // the policy index into the procedure's price type.
        spinnerPrice.execute(this, true);
        spinnerPrice.setSelection(0);
        spinnerCurrency = view.findViewById(R.id.spinnerCurrency);
        spinnerCurrency.execute(this);
        // Runs changePrice on every selection so the policy controls follow the chosen price.
        spinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                changePrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerUntiy = view.findViewById(R.id.spinnerUntis);
        spinnerUntiy.execute(this);

        // With fewer than two units the unit row is hidden, and reloadColumn makes the same test
        // to register Unity through addColumnGuid.
        if (Setting.showUnityCount() < 2) {
            view.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
        }

        // Only the procedure branch of clickOK reads spinnerCurrency, so its row is shown only
        // when isUseReportWin is also set.
        if((Setting.isPartCurrency()) && (isUseReportWin)) {
            view.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
        }
        // Simplified mode hides the store filter; reloadColumn makes the same test for the
        // StoreName column.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);
        }
        spinnerPricePolicy = view.findViewById(R.id.spinnerPricePolicy);
        spinnerPricePolicy.execute(this);
        // Default policy index; clickOK always passes it to the preview as indexCost and, on the
        // procedure path with price index 0, adds it to the price type.
        spinnerPricePolicy.setSelection(2);
        if(Setting.isPartCost()){
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        }else{
            editCost.setTag(null);
        }

        // Registers the bill patterns list as the report options that clickOK reads back through
        // getOption and getOptionMSSQL.
        startOption(Global.conSync(), Global.getBillPatternsList(""), R.string.bills_patterns);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // Both holds are checked in turn, so when each differs from the all-zero value the
        // material hold wins because it is applied last.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(cardHoldGUID);
        }
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(materialHoldGUID);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // Thirteen columns are added below, one per alias of the inline SELECT and in the same
        // order, from Code to ExpireDate.
        startColumn(13);
        addColumnStr(1.0, "Code", R.string.code);
        // Columns with isView set to false start hidden; clickOK reads isView of StoreName,
        // UserName, ExpireDate and QtyPos to tell the procedure which of them to fill.
        addColumnStr(1.0, "MatBarcode", R.string.barcode).isView = false;
        addColumnStr(2.0, "Name", R.string.acc_name);
        if (Setting.showUnityCount() < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1.0, "Unity", R.string.unity).isView = false;
        }
        addColumnQty(1.0, "Qty", R.string.qty);
        if(Setting.isPartPos()){
            addColumnQty(1.0, "QtyPos", R.string.qty_sales).isView = false;
        }else{
            addColumnGuid("QtyPos");
        }
        addColumnPrice(1.0, "Price", R.string.price);
        addColumnPrice(1.0, "Total", R.string.total);

        addColumnStr(1.0, "UserName", R.string.user).isView = false;
        // MaterialGUID and UnitFact are always registered through addColumnGuid; the inline query
        // produces both aliases.
        addColumnGuid("MaterialGUID");
        addColumnGuid("UnitFact");
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            addColumnGuid("StoreName");
        } else {
            addColumnStr(1.0, "StoreName", R.string.store).isView = false;
        }
        // Only the procedure path gets a date column here; the inline query always selects an
        // empty string as ExpireDate.
        if (isUseReportWin) {
            addColumnDate(1.0, "ExpireDate", R.string.expiry_date).isView = false;
        } else {
            addColumnGuid("ExpireDate");
        }
    }

    @Override
    public void clickOK(boolean isMenu) {
        super.clickOK(isMenu);
        // Any exception is logged under Acc460 and no preview is started.
        try {

            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String groupGUID = editGroups.getReportGUID();
            String materiGUID = editMaterials.getGUID();
            String storeGUI = editStores.getReportGUID();
            String userGUI = editUsers.getGUID();
            String costGUI = editCost.getReportGUID();
            String partGUI = editParts.getGUID();
            boolean isTaxProfits = checkTaxProfits.isChecked() ;
            boolean isEmptyMaterials = checkEmptyMaterials.isChecked();
            String typePrice;
            // Read before the branch so indexCost reaches the preview on both paths.
            int indexCos = spinnerPricePolicy.getIndex();
            boolean isCost;
            // Stays empty on the inline path; only the procedure path builds a currency caption.
            String currency = "";

            String sql;
            if (isUseReportWin) {
                isCost = false;
                int typePric = spinnerPrice.getIndex();

                // Price index 0 is shifted past the spinner's entries by the policy index: with 5
                // entries and policy index 2, typePric becomes 0 + 5 + 2 = 7.
                if (typePric == 0) {
                    typePric = typePric + spinnerPrice.getCount() + spinnerPricePolicy.getIndex();
                }
                Global.addMes("typePrice: "+typePric);

                // Arguments are positional, so any insertion or reordering must match the
                // procedure's parameter order; the dates are quoted directly and the rest go
                // through Conv quoting helpers.
                sql = "EXECUTE proInventoryChecklist '" + startDate + "', '" + endDate + "' ";
                sql += ", " + Conv.quotedGuid(storeGUI);
                sql += ", " + Conv.quotedGuid(groupGUID);
                sql += ", " + Conv.quotedGuid(editMaterials.getGUID());
                sql += ", " + Conv.quotedGuid(editUsers.getGUID());
                sql += ", " + Conv.quotedInt32(typePric);
                // Shifted down by one, so unit index 0 is sent as -1 and index 2 as 1.
                sql += ", " + Conv.quotedInt32(spinnerUntiy.getIndex() - 1);
                sql += ", " + Conv.quotedGuid(costGUI);
                sql += ", " + Conv.quotedGuid(spinnerCurrency.getGUID());
                sql += ", " + Conv.quotedBool(isEmptyMaterials);
                // Column visibility flags let the procedure know which optional columns are shown.
                sql += ", " + Conv.quotedBool(getColumn("StoreName").isView);
                sql += ", " + Conv.quotedBool(getColumn("UserName").isView);
                sql += ", " + Conv.quotedBool(getColumn("ExpireDate").isView);
                sql += ", " + Conv.quotedGuidGroup(getOptionMSSQL());
                sql += ", " + Conv.quotedBool(isMenu);
                sql += ", " + Conv.quotedStr(getLang("Total material"));
                sql += ", " + Conv.quotedStr(getLang("Total negative material"));
                sql += ", " + Conv.quotedStr(getLang("Total Final"));
                sql += ", " + Conv.quotedBool(true);
                // Without the POS part both QtyPos flags are sent as false whatever the column
                // state.
                if (Setting.isPartPos()) {
                    sql += ", " + Conv.quotedBool(getColumn("QtyPos").isView);
                    sql += ", " + Conv.quotedBool(getColumn("QtyPos").isView);

                } else {
                    sql += ", " + Conv.quotedBool(false);
                    sql += ", " + Conv.quotedBool(false);
                }
                sql += ", " + Conv.quotedBool(checkStoreMaterials.isChecked());
                sql += ", " + Conv.quotedBool(checkServiceMaterials.isChecked());
                sql += ", " + Conv.quotedBool(false);
                sql += ", " + Conv.quotedGuid(editParts.getGUID());
                // Caption for the preview; the cost center name is appended only when the cost
                // edit shows a non-empty name.
                currency = getLang(R.string.currency)+ ": " + spinnerCurrency.getName();
                if(!editCost.getName().equals("")){
                    currency += " / "+ getLang(R.string.cost_center)+ ": " + editCost.getName();
                }
            } else {
                String fieldName = Global.getFieldName();
                // Menu output uses the Latin name field instead of the default one for material,
                // user and store names.
                if (isMenu) {
                    fieldName = Global.getFieldLatinName();
                }
                boolean isUser;
                // The user and store check boxes are looked up by localized label; when one is
                // absent, that name column is included.
                CheckBox check = getCheckBoxPart(Global.getLang(R.string.user));
                if (check != null) {
                    isUser = check.isChecked();
                } else {
                    isUser = true;
                }
                boolean isStore;
                check = getCheckBoxPart(Global.getLang(R.string.store));
                if (check != null) {
                    isStore = check.isChecked();
                } else {
                    isStore = true;
                }
                typePrice = spinnerPrice.getGUID();
                // PriceNull marks cost mode and is left unprefixed; any other GUID becomes a
                // Materials column, so with unit 2 a GUID X selects Materials.X3.
                if (typePrice.equals("PriceNull")) {
                    isCost = true;
                } else {
                    isCost = false;
                    typePrice = "Materials." + typePrice;

                }

                // Each item counts as negative when its pattern's IsInput is 0 and is divided by
                // the chosen unit factor before summing: an output of 24 with Unit2Fact 12 under
                // unit 1 adds 24 * -1 / 12 = -2.
                sql = " select  Materials.Code,  Case " + (getUnity()) + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end as MatBarcode,  Materials." + fieldName + " as Name,  Case " + (getUnity()) + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity,  sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case " + (getUnity()) + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty , Materials.QtyPos as QtyPos ,Case " + (getUnity()) + "   When 1 then " + typePrice + "2   When 2 then " + typePrice + "3   When 3 then " + typePrice + "4   When 4 then " + typePrice + "5   else " + typePrice + " end as Price  , 0 as Total ";
                if (isUser) {
                    // Coalesce turns the NULL user name from the left join into an empty string.
                    sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
                } else {
                    sql += " , '' as UserName ";
                }
                sql += " , Materials.Guid as MaterialGUID ";
                sql += ",Case " + (getUnity()) + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact";
                if (isStore) {
                    sql += " , Coalesce(Stores." + fieldName + ", '') as StoreName ";
                } else {
                    sql += " , '' as StoreName ";
                }

                sql += " , '' as ExpireDate ";

                // Inner joins drop items whose bill, pattern, material or store is not found,
                // while the left join keeps items without a matching user.
                sql += " from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID  inner join Stores on Stores.Guid = Bills.StoreGUID  left join Users on Users.Guid = BillItems.UserGUID ";

                // Dates are compared against the strings from the date edits, with the end date
                // taken from getDateEnd.
                sql += " where Bills.Date >= '" + startDate + "'";
                sql += " and Bills.Date <= '" + endDate + "'";

                // Only bill patterns with IsAutoWarehouses set to 1 take part.
                sql += " and BillsPatterns.IsAutoWarehouses = 1 ";
                // Each filter is added only when its GUID differs from the all-zero value; group,
                // store and cost match any GUID in the list their Global helper returns.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
                }
                if (!materiGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and BillItems.MaterialGUID = '" + materiGUID + "'";
                }
                if (!userGUI.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.UserGUID = '" + userGUI + "'";
                }
                if (!storeGUI.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUI) + ")) ";
                }
                if (!costGUI.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Bills.CostGUID in (" + Global.getParentCost(costGUI) + ")) ";
                }
                if (!partGUI.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Materials.PartGUID = '" + partGUI + "' ";
                }
                // Type 1 rows always pass this test and other types only when the store check box
                // is set, because the value quoted by Conv.quotedBool is compared with 1; the next
                // line does the same for Type 0 and the service check box.
                sql += " and (Materials.Type = 1 or " + Conv.quotedBool(checkStoreMaterials.isChecked()) + " = 1) ";
                sql += " and (Materials.Type = 0 or " + Conv.quotedBool(checkServiceMaterials.isChecked()) + " = 1) ";

                String sql2 = sql;
                // Skip units whose conversion factor is zero to avoid dividing by zero
                sql2 += "and (Case " + (getUnity()) + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end <> 0)";
                // Limits the bills to the selected pattern GUIDs when the option string is not
                // empty.
                String option = getOption();
                if (!option.equals("")) {
                    sql2 += " and BillsPatternsGUID in (" + option + ")";
                }

                // GROUP BY must repeat every non-aggregated SELECT expression, so each CASE here
                // mirrors one in the SELECT; changing one without the other breaks the query.
                sql2 += " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.QtyPos, Materials." + fieldName;
                sql2 += ",Case " + (getUnity()) + "   When 1 then " + typePrice + "2   When 2 then " + typePrice + "3   When 3 then " + typePrice + "4   When 4 then " + typePrice + "5   else " + typePrice + " end ";
                sql2 += ",Case " + (getUnity()) + "   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end ";
                sql2 += ",Case " + (getUnity()) + "   When 1 then Materials.Barcode2    When 2 then Materials.Barcode3    When 3 then Materials.Barcode4    When 4 then Materials.Barcode5    else Materials.Barcode  end ";
                sql2 += ",Case " + (getUnity()) + "   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end";

                // The user and store name columns join the grouping only when they are selected;
                // StoreGUID is grouped too, so two stores sharing a name stay separate rows.
                if (isUser) {
                    sql2 += " , Users." + fieldName;
                }

                if (isStore) {
                    sql2 += " , Bills.StoreGUID, Stores." + fieldName;
                }

                sql2 += " order by Materials.Code ";
                sql = sql2;
            }

            // A group filter takes precedence over a material filter for the title; with neither,
            // the generic preview title is used.
            String title = "";
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                title = editGroups.getName();
            } else if (!materiGUID.equals("00000000-0000-0000-0000-000000000000")) {
                title = editMaterials.getName();
            }
            if(!title.equals("")){
                title = ": " + title;
            }

            // The preview receives the SQL together with cost mode, policy index, date range and
            // the tax-profit and empty-material flags.
            Intent intent = new Intent(this, MaterialsInventoryPreview.class);
            if(title.equals("")){
                intent.putExtra("title", Global.getLang(R.string.materials_inventory_preview));
            }else {
                intent.putExtra("title", Global.getLang(R.string.materials_inventory) + title);
            }
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", currency);
            intent.putExtra("sql", sql);
            intent.putExtra("isCost", isCost);
            intent.putExtra("indexCost", indexCos);
            intent.putExtra("StartDate", startDate);
            intent.putExtra("EndDate", endDate);
            intent.putExtra("isTaxProfits", isTaxProfits);
            intent.putExtra("isEmptyMaterials", isEmptyMaterials);
            startActivity(intent);

        } catch (Exception e) {
            Global.addError("Acc460", e);
        }
    }

    /**
     * The policy spinner applies only to price index 0, so other indexes disable it and its label
     * and grey its text with a fixed color.
     */
    private void changePrice() {
        try {
            if (spinnerPrice.getIndex() == 0) {
                spinnerPricePolicy.setEnabled(true);
                textPricePolicy.setEnabled(true);
                spinnerPricePolicy.adapter.setColorText(Color.BLACK);
            } else {
                spinnerPricePolicy.setEnabled(false);
                textPricePolicy.setEnabled(false);
                spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
            }
        }catch (Exception e){
            Global.addError("Acc460", e);
        }
    }

    /**
     * Returns the unit spinner's text exactly as it is placed after each CASE keyword.
     */
    private String getUnity(){
      return spinnerUntiy.getUnity();
    }

}
