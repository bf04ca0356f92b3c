/*
 * Keeps the app's configuration as static fields, resets them to defaults, loads them from the
 * ArbDbSetting key store and writes them back, while the instance side serves as the settings
 * screen that saves and closes. Loading runs through reloadSetting: startReseat assigns fixed
 * defaults and ends with startSettingApp's app-mode and database adjustments, the store's memory
 * cache is cleared and refilled, then reloadSettingUser and reloadSetting read each key, passing
 * the field's current value as the fallback. Saving runs writeSetting2, writeSettingComponent,
 * writeSettingAll, writeSettingSQL and writeRegister, then afterSaveSetting may ask about the
 * display-name language before closing. settingLayout saves, restores or deletes tagged widget
 * values under "key_tag" names from a worker thread.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

/**
 * Static fields hold the configuration and can be used without an instance. The instance methods
 * pass this object as the Context for dialogs and call runOnUiThread, finish and getLang on it, so
 * they need a live screen. Each stored key string must be spelled the same in the read methods and
 * in writeSettingSQL, or a saved value silently falls back to its default on the next load.
 */
public class Setting extends ArbDbSetting {
    /**
     * These initial values equal the ones startReseat assigns again. A default changed only here
     * would differ from the value seen after any reload, so change both places together.
     */
    public static String accBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
    public static String accBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
    public static String accExpenses = "00000000-0000-0000-0000-000000000000";
    public static String accRevenue = "00000000-0000-0000-0000-000000000000";
    /**
     * The barcode fields are read and written under keys with the same names. startReseat sets the
     * two strings to empty and the three ints to 0.
     */
    public static String barcodeBegin = "";
    public static int barcodeCode;
    public static String barcodeExample = "";
    public static int barcodePrice;
    public static int barcodeQty;
    public static String billPatternsWeb = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
    public static String clinicAddress = "";
    public static String clinicEmail = "";
    public static String clinicMobile = "";
    public static String clinicPhone = "";
    /**
     * Stored under the key "countPrint", not under the field name. After loading,
     * reloadSettingUser replaces any value of 0 or below with 1, so the loaded value is at least
     * 1.
     */
    public static int countPrintBill = 1;
    public static int countPrintOrder = 1;
    public static String databaseWeb = "";
    public static int detailsWidth = 10;
    public static String doctorName = "";
    /**
     * startReseat sets groupCountMenu to 2 and materialCountMenu to 3. After any reload the
     * fallback defaults are those values, not the 5 and 4 of these initializers.
     */
    public static int groupCountMenu = 5;
    public static int groupCountPos = 5;
    public static int groupHeight = 10;
    public static String groupsPosDef = "00000000-0000-0000-0000-000000000000";
    public static int indexBackup;
    public static int indexPrintFont;
    /**
     * Both view indexes are also written on their own by setIndexViewBill and setIndexViewRest,
     * besides the full save in writeSettingSQL.
     */
    public static int indexViewBill = 1;
    public static int indexViewRest = 4;
    public static boolean isAccumulationMaterial = true;
    public static boolean isAccumulationMaterialInPrinter = true;
    public static boolean isActivationOptions;
    public static boolean isAllowCustNameRepeat;
    public static boolean isAllowModifyAfterClosed = true;
    public static boolean isAllowModifyAfterPrinting;
    public static boolean isAllowNegativeStocks;
    public static boolean isAutoBackup = true;
    public static boolean isBorderBold;
    public static boolean isChangePriceTotalAcc = true;
    public static boolean isChangePriceTotalPos;
    public static boolean isChangeTables = true;
    public static boolean isCheckNegativeItemsPos = true;
    public static boolean isCloseAfterDrawer;
    public static boolean isCompanyFontLargePrint;
    public static boolean isExchangeMaterialsPOS;
    public static boolean isFavMain;
    public static boolean isFieldCustomerPos = true;
    public static boolean isForceCostCustAuto;
    public static boolean isManagerWeb;
    public static boolean isManufacturedMaterial;
    public static boolean isNotShowGroups;
    public static boolean isOffersMaterials;
    public static boolean isOffersTotalMaterials;
    public static boolean isPatternsCodePrint;
    public static boolean isPermanenceHR;
    public static boolean isPosAllowCancel = true;
    public static boolean isPriceOrder;
    public static boolean isPrintBalanceAcc = true;
    public static boolean isPrintBalanceCust = true;
    public static boolean isPrintBarocdeMat;
    public static boolean isPrintBillPos = true;
    public static boolean isPrintBoldFontBill = true;
    public static boolean isPrintBoldFontReport = true;
    public static boolean isPrintCustInfo;
    public static boolean isPrintCustInfoQr;
    public static boolean isPrintLatinDefault;
    public static boolean isPrintLatinOrderDef;
    public static boolean isPrintNotesBill;
    public static boolean isPrintOrdersDepartments;
    public static boolean isPrintPayTypePos;
    public static boolean isPrintPreview = true;
    public static boolean isPrintRemoteSystem;
    public static boolean isPrintReportColor = true;
    public static boolean isPrintReportIncidentally;
    public static boolean isPrintShowCurrency;
    public static boolean isPrintShowLatin;
    public static boolean isPrintShowLatinOrder;
    public static boolean isPrintStatePos;
    public static boolean isPrintTaxDetails = true;
    public static boolean isPrintTotalDown;
    public static boolean isPrintTotalQty;
    public static boolean isPrintTypePos;
    public static boolean isPrintUnityBill;
    public static boolean isPrintUser;
    public static boolean isPrintingOrdersAutomatically = true;
    public static boolean isQuickPriceTotal = true;
    public static boolean isRestartNumberDay;
    public static boolean isSaveBillNegative;
    public static boolean isSaveDatePrinting = true;
    public static boolean isSaveLocation;
    public static boolean isSaveOrdersAdministrator = true;
    public static boolean isSaveOrdersPassword;
    public static boolean isSaveOrdersQuickly = true;
    public static boolean isSavePrint;
    public static boolean isScreenServiceMat = true;
    public static boolean isServerHosts;
    public static boolean isServerSQL;
    public static boolean isShowAdditionalBill;
    public static boolean isShowAddressCust;
    public static boolean isShowBalancesQuick = true;
    public static boolean isShowCalculatorAfterPrinting;
    public static boolean isShowClosePos;
    public static boolean isShowCustomerOrdersPrint = true;
    public static boolean isShowGiftPos = true;
    public static boolean isShowGroupsOneScreenMenu = true;
    public static boolean isShowGroupsOneScreenPos;
    public static boolean isShowHost = true;
    public static boolean isShowInfoReport = true;
    public static boolean isShowMergeTable = true;
    public static boolean isShowOnlyCustomers;
    public static boolean isShowOpenDrawer = true;
    public static boolean isShowPaymentBank = true;
    public static boolean isShowPaymentCash;
    public static boolean isShowPaymentFuture = true;
    public static boolean isShowPaymentPrint;
    public static boolean isShowPosScreen = true;
    public static boolean isShowPrice = true;
    public static boolean isShowQtyPrint = true;
    public static boolean isShowTypeBillPrint;
    public static boolean isTaxPosUpDateDelete;
    public static boolean isTestPrintersStartup;
    public static boolean isTotalOrder;
    public static boolean isUseBarcodeCard;
    public static boolean isUsePosRequestsOnly;
    public static boolean isUsePrinterEpsonOld;
    public static boolean isUseServerReportWin = true;
    public static boolean isUseUnityOneSales = true;
    public static boolean isWebReceive = true;
    public static boolean isZipBackup;
    public static int materialCountMenu = 4;
    public static int materialCountPos = 4;
    /**
     * Clamped to a minimum of 25 when loaded in reloadSetting and again before writeSettingSQL
     * stores it. For example, a stored 10 is read back as 25.
     */
    public static int maxDaily = 100;
    public static int maximumRoleSystem = 10;
    public static String nameDelivery = "";
    public static String nameExternal = "";
    public static String nameExtra = "";
    public static String nameGift = "";
    public static String nameHospitality = "";
    public static String nameInternal = "";
    public static String namePaidTo = "";
    public static String nameReceivedFrom = "";
    /**
     * startReseat sets 2.5 on a tablet, as reported by ArbGlobal.isTab, and 1.5 otherwise.
     * reloadSettingUser then reads the stored value through getDouble.
     */
    public static double numReportPages = 2.5;
    public static double numberAddQty = 1.0;
    public static String openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
    public static String openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
    public static String parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    public static String parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
    public static String parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
    public static String partDef = "00000000-0000-0000-0000-000000000000";
    public static String passwordWeb = "";
    public static String patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
    public static String patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
    public static String patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
    public static String patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
    public static int phoneLengthDef;
    public static String posPatternsDef = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    public static String posPatternsWeb = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    public static int priceCount = 4;
    public static String primaryMaterials = "00000000-0000-0000-0000-000000000000";
    public static String printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String printerInformation = "";
    public static String printerLatinBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static String printerOrdersDef = "00000000-0000-0000-0000-000000000000";
    public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static int qtyDef = 1;
    public static String serverWeb = "";
    public static String showroomsDef = "00000000-0000-0000-0000-000000000000";
    public static int sizeFontPrintBill = 10;
    public static int sizeFontPrintOrder = 10;
    public static int sizeFontPrintReport = 10;
    public static String specialization = "";
    public static int tableCount = 5;
    public static String taxNamePrint = "";
    /**
     * Loaded from the key "taxDef" with the all-zero GUID as the third argument, so the field name
     * and the key differ.
     */
    public static double taxPosDelete;
    public static int timerScreenSaver = 10;
    public static int typeRoleSystem;
    public static int updateTime = 30;
    public static String usernameWeb = "";
    public static String webLatinMessage0 = "";
    public static String webLatinMessage1 = "";
    public static String webMessage0 = "";
    public static String webMessage1 = "";
    public static String webUrl = "";

    /**
     * Shared change listener for checkboxes whose effect only applies after a restart. Any toggle,
     * on or off, just shows the restart message through changeSettingMain. It saves nothing and
     * keeps no state.
     */
    public CompoundButton.OnCheckedChangeListener changeSettingMes = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changeSettingMain();
        }
    };

    /**
     * Puts every static setting back to a fixed default. It ends by calling startSettingApp so
     * that the app-mode and database rules override the generic values. reloadSetting calls it
     * first, so stored keys read later replace these defaults, and a key never written keeps the
     * value set here.
     */
    public static void startReseat()
    {

        // styleIndex becomes 1, or 0 in SmartPos mode. styleIndexOld is reset to 0 on the next
        // line, so a style change recorded before a reset is forgotten.
        styleIndex = 1;if ( TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
        styleIndex = 0;
        styleIndexOld = 0;
        isUseLatinName = false;
        ArbDbSetting.isShowLatinName = false;
        ArbDbSetting.isShowCodeCard = true;
        ArbDbSetting.isShowCodeCust = true;
        ArbDbSetting.isUseRightLang = false;
        isReportCenter = true;
        isLogoBig = false;
        isNewAfterAdd = true;
        isNewAfterModified = true;
        isNewAfterPrint = true;
        isShowProcesses = false;
        isUsePriceDistribution = false;
        isKeepScreen = true;
        isShowIcon = true;
        isIconDelete = true;
        isFileMangerOut1 = false;
        isSyncStartup2 = true;
        isSyncFast = true;
        isUserStatus = false;
        isSaveLocation = false;
        isChangePriceTotalAcc = true;
        isChangePriceTotalPos = false;
        isSaveBillNegative = false;
        isAutoSizeImage = true;
        isShowAdditionalBill = false;
        isAllowNamesRepeat = false;
        isAllowPhoneRepeat = false;
        isAllowCustNameRepeat = false;
        isShowBillNumber = true;
        isShowPosPatternsTitle = true;
        isFormatNumSystem = true;
        isThousandsCommas = false;
        isShowCode = true;

        // Company text defaults are plain placeholder strings. reloadSetting replaces companyName
        // and companyInformation when the keys exist under the all-zero GUID.
        database1 = "Data;";
        Setting.companyName = "Company name";
        Setting.companyInformation = "Company information" + '\n' + "Company address";
        printerInformation = "Print information";

        Setting.branchInformation = "";
        branchDef = "00000000-0000-0000-0000-000000000000";
        Setting.taxNumber = "";
        numberAddQty = 1;
        maxDaily = 100;
        openTableMaterials1 = "00000000-0000-0000-0000-000000000000";
        openTableMaterials2 = "00000000-0000-0000-0000-000000000000";
        isCompanyFontLargePrint = false;
        isUseServerReportWin = true;
        isUsePrinterEpsonOld = false;
        isPermanenceHR = false;
        isActivationOptions = false;
        isShowPaymentCash = false;
        isForceCostCustAuto = false;
        isFavMain = false;
        isShowPaymentFuture = true;
        isShowPaymentBank = true;
        isShowPrice = true;
        isShowQty = false;
        isShowHost = true;
        isPrintPreview = true;
        isServerSQL = false;
        isServerHosts = false;
        isScreenServiceMat = true;
        isShowClosePos = false;
        isShowPosScreen = true;
        isAutoBackup = true;
        isZipBackup = false;
        isMemoryBackup = false;
        isDriveBackup = false;
        isOneBackup = false;
        isMatWarehouseAuto = false;
        isMatWarehouseHide = false;
        isMatWarehouseWarning = false;
        isMatWarehouseAllow = false;
        isAccumulationMaterial = true;
        isAccumulationMaterialInPrinter = true;
        isShowGroupsOneScreenPos = false;
        isShowGroupsOneScreenMenu = true;
        isShowBalancesQuick = true;
        isPriceOrder = false;
        isTotalOrder = false;
        isLockFiscalYear = false;
        isShowQtyPrint = true;
        isPatternsCodePrint = false;
        isPrintLatinOrderDef = false;
        isPrintTypePos = false;
        isPrintStatePos = false;
        isPrintPayTypePos = false;
        isManagerWeb = false;
        isManufacturedMaterial = false;
        isUseUnityOneSales = true;

        indexCustScreen = 0;
        // beginYear is the current year converted through ArbConvert.StrToInt. A stored
        // "beginYear" read in reloadSetting takes precedence over it.
        beginYear = ArbConvert.StrToInt(Global.getYearNow());
        // The default ports are 3309 for SQL and 2528 for hosts. reloadSettingUser can replace
        // both from the keys "portSQL" and "portHosts", and writeSettingSQL saves them back.
        portSQL = 3309;
        portHosts = 2528;
        // indexManufactureCast defaults to -1 and is saved and loaded under the all-zero GUID.
        indexManufactureCast = -1;

        groupCountPos = 5;
        materialCountPos = 4;
        // These menu counts, 3 and 2, differ from the field initializers. groupCountPos and
        // materialCountPos above keep 5 and 4.
        materialCountMenu = 3;
        groupCountMenu = 2;
        maximumRoleSystem = 10;
        typeRoleSystem = 0;
        tableCount = 5;
        priceCount = 4;
        groupHeight = 10;
        detailsWidth = 10;
        taxPosDelete = 0;
        indexViewRest = 4;
        indexViewBill = 1;
        decimalNumberPrice = 2;
        decimalNumberQty = 3;
        showUnityCount = 3;
        showMaxSearch = 100;
        qtyDef = 1;
        phoneLengthDef = 0;
        lastCountBills = 0;

        sizeFontPrintBill = 10;
        sizeFontPrintOrder = 10;
        sizeFontPrintReport = 10;
        countPrintBill = 1;
        countPrintOrder = 1;
        numReportPages = 2.5;
        roundPrint = 0;

        // The account and pattern GUIDs are reset to the same literals as their field
        // initializers.
        accBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
        accBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
        accExpenses = "00000000-0000-0000-0000-000000000000";
        accRevenue = "00000000-0000-0000-0000-000000000000";

        posPatternsWeb = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
        posPatternsDef = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
        billPatternsWeb = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
        printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerLatinBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
        printerOrdersDef = "00000000-0000-0000-0000-000000000000";
        showroomsDef = "00000000-0000-0000-0000-000000000000";
        groupsPosDef = "00000000-0000-0000-0000-000000000000";
        parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
        // parentCustomerDef receives the same GUID as parentCustomerSupplierDef here.
        // reloadSettingUser later reads "parentCustomerSupplierDef" with parentCustomerDef's value
        // as the fallback.
        parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
        parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
        parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
        companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
        screenLogoGUID = "00000000-0000-0000-0000-000000000000";

        partDef = "00000000-0000-0000-0000-000000000000";
        patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
        patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
        patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
        patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
        primaryMaterials = "00000000-0000-0000-0000-000000000000";

        isPrintBillPos = true;
        isSaveDatePrinting = true;
        isSavePrint = false;
        isPrintBoldFontBill = true;
        isPrintBoldFontReport = true;
        isPrintNotesBill = false;
        isPrintUnityBill = false;
        isPrintBarocdeMat = false;
        isPrintUser = false;
        isPrintTotalQty = false;
        isPrintTaxDetails = true;
        isPrintShowLatin = false;
        isPrintShowLatinOrder = false;
        isPrintShowCurrency = false;
        isPrintTotalDown = false;
        isPrintCustInfo = false;
        isPrintCustInfoQr = false;
        isPrintBarcodeInvoice = false;
        isPrintQrInvoice = false;
        ArbDbSetting.isPrintQrInvoiceOffline = true;
        isPrintReportIncidentally = false;
        isExchangeMaterialsPOS = false;
        indexPrintFont = 0;
        timerScreenSaver = 10;
        isPrintReportColor = true;
        isTestPrintersStartup = false;
        isPrintBalanceCust = true;
        isPrintBalanceAcc = true;
        isPrintRemoteSystem = false;
        isPrintingOrdersAutomatically = true;
        isPrintOrdersDepartments = false;
        isAllowModifyAfterPrinting = false;
        isSaveOrdersQuickly = true;
        isSaveOrdersAdministrator = true;
        isSaveOrdersPassword = false;
        isChangeTables = true;
        isUseBarcodeCard = false;
        isFieldCustomerPos = true;
        isShowMergeTable = true;
        isShowGiftPos = true;
        isAllowModifyAfterClosed = true;
        isOffersMaterials = false;
        isCloseAfterDrawer = false;
        isShowOpenDrawer = true;
        isAllowNegativeStocks = false;
        isCheckNegativeItemsPos = true;
        isOffersTotalMaterials = false;
        isShowAddressCust = false;
        ArbDbSetting.isConsolidateNumberPOS = true;
        ArbDbSetting.isShowImagePOS = true;
        ArbDbSetting.isShowImageCard = true;
        isRestartNumberDay = false;
        isShowOnlyCustomers = false;
        isQuickPriceTotal = true;
        isPosAllowCancel = true;
        isNotShowGroups = false;
        isUsePosRequestsOnly = false;
        isShowCalculatorAfterPrinting = false;
        isShowPaymentPrint = false;
        isShowTypeBillPrint = false;
        isPrintBillServer = false;
        isPrintCustBranch = false;
        isPrintLatinDefault = false;
        isShowCustomerOrdersPrint = true;
        isShowInfoReport = true;
        isBorderBold = false;
        isPrintOrdersServer = true;
        isWebReceive = true;
        isPartPos = true;
        // partPosType starts at 1 here. startSettingApp sets it to 0 for Business1 and Simplified,
        // and reloadSetting finally derives it from the stored "isPartRestaurant" and
        // "partPosType" keys.
        partPosType = 1;
        isPartCurrency = false;
        isPartCostCenter = false;
        isPartManufacture = false;
        isPartHR = false;
        isPartEMR = false;
        isPartAppointments = false;
        isPartShopping = false;
        serverWeb = "";
        databaseWeb = "";
        updateTime = 30;
        usernameWeb = "";
        passwordWeb = "";
        clinicEmail = "";
        clinicMobile = "";
        clinicPhone = "";
        specialization = "";
        clinicAddress = "";
        doctorName = "";
        customerMes = "";
        indexBackup = 0;
        // mergeTime1 is stored under the key "mergeTime", not the field name.
        mergeTime1 = "00:00";
       barcodeExample = "";
       barcodeBegin = "";
       barcodeCode = 0;
       barcodeQty = 0;
       barcodePrice = 0;

        nameExtra = "";
        nameGift = "";
        nameInternal = "";
        nameExternal = "";
        nameHospitality = "";
        nameDelivery = "";
        nameDebit = "";
        nameCredit = "";
        taxNamePrint  = "";
        isUseCustClient = false;
        ArbDbSetting.isUsePartialTranslations = true;
        ArbDbSetting.isCheckBeforeSavingBill = true;
        nameReceivedFrom = "";
        namePaidTo = "";

        webMessage0 = "";
        webMessage1 = "";
        Setting.webLatinMessage0 = "";
        Setting.webLatinMessage1 = "";
        Setting.webUrl = "";

        // numReportPages was already set to 2.5 above. This step makes the default depend on the
        // device: 2.5 on a tablet and 1.5 on a phone.
        if(ArbGlobal.isTab(Global.activity))
            numReportPages = 2.5;
        else
            numReportPages = 1.5;
        // Must stay last. The mode rules in startSettingApp overwrite values set above. For
        // example, isPrintPreview becomes false in Waiter1 mode and isServerSQL becomes true in
        // Account mode.
        startSettingApp();}

    /**
     * Switches the active style and persists it twice: once under the current user GUID and once
     * under the all-zero GUID. Any exception is logged as "Acc326" and not rethrown.
     */
    public static void setStyle(int styleIndex)
    {
        try
        {
            // The previous index is copied into styleIndexOld before styleIndex is overwritten.
            // Reversing the two assignments would make both fields hold the new value.
            styleIndexOld = Setting.styleIndex;Setting.styleIndex = styleIndex;setInt("styleIndex", Setting.styleIndex, getUserGUID());
            setInt("styleIndex", Setting.styleIndex, "00000000-0000-0000-0000-000000000000");
        }
        catch (Exception ex) {Global.addError("Acc326", ex); }
    }

    /**
     * Adjusts defaults to the current app mode (TypeApp.modeApp) and database type
     * (Global.getTypeMain()). It writes only in-memory fields, so values stored by the user, which
     * are read afterwards in reloadSetting, still win. When several blocks touch the same field,
     * later blocks override earlier ones.
     */
    public static void startSettingApp()
    {
        isKeepScreen = Global.isApplication1();
        // isAutoBackup and isShowProcesses are set as opposites. With SQLite2, auto backup is on
        // and processes are hidden; with any other type it is the reverse.
        isAutoBackup = Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2;
        isShowProcesses = Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2;
        // isMatWarehouseAuto is true for Business1 and Simplified. The MSSQL check below can still
        // turn it on for any mode.
        isMatWarehouseAuto = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified;
        // Print preview is off for Waiter1, Delivery, Catalogue and SmartPos, and on for every
        // other mode.
        isPrintPreview = TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue && TypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos;
        isPrintingOrdersAutomatically = TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS;
        // Quick order saving is on only for Waiter1, Delivery and Catalogue.
        isSaveOrdersQuickly = TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue;
        // partPosType is forced to 1 outside Business1 and Simplified. Those two modes get 0 in
        // their own block below.
        if(!(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified))
            partPosType = 1;
        if(Global.getTypeMain() == ArbSQLClass.TypeSQL.MSSQL)
            isMatWarehouseAuto = true;
        // In Simplified, POS and SmartPos, showUnityCount drops from 3 to 1.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            showUnityCount = 1;
        // Server-side order printing is off for SQLite2, MySQL and Web, and on for other database
        // types such as MSSQL.
        isPrintOrdersServer = Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2 && Global.getTypeMain() != ArbSQLClass.TypeSQL.MySQL && Global.getTypeMain() != ArbSQLClass.TypeSQL.Web;

        // Account mode turns both server flags on. The later Business1/Simplified and SmartPos
        // blocks only clear isServerSQL, and only for their own modes.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account){
            isServerHosts = true;
            isServerSQL = true;
        }

        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
            isServerSQL = false;
            ArbDbSetting.isPartPos = false;
            ArbDbSetting.partPosType = 0;
            ArbDbSetting.numberMaxBox = 0;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos){
            isServerSQL = false;
            ArbDbSetting.isPartPos = false;
            ArbDbSetting.numberMaxBox = 0;
            isShowCalculatorAfterPrinting = true;
            ArbDbSetting.isShowCodeCard = false;
            ArbDbSetting.isShowCode = false;
        }
        // numberMaxBox per mode is 25 for Pocket and 50 for Catalogue, Waiter1 and Delivery. It is
        // 0 for Business1, Simplified and SmartPos. Other modes keep whatever value the field
        // already had. reloadSettingUser can still replace it from the "numberMaxBox" key.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
            ArbDbSetting.numberMaxBox = 25;
            ArbDbSetting.isShowCode = false;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue){
            ArbDbSetting.numberMaxBox = 50;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1){
            ArbDbSetting.numberMaxBox = 50;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery){
            ArbDbSetting.numberMaxBox = 50;
        }
        // Part mode also reduces groupCountPos from 5 to 3. isKeepScreen is forced on even though
        // it was set from Global.isApplication1() above.
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part){
            isShowPrice = true;
            Setting.groupCountPos = 3;
            ArbDbSetting.isKeepScreen = true;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer){
            isShowPrice = true;
        }
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1){
            isShowPrice = true;
        }
    }

    /**
     * Loads the keys read with the two-argument getters, plus styleIndex under the current user
     * GUID. When the user GUID equals the all-zero GUID it logs and returns without reading
     * anything. Each read passes the field's current value as the fallback, so startReseat must
     * run first for absent keys to get defaults. Any exception is logged as "Acc328" and stops the
     * remaining reads.
     */
    public static void reloadSettingUser()
    {
        Global.addMes("reloadSettingUser: " + ArbDbSetting.getUserGUID());
        if(ArbDbSetting.getUserGUID().equals("00000000-0000-0000-0000-000000000000"))
            return;
        // Only when the user differs from the last one recorded does it store the new GUID, call
        // writeRegister and refill the memory cache. Repeated calls for the same user skip that
        // work.
        if(!lastLoginUserGUID.equals(ArbDbSetting.getUserGUID()))
        {
            lastLoginUserGUID = ArbDbSetting.getUserGUID();
            ArbDbSetting.writeRegister();
            ArbDbSetting.reloadMemorySetting();
        }

        try
        {
            // styleIndex is the one value here read with an explicit owner argument, the current
            // user GUID, matching what setStyle writes.
            styleIndex = ArbDbSetting.getInt("styleIndex", styleIndex, ArbDbSetting.getUserGUID());
            // The fallback for the user language is indexLangDB as it stands now. reloadSetting
            // reloads indexLangDB only after this method returns. isUseRightLang then defaults to
            // true only when indexLangUser is 1.
            indexLangUser = ArbDbSetting.getInt("indexLangUser", indexLangDB);
            ArbDbSetting.isUseLatinName = ArbDbSetting.getBool("isUseLatinName", ArbDbSetting.isUseLatinName);
            ArbDbSetting.isUseRightLang = ArbDbSetting.getBool("isUseRightLang", indexLangUser == 1);
            ArbDbSetting.isFormatNumSystem = ArbDbSetting.getBool("isFormatNumSystem", ArbDbSetting.isFormatNumSystem);
            ArbDbSetting.isThousandsCommas = ArbDbSetting.getBool("isThousandsCommas", ArbDbSetting.isThousandsCommas);
            ArbDbSetting.isShowCode = ArbDbSetting.getBool("isShowCode", ArbDbSetting.isShowCode);

            isNewAfterAdd = ArbDbSetting.getBool("isNewAfterAdd", isNewAfterAdd);
            isNewAfterModified = ArbDbSetting.getBool("isNewAfterModified", isNewAfterModified);
            isNewAfterPrint = ArbDbSetting.getBool("isNewAfterPrint", isNewAfterPrint);
            isShowProcesses = ArbDbSetting.getBool("isShowProcesses", isShowProcesses);
            isUsePriceDistribution = ArbDbSetting.getBool("isUsePriceDistribution", isUsePriceDistribution);
            isKeepScreen = ArbDbSetting.getBool("isKeepScreen", isKeepScreen);

            isSyncStartup2 = ArbDbSetting.getBool("isSyncStartup2", isSyncStartup2);
            isSyncFast = ArbDbSetting.getBool("isSyncFast", isSyncFast);

            isSaveLocation = ArbDbSetting.getBool("isSaveLocation", isSaveLocation);

            isSaveBillNegative = ArbDbSetting.getBool("isSaveBillNegative", isSaveBillNegative);

            isShowBillNumber = ArbDbSetting.getBool("isShowBillNumber", isShowBillNumber);

            isShowPrice = ArbDbSetting.getBool("isShowPrice", isShowPrice);
            isShowQty = ArbDbSetting.getBool("isShowQty", isShowQty);
            isShowHost = ArbDbSetting.getBool("isShowHost", isShowHost);
            isPrintPreview = ArbDbSetting.getBool("isPrintPreview", isPrintPreview);
            // isPrintBillPos uses the key "isPrintBill". writeSettingSQL writes the same key, so
            // both spellings must stay matched.
            isPrintBillPos = ArbDbSetting.getBool("isPrintBill", isPrintBillPos);
            isSaveDatePrinting = ArbDbSetting.getBool("isSaveDatePrinting", isSaveDatePrinting);
            isAccumulationMaterial = ArbDbSetting.getBool("isAccumulationMaterial", isAccumulationMaterial);
            isAccumulationMaterialInPrinter = ArbDbSetting.getBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
            isSavePrint = ArbDbSetting.getBool("isSavePrint", isSavePrint);
            isPrintBoldFontBill = ArbDbSetting.getBool("isPrintBoldFontBill", isPrintBoldFontBill);
            isPrintBoldFontReport = ArbDbSetting.getBool("isPrintBoldFontReport", isPrintBoldFontReport);
            isPrintNotesBill = ArbDbSetting.getBool("isPrintNotesBill", isPrintNotesBill);
            isPrintUnityBill = ArbDbSetting.getBool("isPrintUnityBill", isPrintUnityBill);
            isPrintBarocdeMat = ArbDbSetting.getBool("isPrintBarocdeMat", isPrintBarocdeMat);
            isPrintUser = ArbDbSetting.getBool("isPrintUser", isPrintUser);
            isPrintTotalQty = ArbDbSetting.getBool("isPrintTotalQty", isPrintTotalQty);
            isPrintCustInfo = ArbDbSetting.getBool("isPrintCustInfo", isPrintCustInfo);
            isPrintCustInfoQr = ArbDbSetting.getBool("isPrintCustInfoQr", isPrintCustInfoQr);
            isPrintBarcodeInvoice = ArbDbSetting.getBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
            isPrintQrInvoice = ArbDbSetting.getBool("isPrintQrInvoice", isPrintQrInvoice);
            ArbDbSetting.isPrintQrInvoiceOffline = ArbDbSetting.getBool("isPrintQrInvoiceOffline", ArbDbSetting.isPrintQrInvoiceOffline);
            isPrintReportIncidentally = ArbDbSetting.getBool("isPrintReportIncidentally", isPrintReportIncidentally);
            isPrintReportColor = ArbDbSetting.getBool("isPrintReportColor", isPrintReportColor);
            isTestPrintersStartup = ArbDbSetting.getBool("isTestPrintersStartup", isTestPrintersStartup);
            isPrintBalanceCust = ArbDbSetting.getBool("isPrintBalanceCust", isPrintBalanceCust);
            isPrintBalanceAcc = ArbDbSetting.getBool("isPrintBalanceAcc", isPrintBalanceAcc);
            isPrintRemoteSystem = ArbDbSetting.getBool("isPrintRemoteSystem", isPrintRemoteSystem);
            isPrintingOrdersAutomatically = ArbDbSetting.getBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
            isAllowModifyAfterPrinting = ArbDbSetting.getBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            isSaveOrdersQuickly = ArbDbSetting.getBool("isSaveOrdersQuickly", isSaveOrdersQuickly);
            isSaveOrdersAdministrator = ArbDbSetting.getBool("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
            isSaveOrdersPassword = ArbDbSetting.getBool("isSaveOrdersPassword", isSaveOrdersPassword);
            isChangeTables = ArbDbSetting.getBool("isChangeTables", isChangeTables);
            isUseBarcodeCard = ArbDbSetting.getBool("isUseBarcodeCard", isUseBarcodeCard);
            isFieldCustomerPos = ArbDbSetting.getBool("isFieldCustomerPos", isFieldCustomerPos);
            isShowMergeTable = ArbDbSetting.getBool("isShowMergeTable", isShowMergeTable);
            isShowGiftPos = ArbDbSetting.getBool("isShowGiftPos", isShowGiftPos);
            isAllowModifyAfterClosed = ArbDbSetting.getBool("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
            isOffersMaterials = ArbDbSetting.getBool("isOffersMaterials", isOffersMaterials);
            isCloseAfterDrawer = ArbDbSetting.getBool("isCloseAfterDrawer", isCloseAfterDrawer);
            isShowOpenDrawer = ArbDbSetting.getBool("isShowOpenDrawer", isShowOpenDrawer);
            isAllowNegativeStocks = ArbDbSetting.getBool("isAllowNegativeStocks", isAllowNegativeStocks);
            isOffersTotalMaterials = ArbDbSetting.getBool("isOffersTotalMaterials", isOffersTotalMaterials);
            isShowAddressCust = ArbDbSetting.getBool("isShowAddressCust", isShowAddressCust);
            isShowCalculatorAfterPrinting = ArbDbSetting.getBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
            isShowPaymentPrint = ArbDbSetting.getBool("isShowPaymentPrint", isShowPaymentPrint);
            isShowTypeBillPrint = ArbDbSetting.getBool("isShowTypeBillPrint", isShowTypeBillPrint);
            isPrintCustBranch = ArbDbSetting.getBool("isPrintCustBranch", isPrintCustBranch);
            isPrintLatinDefault = ArbDbSetting.getBool("isPrintLatinDefault", isPrintLatinDefault);
            isPrintBillServer = ArbDbSetting.getBool("isPrintBillServer", isPrintBillServer);
            isPrintOrdersServer = ArbDbSetting.getBool("isPrintOrdersServer", isPrintOrdersServer);

            isServerSQL = ArbDbSetting.getBool("isServerSQL", isServerSQL);
            isServerHosts = ArbDbSetting.getBool("isServerHosts", isServerHosts);
            isScreenServiceMat = ArbDbSetting.getBool("isScreenServiceMat", isScreenServiceMat);
            isShowClosePos = ArbDbSetting.getBool("isShowClosePos", isShowClosePos);
            isShowPosScreen = ArbDbSetting.getBool("isShowPosScreen", isShowPosScreen);
            isShowBalancesQuick = ArbDbSetting.getBool("isShowBalancesQuick", isShowBalancesQuick);
            isPriceOrder = ArbDbSetting.getBool("isPriceOrder", isPriceOrder);
            isShowQtyPrint = ArbDbSetting.getBool("isShowQtyPrint", isShowQtyPrint);
            isPatternsCodePrint = ArbDbSetting.getBool("isPatternsCodePrint", isPatternsCodePrint);
            isPrintLatinOrderDef = ArbDbSetting.getBool("isPrintLatinOrderDef", isPrintLatinOrderDef);
            isManagerWeb = ArbDbSetting.getBool("isManagerWeb", isManagerWeb);

            indexCustScreen = ArbDbSetting.getInt("indexCustScreen", indexCustScreen);
            // Bill font size uses the key "sizeFontPrint" and bill copy count uses "countPrint".
            // The order and report variants use their field names.
            sizeFontPrintBill = ArbDbSetting.getInt("sizeFontPrint", sizeFontPrintBill);
            sizeFontPrintOrder = ArbDbSetting.getInt("sizeFontPrintOrder", sizeFontPrintOrder);
            sizeFontPrintReport = ArbDbSetting.getInt("sizeFontPrintReport", sizeFontPrintReport);
            countPrintBill = ArbDbSetting.getInt("countPrint", countPrintBill);
            // A zero or negative count is replaced with 1. For example, a stored 0 or -2 loads as
            // 1.
            if(countPrintBill <= 0)
                countPrintBill = 1;

            countPrintOrder = ArbDbSetting.getInt("countPrintOrder", countPrintOrder);
            if(countPrintOrder <= 0)
                countPrintOrder = 1;

            numReportPages = ArbDbSetting.getDouble("numReportPages", numReportPages);

            // In Catalogue mode each menu value falls back first to its own key, then to the
            // corresponding POS key, then to the current value. For example, with only
            // "groupCount"=6 stored, groupCountMenu becomes 6. Other modes read only the menu
            // keys.
            if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                groupCountMenu = ArbDbSetting.getInt("groupCountMenu", ArbDbSetting.getInt("groupCount", groupCountMenu));
                materialCountMenu = ArbDbSetting.getInt("materialCountMenu", ArbDbSetting.getInt("materialCount", materialCountMenu));
                isShowGroupsOneScreenMenu = ArbDbSetting.getBool("isShowGroupsOneScreenMenu", ArbDbSetting.getBool("isShowGroupsOneScreen", isShowGroupsOneScreenMenu));
            }
            else {
                groupCountMenu = ArbDbSetting.getInt("groupCountMenu", groupCountMenu);
                materialCountMenu = ArbDbSetting.getInt("materialCountMenu", materialCountMenu);
                isShowGroupsOneScreenMenu = ArbDbSetting.getBool("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
            }
            // The POS grid values are stored under the older plain key names "groupCount",
            // "materialCount" and "isShowGroupsOneScreen".
            groupCountPos = ArbDbSetting.getInt("groupCount", groupCountPos);
            materialCountPos = ArbDbSetting.getInt("materialCount", materialCountPos);
            isShowGroupsOneScreenPos = ArbDbSetting.getBool("isShowGroupsOneScreen", isShowGroupsOneScreenPos);

            maximumRoleSystem = ArbDbSetting.getInt("maximumRoleSystem", maximumRoleSystem);
            typeRoleSystem = ArbDbSetting.getInt("typeRoleSystem", typeRoleSystem);
            tableCount = ArbDbSetting.getInt("tableCount", tableCount);
            priceCount = ArbDbSetting.getInt("priceCount", priceCount);
            groupHeight = ArbDbSetting.getInt("groupHeight", groupHeight);
            detailsWidth = ArbDbSetting.getInt("detailsWidth", detailsWidth);

            portSQL = ArbDbSetting.getInt("portSQL", portSQL);
            portHosts = ArbDbSetting.getInt("portHosts", portHosts);
            updateTime = ArbDbSetting.getInt("updateTime", updateTime);
            clinicEmail = ArbDbSetting.getStr("clinicEmail", clinicEmail);
            clinicMobile = ArbDbSetting.getStr("clinicMobile", clinicMobile);
            clinicPhone = ArbDbSetting.getStr("clinicPhone", clinicPhone);
            specialization = ArbDbSetting.getStr("specialization", specialization);
            clinicAddress = ArbDbSetting.getStr("clinicAddress", clinicAddress);
            doctorName = ArbDbSetting.getStr("doctorName", doctorName);
            serverWeb = ArbDbSetting.getStr("serverWeb", serverWeb);
            // an old separate folder setting is merged into serverWeb once
            String folder = ArbDbSetting.getStr("folderWeb", "");
            if(!folder.equals("")) {
                // Clearing "folderWeb" before saving the merged server string means a second
                // reload finds it empty and does not append the folder again.
                setStr("folderWeb", "");
                serverWeb += "/" + folder;setStr("serverWeb", serverWeb);
            }
            databaseWeb = ArbDbSetting.getStr("databaseWeb", databaseWeb);
            usernameWeb = ArbDbSetting.getStr("usernameWeb", usernameWeb);
            passwordWeb = ArbDbSetting.getStr("passwordWeb", passwordWeb);
            // This stored value replaces the per-mode numberMaxBox that startSettingApp chose,
            // whenever the key exists.
            numberMaxBox = ArbDbSetting.getInt("numberMaxBox", numberMaxBox);

            barcodeExample = ArbDbSetting.getStr("barcodeExample", barcodeExample);
            barcodeBegin = ArbDbSetting.getStr("barcodeBegin", barcodeBegin);
            barcodeCode = ArbDbSetting.getInt("barcodeCode", barcodeCode);
            barcodeQty = ArbDbSetting.getInt("barcodeQty", barcodeQty);
            barcodePrice = ArbDbSetting.getInt("barcodePrice", barcodePrice);

            numberAddQty = ArbDbSetting.getDouble("numberAddQty", numberAddQty);
            indexViewRest = ArbDbSetting.getInt("indexViewRest", indexViewRest);
            indexViewBill = ArbDbSetting.getInt("indexViewBill", indexViewBill);
            indexBackup = ArbDbSetting.getInt("indexBackup", indexBackup);

            // The account fields are stored under the keys "accountBox", "accountBank",
            // "accountExpenses" and "accountRevenue", not their field names. getGUID is used for
            // these identifier values.
            accBox = ArbDbSetting.getGUID("accountBox", accBox);
            accBank = ArbDbSetting.getGUID("accountBank", accBank);
            accExpenses = ArbDbSetting.getGUID("accountExpenses", accExpenses);
            accRevenue = ArbDbSetting.getGUID("accountRevenue", accRevenue);

            partDef = ArbDbSetting.getGUID("partDef", partDef);
            parentCustomerSupplierDef = ArbDbSetting.getGUID("parentCustomerSupplierDef", parentCustomerDef);
            parentCustomerDef = ArbDbSetting.getGUID("parentCustomerDef", parentCustomerDef);
            parentSupplierDef = ArbDbSetting.getGUID("parentSupplierDef", parentSupplierDef);
            parentEmployeeDef = ArbDbSetting.getGUID("parentEmployeeDef", parentEmployeeDef);

            posPatternsWeb = ArbDbSetting.getGUID("posPatternsWeb", posPatternsWeb);
            posPatternsDef = ArbDbSetting.getGUID("posPatternsDef", posPatternsDef);
            billPatternsWeb = ArbDbSetting.getGUID("billPatternsWeb", billPatternsWeb);
            // The bill printer uses the key "printersDef". printerLatinBillsDef then falls back to
            // the bill printer value just loaded, not to its own default.
            printerBillsDef = ArbDbSetting.getGUID("printersDef", printerBillsDef);
            printerLatinBillsDef = ArbDbSetting.getGUID("printerLatinBillsDef", printerBillsDef);
            printerReportsDef = ArbDbSetting.getGUID("printerReportsDef", printerReportsDef);
            printerOrdersDef = ArbDbSetting.getGUID("printerOrdersDef", printerOrdersDef);
            showroomsDef = ArbDbSetting.getGUID("showroomsDef", showroomsDef);
            groupsPosDef = ArbDbSetting.getGUID("groupsPosDef", groupsPosDef);
            patternsStoreIn = ArbDbSetting.getGUID("patternsStoreIn", patternsStoreIn);
            patternsStoreOut = ArbDbSetting.getGUID("patternsStoreOut", patternsStoreOut);
            primaryMaterials = ArbDbSetting.getGUID("primaryMaterials", primaryMaterials);
            patternsReadyProductIn = ArbDbSetting.getGUID("patternsReadyProductIn", patternsReadyProductIn);
            patternsRawProductsOut = ArbDbSetting.getGUID("patternsRawProductsOut", patternsRawProductsOut);

            showMaxSearch = ArbDbSetting.getInt("showMaxSearch", showMaxSearch);
            qtyDef = ArbDbSetting.getInt("qtyDef", qtyDef);

            ArbDbSetting.isShowImagePOS = ArbDbSetting.getBool("isShowImagePOS", ArbDbSetting.isShowImagePOS);
            ArbDbSetting.isShowImageCard = ArbDbSetting.getBool("isShowImageCard", ArbDbSetting.isShowImageCard);
            isFileMangerOut1 = ArbDbSetting.getBool("isFileMangerOut1", isFileMangerOut1);
            isShowAdditionalBill = ArbDbSetting.getBool("isShowAdditionalBill", isShowAdditionalBill);
            // isShowOnlyCustomers is read here with the all-zero GUID as the third argument,
            // matching how writeSettingSQL stores it.
            isShowOnlyCustomers = ArbDbSetting.getBool("isShowOnlyCustomers", isShowOnlyCustomers, "00000000-0000-0000-0000-000000000000");
            isNotShowGroups = ArbDbSetting.getBool("isNotShowGroups", isNotShowGroups);
            isUsePosRequestsOnly = ArbDbSetting.getBool("isUsePosRequestsOnly", isUsePosRequestsOnly);
            branchInformation = ArbDbSetting.getStr("branchInformation", branchInformation);
            branchDef = ArbDbSetting.getGUID("branchDef", branchDef);
            isPosAllowCancel = ArbDbSetting.getBool("isPosAllowCancel", isPosAllowCancel);
            screenLogoGUID = ArbDbSetting.getGUID("screenLogoGUID", screenLogoGUID);
            isFavMain = ArbDbSetting.getBool("isFavMain", isFavMain);
        }catch (Exception ex) {Global.addError("Acc328", ex); }
    }

    /**
     * Full reload in a fixed order: reset defaults, clear and refill the store's memory cache,
     * load the keys in reloadSettingUser, then read the keys held under the all-zero GUID.
     * Changing this order would let cached or stale values mix with the defaults. Exceptions are
     * logged as "Acc328", the same code reloadSettingUser uses.
     */
    public static void reloadSetting()
    {
        try {
            Global.addMes("reloadSetting: " + ArbDbSetting.getUserGUID());
            startReseat();
            // Clearing before reloading makes the memory cache reflect only what is now stored, so
            // a deleted key does not keep its old cached value.
            ArbDbSetting.clearMemorySetting();
            ArbDbSetting.reloadMemorySetting();
            // reloadSettingUser may return early for the all-zero user GUID. The reads below still
            // run in that case, so the values under the all-zero GUID load either way.
            reloadSettingUser();

            isLogoBig = ArbDbSetting.getBool("isLogoBig", isLogoBig, "00000000-0000-0000-0000-000000000000");
            // indexLangPrinter falls back to indexLangDB before the next line reloads indexLangDB.
            // Reordering these two lines changes which fallback is used.
            indexLangPrinter = ArbDbSetting.getInt("indexLangPrinter", indexLangDB, "00000000-0000-0000-0000-000000000000");
            indexLangDB = ArbDbSetting.getInt("indexLangDB", 0, "00000000-0000-0000-0000-000000000000");
            startLangDB = ArbDbSetting.getBool("startLangDB", true, "00000000-0000-0000-0000-000000000000");

            // Read from the key "taxDef" into taxPosDelete. Its companion flag
            // isTaxPosUpDateDelete is set by deleteTaxDef.
            taxPosDelete = ArbDbSetting.getDouble("taxDef", taxPosDelete, "00000000-0000-0000-0000-000000000000");
            isTaxPosUpDateDelete = ArbDbSetting.getBool("isTaxPosUpDateDelete", isTaxPosUpDateDelete, "00000000-0000-0000-0000-000000000000");

            decimalNumberPrice = ArbDbSetting.getInt("decimalNumberPrice", decimalNumberPrice, "00000000-0000-0000-0000-000000000000");
            openTableMaterials1 = ArbDbSetting.getGUID("openTableMaterials1", openTableMaterials1, "00000000-0000-0000-0000-000000000000");
            openTableMaterials2 = ArbDbSetting.getGUID("openTableMaterials2", openTableMaterials2, "00000000-0000-0000-0000-000000000000");
            decimalNumberQty = ArbDbSetting.getInt("decimalNumberQty", decimalNumberQty, "00000000-0000-0000-0000-000000000000");
            showUnityCount = ArbDbSetting.getInt("showUnityCount", showUnityCount, "00000000-0000-0000-0000-000000000000");

            isShowIcon = ArbDbSetting.getBool("isShowIcon", isShowIcon, "00000000-0000-0000-0000-000000000000");
            isIconDelete = ArbDbSetting.getBool("isIconDelete", isIconDelete, "00000000-0000-0000-0000-000000000000");

            companyName = ArbDbSetting.getStr("companyName", companyName, "00000000-0000-0000-0000-000000000000");
            companyInformation = ArbDbSetting.getStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");

            isShowCustomerOrdersPrint = ArbDbSetting.getBool("isShowCustomerOrdersPrint", isShowCustomerOrdersPrint, "00000000-0000-0000-0000-000000000000");
            isExchangeMaterialsPOS = ArbDbSetting.getBool("isExchangeMaterialsPOS", isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");
            indexPrintFont = ArbDbSetting.getInt("indexPrintFont", indexPrintFont, "00000000-0000-0000-0000-000000000000");
            timerScreenSaver = ArbDbSetting.getInt("timerScreenSaver", timerScreenSaver, "00000000-0000-0000-0000-000000000000");
            taxNumber = ArbDbSetting.getStr("taxNumber", taxNumber, "00000000-0000-0000-0000-000000000000");
            printerInformation = ArbDbSetting.getStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");
            customerMes = ArbDbSetting.getStr("customerMes", customerMes, "00000000-0000-0000-0000-000000000000");
            customerMes = ArbDbSetting.getStr("customerMes", customerMes);
            beginYear = ArbDbSetting.getInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");
            isShowLatinName = ArbDbSetting.getBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");

            isShowCodeCard = ArbDbSetting.getBool("isShowCodeCard", isShowCodeCard, "00000000-0000-0000-0000-000000000000");
            isShowCodeCust = ArbDbSetting.getBool("isShowCodeCust", isShowCodeCust, "00000000-0000-0000-0000-000000000000");

            isAutoBackup = ArbDbSetting.getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
            isZipBackup = ArbDbSetting.getBool("isZipBackup", isZipBackup, "00000000-0000-0000-0000-000000000000");
            isMemoryBackup = ArbDbSetting.getBool("isMemoryBackup", isMemoryBackup, "00000000-0000-0000-0000-000000000000");
            isDriveBackup = ArbDbSetting.getBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
            isOneBackup = ArbDbSetting.getBool("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");

            isTotalOrder = ArbDbSetting.getBool("isTotalOrder", isTotalOrder, "00000000-0000-0000-0000-000000000000");
            isLockFiscalYear = ArbDbSetting.getBool("isLockFiscalYear", isLockFiscalYear, "00000000-0000-0000-0000-000000000000");

            isMatWarehouseAuto = ArbDbSetting.getBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseHide = ArbDbSetting.getBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseWarning = ArbDbSetting.getBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseAllow = ArbDbSetting.getBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");

            isChangePriceTotalAcc = ArbDbSetting.getBool("isChangePriceTotalAcc", isChangePriceTotalAcc, "00000000-0000-0000-0000-000000000000");
            isChangePriceTotalPos = ArbDbSetting.getBool("isChangePriceTotalPos", isChangePriceTotalPos, "00000000-0000-0000-0000-000000000000");
            isAutoSizeImage = ArbDbSetting.getBool("isAutoSizeImage", isAutoSizeImage, "00000000-0000-0000-0000-000000000000");

            isPartPos = ArbDbSetting.getBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
            // The older boolean "isPartRestaurant" gives partPosType 1 when true and 0 when false,
            // and is true when absent. The newer "partPosType" key, when present, then overrides
            // it. For example, after saving type 2, "isPartRestaurant" is false, so this gives 0
            // and then 2 is read.
            if(ArbDbSetting.getBool("isPartRestaurant", true, "00000000-0000-0000-0000-000000000000"))
                partPosType = 1;
            else
                partPosType = 0;
            partPosType = ArbDbSetting.getInt("partPosType", partPosType, "00000000-0000-0000-0000-000000000000");

            isPartCurrency = ArbDbSetting.getBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
            isPartCostCenter = ArbDbSetting.getBool("isPartCostCenter", isPartCostCenter, "00000000-0000-0000-0000-000000000000");
            isPartManufacture = ArbDbSetting.getBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
            isPartHR = ArbDbSetting.getBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
            isPartEMR = ArbDbSetting.getBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
            isPartShopping = ArbDbSetting.getBool("isPartShopping", isPartShopping, "00000000-0000-0000-0000-000000000000");
            isPartAppointments = ArbDbSetting.getBool("isPartAppointments", isPartAppointments, "00000000-0000-0000-0000-000000000000");

            // webMessage0 and webLatinMessage0 use the keys "webMessage" and "webLatinMessage",
            // without the 0. saveOptionWeb writes the same keys.
            webMessage0 = ArbDbSetting.getStr("webMessage", webMessage0, "00000000-0000-0000-0000-000000000000");
            webMessage1 = ArbDbSetting.getStr("webMessage1", webMessage1, "00000000-0000-0000-0000-000000000000");
            Setting.webLatinMessage0 = ArbDbSetting.getStr("webLatinMessage", Setting.webLatinMessage0, "00000000-0000-0000-0000-000000000000");
            Setting.webLatinMessage1 = ArbDbSetting.getStr("webLatinMessage1", Setting.webLatinMessage1, "00000000-0000-0000-0000-000000000000");
            Setting.webUrl = ArbDbSetting.getStr("webUrl", Setting.webUrl, "00000000-0000-0000-0000-000000000000");
            isWebReceive = ArbDbSetting.getBool("isWebReceive", isWebReceive, "00000000-0000-0000-0000-000000000000");

            lastCountBills = ArbDbSetting.getInt("lastCountBills", lastCountBills, "00000000-0000-0000-0000-000000000000");

            nameExtra = ArbDbSetting.getStr("nameExtra", nameExtra, "00000000-0000-0000-0000-000000000000");
            nameGift = ArbDbSetting.getStr("nameGift", nameGift, "00000000-0000-0000-0000-000000000000");
            nameInternal = ArbDbSetting.getStr("nameInternal", nameInternal, "00000000-0000-0000-0000-000000000000");
            nameExternal = ArbDbSetting.getStr("nameExternal", nameExternal, "00000000-0000-0000-0000-000000000000");
            nameHospitality = ArbDbSetting.getStr("nameHospitality", nameHospitality, "00000000-0000-0000-0000-000000000000");
            nameDelivery = ArbDbSetting.getStr("nameDelivery", nameDelivery, "00000000-0000-0000-0000-000000000000");
            nameDebit = ArbDbSetting.getStr("nameDebit", nameDebit, "00000000-0000-0000-0000-000000000000");
            nameCredit = ArbDbSetting.getStr("nameCredit", nameCredit, "00000000-0000-0000-0000-000000000000");
            taxNamePrint  = ArbDbSetting.getStr("taxNamePrint", taxNamePrint, "00000000-0000-0000-0000-000000000000");
            isUseCustClient = ArbDbSetting.getBool("isUseCustClient", isUseCustClient, "00000000-0000-0000-0000-000000000000");
            ArbDbSetting.isUsePartialTranslations = ArbDbSetting.getBool("isUsePartialTranslations", ArbDbSetting.isUsePartialTranslations, "00000000-0000-0000-0000-000000000000");
            ArbDbSetting.isCheckBeforeSavingBill = ArbDbSetting.getBool("isCheckBeforeSavingBill", ArbDbSetting.isCheckBeforeSavingBill, "00000000-0000-0000-0000-000000000000");
            nameReceivedFrom = ArbDbSetting.getStr("nameReceivedFrom", nameReceivedFrom, "00000000-0000-0000-0000-000000000000");
            namePaidTo = ArbDbSetting.getStr("namePaidTo", namePaidTo, "00000000-0000-0000-0000-000000000000");

            isBorderBold = ArbDbSetting.getBool("isBorderBold", isBorderBold, "00000000-0000-0000-0000-000000000000");
            isShowInfoReport = ArbDbSetting.getBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");

            isPrintOrdersDepartments = ArbDbSetting.getBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");
            isShowPosPatternsTitle = ArbDbSetting.getBool("isShowPosPatternsTitle", isShowPosPatternsTitle, "00000000-0000-0000-0000-000000000000");
            isConsolidateNumberPOS = ArbDbSetting.getBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
            isRestartNumberDay = ArbDbSetting.getBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");
            roundPrint = ArbDbSetting.getDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");
            isQuickPriceTotal = ArbDbSetting.getBool("isQuickPriceTotal", isQuickPriceTotal, "00000000-0000-0000-0000-000000000000");
            isPrintTaxDetails = ArbDbSetting.getBool("isPrintTaxDetails", isPrintTaxDetails, "00000000-0000-0000-0000-000000000000");
            isPrintShowLatin = ArbDbSetting.getBool("isPrintShowLatin", isPrintShowLatin, "00000000-0000-0000-0000-000000000000");
            isPrintShowLatinOrder = ArbDbSetting.getBool("isPrintShowLatinOrder", isPrintShowLatinOrder, "00000000-0000-0000-0000-000000000000");
            isPrintShowCurrency = ArbDbSetting.getBool("isPrintShowCurrency", isPrintShowCurrency, "00000000-0000-0000-0000-000000000000");
            isPrintTotalDown = ArbDbSetting.getBool("isPrintTotalDown", isPrintTotalDown, "00000000-0000-0000-0000-000000000000");
            isAllowNamesRepeat = ArbDbSetting.getBool("isAllowNamesRepeat", isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
            isAllowPhoneRepeat  = ArbDbSetting.getBool("isAllowPhoneRepeat", isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
            isAllowCustNameRepeat  = ArbDbSetting.getBool("isAllowCustNameRepeat", isAllowCustNameRepeat, "00000000-0000-0000-0000-000000000000");
            indexManufactureCast = ArbDbSetting.getInt("indexManufactureCast", indexManufactureCast, "00000000-0000-0000-0000-000000000000");
            isManufacturedMaterial = ArbDbSetting.getBool("isManufacturedMaterial", isManufacturedMaterial, "00000000-0000-0000-0000-000000000000");
            isUseUnityOneSales = ArbDbSetting.getBool("isUseUnityOneSales", isUseUnityOneSales, "00000000-0000-0000-0000-000000000000");
            companyGUID = ArbDbSetting.getGUID("companyGUID", companyGUID, "00000000-0000-0000-0000-000000000000");
            phoneLengthDef = ArbDbSetting.getInt("phoneLengthDef", phoneLengthDef, "00000000-0000-0000-0000-000000000000");
            isForceCostCustAuto = ArbDbSetting.getBool("isForceCostCustAuto", isForceCostCustAuto, "00000000-0000-0000-0000-000000000000");
            isShowPaymentCash = ArbDbSetting.getBool("isShowPaymentCash", isShowPaymentCash, "00000000-0000-0000-0000-000000000000");
            isShowPaymentFuture = ArbDbSetting.getBool("isShowPaymentFuture", isShowPaymentFuture, "00000000-0000-0000-0000-000000000000");
            isShowPaymentBank = ArbDbSetting.getBool("isShowPaymentBank", isShowPaymentBank, "00000000-0000-0000-0000-000000000000");
            isCheckNegativeItemsPos = ArbDbSetting.getBool("isCheckNegativeItemsPos", isCheckNegativeItemsPos, "00000000-0000-0000-0000-000000000000");
            // mergeTime1 is read from "mergeTime" with the all-zero GUID, matching
            // writeSettingSQL.
            mergeTime1 = ArbDbSetting.getStr("mergeTime", mergeTime1, "00000000-0000-0000-0000-000000000000");
            isPrintTypePos = ArbDbSetting.getBool("isPrintTypePos", isPrintTypePos, "00000000-0000-0000-0000-000000000000");
            isPrintStatePos = ArbDbSetting.getBool("isPrintStatePos", isPrintStatePos, "00000000-0000-0000-0000-000000000000");
            isPrintPayTypePos = ArbDbSetting.getBool("isPrintPayTypePos", isPrintPayTypePos, "00000000-0000-0000-0000-000000000000");
            isUserStatus = ArbDbSetting.getBool("isUserStatus", isUserStatus, "00000000-0000-0000-0000-000000000000");
            isActivationOptions = ArbDbSetting.getBool("isActivationOptions", isActivationOptions, "00000000-0000-0000-0000-000000000000");
            isPermanenceHR = ArbDbSetting.getBool("isPermanenceHR", isPermanenceHR, "00000000-0000-0000-0000-000000000000");
            isUsePrinterEpsonOld = ArbDbSetting.getBool("isUsePrinterEpsonOld", isUsePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");
            isUseServerReportWin = ArbDbSetting.getBool("isUseServerReportWin", isUseServerReportWin, "00000000-0000-0000-0000-000000000000");
            isCompanyFontLargePrint = ArbDbSetting.getBool("isCompanyFontLargePrint", isCompanyFontLargePrint, "00000000-0000-0000-0000-000000000000");

            maxDaily = ArbDbSetting.getInt("maxDaily", maxDaily, "00000000-0000-0000-0000-000000000000");
            // Lower bound of 25. For example, a stored 10 becomes 25, and a stored 40 stays 40.
            if(maxDaily < 25)
                maxDaily = 25;
        }catch (Exception ex) {Global.addError("Acc328", ex); }
    }

    /**
     * Stores the new document path, persists it with writeRegister, and only then calls
     * ArbDbSdcard.createPathDef. Calling createPathDef first would build paths from the old value.
     */
    public static void setDocumentSDCard(String documentSDCard)
    {
        ArbDbSetting.documentSDCard = documentSDCard;
        writeRegister();
        ArbDbSdcard.createPathDef();
    }

    /**
     * Same sequence as setDocumentSDCard, but for the external document name.
     */
    public static void setDocumentExternal(String documentNameExternal)
    {
        ArbDbSetting.documentExternal = documentNameExternal;
        writeRegister();
        ArbDbSdcard.createPathDef();
    }

    /**
     * Persists only the web options, all under the all-zero GUID and with the same keys
     * reloadSetting reads. writeSettingSQL calls it last, and it can also be called on its own
     * after a web option changes.
     */
    public static void saveOptionWeb()
    {
        setBool("isWebReceive", isWebReceive, "00000000-0000-0000-0000-000000000000");
        setStr("webMessage", webMessage0, "00000000-0000-0000-0000-000000000000");
        setStr("webMessage1", webMessage1, "00000000-0000-0000-0000-000000000000");
        setStr("webLatinMessage", Setting.webLatinMessage0, "00000000-0000-0000-0000-000000000000");
        setStr("webLatinMessage1", Setting.webLatinMessage1, "00000000-0000-0000-0000-000000000000");
        setStr("webUrl", Setting.webUrl, "00000000-0000-0000-0000-000000000000");
    }
    /**
     * Writes every field back with the same key names the reload methods use. Fields read in
     * reloadSettingUser are written with two-argument setters, and those read in reloadSetting
     * carry the all-zero GUID as a third argument. A new setting needs a matching line here and in
     * the proper reload method, with identical key and owner argument.
     */
    private void writeSettingSQL()
    {

        setInt("styleIndex", styleIndex);

        setInt("indexLangUser", indexLangUser);
        setBool("isUseLatinName", ArbDbSetting.isUseLatinName);
        setBool("isUseRightLang", ArbDbSetting.isUseRightLang);
        setBool("isReportCenter", isReportCenter);
        setBool("isFormatNumSystem", isFormatNumSystem);
        setBool("isThousandsCommas", isThousandsCommas);
        setBool("isShowCode", isShowCode);

        setBool("isNewAfterAdd", isNewAfterAdd);
        setBool("isNewAfterModified", isNewAfterModified);
        setBool("isNewAfterPrint", isNewAfterPrint);
        setBool("isShowProcesses", isShowProcesses);
        setBool("isUsePriceDistribution", isUsePriceDistribution);
        setBool("isKeepScreen", isKeepScreen);

        setBool("isSyncStartup2", isSyncStartup2);
        setBool("isSyncFast", isSyncFast);
        setBool("isSaveLocation", isSaveLocation);
        setBool("isSaveBillNegative", isSaveBillNegative);
        setBool("isShowBillNumber", isShowBillNumber);

        setBool("isShowPrice", isShowPrice);
        setBool("isShowQty", isShowQty);
        setBool("isShowHost", isShowHost);
        setBool("isPrintPreview", isPrintPreview);
        // Mirrors the read of "isPrintBill" into isPrintBillPos.
        setBool("isPrintBill", isPrintBillPos);
        setBool("isSaveDatePrinting", isSaveDatePrinting);
        setBool("isAccumulationMaterial", isAccumulationMaterial);
        setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
        setBool("isSavePrint", isSavePrint);
        setBool("isPrintBoldFontBill", isPrintBoldFontBill);
        setBool("isPrintBoldFontReport", isPrintBoldFontReport);
        setBool("isPrintNotesBill", isPrintNotesBill);

        setBool("isPrintUnityBill", isPrintUnityBill);
        setBool("isPrintBarocdeMat", isPrintBarocdeMat);
        setBool("isPrintUser", isPrintUser);
        setBool("isPrintTotalQty", isPrintTotalQty);
        setBool("isPrintCustInfo", isPrintCustInfo);
        setBool("isPrintCustInfoQr", isPrintCustInfoQr);
        setBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
        setBool("isPrintQrInvoice", isPrintQrInvoice);
        setBool("isPrintQrInvoiceOffline", ArbDbSetting.isPrintQrInvoiceOffline);
        setBool("isPrintReportIncidentally", isPrintReportIncidentally);
        setBool("isPrintReportColor", isPrintReportColor);
        setBool("isTestPrintersStartup", isTestPrintersStartup);
        setBool("isPrintBalanceCust", isPrintBalanceCust);
        setBool("isPrintBalanceAcc", isPrintBalanceAcc);
        setBool("isPrintRemoteSystem", isPrintRemoteSystem);
        setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
        setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
        setBool("isSaveOrdersQuickly", isSaveOrdersQuickly);
        setBool("isSaveOrdersAdministrator", isSaveOrdersAdministrator);
        setBool("isSaveOrdersPassword", isSaveOrdersPassword);
        setBool("isChangeTables", isChangeTables);

        setBool("isUseBarcodeCard", isUseBarcodeCard);

        setBool("isFieldCustomerPos", isFieldCustomerPos);
        setBool("isShowMergeTable", isShowMergeTable);
        setBool("isShowGiftPos", isShowGiftPos);
        setBool("isAllowModifyAfterClosed", isAllowModifyAfterClosed);
        setBool("isOffersMaterials", isOffersMaterials);
        setBool("isCloseAfterDrawer", isCloseAfterDrawer);
        setBool("isShowOpenDrawer", isShowOpenDrawer);
        setBool("isAllowNegativeStocks", isAllowNegativeStocks);
        setBool("isOffersTotalMaterials", isOffersTotalMaterials);
        setBool("isShowAddressCust", isShowAddressCust);
        setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
        setBool("isShowPaymentPrint", isShowPaymentPrint);
        setBool("isShowTypeBillPrint", isShowTypeBillPrint);
        setBool("isPrintCustBranch", isPrintCustBranch);
        setBool("isPrintLatinDefault", isPrintLatinDefault);
        setBool("isPrintBillServer", isPrintBillServer);
        setBool("isPrintOrdersServer", isPrintOrdersServer);

        setBool("isServerSQL", isServerSQL);
        setBool("isServerHosts", isServerHosts);
        setBool("isScreenServiceMat", isScreenServiceMat);
        setBool("isShowClosePos", isShowClosePos);
        setBool("isShowPosScreen", isShowPosScreen);
        // The POS flag goes to the older key "isShowGroupsOneScreen" and the menu flag to
        // "isShowGroupsOneScreenMenu". This matches the reads, including the Catalogue fallback.
        setBool("isShowGroupsOneScreen", isShowGroupsOneScreenPos);
        setBool("isShowGroupsOneScreenMenu", isShowGroupsOneScreenMenu);
        setBool("isShowBalancesQuick", isShowBalancesQuick);
        setBool("isPriceOrder", isPriceOrder);
        setBool("isShowQtyPrint", isShowQtyPrint);
        setBool("isPatternsCodePrint", isPatternsCodePrint);
        setBool("isPrintLatinOrderDef", isPrintLatinOrderDef);
        setBool("isManagerWeb", isManagerWeb);

        setInt("indexCustScreen", indexCustScreen);
        // The bill font size and copy count go to "sizeFontPrint" and "countPrint", the keys
        // reloadSettingUser reads for them.
        setInt("sizeFontPrint", sizeFontPrintBill);
        setInt("sizeFontPrintOrder", sizeFontPrintOrder);
        setInt("sizeFontPrintReport", sizeFontPrintReport);
        setInt("countPrint", countPrintBill);
        setInt("countPrintOrder", countPrintOrder);

        setDouble("numReportPages", numReportPages);

        setInt("groupCount", groupCountPos);
        setInt("materialCount", materialCountPos);
        setInt("groupCountMenu", groupCountMenu);
        setInt("materialCountMenu", materialCountMenu);
        setInt("maximumRoleSystem", maximumRoleSystem);
        setInt("typeRoleSystem", typeRoleSystem);
        setInt("tableCount", tableCount);
        setInt("priceCount", priceCount);
        setInt("groupHeight", groupHeight);
        setInt("detailsWidth", detailsWidth);

        setInt("portSQL", portSQL);
        setInt("portHosts", portHosts);
        setInt("updateTime", updateTime);
        setStr("clinicEmail", clinicEmail);
        setStr("clinicMobile", clinicMobile);
        setStr("clinicPhone", clinicPhone);
        setStr("specialization", specialization);
        setStr("clinicAddress", clinicAddress);
        setStr("doctorName", doctorName);
        setStr("serverWeb", serverWeb);
        setStr("databaseWeb", databaseWeb);
        setStr("usernameWeb", usernameWeb);
        setStr("passwordWeb", passwordWeb);

        setInt("numberMaxBox", numberMaxBox);
        setDouble("numberAddQty", numberAddQty);

        setStr("barcodeExample", barcodeExample);
        setStr("barcodeBegin", barcodeBegin);
        setInt("barcodeCode", barcodeCode);
        setInt("barcodeQty", barcodeQty);
        setInt("barcodePrice", barcodePrice);

        // The account GUIDs go to the "account…" keys used in reloadSettingUser.
        setGUID("accountBox", accBox);
        setGUID("accountBank", accBank);
        setGUID("accountExpenses", accExpenses);
        setGUID("accountRevenue", accRevenue);
        setGUID("partDef", partDef);
        setGUID("parentCustomerSupplierDef", parentCustomerSupplierDef);
        setGUID("parentCustomerDef", parentCustomerDef);
        setGUID("parentSupplierDef", parentSupplierDef);
        setGUID("parentEmployeeDef", parentEmployeeDef);

        setGUID("screenLogoGUID", screenLogoGUID);

        setGUID("posPatternsWeb", posPatternsWeb);
        setGUID("posPatternsDef", posPatternsDef);
        setGUID("billPatternsWeb", billPatternsWeb);
        // The bill printer goes to "printersDef" to match its read.
        setGUID("printersDef", printerBillsDef);
        setGUID("printerLatinBillsDef", printerLatinBillsDef);
        setGUID("printerReportsDef", printerReportsDef);
        setGUID("printerOrdersDef", printerOrdersDef);
        setGUID("showroomsDef", showroomsDef);
        setGUID("groupsPosDef", groupsPosDef);
        setGUID("patternsStoreIn", patternsStoreIn);
        setGUID("patternsStoreOut", patternsStoreOut);
        setGUID("primaryMaterials", primaryMaterials);
        setGUID("patternsReadyProductIn", patternsReadyProductIn);
        setGUID("patternsRawProductsOut", patternsRawProductsOut);

        setInt("showMaxSearch", showMaxSearch);
        setInt("qtyDef", qtyDef);

        setBool("isShowImagePOS", ArbDbSetting.isShowImagePOS);
        setBool("isShowImageCard", ArbDbSetting.isShowImageCard);
        setBool("isFileMangerOut1", isFileMangerOut1);
        setBool("isShowAdditionalBill", isShowAdditionalBill);
        setBool("isNotShowGroups", isNotShowGroups);
        // Three writes share this line: isUsePosRequestsOnly, isPosAllowCancel and isFavMain. All
        // use the two-argument form.
        setBool("isUsePosRequestsOnly", isUsePosRequestsOnly);            setBool("isPosAllowCancel", isPosAllowCancel);setBool("isFavMain", isFavMain);

        // From here most writes pass the all-zero GUID, matching the reads in reloadSetting.
        // Exceptions such as branchInformation, branchDef, customerMes, indexViewRest and
        // indexViewBill keep the two-argument form.
        setBool("isShowPosPatternsTitle", isShowPosPatternsTitle, "00000000-0000-0000-0000-000000000000");

        setBool("isTotalOrder", isTotalOrder, "00000000-0000-0000-0000-000000000000");
        setBool("isLockFiscalYear", isLockFiscalYear, "00000000-0000-0000-0000-000000000000");

        setBool("isChangePriceTotalAcc", isChangePriceTotalAcc, "00000000-0000-0000-0000-000000000000");
        setBool("isChangePriceTotalPos", isChangePriceTotalPos, "00000000-0000-0000-0000-000000000000");
        setInt("phoneLengthDef", phoneLengthDef, "00000000-0000-0000-0000-000000000000");
        setBool("isQuickPriceTotal", isQuickPriceTotal, "00000000-0000-0000-0000-000000000000");
        setInt("indexLangPrinter", indexLangPrinter, "00000000-0000-0000-0000-000000000000");
        setBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isZipBackup", isZipBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isMemoryBackup", isMemoryBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isShowCustomerOrdersPrint", isShowCustomerOrdersPrint, "00000000-0000-0000-0000-000000000000");
        setBool("isExchangeMaterialsPOS", isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");
        setBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
        setBool("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");

        setBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
        setBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");

        setInt("decimalNumberPrice", decimalNumberPrice, "00000000-0000-0000-0000-000000000000");
        setInt("decimalNumberQty", decimalNumberQty, "00000000-0000-0000-0000-000000000000");
        setInt("showUnityCount", showUnityCount, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintTypePos", isPrintTypePos, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintStatePos", isPrintStatePos, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintPayTypePos", isPrintPayTypePos, "00000000-0000-0000-0000-000000000000");

        setGUID("openTableMaterials1", openTableMaterials1, "00000000-0000-0000-0000-000000000000");
        setGUID("openTableMaterials2", openTableMaterials2, "00000000-0000-0000-0000-000000000000");

        // This line chains twelve writes. branchInformation, branchDef and customerMes use the
        // two-argument form; the rest carry the all-zero GUID.
        setInt("indexPrintFont", indexPrintFont, "00000000-0000-0000-0000-000000000000");            setInt("timerScreenSaver", timerScreenSaver, "00000000-0000-0000-0000-000000000000");setBool("isShowIcon", isShowIcon, "00000000-0000-0000-0000-000000000000");            setBool("isIconDelete", isIconDelete, "00000000-0000-0000-0000-000000000000");setStr("companyName", companyName, "00000000-0000-0000-0000-000000000000");            setStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");setStr("branchInformation", branchInformation);            setGUID("branchDef", branchDef);setStr("taxNumber", taxNumber, "00000000-0000-0000-0000-000000000000");            setStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");setStr("customerMes", customerMes);            setInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");setBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
        setBool("isShowCodeCard", isShowCodeCard, "00000000-0000-0000-0000-000000000000");
        setBool("isShowCodeCust", isShowCodeCust, "00000000-0000-0000-0000-000000000000");

        setBool("isAutoSizeImage", isAutoSizeImage, "00000000-0000-0000-0000-000000000000");setBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
        setBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
        // Both the older boolean and the numeric type are written, so the derivation in
        // reloadSetting finds a consistent pair. For example, partPosType 1 stores
        // "isPartRestaurant" as true.
        setBool("isPartRestaurant", partPosType == 1, "00000000-0000-0000-0000-000000000000");
        setInt("partPosType", partPosType, "00000000-0000-0000-0000-000000000000");

        setBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
        setBool("isPartCostCenter", isPartCostCenter, "00000000-0000-0000-0000-000000000000");
        setBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
        setBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartAppointments", isPartAppointments, "00000000-0000-0000-0000-000000000000");
        setBool("isUserStatus", isUserStatus, "00000000-0000-0000-0000-000000000000");
        setBool("isPartShopping", isPartShopping, "00000000-0000-0000-0000-000000000000");

        setStr("nameExtra", nameExtra, "00000000-0000-0000-0000-000000000000");
        setStr("nameGift", nameGift, "00000000-0000-0000-0000-000000000000");
        setStr("nameInternal", nameInternal, "00000000-0000-0000-0000-000000000000");
        setStr("nameExternal", nameExternal, "00000000-0000-0000-0000-000000000000");
        setStr("nameHospitality", nameHospitality, "00000000-0000-0000-0000-000000000000");
        setStr("nameDelivery", nameDelivery, "00000000-0000-0000-0000-000000000000");
        setStr("nameDebit", nameDebit, "00000000-0000-0000-0000-000000000000");
        setStr("nameCredit", nameCredit, "00000000-0000-0000-0000-000000000000");
        setStr("taxNamePrint", taxNamePrint, "00000000-0000-0000-0000-000000000000");
        setBool("isCheckBeforeSavingBill", ArbDbSetting.isCheckBeforeSavingBill, "00000000-0000-0000-0000-000000000000");
        setBool("isUseCustClient", isUseCustClient, "00000000-0000-0000-0000-000000000000");
        setStr("nameReceivedFrom", nameReceivedFrom, "00000000-0000-0000-0000-000000000000");
        setStr("namePaidTo", namePaidTo, "00000000-0000-0000-0000-000000000000");

        setBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");
        setBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");
        setBool("isBorderBold", isBorderBold, "00000000-0000-0000-0000-000000000000");            setBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");
        setDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");
        setBool("isShowOnlyCustomers", isShowOnlyCustomers, "00000000-0000-0000-0000-000000000000");

        setBool("isPrintTaxDetails", isPrintTaxDetails, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowLatin", isPrintShowLatin, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowLatinOrder", isPrintShowLatinOrder, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintShowCurrency", isPrintShowCurrency, "00000000-0000-0000-0000-000000000000");
        setBool("isPrintTotalDown", isPrintTotalDown, "00000000-0000-0000-0000-000000000000");
        setInt("indexManufactureCast", indexManufactureCast, "00000000-0000-0000-0000-000000000000");
        setBool("isManufacturedMaterial", isManufacturedMaterial, "00000000-0000-0000-0000-000000000000");
        setBool("isUseUnityOneSales", isUseUnityOneSales, "00000000-0000-0000-0000-000000000000");
        setBool("isLogoBig", isLogoBig, "00000000-0000-0000-0000-000000000000");
        setGUID("companyGUID", companyGUID, "00000000-0000-0000-0000-000000000000");

        setBool("isAllowNamesRepeat", isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
        setBool("isAllowPhoneRepeat", isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
        setBool("isAllowCustNameRepeat", isAllowCustNameRepeat, "00000000-0000-0000-0000-000000000000");

        setBool("isShowPaymentCash", isShowPaymentCash, "00000000-0000-0000-0000-000000000000");
        setBool("isShowPaymentFuture", isShowPaymentFuture, "00000000-0000-0000-0000-000000000000");
        setBool("isShowPaymentBank", isShowPaymentBank, "00000000-0000-0000-0000-000000000000");

        setBool("isPermanenceHR", isPermanenceHR, "00000000-0000-0000-0000-000000000000");
        setBool("isUsePrinterEpsonOld", isUsePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");
        setBool("isUseServerReportWin", isUseServerReportWin, "00000000-0000-0000-0000-000000000000");
        setBool("isCompanyFontLargePrint", isCompanyFontLargePrint, "00000000-0000-0000-0000-000000000000");

        setInt("indexViewRest", indexViewRest);
        setInt("indexViewBill", indexViewBill);

        setBool("isCheckNegativeItemsPos", isCheckNegativeItemsPos, "00000000-0000-0000-0000-000000000000");
        setStr("mergeTime", mergeTime1, "00000000-0000-0000-0000-000000000000");

        // The clamp also changes the in-memory field, so after saving, maxDaily is at least 25
        // even before any reload.
        if(maxDaily < 25)
            maxDaily = 25;

        setInt("maxDaily", maxDaily, "00000000-0000-0000-0000-000000000000");

        // The web options are written last through saveOptionWeb, with the same keys reloadSetting
        // reads.
        saveOptionWeb();
    }

    /**
     * Saves all fields, then calls writeRegister, then shows the saved message. writeSetting2
     * calls it from its worker thread.
     */
    public void writeSettingAll()
    {
        writeSettingSQL();
        writeRegister();
        Global.showMes(R.string.meg_save_setting);
    }

    /**
     * Writes only indexViewRest, on a new thread so the caller does not wait. Failures are logged
     * as "Acc934". setIndexViewBill and setIndexBackup below write on the caller's thread.
     */
    public static void setIndexViewRest()
    {
        new Thread()
        {
            public void run() {
                try {
        ArbDbSetting.setInt("indexViewRest", indexViewRest); } catch (Exception ex)
                {Global.addError("Acc934", ex); }
            }
        }.start();
    }

    public static void setIndexViewBill()
    {
        ArbDbSetting.setInt("indexViewBill", indexViewBill);
    }

    public static void setIndexBackup()
    {
        ArbDbSetting.setInt("indexBackup", indexBackup);
    }

    /**
     * Reads the per-tag style under "stylePos_" plus the tag, returning -1 when absent. For
     * example, the tag "main" reads "stylePos_main".
     */
    public static int getStylePos(String tagName)
    {
        return ArbDbSetting.getInt("stylePos_" + tagName, -1);
    }

    /**
     * Writes the counterpart key that getStylePos reads.
     */
    public static void setStylePos(String tagName, int styleIndex)
    {ArbDbSetting.setInt("stylePos_" + tagName, styleIndex);}

    /**
     * The export date is kept as a string under "DateExport". getDateExport returns an empty
     * string when nothing was stored.
     */
    public static void setDateExport1(String  dateExport)
    {
        ArbDbSetting.setStr("DateExport", dateExport);
    }

    public static String getDateExport()
    {
        return ArbDbSetting.getStr("DateExport", "");
    }

    /**
     * Entry point that moves the walk over a layout onto a new thread and returns at once.
     * layoutID must identify a LinearLayout in the activity, because settingLayout2 casts the
     * found view. Exceptions from starting the thread are logged as "Acc323".
     */
    public static void settingLayout(final ArbDbStyleActivity activity, final int layoutID, final String key, final boolean isSave, final boolean isDelete)
    {
        try
        {
            new Thread() {
                @Override
                public void run() {
                    Setting.settingLayout2(activity, layoutID, key, isSave, isDelete);
                }
            }.start();
        }
        catch (Exception ex) {Global.addError("Acc323", ex); }
    }

    /**
     * Runs on the worker thread. It resolves the layout, saves, restores or deletes its tagged
     * values, and then posts activity.setEndHistory to the UI thread, so that call comes only
     * after every value has been read or queued.
     */
    public static void settingLayout2(final ArbDbStyleActivity activity, int layoutID, String key, boolean isSave, boolean isDelete)
    {
        try
        {
            // The cast fails if layoutID names a view that is not a LinearLayout. The catch below
            // then logs "Acc323" and setEndHistory is not posted.
            settingLayout(activity, (LinearLayout) activity.findViewById(layoutID), key, isSave, isDelete);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.setEndHistory();
                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                }
            });
        }
        catch (Exception ex) {Global.addError("Acc323", ex); }
    }

    // saves, restores or deletes the values of tagged child views under "key_tag"
    public static void settingLayout(ArbDbStyleActivity activity, LinearLayout layout, String key, boolean isSave, boolean isDelete)
    {
        try
        {
            // Walks direct children in order. Nested LinearLayouts are handled recursively with
            // the same key, so all tagged widgets under them share one name space. Other container
            // types are not descended into.
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                if (child instanceof LinearLayout) {
                    settingLayout(activity, (LinearLayout) child, key, isSave, isDelete);
                } else if (child.getTag() != null) {
                    // The storage name is the key, an underscore and the tag, which must be a
                    // String. For example, key "rep" and tag "from" give "rep_from". Two widgets
                    // with the same tag under one key share one stored value.
                    String name = key + "_" + (String) child.getTag();
                    // Deletion takes priority over save and load and applies to any tagged widget,
                    // whatever its type.
                    if (isDelete) {
                        Global.addMes("Delete Reg: " + name);
                        setDelete(name);
                    } else if (child instanceof CalendarEdit) {
                        final CalendarEdit editDate = (CalendarEdit) child;
                        if (isSave) {
                            setStr(name, editDate.getDateTime());
                        } else {
                            // On load, the widget's current value is the fallback, so a name never
                            // stored leaves the widget unchanged. The read happens on the worker
                            // thread, and the widget is updated through runOnUiThread.
                            final String value = getStr(name, editDate.getDateTime());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        editDate.setDateTime(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    } else if (child instanceof TimeEdit) {
                        final TimeEdit editTime = (TimeEdit) child;
                        if (isSave) {
                            setStr(name, editTime.getTime());
                        } else {
                            final String value = getStr(name, editTime.getTime());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        editTime.setTime(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    } else if (child instanceof ArbDbSpinner) {
                        final ArbDbSpinner spinner = (ArbDbSpinner) child;
                        if (isSave) {
                            // Spinners are stored by selected index as an int, not by the
                            // displayed text.
                            setInt(name, spinner.getIndex());
                        } else {
                            final int value = getInt(name, spinner.getIndex());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        spinner.setSelection(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    } else if (child instanceof ArbDbSearchEdit) {
                        final ArbDbSearchEdit edit = (ArbDbSearchEdit) child;
                        // Search fields take part only when their isReg flag is set, and their
                        // GUID is stored as a string.
                        if (edit.isReg) {
                            if (isSave) {
                                setStr(name, edit.getGUID());
                            } else {
                                final String value = getStr(name, edit.getGUID());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            edit.setGUID(value);
                                        } catch (Exception ex) {Global.addError("Acc458", ex); }
                                    }
                                });
                            }
                        }
                    } else if (child instanceof ArbDBEditText) {
                        final ArbDBEditText edit = (ArbDBEditText) child;
                        if (isSave) {
                            setStr(name, edit.getStr());
                        } else {
                            final String value = getStr(name, edit.getStr());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        edit.setText(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    } else if (child instanceof CheckBox) {
                        final CheckBox checkBox = (CheckBox) child;
                        if (isSave) {
                            setBool(name, checkBox.isChecked());
                        } else {
                            // Checkboxes and radio buttons store their checked state as a boolean.
                            // A restored radio button is set on its own, with no clearing of the
                            // other buttons in its group by this code.
                            final boolean value = getBool(name, checkBox.isChecked());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        checkBox.setChecked(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    } else if (child instanceof RadioButton) {
                        final RadioButton radioButton = (RadioButton) child;
                        if (isSave) {
                            setBool(name, radioButton.isChecked());
                        } else {
                            final boolean value = getBool(name, radioButton.isChecked());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        radioButton.setChecked(value);
                                    } catch (Exception ex) {Global.addError("Acc458", ex); }
                                }
                            });
                        }
                    }
                }
            }
        }
        catch (Exception ex) {Global.addError("Acc458", ex); }
    }

    /**
     * Click handler that routes to the overridden finish, so a menu tap shows the save prompt
     * instead of closing directly.
     */
    public class menu_click implements View.OnClickListener {

        public void onClick(View v) {
            finish();
        }
    }

    /**
     * Saves on a worker thread behind an indeterminate progress dialog. It captures the user
     * language and latin-name flag first, writes component values and all settings, then hands the
     * captured values to afterSaveSetting to decide whether to ask about the language before
     * closing.
     */
    public void writeSetting2()
    {
        ProgressDialog box = ProgressDialog.show(this, "", getLang(R.string.meg_save_please_wait), true);
        Thread trd = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1);
                    // Captured before writeSettingComponent so afterSaveSetting can tell whether
                    // the save changed these values.
                    int indexLangUser_Hold = indexLangUser;
                    boolean isUseLatinName_Hold = ArbDbSetting.isUseLatinName;

                    writeSettingComponent();
                    writeSettingAll();

                    // afterSaveSetting posts its work to the UI thread, so the progress dialog is
                    // cancelled right after the post, possibly before the dialog or close happens.
                    // On an exception the catch logs "Acc526" and the cancel line is skipped.
                    afterSaveSetting(indexLangUser_Hold, isUseLatinName_Hold);
                    box.cancel();
                }catch (Exception ex) {Global.addError("Acc526", ex); }
            }
        };
        trd.start();
    }

    /**
     * Runs on the UI thread. It either shows quistionChangeLang or calls closeFinish, never both.
     */
    private void afterSaveSetting(final int indexLangUser_Hold, final boolean isUseLatinName_Hold)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
        // The question is shown only when latin names are shown, the user language changed, the
        // latin-name flag did not change, and either the old or new language index is 1. For
        // example, a change from 0 to 1 with the flag unchanged asks; a change from 0 to 2 closes.
        if(ArbDbSetting.isShowLatinName)
        {
            if(indexLangUser_Hold != indexLangUser)
            {
                if(isUseLatinName_Hold == ArbDbSetting.isUseLatinName &&
                        (ArbDbSetting.indexLangUser == 1 || indexLangUser_Hold == 1)) {
                    quistionChangeLang(isUseLatinName_Hold);
                    return;
                }
            }
        }

        // Reached in every case where the question is not asked, including when isShowLatinName is
        // off.
        closeFinish(); } catch (Exception ex)
                {Global.addError("Acc351", ex); }
            }
        });
    }

    /**
     * Notifies Global.act through changeSetting, then closes with super.finish. This bypasses the
     * overridden finish, so no second save prompt appears.
     */
    public void closeFinish()
    {
        Global.act.changeSetting();
        super.finish();
    }

    /**
     * Modal question that cannot be dismissed by tapping outside. Both buttons end in closeFinish,
     * so the screen always closes after an answer.
     */
    private void quistionChangeLang(final boolean isUseLatinName_Hold)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(this.getLang(R.string.mes_you_change_display_name));
        alert.setCancelable(false);
        alert.setPositiveButton(this.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
        // OK inverts isUseLatinName relative to the value held before the save. isUseRightLang is
        // then set to whether indexLangUser is 1. Both are persisted immediately with two-argument
        // setters.
        ArbDbSetting.isUseLatinName = !isUseLatinName_Hold;
        if(indexLangUser == 1)
            ArbDbSetting.isUseRightLang = true;
        else
            ArbDbSetting.isUseRightLang = false;

        ArbDbSetting.setBool("isUseLatinName", ArbDbSetting.isUseLatinName);
        ArbDbSetting.setBool("isUseRightLang", ArbDbSetting.isUseRightLang);
        closeFinish(); } catch (Exception ex)
                {Global.addError("Acc351", ex); }
             }
        });
        // Cancel closes without touching the latin-name or right-to-left flags.
        alert.setNegativeButton(this.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               closeFinish();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Overrides closing so the user chooses: OK saves through writeSetting2, which closes
     * afterwards; the neutral button only dismisses the dialog and keeps the screen open; No calls
     * quit and leaves without saving.
     */
    public void finish()
    {
        try
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(this.getLang(R.string.meg_want_save_changes));
            alert.setCancelable(false);
            alert.setPositiveButton(this.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    writeSetting2();
                }
            });
            alert.setNeutralButton(this.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.setNegativeButton(this.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    quit();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }catch (Exception ex) {Global.addError("Acc458", ex); }
    }

    /**
     * Closes through super.finish with no prompt and no save, and always returns true.
     */
    public boolean quit()
    {
        super.finish();
        return true;
    }

    /**
     * Web features need both a non-empty serverWeb and isPartShopping.
     */
    public static boolean isEnableWeb(){ return !serverWeb.equals("") && isPartShopping;}

    /**
     * Sets the flag in memory and stores it as true under the all-zero GUID. reloadSetting reads
     * the flag from the same key.
     */
    public static void deleteTaxDef()
    {
        isTaxPosUpDateDelete = true;
        setBool("isTaxPosUpDateDelete", true, "00000000-0000-0000-0000-000000000000");
    }

    /**
     * Always false in SmartPos mode. Otherwise the stored flag and the user's "balances_screen"
     * view permission must both be true.
     */
    public static boolean isShowBalancesQuick()
    {
        if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos)
            return false;
        return isShowBalancesQuick && User.isView("balances_screen");
    }

    /**
     * The method shares its name with the static field it returns, which Java allows. With an
     * empty serverWeb it returns false whatever the flag holds.
     */
    public static boolean isManagerWeb()
    {
        if(serverWeb.equals(""))
            return false;
        return isManagerWeb;
    }

    /**
     * Updates the field and persists it at once under "isFavMain" with the two-argument form, the
     * same key writeSettingSQL uses.
     */
    public static void setFavMain(boolean value)
    {
        isFavMain = value;
        setBool("isFavMain", isFavMain);
    }

    /**
     * Target of changeSettingMes. It only shows the restart message; the changed value is saved
     * later by the normal save path.
     */
    private void changeSettingMain()
    {
        Global.showMes(R.string.mes_modification_needs_restart);
    }

    /**
     * Called first in writeSetting2's save sequence, on the worker thread, after the language
     * values are captured. The body has no statements, so the save writes the static fields as
     * they already stand.
     */
    public void writeSettingComponent()
    {
    }
}
