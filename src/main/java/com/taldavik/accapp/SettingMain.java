/*
 * Builds the settings hub screen, which shows two grids of buttons: one for settings sections and
 * one for accounting pattern editors. onCreate decides which grids to build from the user's view
 * rights and the app mode. reloadParts and reloadPatterns give each allowed button a non-empty ID
 * in the fields below and leave hidden ones as "". clickPart matches a tapped button's guid
 * against those same fields to choose which screen to open. A long press on the title opens the
 * developer settings.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbPartActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;

public class SettingMain extends ArbDbPartActivity
{
    /**
     * Each ID field starts as "" and gets a non-empty value only when its part is allowed.
     * clickPart relies on every visible button having a distinct, non-empty ID.
     */
    private String generalID = ""; //الإعدادات العامة
    private String defaultID = ""; //الإعدادات الافتراضية
    private String posID = ""; //إعدادات الكاشير ونقاط البيع
    private String accountsID = ""; //إعدادات المحاسبة والعمليات المالية
    private String printerID = ""; //إعدادات الطابعات
    private String renameID = ""; //إعادة تسمية
    private String serverID = ""; //حسابات السيرفر
    private String clinicID = ""; //إعدادات صفحة المريض
    private String backupID = ""; //إعدادات المزامنة والنسخ الاحتياطي
    private String recycleBalancesID = ""; //تدوير الأرصدة
    //---الأنماط---
    private String patternsID = "";
    /**
     * The pattern IDs follow the same rule: "" means the part is off. They are only filled in if
     * onCreate calls reloadPatterns.
     */
    private String patternsPos = ""; //أنماط الكاشير
    private String patternsBondsPos = ""; //أنماط سندات نقاط البيع
    private String patternsBills = ""; //أنماط الفواتير
    private String patternsStandardBills = ""; //أنماط الفواتير القياسية
    private String patternsSmartInput = ""; //الإدخال الذكي
    private String patternsBonds = ""; //أنماط السندات
    private String patternsMovementFund = ""; //أنماط حركة الصناديق
    private String patternsEmployeeBonds = "";  //Patterns_EmployeeBonds
    private String patternsMovementEmployee = ""; //Patterns_MovementEmployee
    private String patternsTransfersType = ""; //أنواع النقل
    /**
     * Passed unchanged to both getPartMain calls, so the settings grid and the patterns grid
     * always share one layout direction.
     */
    private boolean isVerticalMain = false; //False: Horizontal One line, True: Vertical according to the number of parts.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        this.setContentView(R.layout.setting_main);
        try
        {
            TextView lblTitle = this.findViewById(R.id.textTitle); //إعدادات البرنامج
            lblTitle.setText(R.string.settings_tools);
            // The long-press listener on the title is the only way into SettingDeveloper from this
            // screen.
            lblTitle.setOnLongClickListener(new developer_click());
            Global.setLayoutLang(this, R.id.layout_main);
            this.restartButtonMain();

            // The settings grid is built only for users who can view "setting". Without that
            // right, layout_parts stays empty, but the patterns grid below can still appear.
            if(User.isView("setting")) this.reloadParts();
            //---الأنماط---
            if((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) && ArbDbUser.isView("bills_patterns")) this.reloadPatterns();
            // Colouring runs after both grids have been added under layout_main. Any exception in
            // this block, including one from the reload methods, is caught and logged as "Acc105"
            // instead of closing the screen.
            Global.setColorLayout(this, R.id.layout_main, true);
            ImageView imgMenu = this.findViewById(R.id.imageMenu); //إغلاق الشاشة
            imgMenu.setOnClickListener(new ArbDbStyleActivity.close_click());
        }
        catch (Exception ex) { Global.addError("Acc105", ex); }
    }

    /**
     * Sets the ID of each settings section allowed by the app mode, demo state and user rights. It
     * then passes three index-aligned arrays to getPartMain and adds the result to layout_parts.
     */
    private void reloadParts()
    {
        // Backup is shown when the connection is offline, or when the user has sync rights in an
        // application build outside Distribution mode.
        if(Global.isConOffline1 || (User.isView("sync") && Global.isApplication1() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution))
            this.backupID = "backup"; //إعدادات المزامنة والنسخ الاحتياطي
        String strTitle = getLang(R.string.sync_and_backup);
        // The same backup button keeps its ID and icon, but SmartPos shows the shorter "backup"
        // title instead of "sync and backup".
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) strTitle = getLang(R.string.backup); //نسخة احتياطية
        // Recycling balances is limited to admins in Account or Business1 mode.
        if(User.isAdmin && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1))
            this.recycleBalancesID = "recycleBalancesID"; //تدوير الأرصدة
        // General settings is the only section set unconditionally, so it appears whenever this
        // method runs.
        this.generalID = "general"; //الإعدادات العامة
        if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos)
            this.defaultID = "default"; //الإعدادات الافتراضية
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
            this.posID = "pos"; //إعدادات الكاشير ونقاط البيع
        // Accounting, rename and server settings are all withheld in demo mode, whatever the app
        // mode.
        if(!ArbDbSecurity.isDemo() && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Pocket || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS))
            this.accountsID = "accounts"; //إعدادات المحاسبة
        if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Catalogue || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery)
            this.printerID = "printer"; //طابعة
        if(!ArbDbSecurity.isDemo() && (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified))
            this.renameID = "rename"; //إعادة تسمية
        if(!ArbDbSecurity.isDemo() && (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp== ArbDbTypeApp.ModeApp.SmartPos))
            this.serverID = "server"; //إعدادات السيرفر
        // Clinic settings need the EMR part turned on, and are also limited to Business1 or
        // Account mode.
        if(Setting.isPartEMR() && (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account))
            this.clinicID = "clinic"; //إعدادات العيادة


        // buttons, titles and images are parallel arrays: element i of each describes one button.
        // For example, index 8 pairs backupID with strTitle and but_refresh. Adding or reordering
        // a part means changing all three arrays at the same position.
        String[] buttons = {this.generalID, this.defaultID, this.posID, this.accountsID, this.printerID, this.renameID, this.serverID, this.clinicID, this.backupID, this.recycleBalancesID};
        String[] titles = {getLang(R.string.general_setting), getLang(R.string.default_setting), getLang(R.string.pos_setting),
                getLang(R.string.accounts_setting), getLang(R.string.print_setting), getLang(R.string.acc_rename),
                getLang(R.string.server_setting), getLang(R.string.clinic_setting), strTitle, getLang(R.string.recycle_balances)};
        int[] images = {R.drawable.but_branch, R.drawable.but_material, R.drawable.but_touch, R.drawable.but_accounts,
                R.drawable.but_printers, R.drawable.but_refresh, R.drawable.but_cost, R.drawable.but_appointments,
                R.drawable.but_refresh, R.drawable.but_balance,};
        LinearLayout layRow = this.findViewById(R.id.layout_parts);
        // Example: in POS mode outside demo, the general, default, pos, accounts, printer, rename
        // and server IDs are set. Clinic and recycle-balances stay "".
        layRow.addView(this.getPartMain(getLang(R.string.acc_setting), buttons, titles, images, this.isVerticalMain));
    }

    /**
     * Turns on every pattern editor, then clears entries in three passes: HR, POS mode, then POS
     * part. The remaining IDs are passed to getPartMain and added to layout_patterns.
     */
    private void reloadPatterns()
    {
        this.patternsPos = "patternsPos"; //أنماط الكاشير
        this.patternsBondsPos = "patternsBondsPos"; //أنماط سندات نقاط البيع
        this.patternsBills = "patternsBills"; //أنماط الفواتير
        this.patternsStandardBills = "patternsStandardBills"; //أنماط الفواتير القياسية
        this.patternsSmartInput = "patternsSmartInput"; //الإدخال الذكي
        this.patternsBonds = "patternsBonds"; //أنماط السندات
        this.patternsMovementFund = "patternsMovementFund"; //حركة الصناديق
        this.patternsEmployeeBonds = "patternsEmployeeBonds";
        this.patternsMovementEmployee = "patternsMovementEmployee";
        // Transfer types is assigned "" and never set to anything else, so that button's ID stays
        // empty.
        this.patternsTransfersType = ""; //أنواع النقل
        // Without the HR part, both employee pattern buttons are cleared.
        if(!Setting.isPartHR()) { this.patternsEmployeeBonds = ""; this.patternsMovementEmployee = ""; }

        // POS mode keeps only the two POS pattern editors. Everything else cleared here stays
        // cleared, because nothing later sets it again.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
        {
            this.patternsBills = "";
            this.patternsStandardBills = "";
            this.patternsSmartInput = "";
            this.patternsBonds = "";
            this.patternsMovementFund = "";
            this.patternsEmployeeBonds = "";
            this.patternsMovementEmployee = "";
            this.patternsTransfersType = "";
        }
        // This check runs last. Example: in POS mode with the POS part off, the previous pass kept
        // only the two POS entries, and this one clears those too, leaving all ten IDs as "".
        if(!Setting.isPartPos()) { this.patternsPos = ""; this.patternsBondsPos = ""; }
        // Index-aligned with titles and images, the same as in reloadParts.
        String[] buttons = {this.patternsPos, this.patternsBondsPos, this.patternsBills, this.patternsStandardBills, this.patternsSmartInput,
                this.patternsBonds, this.patternsMovementFund, this.patternsEmployeeBonds, this.patternsMovementEmployee, this.patternsTransfersType};

        String[] titles = {getLang(R.string.pos), getLang(R.string.pos_bonds), getLang(R.string.bills), getLang(R.string.standard_bills),
                getLang(R.string.smart_input), getLang(R.string.bonds), getLang(R.string.movement_fund), getLang(R.string.employee_bonds),
                getLang(R.string.movement_employee), getLang(R.string.transfers_type)};

        int[] images = {R.drawable.but_barcode, R.drawable.but_bond, R.drawable.but_bill_00, R.drawable.but_bill_01, R.drawable.but_bond,
                R.drawable.but_entry_bonds, R.drawable.but_bond, R.drawable.but_employees, R.drawable.but_employees, R.drawable.but_bond};
        LinearLayout layRow = this.findViewById(R.id.layout_patterns);
        // layout_patterns is made visible only here, so its visibility depends on whether onCreate
        // called this method.
        layRow.setVisibility(View.VISIBLE);
        layRow.addView(this.getPartMain(getLang(R.string.accounting_patterns_management), buttons, titles, images, this.isVerticalMain));
    }

    @Override
    public void clickPart(ArbDbClass.TButton obj)
    {
        super.clickPart(obj);
        if (obj.guid.equals(this.generalID)) //الإعدادات العامة
        {
            Intent intent_00000 = new Intent(this, SettingGeneral.class);
            startActivity(intent_00000);
        }
        else if (obj.guid.equals(this.defaultID))
        {
            Intent intent_00101 = new Intent(this, SettingDefault.class);
            startActivity(intent_00101);
        }
        else if (obj.guid.equals(this.posID))
        {
            Intent intent_00102 = new Intent(this, SettingPOS.class);
            startActivity(intent_00102);
        }
        else if (obj.guid.equals(this.accountsID))
        {
            Intent intent_00103 = new Intent(this, SettingAccounts.class);
            startActivity(intent_00103);
        }
        else if (obj.guid.equals(this.renameID))
        {
            Intent intent_00104 = new Intent(this, SettingRename.class);
            startActivity(intent_00104);
        }
        else if (obj.guid.equals(this.printerID))
        {
            Intent intent_00200 = new Intent(this, SettingPrinter.class);
            startActivity(intent_00200);
        }
        else if (obj.guid.equals(this.serverID))
        {
            Intent intent_00300 = new Intent(this, SettingServer.class);
            startActivity(intent_00300);
        }
        else if (obj.guid.equals(this.clinicID))
        {
            Intent intent_00400 = new Intent(this, SettingClinic.class);
            startActivity(intent_00400);
        }
        else if (obj.guid.equals(this.backupID)) //إعدادات المزامنة والنسخ الاحتياطي
        {
            // Backup and recycle-balances are shown through Global.act instead of a new Intent.
            // This screen then finishes itself through quit.
            Global.act.showBackup();
            this.quit();
        }
        else if (obj.guid.equals(this.recycleBalancesID)) //تدوير الأرصدة
        {
            Global.act.showRecycleBalancesID();
            this.quit();
        }
        //--------
        else if (obj.guid.equals(this.patternsMovementEmployee))
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 5));
        else if (obj.guid.equals(this.patternsEmployeeBonds))
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 3));
        else if (obj.guid.equals(this.patternsPos))
            Global.act.showActivityReconnect(CardPosPatterns.class);
        else if (obj.guid.equals(this.patternsBondsPos))
            Global.act.showActivityReconnect(CardPosBondsPatterns.class, Global.act.getParameterInt("Type", 4));
        else if (obj.guid.equals(this.patternsBills))
            Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
        else if (obj.guid.equals(this.patternsStandardBills))
            Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
        else if (obj.guid.equals(this.patternsSmartInput))
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 0));
        else if (obj.guid.equals(this.patternsBonds))
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 1));
        else if (obj.guid.equals(this.patternsMovementFund))
            Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 2));
    }

    @Override
    public boolean quit()
    {
        super.finish();
        return true;
    }

    /**
     * Long-press handler attached to the title in onCreate.
     */
    public class developer_click implements View.OnLongClickListener
    {
        @Override
        public boolean onLongClick(View v)
        {
            try
            {
                // Any failure to start SettingDeveloper is logged as "Acc655" and does not
                // propagate to the view system.
                Intent intent = new Intent(SettingMain.this, SettingDeveloper.class);
                SettingMain.this.startActivity(intent);
            }
            catch (Exception ex) { Global.addError("Acc655", ex); }
            // Returning true consumes the long press, so the view's default long-click handling
            // does not run as well.
            return true;
        }
    }
}
