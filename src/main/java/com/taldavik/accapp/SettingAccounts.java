/*
 * Settings screen for default accounts, bill patterns, the primary materials group and
 * manufacturing options, whose values are fields inherited from Setting. onCreate binds each
 * picker and calls its execute method. Then startSettingComponent hides the sections that do not
 * apply, and setSettingComponent copies the stored values into the widgets. writeSettingComponent
 * copies them back, and the spinner's position is stored shifted down by one.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SettingAccounts extends Setting {
    //----------- accounts ------------
    private CheckBox checkShowBalancesQuick;
    /**
     * Pickers whose GUIDs are loaded from and saved to accBox, accBank, accExpenses and
     * accRevenue.
     */
    private AccountsEdit editAccountBox,editAccountBank, editAccountExpenses,editAccountRevenue;
    private BillsPatternsEdit editPatternsStoreIn, editPatternsStoreOut;
    private GroupsEdit editPrimaryMaterials;
    private PricePolicySpinner spinnerManufactureCast;
    private CheckBox checkManufacturedMaterial;
    private BillsPatternsEdit editPatternsReadyProductIn, editPatternsRawProductsOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_accounts);
        try {
            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.accounts_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            //------- accounts setting -------------------------
            checkShowBalancesQuick = findViewById(R.id.checkShowBalancesQuick);
            editAccountBox =findViewById(R.id.editAccountBox);
            // executeParent runs on each account picker before setSettingComponent assigns its
            // GUID.
            editAccountBox.executeParent(this);
            editAccountBank =findViewById(R.id.editAccountBank);
            editAccountBank.executeParent(this);
            editAccountExpenses =findViewById(R.id.editAccountExpenses);
            editAccountExpenses.executeParent(this);
            editAccountRevenue =findViewById(R.id.editAccountRevenue);
            editAccountRevenue.executeParent(this);
            editPatternsStoreIn = findViewById(R.id.editPatternsStoreIn);
            editPatternsStoreIn.execute(this);
            editPatternsStoreOut = findViewById(R.id.editPatternsStoreOut);
            editPatternsStoreOut.execute(this);
            editPrimaryMaterials = findViewById(R.id.editPrimaryMaterials);
            editPrimaryMaterials.execute(this);
            //-------------- manufacture -------------------
            spinnerManufactureCast = findViewById(R.id.spinnerManufactureCast);
            spinnerManufactureCast.executeNone(this);
            // Temporary selection, which setSettingComponent replaces with the stored index right
            // after.
            spinnerManufactureCast.setSelection(0);
            checkManufacturedMaterial = findViewById(R.id.checkManufacturedMaterial);
            editPatternsReadyProductIn = findViewById(R.id.editPatternsReadyProductIn);
            editPatternsReadyProductIn.execute(this);
            editPatternsRawProductsOut = findViewById(R.id.editPatternsRawProductsOut);
            editPatternsRawProductsOut.execute(this);
            // Hiding sections comes before loading values. Both run only after every widget above
            // is bound, because setSettingComponent uses each field.
            startSettingComponent();
            setSettingComponent();
        }catch (Exception ex)
        {
            Global.addError("Acc330",ex);
        }
    }
    private void startSettingComponent()
    {
        //----------- manufacture ----------
        if (!isPartManufacture())
            findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
        //-------------- demo --------------------
        if (ArbDbSecurity.isDemo())
            findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
        // The stock transfer section stays visible only in the Account, Business1, POS, SmartPos
        // and Simplified modes, and only when the build is not a demo.
        if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified)
            findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
    }

    private void setSettingComponent() {
        checkShowBalancesQuick.setChecked(isShowBalancesQuick);
        // The spinner position is one higher than the stored index: a stored 2 selects position 3,
        // and a stored -1 selects position 0.
        spinnerManufactureCast.setSelection(indexManufactureCast + 1);
        checkManufacturedMaterial.setChecked(isManufacturedMaterial);
        editAccountBox.setGUID(accBox);
        editAccountBank.setGUID(accBank);
        editAccountExpenses.setGUID(accExpenses);
        editAccountRevenue.setGUID(accRevenue);
        editPatternsStoreIn.setGUID(patternsStoreIn);
        editPatternsStoreOut.setGUID(patternsStoreOut);
        editPrimaryMaterials.setGUID(primaryMaterials);
        editPatternsReadyProductIn.setGUID(patternsReadyProductIn);
        editPatternsRawProductsOut.setGUID(patternsRawProductsOut);
    }

    @Override
    public void writeSettingComponent() {
        // The inherited write runs first, and then this screen's widgets overwrite their own
        // fields.
        super.writeSettingComponent();
        try {
            // Reverses the shift in setSettingComponent: position 0 is stored as -1, and position
            // 3 as 2.
            indexManufactureCast = spinnerManufactureCast.getIndex() - 1;
            isManufacturedMaterial = checkManufacturedMaterial.isChecked();
            isShowBalancesQuick = checkShowBalancesQuick.isChecked();
            accBox = editAccountBox.getGUID();
            accBank = editAccountBank.getGUID();
            accExpenses = editAccountExpenses.getGUID();
            accRevenue = editAccountRevenue.getGUID();
            patternsStoreIn = editPatternsStoreIn.getGUID();
            patternsStoreOut = editPatternsStoreOut.getGUID();
            primaryMaterials = editPrimaryMaterials.getGUID();
            patternsReadyProductIn = editPatternsReadyProductIn.getGUID();
            patternsRawProductsOut = editPatternsRawProductsOut.getGUID();
        }catch (Exception ex)
        {
            // If a read throws, the fields after it are not copied and keep their old values.
            Global.addError("Acc330",ex);
        }


    }
}
