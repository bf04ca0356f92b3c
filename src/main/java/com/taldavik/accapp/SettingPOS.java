/*
 * Settings screen for a point-of-sale setup that shows inherited setting values in check boxes,
 * number fields, a spinner and lookup editors, then copies edited values back. onCreate inflates
 * the layout, binds every widget and starts the lookup editors with the activity. It then calls
 * startSettingComponent to hide, show or disable controls by app mode, and setSettingComponent to
 * load the inherited values. writeSettingComponent does the reverse after the base class has
 * written its own part. Both onCreate and writeSettingComponent catch any exception and report it
 * under the code "Acc330", so a failure stops the remaining steps without closing the screen.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

/**
 * Extends Setting, whose fields hold the values this screen loads and saves; none of those value
 * fields are declared here, so they come from the superclass.
 */
public class SettingPOS extends Setting {

	/**
	 * Number fields: setSettingComponent fills them with setInt and writeSettingComponent reads
	 * them with getInt, except editAddQty, which uses setDouble2 and getDouble.
	 */
	private ArbDBEditText editGroupCountMenu;
	private ArbDBEditText editMaterialCountMenu;
	private ArbDBEditText editGroupCountPos;
	private ArbDBEditText editMaterialCountPos;
	private ArbDBEditText editDetailsWidth;
	private ArbDBEditText editTableCount;
	private ArbDBEditText editPriceCount;
	private ArbDBEditText editGroupHeight;
	private ArbDBEditText editUpdateTime;
	private ArbDBEditText editMaxDaily;
	private ArbDBEditText editAddQty;
	private ArbDBEditText editMaximumRoleSystem;
	
	/**
	 * Each box is loaded from, and saved back to, the inherited boolean named with "is" in place
	 * of "check"; for example checkShowPrice maps to isShowPrice.
	 */
	private CheckBox checkSaveBillNegative;
	private CheckBox checkShowBillNumber;
	private CheckBox checkShowPosPatternsTitle;
	private CheckBox checkShowPrice;
	private CheckBox checkShowQty;
	private CheckBox checkPrintBillPos;
	private CheckBox checkSaveDatePrinting;
	private CheckBox checkAccumulationMaterial;
	private CheckBox checkAccumulationMaterialInPrinter;
	private CheckBox checkPrintRemoteSystem;
	private CheckBox checkPrintingOrdersAutomatically;
	private CheckBox checkPrintOrdersDepartments;
	private CheckBox checkAllowModifyAfterPrinting;
	private CheckBox checkSaveOrdersQuickly;
	private CheckBox checkSaveOrdersAdministrator;
	private CheckBox checkSaveOrdersPassword;
	private CheckBox checkChangeTables;
	private CheckBox checkUseBarcodeCard;
	private CheckBox checkFieldCustomerPos;	
	private CheckBox checkShowMergeTable;
	private CheckBox checkShowGiftPos;
	private CheckBox checkAllowModifyAfterClosed;
	private CheckBox checkOffersMaterials;
	private CheckBox checkCloseAfterDrawer;
	private CheckBox checkShowOpenDrawer;
	private CheckBox checkAllowNegativeStocks;
	private CheckBox checkOffersTotalMaterials;
	private CheckBox checkShowAddressCust;
	private CheckBox checkConsolidateNumberPOS;
	private CheckBox checkShowImagePOS;
	private CheckBox checkShowImageCard;
	private CheckBox checkRestartNumberDay;
	private CheckBox checkShowOnlyCustomers;
	private CheckBox checkQuickPriceTotal;
	private CheckBox checkPosAllowCancel;
	private CheckBox checkNotShowGroups;
	private CheckBox checkUsePosRequestsOnly;
	private CheckBox checkShowCalculatorAfterPrinting;
	private CheckBox checkShowPaymentPrint;
	private CheckBox checkShowTypeBillPrint;
	private CheckBox checkShowClosePos;
	private CheckBox checkChangePriceTotalPos;
	private CheckBox checkUseUnityOneSales;
	private CheckBox checkCheckNegativeItemsPos;
	private CheckBox checkShowGroupsOneScreenPos;
	private CheckBox checkShowGroupsOneScreenMenu;
	private CheckBox checkPriceOrder;
	private CheckBox checkTotalOrder;
	private CheckBox checkShowPosScreen;
	private CheckBox checkShowQtyPrint;
	private CheckBox checkPatternsCodePrint;
	private CheckBox checkPrintLatinOrderDef;
	private CheckBox checkPrintTypePos;
	private CheckBox checkPrintStatePos;
	private CheckBox checkPrintPayTypePos;
	
	/**
	 * Bound first in onCreate, but loaded and saved among the other boxes like any of them.
	 */
	private CheckBox checkShowHost;

	/**
	 * Holds a selection index, stored as typeRoleSystem.
	 */
	private TypeBillSpinner spinnerTypeRoleSystem;
	/**
	 * Lookup editors that exchange GUID values through setGUID and getGUID; both open-table
	 * material editors use the same MaterialsEdit type but map to separate settings.
	 */
	private PartsEdit editPartDef;
	private PosPatternsEdit editPosPatternsDef;
	private MaterialsEdit editOpenTableMaterials1;
	private MaterialsEdit editOpenTableMaterials2;
	/**
	 * Exchanges a time string; writeSettingComponent replaces an empty value with "00:00".
	 */
	private TimeEdit editMergeTime;
	private ShowroomsEdit editShowroomsDef;
	private GroupsEdit editGroupsPosDef;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, because views are looked up in the
		// inflated content; without it the lookups would return null.
		setContentView(R.layout.setting_pos);
		// A failure anywhere below, such as a bad cast or a null view, skips the rest of the
		// setup, so later widgets may stay unbound and unfilled.
		try {
			((ImageView) findViewById(R.id.imageMenu))
					.setOnClickListener(new Setting.menu_click());
			// The title shows the POS settings string; a tap and a long press are wired to
			// handlers from ArbDbStyleActivity.
			TextView textTitle = (TextView) findViewById(R.id.textTitle);

			textTitle.setText(R.string.pos_setting);
			textTitle.setOnClickListener(new ArbDbStyleActivity.clear_mes_click());
			textTitle.setOnLongClickListener(new ArbDbStyleActivity.processor_click());

			// Language direction and colours are applied to the whole layout_main tree before the
			// widgets are bound.
			Global.setLayoutLang(SettingPOS.this, R.id.layout_main);
			Global.setColorLayout(SettingPOS.this, R.id.layout_main,true);

			checkShowHost = (CheckBox) findViewById(R.id.checkShowHost);
			checkShowBillNumber = (CheckBox) findViewById(R.id.checkShowBillNumber);
			checkShowPosPatternsTitle = (CheckBox) findViewById(R.id.checkShowPosPatternsTitle);
			checkShowPrice  = (CheckBox) findViewById(R.id.checkShowPrice);
			checkShowQty  = (CheckBox) findViewById(R.id.checkShowQty);
	        checkPrintBillPos  = (CheckBox) findViewById(R.id.checkPrintBillPos);
	        checkSaveDatePrinting  = (CheckBox) findViewById(R.id.checkSaveDatePrinting);
	        
	        checkAccumulationMaterial  = (CheckBox) findViewById(R.id.checkAccumulationMaterial);
	        checkAccumulationMaterialInPrinter  = (CheckBox) findViewById(R.id.checkAccumulationMaterialInPrinter);
			
	        checkSaveBillNegative = (CheckBox) findViewById(R.id.checkSaveBillNegative);
	        checkPrintRemoteSystem = (CheckBox) findViewById(R.id.checkPrintRemoteSystem);
	        checkPrintingOrdersAutomatically = (CheckBox) findViewById(R.id.checkPrintingOrdersAutomatically);
	        checkPrintOrdersDepartments = (CheckBox) findViewById(R.id.checkPrintOrdersDepartments);
	        checkAllowModifyAfterPrinting = (CheckBox) findViewById(R.id.checkAllowModifyAfterPrinting);
	        checkSaveOrdersQuickly = (CheckBox) findViewById(R.id.checkSaveOrdersQuickly);
	        checkSaveOrdersAdministrator = (CheckBox) findViewById(R.id.checkSaveOrdersAdministrator);
	        checkSaveOrdersPassword = (CheckBox) findViewById(R.id.checkSaveOrdersPassword);
	        checkChangeTables = (CheckBox) findViewById(R.id.checkChangeTables);
	        checkUseBarcodeCard = (CheckBox) findViewById(R.id.checkUseBarcodeCard);
	        checkFieldCustomerPos = (CheckBox) findViewById(R.id.checkFieldCustomerPos);
	        checkShowMergeTable = (CheckBox) findViewById(R.id.checkShowMergeTable);
	        checkShowGiftPos = (CheckBox) findViewById(R.id.checkShowGiftPos);
	        checkAllowModifyAfterClosed = (CheckBox) findViewById(R.id.checkAllowModifyAfterClosed);
	        checkOffersMaterials = (CheckBox) findViewById(R.id.checkOffersMaterials);
	        checkCloseAfterDrawer = (CheckBox) findViewById(R.id.checkCloseAfterDrawer);
	        checkShowOpenDrawer = (CheckBox) findViewById(R.id.checkShowOpenDrawer);
	        checkAllowNegativeStocks = (CheckBox) findViewById(R.id.checkAllowNegativeStocks);
	        checkOffersTotalMaterials = (CheckBox) findViewById(R.id.checkOffersTotalMaterials);
	        checkShowAddressCust = (CheckBox) findViewById(R.id.checkShowAddressCust);
	        checkConsolidateNumberPOS = (CheckBox) findViewById(R.id.checkConsolidateNumberPOS);
	        checkShowImagePOS = (CheckBox) findViewById(R.id.checkShowImagePOS);
	        checkShowImageCard = (CheckBox) findViewById(R.id.checkShowImageCard);
	        checkRestartNumberDay = (CheckBox) findViewById(R.id.checkRestartNumberDay);
	        checkShowOnlyCustomers = (CheckBox) findViewById(R.id.checkShowOnlyCustomers);
	        checkQuickPriceTotal = (CheckBox) findViewById(R.id.checkQuickPriceTotal);
	        checkPosAllowCancel  = (CheckBox) findViewById(R.id.checkPosAllowCancel);
        	checkNotShowGroups  = (CheckBox) findViewById(R.id.checkNotShowGroups);
        	checkUsePosRequestsOnly  = (CheckBox) findViewById(R.id.checkUsePosRequestsOnly);
        	checkShowCalculatorAfterPrinting  = (CheckBox) findViewById(R.id.checkShowCalculatorAfterPrinting);
        	checkShowPaymentPrint  = (CheckBox) findViewById(R.id.checkShowPaymentPrint);
        	checkShowTypeBillPrint  = (CheckBox) findViewById(R.id.checkShowTypeBillPrint);
        	checkShowGroupsOneScreenPos  = (CheckBox) findViewById(R.id.checkShowGroupsOneScreenPos);
        	checkShowGroupsOneScreenMenu  = (CheckBox) findViewById(R.id.checkShowGroupsOneScreenMenu);
        	checkPriceOrder  = (CheckBox) findViewById(R.id.checkPriceOrder);
        	checkTotalOrder  = (CheckBox) findViewById(R.id.checkTotalOrder);        	
        	checkShowQtyPrint  = (CheckBox) findViewById(R.id.checkShowQtyPrint);
        	checkPatternsCodePrint  = (CheckBox) findViewById(R.id.checkPatternsCodePrint);
        	checkPrintLatinOrderDef  = (CheckBox) findViewById(R.id.checkPrintLatinOrderDef);
        	checkPrintTypePos  = (CheckBox) findViewById(R.id.checkPrintTypePos);
        	checkPrintTypePos  = (CheckBox) findViewById(R.id.checkPrintTypePos);
        	checkPrintStatePos  = (CheckBox) findViewById(R.id.checkPrintStatePos);
        	checkPrintPayTypePos  = (CheckBox) findViewById(R.id.checkPrintPayTypePos);
        	checkShowClosePos  = (CheckBox) findViewById(R.id.checkShowClosePos);
        	checkChangePriceTotalPos  = (CheckBox) findViewById(R.id.checkChangePriceTotalPos);
        	
			// The numeric fields are bound after the check boxes; checkShowPosScreen is bound in
			// this group but is still a plain check box.
			editGroupCountMenu = (ArbDBEditText) findViewById(R.id.editGroupCountMenu);
			editMaterialCountMenu = (ArbDBEditText) findViewById(R.id.editMaterialCountMenu);
			editGroupCountPos = (ArbDBEditText) findViewById(R.id.editGroupCountPos);
			editMaterialCountPos = (ArbDBEditText) findViewById(R.id.editMaterialCountPos);
			editTableCount = (ArbDBEditText) findViewById(R.id.editTableCount);
			editPriceCount = (ArbDBEditText) findViewById(R.id.editPriceCount);
			editGroupHeight = (ArbDBEditText) findViewById(R.id.editGroupHeight);
			editDetailsWidth = (ArbDBEditText) findViewById(R.id.editDetailsWidth);
			editUpdateTime = (ArbDBEditText) findViewById(R.id.editUpdateTime);
			editAddQty = (ArbDBEditText) findViewById(R.id.editAddQty);
			editMaxDaily = (ArbDBEditText) findViewById(R.id.editMaxDaily);
			checkShowPosScreen = (CheckBox) findViewById(R.id.checkShowPosScreen);
			editMaximumRoleSystem = (ArbDBEditText) findViewById(R.id.editMaximumRoleSystem);			
			
			// Each lookup editor is started with execute(this) right after it is bound and before
			// setSettingComponent gives it a GUID.
			editPartDef = (PartsEdit) findViewById(R.id.editPartDef);
			editPartDef.execute(this);			

			editPosPatternsDef = (PosPatternsEdit) findViewById(R.id.editPosPatternsDef);
			editPosPatternsDef.execute(this);			
			
			editOpenTableMaterials1 = (MaterialsEdit) findViewById(R.id.editOpenTableMaterials1);
			editOpenTableMaterials1.execute(this);			
			editOpenTableMaterials2 = (MaterialsEdit) findViewById(R.id.editOpenTableMaterials2);
			editOpenTableMaterials2.execute(this);			

			editMergeTime = (TimeEdit) findViewById(R.id.editMergeTime);
			editMergeTime.execute(this);
			
			// Outside Account, POS and SmartPos modes (as read from TypeApp.modeApp), the merge
			// time is disabled rather than hidden, so its loaded value stays visible but cannot be
			// changed.
			if((TypeApp.modeApp!=ArbDbTypeApp.ModeApp.Account)&&
			   (TypeApp.modeApp!=ArbDbTypeApp.ModeApp.POS)&&
			   (TypeApp.modeApp!=ArbDbTypeApp.ModeApp.SmartPos)){
				editMergeTime.setEnabled(false);
			}
			
			editShowroomsDef = (ShowroomsEdit) findViewById(R.id.editShowroomsDef);
			editShowroomsDef.execute(this);			
			
			editGroupsPosDef = (GroupsEdit) findViewById(R.id.editGroupsPosDef);
			editGroupsPosDef.execute(this);			

			// The spinner is started with the activity and a true flag before setIndex is called
			// on it in setSettingComponent.
			spinnerTypeRoleSystem = (TypeBillSpinner) findViewById(R.id.spinnerTypeRoleSystem);
			spinnerTypeRoleSystem.execute(this,true);
			
			// These two boxes must be bound before startSettingComponent, which may hide them; an
			// unbound field there would throw and skip everything after it.
			checkUseUnityOneSales  = (CheckBox) findViewById(R.id.checkUseUnityOneSales);
			checkCheckNegativeItemsPos  = (CheckBox) findViewById(R.id.checkCheckNegativeItemsPos);
			
			
        	// Visibility is settled before values are loaded. Hidden controls still receive their
        	// values and are still read back on save, so settings for hidden options keep whatever
        	// was loaded.
        	startSettingComponent();
        	setSettingComponent();
		} catch (Exception e) {
			// Errors from the whole setup share this one report code with writeSettingComponent.
			Global.addError("Acc330", e);
		}
	}


	/**
	 * Adjusts controls by ArbDbTypeApp.modeApp. Each block tests its mode on its own, so a mode
	 * can match more than one block; for example Part matches the first block and both Part blocks
	 * below. Hiding uses GONE, so hidden rows take no space. Hidden controls keep their loaded
	 * values and are still saved.
	 */
	private void startSettingComponent(){
		// Any mode outside Account, Business1, POS, SmartPos and Simplified loses the daily
		// maximum and merge time rows and the numbering, unit, negative-item, department, total
		// and type/state print options.
		if((ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.Account)&&
		   (ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.Business1)&&
		   (ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.POS)&&
		   (ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.SmartPos)&&
		   (ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.Simplified)){
			findViewById(R.id.layoutMaxDaily).setVisibility(View.GONE);
			findViewById(R.id.layoutMergeTime).setVisibility(View.GONE);
			checkConsolidateNumberPOS.setVisibility(View.GONE);
			checkRestartNumberDay.setVisibility(View.GONE);
			checkQuickPriceTotal.setVisibility(View.GONE);
			checkUseUnityOneSales.setVisibility(View.GONE);
			checkCheckNegativeItemsPos.setVisibility(View.GONE);
			checkPrintOrdersDepartments.setVisibility(View.GONE);
			checkTotalOrder.setVisibility(View.GONE);
			checkPrintTypePos.setVisibility(View.GONE);
			checkPrintStatePos.setVisibility(View.GONE);
		}
		// SmartPos hides order options, open-table materials, update time, every default lookup
		// row, add-quantity, price and table counts, and both catalogue option rows.
		if(ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.SmartPos){
			findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);			
			findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
			findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
			findViewById(R.id.layoutPartDef).setVisibility(View.GONE);
			findViewById(R.id.layoutPosPatternsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutGroupsPosDef).setVisibility(View.GONE);
			findViewById(R.id.layoutAddQty).setVisibility(View.GONE);
			findViewById(R.id.layoutPriceCount).setVisibility(View.GONE);
			findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
			findViewById(R.id.layoutCatalogueOption01).setVisibility(View.GONE);
			findViewById(R.id.layoutCatalogueOption02).setVisibility(View.GONE);
		}
		
		// Waiter1, Catalogue and Delivery hide the barcode card, drawer and remote print options.
		if((ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Waiter1)||
		   (ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Catalogue)||
		   (ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Delivery)){
			checkUseBarcodeCard.setVisibility(View.GONE);
			checkShowOpenDrawer.setVisibility(View.GONE);
			checkPrintRemoteSystem.setVisibility(View.GONE);
			checkCloseAfterDrawer.setVisibility(View.GONE);
		}
		// In Part mode the group count field is relabelled with the columns_orders text from
		// getLang, and the close option is shown explicitly.
		if(TypeApp.modeApp==ArbDbTypeApp.ModeApp.Part){		
			((TextView)findViewById(R.id.textGroupCountMenu)).setText(getLang(R.string.columns_orders));
			checkShowClosePos.setVisibility(View.VISIBLE);
		}
		// Save-by-administrator, save-by-password and the client row are kept only in Catalogue
		// mode; every other mode hides them.
		if(ArbDbTypeApp.modeApp!=ArbDbTypeApp.ModeApp.Catalogue){
			checkSaveOrdersAdministrator.setVisibility(View.GONE);
			checkSaveOrdersPassword.setVisibility(View.GONE);
			findViewById(R.id.layoutClientMain).setVisibility(View.GONE);
		}
		// Part mode makes the default-part row visible, whatever the other blocks or the layout
		// set.
		if(ArbDbTypeApp.modeApp==ArbDbTypeApp.ModeApp.Part){
			findViewById(R.id.layoutPartDef).setVisibility(View.VISIBLE);
		}
		// In demo mode the two save options stay visible but are disabled, so a user in Catalogue
		// mode sees their loaded values but cannot change them.
		if(ArbDbSecurity.isDemo()){
			checkSaveOrdersAdministrator.setEnabled(false);
			checkSaveOrdersPassword.setEnabled(false);
		}
	}
	
	/**
	 * Copies the inherited setting values into the widgets. It must cover the same values as
	 * writeSettingComponent: a value loaded here but not read back would be lost on save, and one
	 * read back but not loaded would save the widget's default.
	 */
	private void setSettingComponent(){
		checkSaveBillNegative.setChecked(isSaveBillNegative);
		checkShowBillNumber.setChecked(isShowBillNumber);
		checkShowPosPatternsTitle.setChecked(isShowPosPatternsTitle);
		checkShowPrice.setChecked(isShowPrice);
		checkShowQty.setChecked(isShowQty);
		checkPrintBillPos.setChecked(isPrintBillPos);
		checkSaveDatePrinting.setChecked(isSaveDatePrinting);
		
		checkAccumulationMaterial.setChecked(isAccumulationMaterial);
		checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
		
		checkPrintRemoteSystem.setChecked(isPrintRemoteSystem);
		checkPrintingOrdersAutomatically.setChecked(isPrintingOrdersAutomatically);
		checkPrintOrdersDepartments.setChecked(isPrintOrdersDepartments);
		checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
		checkSaveOrdersQuickly.setChecked(isSaveOrdersQuickly);
		checkSaveOrdersAdministrator.setChecked(isSaveOrdersAdministrator);
		checkSaveOrdersPassword.setChecked(isSaveOrdersPassword);
		checkChangeTables.setChecked(isChangeTables);
		checkShowHost.setChecked(isShowHost);
		checkUseBarcodeCard.setChecked(isUseBarcodeCard);
		checkFieldCustomerPos.setChecked(isFieldCustomerPos);
		checkShowMergeTable.setChecked(isShowMergeTable);
		checkShowGiftPos.setChecked(isShowGiftPos);
		checkShowPosScreen.setChecked(isShowPosScreen);
		checkAllowModifyAfterClosed.setChecked(isAllowModifyAfterClosed);
		checkOffersMaterials.setChecked(isOffersMaterials);
		checkCloseAfterDrawer.setChecked(isCloseAfterDrawer);
		checkShowOpenDrawer.setChecked(isShowOpenDrawer);
		checkAllowNegativeStocks.setChecked(isAllowNegativeStocks);
		// Set here among the check boxes, but read back last in writeSettingComponent.
		editMaximumRoleSystem.setInt(maximumRoleSystem);
		checkOffersTotalMaterials.setChecked(isOffersTotalMaterials);
		checkShowAddressCust.setChecked(isShowAddressCust);
		checkConsolidateNumberPOS.setChecked(isConsolidateNumberPOS);
		checkShowImagePOS.setChecked(isShowImagePOS);
		checkShowImageCard.setChecked(isShowImageCard);
		checkRestartNumberDay.setChecked(isRestartNumberDay);
		checkShowOnlyCustomers.setChecked(isShowOnlyCustomers);
		checkQuickPriceTotal.setChecked(isQuickPriceTotal);
		checkPosAllowCancel.setChecked(isPosAllowCancel);
		checkNotShowGroups.setChecked(isNotShowGroups);
		checkUsePosRequestsOnly.setChecked(isUsePosRequestsOnly);
		checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
		checkShowPaymentPrint.setChecked(isShowPaymentPrint);
		checkShowTypeBillPrint.setChecked(isShowTypeBillPrint);
		checkShowClosePos.setChecked(isShowClosePos);
		checkChangePriceTotalPos.setChecked(isChangePriceTotalPos);
		checkShowGroupsOneScreenPos.setChecked(isShowGroupsOneScreenPos);
		checkShowGroupsOneScreenMenu.setChecked(isShowGroupsOneScreenMenu);
		checkPriceOrder.setChecked(isPriceOrder);
		checkTotalOrder.setChecked(isTotalOrder);
		checkShowQtyPrint.setChecked(isShowQtyPrint);
		checkPatternsCodePrint.setChecked(isPatternsCodePrint);
		checkPrintLatinOrderDef.setChecked(isPrintLatinOrderDef);
		checkPrintTypePos.setChecked(isPrintTypePos);
		checkPrintStatePos.setChecked(isPrintStatePos);
		checkPrintPayTypePos.setChecked(isPrintPayTypePos);
		editGroupCountMenu.setInt(groupCountMenu);
		editMaterialCountMenu.setInt(materialCountMenu);
		editGroupCountPos.setInt(groupCountPos);
		editMaterialCountPos.setInt(materialCountPos);
		editTableCount.setInt(tableCount);
		editPriceCount.setInt(priceCount);
		editGroupHeight.setInt(groupHeight);
		editDetailsWidth.setInt(detailsWidth);
		checkUseUnityOneSales.setChecked(isUseUnityOneSales);
		checkCheckNegativeItemsPos.setChecked(isCheckNegativeItemsPos);
		editUpdateTime.setInt(updateTime);
		// Fills the field with setDouble2, while writeSettingComponent reads it back with
		// getDouble.
		editAddQty.setDouble2(numberAddQty);
		editMaxDaily.setInt(maxDaily);
		// The stored index selects the spinner entry directly.
		spinnerTypeRoleSystem.setIndex(typeRoleSystem);
		// GUID values are handed to the lookup editors after execute has been called on them in
		// onCreate.
		editPartDef.setGUID(partDef);
		editPosPatternsDef.setGUID(posPatternsDef);
		
		editOpenTableMaterials1.setGUID(openTableMaterials1);
		editOpenTableMaterials2.setGUID(openTableMaterials2);

		// The stored merge time string is shown as is; an empty field is turned back into "00:00"
		// only on save.
		editMergeTime.setTime(mergeTime1);
		
		editShowroomsDef.setGUID(showroomsDef);
		
		editGroupsPosDef.setGUID(groupsPosDef);
	}
	
	@Override
	public void writeSettingComponent(){
		super.writeSettingComponent();
		
		// An exception leaves every field already read with its new value and every later field
		// with its old one.
		try {
			// The four menu and POS count fields are read first, ahead of the check boxes.
			groupCountMenu = editGroupCountMenu.getInt();
			groupCountPos = editGroupCountPos.getInt();
			materialCountMenu = editMaterialCountMenu.getInt();
			materialCountPos = editMaterialCountPos.getInt();
			
			isSaveBillNegative = checkSaveBillNegative.isChecked();
			isShowBillNumber  = checkShowBillNumber.isChecked();
			isShowPosPatternsTitle = checkShowPosPatternsTitle.isChecked();
			isShowPrice = checkShowPrice.isChecked();
			isShowQty = checkShowQty.isChecked();
			isShowQty = checkShowQty.isChecked();
			isPrintBillPos = checkPrintBillPos.isChecked();
			isSaveDatePrinting = checkSaveDatePrinting.isChecked();
			
			isAccumulationMaterial = checkAccumulationMaterial.isChecked();
			isAccumulationMaterialInPrinter = checkAccumulationMaterialInPrinter.isChecked();
			
			isPrintRemoteSystem = checkPrintRemoteSystem.isChecked();
			isPrintingOrdersAutomatically = checkPrintingOrdersAutomatically.isChecked();
			isPrintOrdersDepartments = checkPrintOrdersDepartments.isChecked();
			isAllowModifyAfterPrinting = checkAllowModifyAfterPrinting.isChecked();
			isSaveOrdersQuickly = checkSaveOrdersQuickly.isChecked();
			isSaveOrdersAdministrator = checkSaveOrdersAdministrator.isChecked();
			isSaveOrdersPassword = checkSaveOrdersPassword.isChecked();
			isChangeTables = checkChangeTables.isChecked();
			isUseBarcodeCard = checkUseBarcodeCard.isChecked();
			isFieldCustomerPos = checkFieldCustomerPos.isChecked();
			isShowMergeTable = checkShowMergeTable.isChecked();
			isShowGiftPos = checkShowGiftPos.isChecked();
			isAllowModifyAfterClosed = checkAllowModifyAfterClosed.isChecked();
			isOffersMaterials = checkOffersMaterials.isChecked();
			isCloseAfterDrawer = checkCloseAfterDrawer.isChecked();
			isShowOpenDrawer = checkShowOpenDrawer.isChecked();
			isAllowNegativeStocks = checkAllowNegativeStocks.isChecked();
			isOffersTotalMaterials = checkOffersTotalMaterials.isChecked();
			isShowAddressCust = checkShowAddressCust.isChecked();
			isConsolidateNumberPOS = checkConsolidateNumberPOS.isChecked();
			isShowImagePOS = checkShowImagePOS.isChecked();
			isShowImageCard = checkShowImageCard.isChecked();
			isRestartNumberDay = checkRestartNumberDay.isChecked();
			isShowOnlyCustomers = checkShowOnlyCustomers.isChecked();
			isQuickPriceTotal = checkQuickPriceTotal.isChecked();
			isPosAllowCancel = checkPosAllowCancel.isChecked();
			isNotShowGroups = checkNotShowGroups.isChecked();
			isUsePosRequestsOnly = checkUsePosRequestsOnly.isChecked();
			isShowCalculatorAfterPrinting = checkShowCalculatorAfterPrinting.isChecked();
			isShowPaymentPrint = checkShowPaymentPrint.isChecked();
			isShowTypeBillPrint = checkShowTypeBillPrint.isChecked();
			isShowClosePos = checkShowClosePos.isChecked();
			isChangePriceTotalPos = checkChangePriceTotalPos.isChecked();
			isUseUnityOneSales = checkUseUnityOneSales.isChecked();
			isCheckNegativeItemsPos = checkCheckNegativeItemsPos.isChecked();
			isShowGroupsOneScreenPos = checkShowGroupsOneScreenPos.isChecked();
			isShowGroupsOneScreenMenu = checkShowGroupsOneScreenMenu.isChecked();
			isPriceOrder = checkPriceOrder.isChecked();
			isTotalOrder = checkTotalOrder.isChecked();
			isShowPosScreen = checkShowPosScreen.isChecked();
			isShowQtyPrint = checkShowQtyPrint.isChecked();
			isPatternsCodePrint = checkPatternsCodePrint.isChecked();
			isPrintLatinOrderDef = checkPrintLatinOrderDef.isChecked();
			isPrintTypePos = checkPrintTypePos.isChecked();
			isPrintStatePos = checkPrintStatePos.isChecked();
			isPrintPayTypePos = checkPrintPayTypePos.isChecked();
			// The table, price, height and width fields are read as entered; only updateTime and
			// mergeTime1 get a fallback.
			tableCount = editTableCount.getInt();
			priceCount = editPriceCount.getInt();
			groupHeight = editGroupHeight.getInt();
			detailsWidth = editDetailsWidth.getInt();
			updateTime = editUpdateTime.getInt();
			// Any update time below 1 becomes 30: 0 or -5 is stored as 30, while 1 stays 1.
			if(updateTime<1)
				updateTime = 30;
			// Read as a double, so a fractional add quantity such as 0.5 keeps its fraction.
			numberAddQty = editAddQty.getDouble();			
			maxDaily = editMaxDaily.getInt();			
			// The selected spinner position is stored as an index, matching setIndex in
			// setSettingComponent.
			typeRoleSystem=spinnerTypeRoleSystem.getIndex();
			isShowHost = checkShowHost.isChecked();
			partDef = editPartDef.getGUID();

			posPatternsDef = editPosPatternsDef.getGUID();
			
			openTableMaterials1 = editOpenTableMaterials1.getGUID();
			openTableMaterials2 = editOpenTableMaterials2.getGUID();

			// An empty time string is stored as "00:00", so the saved merge time is never the
			// empty string.
			mergeTime1 = editMergeTime.getTime();
			if(mergeTime1.equals(""))
				mergeTime1="00:00";

			// Showroom and POS group defaults are stored as GUIDs from their lookup editors.
			showroomsDef = editShowroomsDef.getGUID();

			groupsPosDef = editGroupsPosDef.getGUID();
			// Read last, although it is loaded among the check boxes in setSettingComponent.
			maximumRoleSystem = editMaximumRoleSystem.getInt();			
		} catch (Exception e) {
			// Uses the same report code as onCreate, so setup and save errors share one code.
			Global.addError("Acc330", e);
		}
	}						

}
