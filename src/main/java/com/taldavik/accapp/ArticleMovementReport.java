/*
 * Builds the SQL for one material's movement and passes it, with a title and date range, to
 * DailyMovementPreview. startReport wires the material and store pickers and the pattern options.
 * setEndHistory restores the material, and reloadColumn declares the result columns in the same
 * order the select lists them. clickOK assembles the query from the current inputs, converting
 * each line's quantity to its own unit and splitting it into in and out by the pattern's IsInput
 * flag.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * The movement of one material: every bill line of it (bills whose pattern moves the stores) in
 * the date range, shown by DailyMovementPreview with its quantities in and out and their totals.
 */
public class ArticleMovementReport extends GeneralReport {

    private MaterialsEdit editMaterials;
    private StoresEdit editStores;
    private CheckBox checkEffectPrice;

    @Override
    public int getTitleID() {
        return R.string.article_movement_report;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "article_movement_report";
        return R.layout.article_movement_report;
    }

    @Override
    public void startReport(View view) {
        super.startReport(view);

        editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        editStores = (StoresEdit) view.findViewById(R.id.editStores);
        editStores.execute(this);
        checkEffectPrice = (CheckBox) view.findViewById(R.id.checkEffectPrice);

        // In simplified mode the store picker is only hidden; clickOK still reads its report GUID.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
            view.findViewById(R.id.layoutStores).setVisibility(View.GONE);

        // The pattern options are limited to patterns with IsAutoWarehouses = 1, the same
        // condition the query applies, so choosing options can only narrow that set.
        startOption(Global.conSync(), Global.getBillPatternsList("IsAutoWarehouses = 1"), R.string.bills_patterns);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // The material the report was opened for (MaterialsEdit.openReport) wins over the history.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(cardHoldGUID);
        // Both checks run in order, so when both GUIDs are set, materialHoldGUID is the one kept.
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(materialHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 24 columns DailyMovementPreview reads by position, as DailyMovementReport adds them.
        startColumn(24);
        addColumnGuid("Number");
        addColumnGuid("BillsPatternsGUID");
        addColumnGuid("IsInput");

        addColumnStr(2, "BillName", R.string.type_bill);
        addColumnDate(2, "Date", R.string.acc_date);
        addColumnStr(2, "CustomerName", R.string.customer);

        addColumnStr(1.5, "Code", R.string.material_code).isView = false;
        addColumnStr(2.5, "Name", R.string.materials).isView = false;

        // With fewer than two units shown, Unity is declared as a hidden GUID column; the query
        // still selects it, so the count stays at 24.
        if (Setting.showUnityCount() < 2) {
            addColumnGuid("Unity");
        } else {
            addColumnStr(1.5, "Unity", R.string.unity);
        }

        addColumnQty(1, "Qty", R.string.qty).isView = false;
        addColumnQty(1, "QtyIn", R.string.qty_in);
        addColumnQty(1, "QtyOut", R.string.qty_out);

        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        addColumnPrice(1, "Extra", R.string.acc_extra).isView = false;
        addColumnPrice(1, "VAT", R.string.vat).isView = false;
        // The query always selects Total as the constant 0.
        addColumnPrice(1, "Total", R.string.total);

        addColumnStr(1, "StoreName", R.string.store).isView = false;
        addColumnGuid("CostName");
        addColumnStr(1.5, "UserName", R.string.user).isView = false;
        addColumnGuid("BillGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("BillTotal");
        addColumnGuid("BillTotalNet");
    }

    @Override
    public void clickOK(boolean isLatin) {
        String materialGUID = editMaterials.getGUID();
        // With no material chosen, the report stops with a message before the base clickOK runs.
        if (materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
            Global.showMes(R.string.meg_check_material);
            return;
        }
        super.clickOK(isLatin);

        try {
            String fieldName = Global.getFieldName();
            if (isLatin)
                fieldName = Global.getFieldLatinName();
            String startDate = editStartDate.getDate();
            String endDate = editEndDate.getDateEnd();
            String userGUID = editUsers.getGUID();
            String storeGUID = editStores.getReportGUID();

            // the factor of the unit of the line
            String fact = " Case BillItems.Unity " +
                    "   When 4 then Materials.Unit5Fact " +
                    "   When 3 then Materials.Unit4Fact " +
                    "   When 2 then Materials.Unit3Fact " +
                    "   When 1 then Materials.Unit2Fact " +
                    "   else 1 " +
                    " end ";

            // Unity picks the unit name from BillItems.Unity: 1 to 4 select the second to fifth
            // unit, and any other value the base unit. Qty, QtyIn and QtyOut divide the stored
            // quantity by that unit's factor. For example, 24 on a line whose unit has factor 12
            // gives Qty 2; under an input pattern QtyIn is 2 and QtyOut 0, otherwise the reverse.
            String sql = " select Bills.Number as Number, Bills.BillsPatternsGUID as BillsPatternsGUID, BillsPatterns.IsInput as IsInput " +
                    " , Coalesce(BillsPatterns." + fieldName + ", '') as BillName, Bills.Date as Date " +
                    " , Coalesce(Customers." + fieldName + ", '') as CustomerName " +
                    " , Materials.Code as Code, Materials." + fieldName + " as Name " +
                    " , Case BillItems.Unity " +
                    "     When 4 then Materials.Unit5 " +
                    "     When 3 then Materials.Unit4 " +
                    "     When 2 then Materials.Unit3 " +
                    "     When 1 then Materials.Unit2 " +
                    "     else Materials.Unity " +
                    "   end as Unity " +
                    " , BillItems.Qty / " + fact + " as Qty " +
                    " , Case BillsPatterns.IsInput When 1 then BillItems.Qty else 0 end / " + fact + " as QtyIn " +
                    " , Case BillsPatterns.IsInput When 1 then 0 else BillItems.Qty end / " + fact + " as QtyOut " +
                    " , BillItems.Price as Price, BillItems.Disc as Disc, BillItems.Extra as Extra, BillItems.VAT as VAT, 0 as Total " +
                    " , Stores." + fieldName + " as StoreName, '' as CostName " +
                    " , Coalesce(Users." + fieldName + ", '') as UserName " +
                    " , Bills.GUID as BillGUID, Materials.GUID as MaterialGUID, Bills.Total as BillTotal, Bills.TotalNet as BillTotalNet ";

            // Inner joins drop lines whose bill, pattern, material or store is missing. Customer
            // and user are optional and become empty names through Coalesce.
            sql += " from BillItems " +
                    " inner join Bills on Bills.GUID = BillItems.ParentGUID " +
                    " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                    " inner join Materials on Materials.GUID = BillItems.MaterialGUID " +
                    " inner join Stores on Stores.GUID = Bills.StoreGUID " +
                    " left join Customers on Customers.GUID = Bills.CustGUID " +
                    " left join Users on Users.GUID = BillItems.UserGUID ";

            // Values are quoted into the text rather than bound, because the whole query travels
            // to the preview as one string extra.
            sql += " where Bills.Date >= " + Conv.quotedDate(startDate);
            sql += " and Bills.Date <= " + Conv.quotedDate(endDate);
            sql += " and BillsPatterns.IsAutoWarehouses = 1 ";
            sql += " and BillItems.MaterialGUID = " + Conv.quotedGuid(materialGUID);
            // a unit without its factor would divide by zero
            sql += " and " + fact + " <> 0 ";
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and Bills.UserGUID = " + Conv.quotedGuid(userGUID);
            // A chosen store filters bills by the list Global.getParentStore returns for it.
            if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (Bills.StoreGUID in (" + Global.getParentStore(storeGUID) + ")) ";
            String option = getOption();
            // An empty option string adds no pattern filter beyond IsAutoWarehouses = 1.
            if (!option.equals(""))
                sql += " and Bills.BillsPatternsGUID in (" + option + ")";

            // Ordering by date, bill number and line number gives the order in which the preview
            // lists the lines.
            sql += " order by Bills.Date, Bills.Number, BillItems.Number ";

            Intent intent = new Intent(this, DailyMovementPreview.class);
            intent.putExtra("title", Global.getLang(R.string.article_movement_report) + ": " + editMaterials.getName());
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            intent.putExtra("isEffectPrice", checkEffectPrice.isChecked());
            startActivity(intent);
        } catch (Exception e) {
            Global.addError("Acc1761", e);
        }
    }
}
