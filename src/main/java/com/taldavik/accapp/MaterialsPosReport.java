/*
 * Builds the SQL for a POS sales report of materials from the on-screen filters and hands it to
 * MaterialsPosPreview through an Intent. startReport binds the groups, materials and POS pattern
 * pickers and three check boxes, setEndHistory may then preset the material, and reloadColumn
 * declares the 20 result columns. clickOK reads every filter, hides the bill columns in summary
 * mode and assembles either a query with one row per bill line or a grouped query. Both select
 * lists name their columns in the same order that reloadColumn declares them, so a column added or
 * moved in one place has to be matched in the other.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * The materials sold at the POS (PosItems of the Pos bills) in a period: one row a material and
 * unit, or one row a bill line with the details. MaterialsPosPreview works out the average price
 * and the net of each row and the totals.
 */
public class MaterialsPosReport extends GeneralReport {

    private GroupsEdit editGroups;
    private MaterialsEdit editMaterials;
    private PosPatternsEdit editPatterns;
    private CheckBox checkShowDetails;
    private CheckBox checkShowIntegratedBills;
    private CheckBox checkNotShowDeleted;

    @Override
    public int getTitleID() {
        return R.string.materials_report;
    }

    @Override
    public int getLayoutID() {
        // Sets the key under which this report's options are saved, as a side effect of asking for
        // the layout.
        optionSaveGUID = "materials_report";
        return R.layout.materials_pos_report;
    }

    @Override
    public void startReport(View view) {
        // The base class binds its own views first. Each picker found here is then given this
        // activity through execute.
        super.startReport(view);
        editGroups = (GroupsEdit) view.findViewById(R.id.editGroups);
        editGroups.execute(this);
        editMaterials = (MaterialsEdit) view.findViewById(R.id.editMaterials);
        editMaterials.execute(this);
        editPatterns = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
        editPatterns.execute(this);
        editPatterns.setDefaultReport();
        checkShowDetails = (CheckBox) view.findViewById(R.id.checkShowDetails);
        checkShowIntegratedBills = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
        checkNotShowDeleted = (CheckBox) view.findViewById(R.id.checkNotShowDeleted);
    }

    @Override
    public void setEndHistory() {
        super.setEndHistory();
        // The material the report was opened for (MaterialsEdit.openReport3) wins over the history.
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(cardHoldGUID);
        if (!materialHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            editMaterials.setGUID(materialHoldGUID);
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        // The 20 columns MaterialsPosPreview reads by position: 8 qty, 9 price, 10 discount,
        // 11 extra, 12 total, 17 material, 18 bill, 19 factor of the unit.
        startColumn(20);
        // Columns with isView false are declared but start hidden. In summary mode, clickOK hides
        // some of them again.
        addColumnStr(1, "Code", R.string.code).isView = false;
        addColumnStr(2.5, "Name", R.string.materials);
        // With fewer than two units shown, Unity is declared as a GUID column instead of a text
        // column. Either way it takes one slot, so the positions of the later columns do not move.
        if (Setting.showUnityCount() < 2)
            addColumnGuid("Unity");
        else
            addColumnStr(1, "Unity", R.string.unity);
        // Date, Number, CustomerName and UserName carry values only in detail mode. The summary
        // select puts empty strings in their slots.
        addColumnDate(1.5, "Date", R.string.acc_date).isView = false;
        addColumnStr(1, "Number", R.string.number).isView = false;
        addColumnStr(1.5, "CustomerName", R.string.customer).isView = false;
        addColumnStr(1, "UserName", R.string.user).isView = false;
        addColumnStr(1.5, "GroupName", R.string.groups).isView = false;
        addColumnQty(1, "Qty", R.string.qty);
        addColumnPrice(1, "Price", R.string.price);
        addColumnPrice(1, "Disc", R.string.discount).isView = false;
        // This header comes from Global.getNameExtra() rather than from a string resource.
        addColumnPrice(1, "Extra", Global.getNameExtra()).isView = false;
        addColumnPrice(1, "Total", R.string.total);
        addColumnStr(1.5, "TypePos", R.string.type_pos).isView = false;
        addColumnGuid("GroupGUID");
        addColumnGuid("CustomerGUID");
        addColumnGuid("UserGUID");
        addColumnGuid("MaterialGUID");
        addColumnGuid("PosGUID");
        addColumnGuid("UnitFact");
    }

    @Override
    public void clickOK(boolean isLatin) {
        super.clickOK(isLatin);
        try {
            boolean isDetails = checkShowDetails.isChecked();
            // the rows of a material add up many bills: no bill fields
            if (!isDetails) {
                getColumn("Date").isView = false;
                getColumn("Number").isView = false;
                getColumn("CustomerName").isView = false;
                getColumn("UserName").isView = false;
                getColumn("TypePos").isView = false;
                // Passes colReport, with the changed flags, to ReportPreview before the preview
                // activity starts.
                ReportPreview.setColumn(colReport);
            }

            String fieldName = Global.getFieldName();
            // The Latin choice switches the name column for every joined table: materials, groups,
            // customers, users and patterns.
            if (isLatin)
                fieldName = Global.getFieldLatinName();
            String startDate = editStartDate.getDate();
            // The end of the period comes from getDateEnd and is used below as an inclusive upper
            // bound.
            String endDate = editEndDate.getDateEnd();
            String userGUID = editUsers.getGUID();
            // The group picker is read through getReportGUID, while the other pickers use getGUID.
            String groupGUID = editGroups.getReportGUID();
            String materialGUID = editMaterials.getGUID();
            String patternsGUID = editPatterns.getGUID();

            // the factor of the unit of the line, 1 for a unit without one
            String fact = " Case PosItems.Unity " +
                    "   When 1 then Case Materials.Unit2Fact When 0 then 1 else Materials.Unit2Fact end " +
                    "   When 2 then Case Materials.Unit3Fact When 0 then 1 else Materials.Unit3Fact end " +
                    "   When 3 then Case Materials.Unit4Fact When 0 then 1 else Materials.Unit4Fact end " +
                    "   When 4 then Case Materials.Unit5Fact When 0 then 1 else Materials.Unit5Fact end " +
                    "   else 1 " +
                    " end ";
            // Unity 0, or any value above 4, falls back to the first unit Materials.Unity, just as
            // the else branch of fact gives 1.
            String unity = " Case PosItems.Unity " +
                    "   When 1 then Materials.Unit2 " +
                    "   When 2 then Materials.Unit3 " +
                    "   When 3 then Materials.Unit4 " +
                    "   When 4 then Materials.Unit5 " +
                    "   else Materials.Unity " +
                    " end ";

            String sql;
            if (isDetails) {
                // Only Qty and Total are converted by the factor. For example, a line with Unity
                // 1, Unit2Fact 12, Qty 24 and Price 5 gives Qty 24/12 = 2 and Total 5*24/12 = 10.
                sql = " select Materials.Code as Code, Materials." + fieldName + " as Name, " + unity + " as Unity "
                        + ", Pos.Date as Date, Pos.Number as Number "
                        + ", Coalesce(Customers." + fieldName + ", '') as CustomerName "
                        + ", Coalesce(Users." + fieldName + ", '') as UserName "
                        + ", Coalesce(Groups." + fieldName + ", '') as GroupName "
                        + ", PosItems.Qty / " + fact + " as Qty, 0 as Price "
                        + ", PosItems.Disc as Disc, PosItems.Extra as Extra "
                        + ", PosItems.Price * PosItems.Qty / " + fact + " as Total "
                        + ", Coalesce(PosPatterns." + fieldName + ", '') as TypePos "
                        + ", Materials.GroupGUID as GroupGUID, Pos.CustomerGUID as CustomerGUID, Pos.UserGUID as UserGUID "
                        + ", Materials.GUID as MaterialGUID, Pos.GUID as PosGUID, " + fact + " as UnitFact ";
            } else {
                // Gives one row for each material and unit index. The bill fields are constants
                // and Qty, Disc, Extra and Total are summed, so a material sold in two units
                // yields two rows.
                sql = " select Materials.Code as Code, Materials." + fieldName + " as Name, " + unity + " as Unity "
                        + ", '' as Date, '' as Number, '' as CustomerName, '' as UserName "
                        + ", Coalesce(Groups." + fieldName + ", '') as GroupName "
                        + ", sum(PosItems.Qty / " + fact + ") as Qty, 0 as Price "
                        + ", sum(PosItems.Disc) as Disc, sum(PosItems.Extra) as Extra "
                        + ", sum(PosItems.Price * PosItems.Qty / " + fact + ") as Total "
                        + ", '' as TypePos "
                        + ", Materials.GroupGUID as GroupGUID "
                        + ", '00000000-0000-0000-0000-000000000000' as CustomerGUID "
                        + ", '00000000-0000-0000-0000-000000000000' as UserGUID "
                        + ", Materials.GUID as MaterialGUID "
                        + ", '00000000-0000-0000-0000-000000000000' as PosGUID, " + fact + " as UnitFact ";
            }
            // The inner joins drop lines whose bill or material row is missing. The left join
            // keeps materials without a group, whose GroupName becomes ''.
            sql += " from PosItems "
                    + " inner join Pos on Pos.GUID = PosItems.ParentGUID "
                    + " inner join Materials on Materials.GUID = PosItems.MaterialGUID "
                    + " left join Groups on Groups.GUID = Materials.GroupGUID ";
            // These joins are added only in detail mode, because only the detail select reads the
            // customer, user and pattern names.
            if (isDetails)
                sql += " left join Customers on Customers.GUID = Pos.CustomerGUID "
                        + " left join Users on Users.GUID = Pos.UserGUID "
                        + " left join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";

            // Values are written into the SQL text through the Conv quoting helpers, because the
            // whole statement travels to the preview as a single string.
            sql += " where Pos.Date >= " + Conv.quotedDate(startDate);
            sql += " and Pos.Date <= " + Conv.quotedDate(endDate);
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (Materials.GroupGUID in (" + Global.getParentGroup(groupGUID) + ")) ";
            if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and PosItems.MaterialGUID = " + Conv.quotedGuid(materialGUID);
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and (Pos.UserGUID = " + Conv.quotedGuid(userGUID) + " or Pos.EditorGUID = " + Conv.quotedGuid(userGUID) + ")";
            if (!patternsGUID.equals("00000000-0000-0000-0000-000000000000"))
                sql += " and Pos.PosPatternsGUID = " + Conv.quotedGuid(patternsGUID);
            // The patterns picker appends its own condition text, qualified with the table name
            // "Pos".
            sql += editPatterns.getReportGUID("Pos");
            // When the box is unchecked, bills with IsExport set are left out.
            if (!checkShowIntegratedBills.isChecked())
                sql += " and Pos.IsExport = 0 ";
            // state 3 is the deleted state
            if (checkNotShowDeleted.isChecked())
                sql += " and Pos.StateBill <> 3 ";
            // In distribution mode the report is further limited to the logged-in user's bills, on
            // top of any user filter.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
                sql += " and (Pos.UserGUID = " + Conv.quotedGuid(Global.userGUID) + " or Pos.EditorGUID = " + Conv.quotedGuid(Global.userGUID) + ") ";

            if (isDetails) {
                // Detail rows follow the bill date, then the bill number, then the line order
                // within each bill.
                sql += " order by Pos.Date, Pos.Number, PosItems.Number ";
            } else {
                // every column the select reads outside the sums
                sql += " group by Materials.GUID, Materials.Code, Materials." + fieldName + ", Materials.GroupGUID, Groups." + fieldName
                        + ", PosItems.Unity, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5 "
                        + ", Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact ";
                // Each material's unit rows appear together, in unit index order.
                sql += " order by Materials.Code, PosItems.Unity ";
            }

            String title = "";
            // When both a group and a material are set, the title names the group.
            if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
                title = ": " + editGroups.getName();
            else if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
                title = ": " + editMaterials.getName();

            // The preview receives the title, the date range text, an empty currency and the SQL
            // to run.
            Intent intent = new Intent(this, MaterialsPosPreview.class);
            intent.putExtra("title", Global.getLang(R.string.materials_report) + title);
            intent.putExtra("date", Global.getDateReport(startDate, endDate));
            intent.putExtra("currency", "");
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception e) {
            // On any exception the error is logged under its code and no preview opens.
            Global.addError("Acc1781", e);
        }
    }
}
