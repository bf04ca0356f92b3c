/*
 * Configures a search box over the Materials table, searchable by five barcode columns and ordered
 * by Ord. Two optional extra columns are chosen at execute time: a quantity and a price column
 * named by priceField. A restricted non-admin user sees only materials of the assigned group and
 * its direct child groups. Three reports are offered by mode, view rights and, for the third,
 * isPOS.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavik.accapp.ArticleMovementReport;
import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.MaterialsInventoryReport;
import com.taldavik.accapp.MaterialsPosReport;
import com.taldavik.accapp.R;
import com.taldavik.accapp.Setting;
import com.taldavik.accapp.TypeApp;
import com.taldavik.accapp.User;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class MaterialsEdit extends ArbDbSearchEdit {

    /**
     * When false, openReport3 returns null and getReport3Text returns an empty string.
     */
    public boolean isPOS = false;
    /**
     * Column name used as the second extra field; "0" and "Last" leave that field empty. Defaults
     * to "0".
     */
    public String priceField = "0";

    public MaterialsEdit(Context context) {
        super(context);
    }

    public MaterialsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialsEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void execute(ArbDbStyleActivity frm) {
        tableName = "Materials";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        searchField1 = "Barcode";
        searchField2 = "Barcode2";
        searchField3 = "Barcode3";
        searchField4 = "Barcode4";
        searchField5 = "Barcode5";
        // Quantity shows only when warehouse auto is on. Otherwise the field is cleared, so a
        // value from an earlier call does not remain.
        if (Setting.isMatWarehouseAuto)
            additionField1 = "Qty";
        else additionField1 = "";
        // Example: priceField "Price2" sets additionField2 to "Price2", while "0" or "Last" leave
        // it empty.
        if (priceField.equals("0") || priceField.equals("Last"))
            additionField2 = "";
        else additionField2 = priceField;
        orderField = "Ord";
        isShowCode = Setting.isShowCode;
        whereField = "(IsView=1)";
        // For a restricted non-admin, only materials whose GroupGUID is the assigned group, or a
        // group with that ParentGUID, remain. Materials in groups two levels down are excluded.
        if (User.customize.isShowAccountOnly && !User.isAdmin &&
                !ArbDbUser.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
            whereField += " and ";
            whereField += " (GroupGUID = '" + ArbDbUser.customize.groupGUID + "' or " +
                    "GroupGUID in " +
                    "(select GUID from Groups where ParentGUID = '" + ArbDbUser.customize.groupGUID + "'))";
            setColorUsers();
        }
        execute(frm, Global.conSync(), 0);
    }

    /**
     * Applies the same rule as execute and records the name for the next execute, but does not
     * call execute itself.
     */
    public void changePriceField(String priceField) {
        this.priceField = priceField;
        if (this.priceField.equals("0") || this.priceField.equals("Last"))
            additionField2 = "";
        else additionField2 = this.priceField;
    }

    public void setOnSetGuid(View.OnFocusChangeListener onSetGuid) {
    }

    @Override
    public Class<?> openCard() {
        if (Global.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
            return null;
        if (!ArbDbUser.isView("card_materials"))
            return null;
        return CardMaterials.class;
    }

    @Override
    public Class<?> openReport() {
        // The article movement report needs Account, Business1 or Admin1 mode and its view right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
            return null;
        if (!ArbDbUser.isView("article_movement_report"))
            return null;
        return ArticleMovementReport.class;
    }

    @Override
    public Class<?> openReport2() {
        // The inventory report uses the same mode check as openReport, with the
        // materials_inventory_report view right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
            return null;
        if (!ArbDbUser.isView("materials_inventory_report"))
            return null;
        return MaterialsInventoryReport.class;
    }

    @Override
    public Class<?> openReport3() {
        // Also allows POS mode, but additionally requires isPOS and the materials_report view
        // right.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1 &&
                TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS)
            return null;
        if (!isPOS)
            return null;
        if (!ArbDbUser.isView("materials_report"))
            return null;
        return MaterialsPosReport.class;
    }

    @Override
    public String getCardText() {
        return Global.getLang(R.string.card_materials);
    }

    @Override
    public String getReportText() {
        return Global.getLang(R.string.article_movement_report);
    }

    @Override
    public String getReport2Text() {
        return Global.getLang(R.string.materials_inventory_report);
    }

    @Override
    public String getReport3Text() {
        // Returns empty text whenever isPOS is false, matching openReport3 returning null.
        if (!isPOS)
            return "";
        return Global.getLang(R.string.materials_report);
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL conSelect, String where) {
        MaterialsAdapter adapter = new MaterialsAdapter();
        adapter.execute(null, dlg, conSelect, where,
                isShowCode, "", nameField,
                -1, Setting.isShowImageCard);
        return adapter;
    }

    public interface OnSetGuid {
        void onFocusChange(View v, boolean hasFocus);
    }
}
