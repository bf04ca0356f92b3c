/*
 * Builds the filter screen of the daily movement report and turns its choices into one SQL query
 * over bill items. The query is handed, with a title, a date range and the effect-price flag, to
 * DailyMovementPreview. startReport binds the account, customer, group, material, cost and store
 * pickers and loads the bill patterns offered as options. reloadColumn declares the 24 result
 * columns, and clickOK reads the pickers, assembles the query and starts the preview. The column
 * order in reloadColumn, the select list in clickOK and the indices used by the preview must stay
 * aligned.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class DailyMovementReport extends GeneralReport {
    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private CheckBox checkEffectPrice;
    private CostEdit editCost;
    private StoresEdit editStores;


    @Override
    public int getTitleID() {
        return R.string.daily_movement_report;
    }

    @Override
    public int getLayoutID() {
        // getLayoutID also assigns optionSaveGUID, so the value is set whenever the layout is
        // requested.
        optionSaveGUID = "daily_movement_report";
        return R.layout.daily_movement_report;
    }

    @Override
    public void startReport(View view) {
        // Each picker is looked up in the view and handed this activity through execute, and
        // clickOK later reads its GUID.
        super.startReport(view);
        editAccounts = (AccountsEdit) view.findViewById(R.id.editAccounts);
        editAccounts.execute(this);
        editCustomers = (CustomersEdit) view.findViewById(R.id.editCustomers);
        editCustomers.execute(this);
        editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
        editGroups.execute(this);
        editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        checkEffectPrice = (CheckBox) view.findViewById(R.id.checkEffectPrice);

        editCost = (CostEdit) view.findViewById(R.id.editCost);
        editCost.execute(this);
        editStores = (StoresEdit) view.findViewById(R.id.editStores);
        editStores.execute(this);

        if (Setting.isPartCost()) {
            view.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
        } else {
            editCost.setTag(null);
        }

        // Only patterns with IsView = 1 and IsAutoWarehouses = 1 are offered, matching the
        // IsAutoWarehouses filter in clickOK's query. Simplified mode further limits the list to
        // type 1 and to type 2 numbers 3 and 4. Rows come ordered by type, then Ord, then display
        // name.
        String sql = " select GUID, " + Global.getFieldName() + " as Name from BillsPatterns where IsView = 1 and IsAutoWarehouses = 1 ";
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
            sql += " and ((Type = 1) or (Type = 2 and (Number = 3 or Number = 4))) ";
        }
        sql += " order by Type, Ord, " + Global.getFieldName();
        startOption(Global.conSync(), sql, R.string.bills_patterns);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // Only a held material GUID other than the all-zero GUID is pushed into the materials
        // picker; otherwise the picker's current value is left as it is.
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000")) {
            editMaterials.setGUID(materialHoldGUID);
        }
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // Each of the 24 columns matches one field of clickOK's select list, in the same order.
        // DailyMovementPreview addresses them by position, for example 12 for Price and 16 for
        // Total.
        startColumn(24);
        addColumnGuid("Number");
        addColumnGuid("BillsPatternsGUID");
        addColumnGuid("IsInput");

        addColumnStr(2, "BillName", R.string.type_bill);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);

        addColumnStr(1.5, "Code", R.string.material_code).isView = false;
        addColumnStr(2.5, "Name", R.string.materials);

        // Unity and CostName are always declared so that later positions stay fixed. The setting
        // decides only whether each becomes a GUID column or a text column with isView off.
        if (Setting.showUnityCount() < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1.5, "Unity", R.string.unity).isView = false;
        }

        addColumnQty(1, "Qty", R.string.qty);
        addColumnQty(1, "QtyIn", R.string.qty_in).isView = false;
        addColumnQty(1, "QtyOut", R.string.qty_out).isView = false;

        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        // Total is selected as 0 in the query and filled in by DailyMovementPreview.
        addColumnPrice(1, "Total", R.string.total);

        addColumnStr(1, "StoreName", R.string.store).isView = false;
        if (Setting.isPartCost()) {
            addColumnStr(1, "CostName", R.string.cost_center).isView = false;
        } else {
            addColumnGuid("CostName");
        }
        addColumnStr(1.5, "UserName", R.string.user).isView = false;
        // BillGUID and MaterialGUID feed each row's sourcePreview in the preview, and BillTotal
        // and BillTotalNet drive its effect-price scaling.
        addColumnGuid("BillGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("BillTotal");
        addColumnGuid("BillTotalNet");
    }

    @Override
    public void clickOK(boolean isPrint) {
        super.clickOK(isPrint);
        try {
            String fieldName = Global.getFieldName();
            // Printing switches to the Latin name field, which every name column in the select
            // then uses.
            if (isPrint) {
                fieldName = Global.getFieldLatinName();
            }
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();

            String accountGUID = editAccounts.getGUID();
            String CustomerGUID = editCustomers.getGUID();
            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String userGUID = editUsers.getGUID();
            String costGUID = editCost.getReportGUID();
            String storeGUID = editStores.getReportGUID();

            // The title suffix comes from the group when one is chosen, otherwise from the
            // material. With neither, the plain preview title is used.
            String name = "";
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                name = editGroups.getName();
            } else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                name = editMaterials.getName();
            }

            String sql = "";

            if (!name.equals("")) {
                name = ": " + name;
            }
            sql += " select ";
            sql += " Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + fieldName + ", '') as BillName, Bills.Date, Coalesce(Customers." + fieldName + ", '') as CustomerName, ";
            sql += " Materials.Code, Materials." + fieldName + " as Name ";
            {
                // Unity values 1 to 4 select Unit2 to Unit5, and any other value falls back to the
                // base Unity name.
                sql += " , Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5 ";
                sql += "     When 3 then Materials.Unit4 ";
                sql += "     When 2 then Materials.Unit3 ";
                sql += "     When 1 then Materials.Unit2 ";
                sql += "     else Materials.Unity ";
                sql += "   end as Unity ";
            }
            {
                // Stored quantities are divided by the chosen unit's factor, so 24 stored with
                // Unity 1 and Unit2Fact 12 shows as 2. Any other unity divides by 1.
                sql += " , BillItems.Qty / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as Qty ";
            }
            {
                // QtyIn carries the converted quantity for input patterns and 0 otherwise. QtyOut
                // mirrors it, so a row with a non-zero quantity fills exactly one of the two,
                // which the preview relies on to split its totals.
                sql += " ,Case BillsPatterns.IsInput " +
                        "   When 1 then BillItems.Qty " +
                        "   else 0 " +
                        " end / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as QtyIn ";
            }
            {
                sql += " ,Case BillsPatterns.IsInput " +
                        "   When 1 then 0 " +
                        "   else BillItems.Qty " +
                        " end / ";
                sql += "   Case BillItems.Unity ";
                sql += "     When 4 then Materials.Unit5Fact ";
                sql += "     When 3 then Materials.Unit4Fact ";
                sql += "     When 2 then Materials.Unit3Fact ";
                sql += "     When 1 then Materials.Unit2Fact ";
                sql += "     else 1 ";
                sql += "   end as QtyOut ";
            }
            {
                sql += ", BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, 0 as Total ";
            }
            {
                sql += ", Stores." + fieldName + " as StoreName ";
            }
            {
                sql += " , Coalesce(Cost." + fieldName + " ,'') as CostName, Coalesce(Users." + fieldName + ", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";
            }

            {
                sql += " from BillItems ";
                // The inner joins drop items whose bill has no matching pattern, material, account
                // or store. Customers, users and cost centers are left-joined and coalesced to
                // empty names, so a missing one keeps the row.
                sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
                sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
                sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
                sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
                sql += " inner join Stores on Stores.Guid = Bills.StoreGUID ";
                sql += " left join Customers on Customers.Guid = Bills.CustGUID ";

                sql += " left join Users on Users.Guid = BillItems.UserGUID ";
                sql += " left join Cost on Cost.GUID = Bills.CostGUID ";
            }

            // params
            {
                // Dates are compared as text, the end bound comes from getDateEnd, and both bounds
                // are inclusive.
                sql += " where Bills.Date >= '" + startDate + "'";
                sql += " and Bills.Date <= '" + endDate + "'";
                sql += " and BillsPatterns.IsAutoWarehouses = 1 ";
                if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.CustAccGUID = '" + accountGUID + "'";
                }
                if (!CustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.CustGUID = '" + CustomerGUID + "'";
                }
                // The group, cost and store filters match against the IN list returned by
                // Global.getParentGroup, getParentCost and getParentStore rather than a single
                // GUID.
                if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
                }
                if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and BillItems.MaterialGUID = '" + materialGUID + "'";
                }
                if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and Bills.UserGUID = '" + userGUID + "'";
                }

                if (!costGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Bills.CostGUID in (" + Global.getParentCost(costGUID) + ")) ";
                }
                if (!storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    sql += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
                }

                // An empty option string allows every pattern; otherwise the string is placed
                // inside IN (...) as returned.
                String BillsPatternsGUID = getOption();
                if (!BillsPatternsGUID.equals("")) {
                    sql += " and BillsPatternsGUID in (" + BillsPatternsGUID + ")";
                }
            }

            {
                sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, BillItems.Number ";
            }
            // run report
            Intent intent = new Intent(this, DailyMovementPreview.class);
            if (name.equals("")) {
                intent.putExtra("title", getLang(R.string.daily_movement_preview));
            } else {
                intent.putExtra("title", getLang(R.string.daily_movement) + name);
            }
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            // The preview reads isEffectPrice from the extras to decide whether to scale prices by
            // the bill's net total.
            intent.putExtra("isEffectPrice", checkEffectPrice.isChecked());
            startActivity(intent);

        } catch (Exception e) {
            Global.addError("Acc296", e);
        }
    }

    public void clickCancel(View view) {
        finish();
    }
}
