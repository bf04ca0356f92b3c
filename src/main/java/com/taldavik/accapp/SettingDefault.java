/*
 * Shows and edits the app's default settings. onCreate loads the layout and binds every checkbox
 * and edit field. It then calls startSettingComponent to disable or hide controls by database
 * type, demo status and app mode, and setSettingComponent to copy the inherited setting values
 * into the controls. writeSettingComponent copies the controls back into those inherited values
 * after the parent's own write. While not in demo, the five barcode fields share one TextWatcher
 * that rebuilds a barcode preview through Global.getBarcodeBalance, and a flag stops that rebuild
 * from re-entering itself.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbSQLClass;

/**
 * Extends Setting, which supplies the menu click handler, the changeSettingMes listener, getLang,
 * the writeSettingComponent chain and all the setting values this screen reads and writes.
 */
public class SettingDefault extends Setting{
	/**
	 * One checkbox per boolean setting; onCreate binds every one of them before the helper methods
	 * dereference them, so a missing view id shows up as an exception caught in onCreate.
	 */
	private CheckBox checkShowCode, checkUseLatinName,  checkFormatNumSystem, checkThousandsCommas ,checkShowIcon ,checkIconDelete,checkShowLatinName ,checkFileMangerOut , checkShowCodeCard ,checkShowCodeCust ,checkSyncFast ,checkAutoSizeImage
	, checkShowAdditionalBill ,checkShowProcesses ,checkUseServerReportWin ,checkSyncStartup ,checkAppOffline ,checkUserStatus ,checkNewAfterModified , checkNewAfterPrint
			,checkNewAfterAdd	,checkAllowNamesRepeat,checkAllowPhoneRepeat,checkAllowCustNameRepeat,checkSaveLocation, checkChangePriceTotalAcc , checkCheckBeforeSavingBill, checkUsePriceDistribution 
			,checkBigServer ,checkSyncAllUsers  ,checkMatWarehouseAuto  ,checkMatWarehouseHide  ,checkMatWarehouseWarning ,checkMatWarehouseAllow ;
			

	/**
	 * Numeric settings are moved with setInt/getInt; only the barcode example and barcode prefix
	 * are handled as strings through setText/getStr.
	 */
	private ArbDBEditText editBoxMax, editBarcodeExample, editBarcodeBegin, editBarcodeCode, editBarcodeQty, editBarcodePrice, editDecimalNumberPrice, editDecimalNumberQty, editShowUnityCount, editShowMaxSearch, editQtyDef   , editPhoneLengthDef ;
	
    
    @Override
    
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first so the inherited setting values and activity state
        // exist before the controls are filled.
        super.onCreate(savedInstanceState);
        
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.setting_default);

        // Any exception during setup is logged under "Acc330" and the remaining steps are skipped,
        // so later controls may stay unbound or unfilled.
        try {
    		((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new Setting.menu_click());    		

    		TextView textTitle = (TextView) findViewById(R.id.textTitle);
    		textTitle.setText(R.string.default_setting);
    		// The title reacts to a plain click and to a long click, each with a listener class
    		// from ArbDbStyleActivity.
    		textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());		
			textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());
    		// Language layout and colours are applied to layout_main before the controls are read,
    		// so the bindings below work on the styled views.
    		Global.setLayoutLang(this,R.id.layout_main);
    		
        	Global.setColorLayout(this,R.id.layout_main,true);
        	
			checkUseLatinName = (CheckBox) findViewById(R.id.checkUseLatinName);
			checkFormatNumSystem = (CheckBox) findViewById(R.id.checkFormatNumSystem);
			checkThousandsCommas = (CheckBox) findViewById(R.id.checkThousandsCommas);
			checkShowCode = (CheckBox) findViewById(R.id.checkShowCode);
			
			checkShowLatinName = (CheckBox) findViewById(R.id.checkShowLatinName);


			
			checkShowCodeCard = (CheckBox) findViewById(R.id.checkShowCodeCard);
			checkShowCodeCust = (CheckBox) findViewById(R.id.checkShowCodeCust);
			checkNewAfterModified = (CheckBox) findViewById(R.id.checkNewAfterModified);
			
			checkShowProcesses = (CheckBox) findViewById(R.id.checkShowProcesses);	
			checkUsePriceDistribution = (CheckBox) findViewById(R.id.checkUsePriceDistribution);			
	
			checkShowIcon = (CheckBox) findViewById(R.id.checkShowIcon);
			checkIconDelete = (CheckBox) findViewById(R.id.checkIconDelete);
			checkFileMangerOut = (CheckBox) findViewById(R.id.checkFileMangerOut);
			
			checkAutoSizeImage = (CheckBox) findViewById(R.id.checkAutoSizeImage);			

			checkShowAdditionalBill = (CheckBox) findViewById(R.id.checkShowAdditionalBill);
			
			checkAllowNamesRepeat = (CheckBox) findViewById(R.id.checkAllowNamesRepeat);
			checkAllowPhoneRepeat = (CheckBox) findViewById(R.id.checkAllowPhoneRepeat);
			checkAllowCustNameRepeat = (CheckBox) findViewById(R.id.checkAllowCustNameRepeat);
			checkSaveLocation = (CheckBox) findViewById(R.id.checkSaveLocation);
			
			checkChangePriceTotalAcc = (CheckBox) findViewById(R.id.checkChangePriceTotalAcc);
			checkCheckBeforeSavingBill = (CheckBox) findViewById(R.id.checkCheckBeforeSavingBill);
			
			
			checkUserStatus = (CheckBox) findViewById(R.id.checkUserStatus);
			
			
			checkSyncStartup = (CheckBox) findViewById(R.id.checkSyncStartup);
			checkSyncFast = (CheckBox) findViewById(R.id.checkSyncFast);
			checkUseServerReportWin = (CheckBox) findViewById(R.id.checkUseServerReportWin);
			checkAppOffline = (CheckBox) findViewById(R.id.checkAppOffline);

			// editBarcodeQty is bound here among the checkboxes, but it only has to exist before
			// startSettingComponent attaches the barcode watcher to it.
			editBarcodeQty = (ArbDBEditText)findViewById(R.id.editBarcodeQty);
			
			checkMatWarehouseAuto = (CheckBox)findViewById(R.id.checkMatWarehouseAuto);
			checkMatWarehouseWarning = (CheckBox)findViewById(R.id.checkMatWarehouseWarning);
			checkMatWarehouseHide = (CheckBox)findViewById(R.id.checkMatWarehouseHide);
			checkMatWarehouseAllow = (CheckBox)findViewById(R.id.checkMatWarehouseAllow);
			
			checkNewAfterAdd = (CheckBox)findViewById(R.id.checkNewAfterAdd);

			checkNewAfterPrint = (CheckBox)findViewById(R.id.checkNewAfterPrint);
			
			
			checkBigServer = (CheckBox)findViewById(R.id.checkBigServer);
			checkSyncAllUsers = (CheckBox)findViewById(R.id.checkSyncAllUsers);
			
			editBoxMax = (ArbDBEditText)findViewById(R.id.editBoxMax);

			editBarcodeExample = (ArbDBEditText)findViewById(R.id.editBarcodeExample);			
			editBarcodeBegin = (ArbDBEditText)findViewById(R.id.editBarcodeBegin);			
			editBarcodeCode = (ArbDBEditText)findViewById(R.id.editBarcodeCode);			
			editBarcodePrice = (ArbDBEditText)findViewById(R.id.editBarcodePrice);
		
			
			editDecimalNumberPrice = (ArbDBEditText)findViewById(R.id.editDecimalNumberPrice);
			editDecimalNumberQty = (ArbDBEditText)findViewById(R.id.editDecimalNumberQty);

			editShowUnityCount = (ArbDBEditText)findViewById(R.id.editShowUnityCount);
			editShowMaxSearch = (ArbDBEditText)findViewById(R.id.editShowMaxSearch);
			
			
			editQtyDef = (ArbDBEditText)findViewById(R.id.editQtyDef);
			
			editPhoneLengthDef = (ArbDBEditText)findViewById(R.id.editPhoneLengthDef);
			
			// Controls are disabled or hidden first and filled afterwards; hidden or disabled
			// controls still get their values and are still written back on save.
			startSettingComponent();

			setSettingComponent();
			
    		// The listener is attached only after setSettingComponent has called setChecked, so
    		// loading the stored value does not fire changeSettingMes.
    		checkShowIcon.setOnCheckedChangeListener(changeSettingMes);    		
        } catch (Exception e) {
        	Global.addError("Acc330", e);
        }
    }
    	
    private void startSettingComponent(){
    	// With the SQLite2 main database type the four sync, offline and server-report options are
    	// greyed out but keep their loaded checked state, which writeSettingComponent saves
    	// unchanged.
    	if (Global.getTypeMain() == ArbSQLClass.TypeSQL.SQLite2 ) {
    		checkAppOffline.setEnabled(false);
    		checkSyncStartup.setEnabled(false);
    		checkSyncFast.setEnabled(false);
    		checkUseServerReportWin.setEnabled(false);
		}
    	
		// Outside demo mode the five barcode fields get the shared watcher. An immediate preview
		// is built from whatever the fields hold at this point, before setSettingComponent fills
		// them.
		if (!ArbDbSecurity.isDemo())
		{
    	editBarcodeExample.addTextChangedListener(changeBarcode);
    	editBarcodeBegin.addTextChangedListener(changeBarcode);
    	editBarcodeCode.addTextChangedListener(changeBarcode);
    	editBarcodeQty.addTextChangedListener(changeBarcode);
    		editBarcodePrice.addTextChangedListener(changeBarcode);
    		
    		chaneBarcodeBalance();
		}
		// Demo mode locks the user, server, warehouse, repeat-check, bill and numeric-limit
		// controls and hides the whole barcode section, so the preview watcher is never attached
		// there.
		if (ArbDbSecurity.isDemo())
		{
	           	checkUserStatus.setEnabled(false);

	           	checkBigServer.setEnabled(false);
	           	checkSyncAllUsers.setEnabled(false);
	           	checkMatWarehouseHide.setEnabled(false);
	           	checkMatWarehouseAllow.setEnabled(false);

	           	checkUserStatus.setEnabled(false);
	           	checkSaveLocation.setEnabled(false);

	           	checkAllowNamesRepeat.setEnabled(false);	
	           	checkAllowPhoneRepeat.setEnabled(false);
	           	checkAllowCustNameRepeat.setEnabled(false);
	           	

	           	checkShowAdditionalBill.setEnabled(false);

	           	editDecimalNumberPrice.setEnabled(false);
	           	editDecimalNumberQty.setEnabled(false);

	           	editBoxMax.setEnabled(false);
	           	editShowMaxSearch.setEnabled(false);
	           	editQtyDef.setEnabled(false);
	   		 	editPhoneLengthDef.setEnabled(false);
	   		 	editShowUnityCount.setEnabled(false);
	   		 	findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
		}
		// Any mode other than Account, Business1, POS, SmartPos and Simplified hides the store
		// titles, decimal settings, unit count, phone length, barcode section and several code,
		// image and repeat checkboxes.
		if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Business1 && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.POS && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.SmartPos && ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Simplified) {
			findViewById(R.id.layoutTitleStore00).setVisibility(View.GONE);
			findViewById(R.id.layoutTitleStore01).setVisibility(View.GONE);
			
			findViewById(R.id.layoutDecimalNumberPrice).setVisibility(View.GONE);
			findViewById(R.id.layoutDecimalNumberQty).setVisibility(View.GONE);
			
			findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
			findViewById(R.id.layoutPhoneLengthDef).setVisibility(View.GONE);
			
    		findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);

			checkShowCodeCard.setVisibility(View.GONE);
			checkShowCodeCust.setVisibility(View.GONE);
			checkAutoSizeImage.setVisibility(View.GONE);
			
			checkAllowNamesRepeat.setVisibility(View.GONE);	
			checkAllowPhoneRepeat.setVisibility(View.GONE);
			checkAllowCustNameRepeat.setVisibility(View.GONE);
			
			
			checkShowAdditionalBill.setVisibility(View.GONE);
		
	    	checkUserStatus.setVisibility(View.GONE);
		}

		// POS passes the check above, so it keeps the barcode and decimal settings, but it still
		// loses the store titles and the additional-bill option here.
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
			findViewById(R.id.layoutTitleStore00).setVisibility(View.GONE);
			findViewById(R.id.layoutTitleStore01).setVisibility(View.GONE);
    		
			checkShowAdditionalBill.setVisibility(View.GONE);
		}
		
		// Waiter1, Catalogue and Delivery hide the same six checkboxes that Admin1 hides below.
		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
			checkFileMangerOut.setVisibility(View.GONE);
			checkSaveLocation.setVisibility(View.GONE);
			checkUsePriceDistribution.setVisibility(View.GONE);
			checkNewAfterAdd.setVisibility(View.GONE);				
			checkNewAfterModified.setVisibility(View.GONE);
			checkShowLatinName.setVisibility(View.GONE);
		}

		if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {			
			checkFileMangerOut.setVisibility(View.GONE);
			checkSaveLocation.setVisibility(View.GONE);
			checkUsePriceDistribution.setVisibility(View.GONE);
			checkNewAfterAdd.setVisibility(View.GONE);				
			checkNewAfterModified.setVisibility(View.GONE);
			checkShowLatinName.setVisibility(View.GONE);
		}
    }
    
    /**
     * Copies inherited values into the controls one-to-one. The names do not always match:
     * checkFileMangerOut takes isFileMangerOut1, checkSyncStartup takes isSyncStartup2 and
     * checkBigServer takes isTimeoutServerBig.
     */
    private void setSettingComponent(){
       	checkUseLatinName.setChecked(isUseLatinName);
       	checkFormatNumSystem.setChecked(isFormatNumSystem);
       	checkThousandsCommas.setChecked(isThousandsCommas);
       	checkShowCode.setChecked(isShowCode);

       	checkShowIcon.setChecked(isShowIcon);
       	checkIconDelete.setChecked(isIconDelete);
       	checkFileMangerOut.setChecked(isFileMangerOut1);
       	checkNewAfterAdd.setChecked(isNewAfterAdd);
       	checkNewAfterModified.setChecked(isNewAfterModified);
       	checkNewAfterPrint.setChecked(isNewAfterPrint);
       	checkShowProcesses.setChecked(isShowProcesses);
       	checkUsePriceDistribution.setChecked(isUsePriceDistribution);
	
       	checkSyncStartup.setChecked(isSyncStartup2);
       	checkSyncFast.setChecked(isSyncFast);
       	checkUseServerReportWin.setChecked(isUseServerReportWin);
       	checkAppOffline.setChecked(isAppOffline);
       	
       	checkUserStatus.setChecked(isUserStatus);
       	checkSaveLocation.setChecked(isSaveLocation);
       	
       	checkChangePriceTotalAcc.setChecked(isChangePriceTotalAcc);
       	checkCheckBeforeSavingBill.setChecked(isCheckBeforeSavingBill);
       	
       	checkAutoSizeImage.setChecked(isAutoSizeImage);

       	checkShowAdditionalBill.setChecked(isShowAdditionalBill);
       	checkAllowNamesRepeat.setChecked(isAllowNamesRepeat);	
       	checkAllowPhoneRepeat.setChecked(isAllowPhoneRepeat);
      	checkAllowCustNameRepeat.setChecked(isAllowCustNameRepeat);
       	
       	
       	checkBigServer.setChecked(isTimeoutServerBig);
       	checkSyncAllUsers.setChecked(isSyncAllUsers);

		checkMatWarehouseAuto.setChecked(isMatWarehouseAuto);
		checkMatWarehouseHide.setChecked(isMatWarehouseHide);
		checkMatWarehouseWarning.setChecked(isMatWarehouseWarning);
		checkMatWarehouseAllow.setChecked(isMatWarehouseAllow);

		checkShowLatinName.setChecked(isShowLatinName);

		
		checkShowCodeCard.setChecked(isShowCodeCard);
		checkShowCodeCust.setChecked(isShowCodeCust);
		
		// The barcode example and prefix are set as text; the code, quantity and price values go
		// in as integers.
		editBoxMax.setInt(numberMaxBox);
		editBarcodeExample.setText(barcodeExample);
		editBarcodeBegin.setText(barcodeBegin);
		editBarcodeCode.setInt(barcodeCode);
		editBarcodeQty.setInt(barcodeQty);
		editBarcodePrice.setInt(barcodePrice);
		
		editDecimalNumberPrice.setInt(decimalNumberPrice);
		editDecimalNumberQty.setInt(decimalNumberQty);
		editShowUnityCount.setInt(showUnityCount);
		editShowMaxSearch.setInt(showMaxSearch);
		
		editQtyDef.setInt(qtyDef);
		editPhoneLengthDef.setInt(phoneLengthDef);
    }
    
    @Override
    public void writeSettingComponent(){
    	// The parent's write runs before this class's fields are read. If an exception occurs
    	// here, the fields assigned before it keep the new values and the rest keep their old
    	// ones.
    	super.writeSettingComponent();
    	try {
    		isUseLatinName = checkUseLatinName.isChecked();
    		isFormatNumSystem = checkFormatNumSystem.isChecked();
        	isThousandsCommas = checkThousandsCommas.isChecked();
    		isShowCode = checkShowCode.isChecked();
        	isShowIcon = checkShowIcon.isChecked();
        	isIconDelete = checkIconDelete.isChecked();
        	isFileMangerOut1 = checkFileMangerOut.isChecked();
        	isNewAfterAdd = checkNewAfterAdd.isChecked();
        	isNewAfterModified = checkNewAfterModified.isChecked();
        	isNewAfterPrint = checkNewAfterPrint.isChecked();
        	isShowProcesses = checkShowProcesses.isChecked();
        	isUsePriceDistribution = checkUsePriceDistribution.isChecked();
    		
        	isSyncStartup2 = checkSyncStartup.isChecked();
        	isSyncFast = checkSyncFast.isChecked();
        	isUseServerReportWin = checkUseServerReportWin.isChecked();
        	isAppOffline = checkAppOffline.isChecked();
        	isUserStatus = checkUserStatus.isChecked();
        	isSaveLocation = checkSaveLocation.isChecked();

        	isChangePriceTotalAcc = checkChangePriceTotalAcc.isChecked();
        	isCheckBeforeSavingBill = checkCheckBeforeSavingBill.isChecked();
        	
        	isAutoSizeImage = checkAutoSizeImage.isChecked();
        	isShowAdditionalBill = checkShowAdditionalBill.isChecked();
        	isAllowNamesRepeat = checkAllowNamesRepeat.isChecked();	
        	isAllowPhoneRepeat = checkAllowPhoneRepeat.isChecked();
        	isAllowCustNameRepeat = checkAllowCustNameRepeat.isChecked();
           	
        	// The big-server checkbox is saved into isTimeoutServerBig, mirroring the load in
        	// setSettingComponent.
        	isTimeoutServerBig = checkBigServer.isChecked();
        	isSyncAllUsers = checkSyncAllUsers.isChecked();
        	
        	isMatWarehouseAuto = checkMatWarehouseAuto.isChecked();
        	isMatWarehouseHide = checkMatWarehouseHide.isChecked();
        	isMatWarehouseWarning = checkMatWarehouseWarning.isChecked();
        	isMatWarehouseAllow = checkMatWarehouseAllow.isChecked();

        	isShowLatinName = checkShowLatinName.isChecked();
    		
        	
    		
        	isShowCodeCard = checkShowCodeCard.isChecked();        	
    		isShowCodeCust = checkShowCodeCust.isChecked();
        	
    		// These integers are stored exactly as getInt returns them. Only showUnityCount below
    		// is range-limited.
    		numberMaxBox = editBoxMax.getInt();
    		barcodeExample = editBarcodeExample.getStr();
    		barcodeBegin = editBarcodeBegin.getStr();
    		barcodeCode = editBarcodeCode.getInt();
    		barcodeQty = editBarcodeQty.getInt();
    		barcodePrice = editBarcodePrice.getInt();
    		
    		decimalNumberPrice = editDecimalNumberPrice.getInt();
    		decimalNumberQty = editDecimalNumberQty.getInt();
    	
    		// keep the unit count between 1 and 5
    		showUnityCount = editShowUnityCount.getInt();
    		// Worked values: an entry of 8 becomes 5, an entry of 0 or -2 becomes 1, and 3 is
    		// kept.
    		if (showUnityCount > 5)
    			showUnityCount = 5;
    		if (showUnityCount <= 0)
    			showUnityCount = 1;
    		
    		qtyDef = editQtyDef.getInt();    		
   		
    		phoneLengthDef = editPhoneLengthDef.getInt();
    		
    		showMaxSearch = editShowMaxSearch.getInt();

        } catch (Exception e) {
        	// Uses the same error code as onCreate, so a log entry alone does not tell loading and
        	// saving apart.
        	Global.addError("Acc330", e);
        }
    }
    
    // guards against re-entry while the barcode preview is being updated
    private boolean isChangeBarcodeBalance = false;
    /**
     * Rebuilds the barcode preview labels from the live field contents. It runs at setup and again
     * after each barcode field edit.
     */
    private void chaneBarcodeBalance(){
    	if(isChangeBarcodeBalance)
    		return;
    	isChangeBarcodeBalance = true;
    	
    	try {

        	// These locals hide the inherited settings of the same names, so the preview reflects
        	// unsaved edits and never changes the stored values.
        	String barcodeExample = editBarcodeExample.getStr();
        	String barcodeBegin = editBarcodeBegin.getStr();
        	int barcodeCode = editBarcodeCode.getInt();
        	int barcodeQty = editBarcodeQty.getInt();
        	int barcodePrice = editBarcodePrice.getInt();
        
        	// A zero code value or an empty example leaves the previous preview text unchanged.
        	// The return still passes through finally, which clears the guard flag.
        	if(barcodeCode == 0)
        		return;
			
			if(barcodeExample.equals(""))
				return;
			
			// The result's code, qty and price members are the only parts shown. The splitting
			// itself happens inside Global.getBarcodeBalance.
			ArbDbClass.BarcodeBalance barcodeBalance = Global.getBarcodeBalance(barcodeExample, barcodeBegin, barcodeCode, barcodeQty, barcodePrice);

	    	TextView textBarcodeCode = (TextView)findViewById(R.id.textBarcodeCode);
	    	TextView textBarcodeQty = (TextView)findViewById(R.id.textBarcodeQty);
	    	TextView textBarcodePrice = (TextView)findViewById(R.id.textBarcodePrice);
	    	
	    			
	    	// Each label is built as the localized caption, a colon and the computed part, for
	    	// example caption plus ": " plus barcodeBalance.code.
	    	textBarcodeCode.setText(getLang(R.string.number_code_numbers) + ": " + barcodeBalance.code);
	    	textBarcodeQty.setText(getLang(R.string.number_weight_numbers) + ": " + barcodeBalance.qty);
	    	textBarcodePrice.setText(getLang(R.string.number_price_numbers) + ": " + barcodeBalance.price);
		} catch (Exception e) {
			// Preview failures are logged under "Acc107", separate from the watcher's own "Acc655"
			// code.
			Global.addError("Acc107", e);
		}finally{
    	// Resetting the flag in finally lets the next text change rebuild the preview even after
    	// an early return or an exception.
    	isChangeBarcodeBalance = false;
		}
    }
    
	/**
	 * A single watcher instance is shared by all five barcode fields; only afterTextChanged does
	 * any work, so a change to any one of them rebuilds the preview.
	 */
	private TextWatcher changeBarcode = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
		    try {
		    	// Runs once the field text is final, so chaneBarcodeBalance reads the edited value
		    	// rather than the text from before the change.
		    	chaneBarcodeBalance();
			} catch (Exception e) {
				Global.addError("Acc655", e);
			}
		}

		// Left empty because the preview only needs the text after a change.
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		// Left empty for the same reason; rebuilding here as well would run the preview twice per
		// edit.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		
	};
	
}
