/*
 * Settings screen for printing options. onCreate inflates the layout and binds each printer widget
 * to a field. startSettingComponent then hides or disables widgets according to demo status and
 * app mode, and setSettingComponent copies the inherited setting fields into the widgets.
 * writeSettingComponent runs the superclass write and then does the reverse, reading the widgets
 * back into the same inherited fields with a few normalisations. The set and write lists must stay
 * paired, so a widget added to one needs the matching line in the other. clickPrintTest saves the
 * settings and then prints a sample POS bill to the printer currently chosen on screen.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.LanguageSpinner;
import com.taldavik.acclib.PrintersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class SettingPrinter extends Setting{
	
	/**
	 * Its selected index is stored as the inherited indexLangPrinter when the settings are
	 * written.
	 */
	private LanguageSpinner spinnerLanguagePrinter;
	/**
	 * The four printer pickers carry printer GUIDs, so bills, Latin bills, reports and orders each
	 * keep their own default printer.
	 */
	private PrintersEdit editPrinterBillsDef;
	private PrintersEdit editPrinterLatinBillsDef;
	private PrintersEdit editPrinterReportsDef;
	private PrintersEdit editPrinterOrdersDef;

	/**
	 * Numeric inputs: font sizes and print counts are read back as ints, while the report page
	 * count and the rounding value are read as doubles.
	 */
	private ArbDBEditText editNumReportPages;
	private ArbDBEditText editCountPrint;
	private ArbDBEditText editCountPrintOrder;
	private ArbDBEditText editSizeFontPrintBill;
	private ArbDBEditText editSizeFontPrintOrder;
	private ArbDBEditText editSizeFontPrintReport;
	private ArbDBEditText editRoundPrint;
	
	/**
	 * Each checkbox mirrors the inherited boolean with the same stem, for example checkPrintUser
	 * and isPrintUser, in both setSettingComponent and writeSettingComponent.
	 */
	private CheckBox checkReportCenter;
	private CheckBox checkPrintPreview;
	private CheckBox checkSavePrint;
	private CheckBox checkPrintBoldFontBill;
	private CheckBox checkPrintBoldFontReport;
	private CheckBox checkPrintNotesBill;
	private CheckBox checkPrintUnityBill;
	private CheckBox checkPrintUser;
	private CheckBox checkPrintTotalQty;
	private CheckBox checkPrintTaxDetails;
	private CheckBox checkPrintShowLatin;
	private CheckBox checkPrintShowLatinOrder;
	private CheckBox checkPrintShowCurrency;
	private CheckBox checkPrintCustInfo;
	private CheckBox checkPrintCustInfoQr;
	private CheckBox checkPrintTotalDown;
	private CheckBox checkReportIncidentally;
	private CheckBox checkPrintBarocdeMat;
	private CheckBox checkPrintBalanceCust;
	private CheckBox checkPrintBalanceAcc;
	private CheckBox checkShowInfoReport;
	private CheckBox checkBorderBold;
	private CheckBox checkPrintBarcodeInvoice;
	private CheckBox checkPrintQrInvoice;
	private CheckBox checkPrintQrInvoiceOffline;
	private CheckBox checkPrintBillServer;
	private CheckBox checkPrintOrdersServer;
	private CheckBox checkPrintReportColor;
	private CheckBox checkUsePrinterEpsonOld;

	private CheckBox checkTestPrintersStartup;
	private CheckBox checkPrintCustBranch;
	private CheckBox checkCompanyFontLargePrint;
	private CheckBox checkPrintLatinDefault;

	private CheckBox checkShowCustomerOrdersPrint;



    /**
     * Mutually exclusive choices for indexPrintFont. The digit in each name is the index it
     * writes, from 0 to 4.
     */
    private RadioButton radioPrintFont00;
    private RadioButton radioPrintFont01;
    private RadioButton radioPrintFont02;
    private RadioButton radioPrintFont03;
	private RadioButton radioPrintFont04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, because the lookups search
        // this content view.
        setContentView(R.layout.setting_printer);

        // If any lookup or setup step throws, the error is logged as Acc330 and the remaining
        // fields stay null for the life of the screen.
        try {
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(R.string.print_setting);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());

            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);


            spinnerLanguagePrinter = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrinter);
            // execute(this) prepares the spinner with this activity before setSettingComponent
            // selects an index in it.
            spinnerLanguagePrinter.execute(this);

            radioPrintFont00 = (RadioButton) findViewById(R.id.radioPrintFont00);
            radioPrintFont01 = (RadioButton) findViewById(R.id.radioPrintFont01);
            radioPrintFont02 = (RadioButton) findViewById(R.id.radioPrintFont02);
            radioPrintFont03 = (RadioButton) findViewById(R.id.radioPrintFont03);
			radioPrintFont04 = (RadioButton) findViewById(R.id.radioPrintFont04);

            checkReportCenter = (CheckBox) findViewById(R.id.checkReportCenter);
            checkPrintPreview = (CheckBox) findViewById(R.id.checkPrintPreview);
            checkSavePrint = (CheckBox) findViewById(R.id.checkSavePrint);
            checkPrintBoldFontBill = (CheckBox) findViewById(R.id.checkPrintBoldFontBill);
            checkPrintBoldFontReport = (CheckBox) findViewById(R.id.checkPrintBoldFontReport);
            checkPrintNotesBill = (CheckBox) findViewById(R.id.checkPrintNotesBill);
            checkPrintUnityBill = (CheckBox) findViewById(R.id.checkPrintUnityBill);
			checkPrintBarocdeMat = (CheckBox) findViewById(R.id.checkPrintBarocdeMat);
			checkPrintUser = (CheckBox) findViewById(R.id.checkPrintUser);
			checkPrintTotalQty = (CheckBox) findViewById(R.id.checkPrintTotalQty);
			checkPrintTaxDetails = (CheckBox) findViewById(R.id.checkPrintTaxDetails);
			checkPrintShowLatin = (CheckBox) findViewById(R.id.checkPrintShowLatin);
			checkPrintShowLatinOrder = (CheckBox) findViewById(R.id.checkPrintShowLatinOrder);
			checkPrintShowCurrency = (CheckBox) findViewById(R.id.checkPrintShowCurrency);
            checkPrintTotalDown = (CheckBox) findViewById(R.id.checkPrintTotalDown);
			checkPrintCustInfo = (CheckBox) findViewById(R.id.checkPrintCustInfo);
			checkPrintCustInfoQr = (CheckBox) findViewById(R.id.checkPrintCustInfoQr);
			checkPrintBarcodeInvoice = (CheckBox) findViewById(R.id.checkPrintBarcodeInvoice);
			checkPrintQrInvoice = (CheckBox) findViewById(R.id.checkPrintQrInvoice);
			checkPrintQrInvoiceOffline = (CheckBox) findViewById(R.id.checkPrintQrInvoiceOffline);
            checkReportIncidentally = (CheckBox) findViewById(R.id.checkPrintReportIncidentally);
			checkPrintReportColor = (CheckBox) findViewById(R.id.checkPrintReportColor);
            checkTestPrintersStartup = (CheckBox) findViewById(R.id.checkTestPrintersStartup);
			checkPrintBalanceCust = (CheckBox) findViewById(R.id.checkPrintBalanceCust);
			checkPrintBalanceAcc = (CheckBox) findViewById(R.id.checkPrintBalanceAcc);
			checkPrintCustBranch = (CheckBox) findViewById(R.id.checkPrintCustBranch);
			checkPrintLatinDefault = (CheckBox) findViewById(R.id.checkPrintLatinDefault);
			checkShowCustomerOrdersPrint = (CheckBox) findViewById(R.id.checkShowCustomerOrdersPrint);
			checkPrintBillServer = (CheckBox) findViewById(R.id.checkPrintBillServer);
			checkUsePrinterEpsonOld = (CheckBox) findViewById(R.id.checkUsePrinterEpsonOld);
			checkCompanyFontLargePrint = (CheckBox) findViewById(R.id.checkCompanyFontLargePrint);
			checkPrintOrdersServer = (CheckBox) findViewById(R.id.checkPrintOrdersServer);

            checkShowInfoReport = (CheckBox) findViewById(R.id.checkShowInfoReport);
            checkBorderBold = (CheckBox) findViewById(R.id.checkBorderBold);

            editSizeFontPrintBill = (ArbDBEditText) findViewById(R.id.editSizeFontPrintBill);
            editSizeFontPrintOrder = (ArbDBEditText) findViewById(R.id.editSizeFontPrintOrder);
            editSizeFontPrintReport = (ArbDBEditText) findViewById(R.id.editSizeFontPrintReport);
            editCountPrint = (ArbDBEditText) findViewById(R.id.editCountPrint);
            editCountPrintOrder = (ArbDBEditText) findViewById(R.id.editCountPrintOrder);
            editNumReportPages = (ArbDBEditText) findViewById(R.id.editNumReportPages);
            editRoundPrint = (ArbDBEditText) findViewById(R.id.editRoundPrint);

            editPrinterBillsDef = (PrintersEdit) findViewById(R.id.editPrinterBillsDef);
            // Only the bills printer picker gets a label view, and it is assigned before
            // execute(this) runs on that picker.
            editPrinterBillsDef.textViewID = (TextView) findViewById(R.id.textPrinterBillsDef);
			editPrinterBillsDef.execute(this);

            editPrinterLatinBillsDef = (PrintersEdit) findViewById(R.id.editPrinterLatinBillsDef);
            editPrinterLatinBillsDef.execute(this);

			editPrinterReportsDef = (PrintersEdit) findViewById(R.id.editPrinterReportsDef);
			editPrinterReportsDef.execute(this);

			editPrinterOrdersDef = (PrintersEdit) findViewById(R.id.editPrinterOrdersDef);
			editPrinterOrdersDef.execute(this);

            // The visibility and enabled rules are applied first and the stored values loaded
            // second. Both steps need every field above already bound.
            startSettingComponent();
            setSettingComponent();
        }
        catch (Exception ex){
            Global.addError("Acc330", ex);
        }
		
	}
	private void startSettingComponent(){
		// In demo mode these checkboxes stay visible but locked at the loaded value, and the print
		// test, font size and system font sections are removed from the layout.
		if (ArbDbSecurity.isDemo()){
            checkPrintCustInfoQr.setEnabled(false);
			checkPrintBarcodeInvoice.setEnabled(false);
			checkPrintQrInvoice.setEnabled(false);
			checkPrintBarocdeMat.setEnabled(false);
			checkTestPrintersStartup.setEnabled(false);
			checkPrintShowCurrency.setEnabled(false);
			checkPrintUser.setEnabled(false);
			checkPrintTotalQty.setEnabled(false);
			checkPrintShowLatin.setEnabled(false);
			checkPrintShowLatinOrder.setEnabled(false);
			checkPrintCustInfo.setEnabled(false);
			checkSavePrint.setEnabled(false);
			findViewById(R.id.layoutPrintTest).setVisibility(View.GONE);
			findViewById(R.id.radioSizeFontPrint).setVisibility(View.GONE);
			findViewById(R.id.layoutSystemFontPrint).setVisibility(View.GONE);
		}
        // The rounding row is shown only in the Account, Business1, POS, SmartPos and Simplified
        // modes and is hidden in every other mode.
        if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos
                && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified)
            findViewById(R.id.layoutRoundPrint).setVisibility(View.GONE);
		// Waiter1, Catalogue and Delivery modes hide the report printer, report font size, page
		// count and each report-only checkbox.
		if (   ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1
				|| ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue
                || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery){
			findViewById(R.id.layoutPrinterReportsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutSizeFontPrintReport).setVisibility(View.GONE);
			findViewById(R.id.layoutNumReportPages).setVisibility(View.GONE);
			checkReportIncidentally.setVisibility(View.GONE);
			checkPrintReportColor.setVisibility(View.GONE);
			checkPrintBalanceAcc.setVisibility(View.GONE);
			checkPrintBoldFontReport.setVisibility(View.GONE);
			checkReportCenter.setVisibility(View.GONE);
			checkShowInfoReport.setVisibility(View.GONE);
		}
		// Business1 drops the order printer, the order print section, server order printing and
		// the unit-on-bill option.
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
			findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
			findViewById(R.id.layoutPrintOrder).setVisibility(View.GONE);
			checkPrintOrdersServer.setVisibility(View.GONE);
			checkPrintUnityBill.setVisibility(View.GONE);
		}
	}

	private void setSettingComponent(){
		spinnerLanguagePrinter.setSelection(indexLangPrinter);
        // Exactly one radio is checked when indexPrintFont is 0 to 4. Any other value, such as 7,
        // checks none, and writeSettingComponent then stores 0.
        radioPrintFont00.setChecked(indexPrintFont == 0);
        radioPrintFont01.setChecked(indexPrintFont == 1);
        radioPrintFont02.setChecked(indexPrintFont == 2);
        radioPrintFont03.setChecked(indexPrintFont == 3);
		radioPrintFont04.setChecked(indexPrintFont == 4);

        checkReportCenter.setChecked(isReportCenter);
        checkPrintPreview.setChecked(isPrintPreview);
        checkSavePrint.setChecked(isSavePrint);
        checkPrintBoldFontBill.setChecked(isPrintBoldFontBill);
        checkPrintBoldFontReport.setChecked(isPrintBoldFontReport);
        checkPrintNotesBill.setChecked(isPrintNotesBill);
        checkPrintUnityBill.setChecked(isPrintUnityBill);
		checkPrintBarocdeMat.setChecked(isPrintBarocdeMat);
		checkPrintUser.setChecked(isPrintUser);
		checkPrintTotalQty.setChecked(isPrintTotalQty);
		checkPrintTaxDetails.setChecked(isPrintTaxDetails);
		checkPrintShowLatin.setChecked(isPrintShowLatin);
		checkPrintShowLatinOrder.setChecked(isPrintShowLatinOrder);
		checkPrintShowCurrency.setChecked(isPrintShowCurrency);
        checkPrintTotalDown.setChecked(isPrintTotalDown);
		checkPrintCustInfo.setChecked(isPrintCustInfo);
		checkPrintCustInfoQr.setChecked(isPrintCustInfoQr);
		checkPrintBarcodeInvoice.setChecked(isPrintBarcodeInvoice);
		checkPrintQrInvoice.setChecked(isPrintQrInvoice);
		checkPrintQrInvoiceOffline.setChecked(isPrintQrInvoiceOffline);
        checkReportIncidentally.setChecked(isPrintReportIncidentally);
		checkPrintReportColor.setChecked(isPrintReportColor);
        checkTestPrintersStartup.setChecked(isTestPrintersStartup);
		checkPrintBalanceCust.setChecked(isPrintBalanceCust);
		checkPrintBalanceAcc.setChecked(isPrintBalanceAcc);

        // These numbered messages mark progress, so if a later line throws, the last marker logged
        // narrows down where it happened.
        Global.addMes("setSettingComponent: 10");
        checkShowInfoReport.setChecked(isShowInfoReport);
        checkBorderBold.setChecked(isBorderBold);
		checkPrintCustBranch.setChecked(isPrintCustBranch);
		checkPrintLatinDefault.setChecked(isPrintLatinDefault);
		checkShowCustomerOrdersPrint.setChecked(isShowCustomerOrdersPrint);

		Global.addMes("setSettingComponent: 11");
		checkCompanyFontLargePrint.setChecked(isCompanyFontLargePrint);
		checkUsePrinterEpsonOld.setChecked(isUsePrinterEpsonOld);
		checkPrintBillServer.setChecked(isPrintBillServer);
		checkPrintOrdersServer.setChecked(isPrintOrdersServer);

        editSizeFontPrintBill.setInt(sizeFontPrintBill);
        editSizeFontPrintOrder.setInt(sizeFontPrintOrder);
        editSizeFontPrintReport.setInt(sizeFontPrintReport);
        // The counts are shown as plain decimal text via Integer.toString, and
        // writeSettingComponent reads them back with getInt.
        editCountPrint.setText(Integer.toString(countPrintBill));
        editCountPrintOrder.setText(Integer.toString(countPrintOrder));
        // The page count and rounding are shown with setQty, matching the getDouble used to read
        // them back.
        editNumReportPages.setQty(numReportPages);
		editRoundPrint.setQty(roundPrint);

        // The pickers are positioned by stored GUID rather than by list index.
        editPrinterBillsDef.setGUID(printerBillsDef);
        editPrinterLatinBillsDef.setGUID(printerLatinBillsDef);
        editPrinterReportsDef.setGUID(printerReportsDef);
		editPrinterOrdersDef.setGUID(printerOrdersDef);


	}
	
	@Override
	public void writeSettingComponent(){
		// The superclass write runs first, so its own fields are updated before this screen's
		// printing fields.
		super.writeSettingComponent();

		try
		{
			// Hidden or disabled checkboxes are still read here. They hold whatever
			// setSettingComponent loaded, so their stored values carry through unchanged.
			isReportCenter = checkReportCenter.isChecked();
            isPrintPreview = checkPrintPreview.isChecked();
            isSavePrint = checkSavePrint.isChecked();
            isPrintBoldFontBill = checkPrintBoldFontBill.isChecked();
            isPrintBoldFontReport = checkPrintBoldFontReport.isChecked();
            isPrintNotesBill = checkPrintNotesBill.isChecked();
            isPrintUnityBill = checkPrintUnityBill.isChecked();
			isPrintBarocdeMat = checkPrintBarocdeMat.isChecked();
			isPrintUser = checkPrintUser.isChecked();
			isPrintTotalQty = checkPrintTotalQty.isChecked();
			isPrintTaxDetails = checkPrintTaxDetails.isChecked();
			isPrintShowLatin = checkPrintShowLatin.isChecked();
			isPrintShowLatinOrder = checkPrintShowLatinOrder.isChecked();
			isPrintShowCurrency = checkPrintShowCurrency.isChecked();
            isPrintTotalDown = checkPrintTotalDown.isChecked();
            isPrintCustInfo = checkPrintCustInfo.isChecked();
            isPrintCustInfoQr = checkPrintCustInfoQr.isChecked();
            isPrintBarcodeInvoice = checkPrintBarcodeInvoice.isChecked();
            isPrintQrInvoice = checkPrintQrInvoice.isChecked();
            isPrintQrInvoiceOffline = checkPrintQrInvoiceOffline.isChecked();
            isPrintReportIncidentally = checkReportIncidentally.isChecked();
			isPrintReportColor = checkPrintReportColor.isChecked();
            isTestPrintersStartup = checkTestPrintersStartup.isChecked();
			isPrintBalanceCust = checkPrintBalanceCust.isChecked();
			isPrintBalanceAcc = checkPrintBalanceAcc.isChecked();
            isShowInfoReport = checkShowInfoReport.isChecked();
            isBorderBold = checkBorderBold.isChecked();
			isPrintBillServer = checkPrintBillServer.isChecked();
			isCompanyFontLargePrint = checkCompanyFontLargePrint.isChecked();
			isUsePrinterEpsonOld = checkUsePrinterEpsonOld.isChecked();
			isPrintCustBranch = checkPrintCustBranch.isChecked();
			isPrintLatinDefault = checkPrintLatinDefault.isChecked();
			isShowCustomerOrdersPrint = checkShowCustomerOrdersPrint.isChecked();
			isPrintOrdersServer = checkPrintOrdersServer.isChecked();


            sizeFontPrintBill = editSizeFontPrintBill.getInt();
            sizeFontPrintOrder = editSizeFontPrintOrder.getInt();
            sizeFontPrintReport = editSizeFontPrintReport.getInt();

			countPrintBill = editCountPrint.getInt();
            // A blank, zero or negative copy count is stored as 1, so an entry of 0 copies saves
            // 1.
            if (countPrintBill <= 0)
                countPrintBill = 1;
            countPrintOrder = editCountPrintOrder.getInt();
            if (countPrintOrder <= 0)
                countPrintOrder = 1;

            // The page count and rounding keep fractional input, unlike the integer counts above.
            numReportPages = editNumReportPages.getDouble();
			roundPrint = editRoundPrint.getDouble();

            printerBillsDef = editPrinterBillsDef.getGUID();
            printerLatinBillsDef = editPrinterLatinBillsDef.getGUID();
            printerReportsDef = editPrinterReportsDef.getGUID();
			printerOrdersDef = editPrinterOrdersDef.getGUID();

			// The spinner position is saved as an index, which setSettingComponent passes back to
			// setSelection.
			indexLangPrinter = spinnerLanguagePrinter.getIndex();

            // Radios are tested from 01 upward, and the final else covers both radioPrintFont00
            // and the case where nothing is checked. For example, with only radioPrintFont03
            // checked the index becomes 3.
            if (radioPrintFont01.isChecked())
                indexPrintFont = 1;
            else if (radioPrintFont02.isChecked())
                indexPrintFont = 2;
            else if (radioPrintFont03.isChecked())
                indexPrintFont = 3;
			else if (radioPrintFont04.isChecked())
				indexPrintFont = 4;
			else
                indexPrintFont = 0;



		}
		catch (Exception ex){
			// Uses the same error code as onCreate, so a failure here and a failure during binding
			// look alike in the log.
			Global.addError("Acc330", ex);
		}
		
	}


	/**
	 * The public method taking a View has the form Android uses for onClick handlers declared in a
	 * layout.
	 */
	public void clickPrintTest(View v){
        try {
            // The settings are saved before the test print, so the sample reflects the current
            // on-screen choices.
            writeSetting2();
            // The Pos, GUID and "Number < 10" arguments choose which stored bill is used as the
            // test sample.
            String guid = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
            // The printer GUID is taken straight from the bills picker, and the last argument
            // passes the inherited isPrintPreview flag.
            Global.printerGlobal.printBillNew2(this, guid, ArbDbPrinterGlobal.TypeBillPrint.POS, false,
                    editPrinterBillsDef.getGUID(), false, isPrintPreview);
        }
        catch (Exception ex){
            Global.addError("Acc403", ex);
        }

	}
}
