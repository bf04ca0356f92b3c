/*
 * Provides an edit card for rows of the PosPatterns table on top of ArbDbCardGeneral, with one
 * widget for each stored column. loadCreate inflates the layout and runs startSetting, which names
 * the table, registers one delete-table entry for Pos, binds the widgets, hides the table-related
 * rows outside restaurant mode and disables six options in demo mode before the base setup runs.
 * setStartFields declares 67 columns in a fixed order. getRecordFiled copies a cursor's values
 * into the widgets by column name, and addAndModifiedRowFiled binds the widget values back into a
 * statement by position in that same order. isCheckBeforeAddModified refuses a save when the
 * customer or bills-pattern GUID equals the all-zero string, and each step logs its exceptions
 * through Global.addError under its own code.
 */
package com.taldavik.accapp;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosTypeMergeSpinner;
import com.taldavik.acclib.PosTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.TaxesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Only the persistence hooks are overridden; record navigation, clearing and the save flow come
 * from ArbDbCardGeneral. Every widget field is assigned in startSetting, so the other methods rely
 * on it having run first.
 */
public class CardPosPatterns extends ArbDbCardGeneral {
	/**
	 * Holds the default customer GUID. isCheckBeforeAddModified rejects a save while it equals the
	 * all-zero GUID.
	 */
	private CustomersEdit editDefCustGUID;
	private StoresEdit editStores;
	private PosTypeSpinner spinnerPosType;
	private PosTypeMergeSpinner spinnerPosTypeMerge;
	/**
	 * spinnerPayType and spinnerPayCust are both PaymentSpinner instances, set up with the same
	 * arguments but stored in different columns, DefPayType and DefPayCust.
	 */
	private PaymentSpinner spinnerPayType;
	private PaymentSpinner spinnerPayCust;
	private TypeBillSpinner spinnerTypeBill;
	private TypeBillSpinner spinnerTypeBillHost;
	private StateBillSpinner spinnerState;
	/**
	 * The four price spinners map one-to-one onto the DefPrice0 to DefPrice3 integer columns,
	 * storing the selected index rather than a price.
	 */
	private PriceSpinner spinnerDefPrice0;
	private PriceSpinner spinnerDefPrice1;
	private PriceSpinner spinnerDefPrice2;
	private PriceSpinner spinnerDefPrice3;
	/**
	 * Holds the bills-pattern GUID, which, like the default customer, must not be the all-zero
	 * GUID when saving.
	 */
	private BillsPatternsEdit editBillsPatterns;
	/**
	 * The three default amounts are plain ArbDBEditText widgets: they are read with getDouble and
	 * written with setPrice, matching the Price field type.
	 */
	private ArbDBEditText editDefExtra;
	private ArbDBEditText editDefDisc;
	private ArbDBEditText editDefTax;
	private TaxesEdit editInternalVatGUID;
	private PrintersEdit editPrinters;
	private CheckBox checkTableUsed;
	private CheckBox checkUseQuickPrice;
	private CheckBox checkShowUserOnlyBills;
	/**
	 * This checkbox and the next two have different column names: checkShowHangingBills maps to
	 * IsShowHoldBills, checkShowClosedBills to IsShowCloseBills and checkShowDeletedBills to
	 * IsShowDeleteBills.
	 */
	private CheckBox checkShowHangingBills;
	private CheckBox checkShowClosedBills;
	private CheckBox checkShowDeletedBills;
	private CheckBox checkCloseAfterPrint;
	private CheckBox checkShowPrint;
	private CheckBox checkShowGroupMaster;
	private CheckBox checkTable;
	private CheckBox checkShowTable;
	private CheckBox checkShowHost;
	private CheckBox checkShowType;
	private CheckBox checkShowPayType;
	private CheckBox checkShowDelivery;
	private CheckBox checkShowSearch;
	private CheckBox checkShowBarcode;
	/**
	 * The checkbox fields are declared in a different order from the columns. Binding follows
	 * setStartFields, not this list, so reorder neither one to match the other.
	 */
	private CheckBox checkUnity;
	private CheckBox checkVAT;
	private CheckBox checkCalVAT;
	private CheckBox checkChangePrice;
	private CheckBox checkBarcode;
	private CheckBox checkAddress;
	private CheckBox checkNotes;
	private CheckBox checkShowOrder;
	private CheckBox checkShowDate;
	private CheckBox checkShowLocation;
	private CheckBox checkShowState;
	private CheckBox checkShowGift;
	private CheckBox checkAllowCancel;
	private CheckBox checkDeleteFinal;
	private CheckBox checkButDelivery;
	private CheckBox checkNewAfterOrder;
	private CheckBox checkShowMerge;
	private CheckBox checkFieldBonusQty;
	private CheckBox checkExtraValue;
	private CheckBox checkExtraRate;
	private CheckBox checkDiscValue;
	private CheckBox checkDiscRate;
	private CheckBox checkUseExtraRatio;
	private CheckBox checkUseTaxRatio;
	private CheckBox checkUseDiscRatio;
	private CheckBox checkShowDiscTable;
	private CheckBox checkShowDisc;
	private CheckBox checkShowTax;
	private CheckBox checkShowExtra;
	private CheckBox checkShowPayFirst;
	private CheckBox checkShowEditor;

	@Override
	public void loadCreate() {
		// The layout must be set before startSetting, because every findViewById call there
		// resolves against it.
		setContentView(R.layout.card_pospatterns);
		startSetting();
	}	
	
	@Override
	public void startSetting() {
		try {
			String title = getLang(R.string.pos_patterns);
			((TextView)findViewById(R.id.textTitle)).setText(title);
						
			// tableName and deleteTable are inherited fields. They are set before
			// super.startSetting runs, so the base setup sees them.
			tableName = "PosPatterns";
			// The array is sized for exactly one entry, so index 0 in addDeleteTable is its only
			// valid slot. Adding a second related table means growing this array first.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Pos", "PosPatternsGUID");
			
			// The permission key is bills_patterns rather than a name based on this card's own
			// table.
			setAllowUser("bills_patterns");
			isOrderCard = true;
		
			// Each custom editor or spinner is looked up and then given this card through execute.
			// A widget used before its execute call has not been bound to the card.
			editDefCustGUID = (CustomersEdit)findViewById(R.id.editDefCustGUID);
			editDefCustGUID.execute(this);
			editStores = (StoresEdit)findViewById(R.id.editStores);
			editStores.execute(this);
			spinnerPosType = (PosTypeSpinner)findViewById(R.id.spinnerPosType);
			spinnerPosType.execute(this);
			spinnerPosTypeMerge = (PosTypeMergeSpinner)findViewById(R.id.spinnerPosTypeMerge);
			spinnerPosTypeMerge.execute(this);
			spinnerPayType = (PaymentSpinner)findViewById(R.id.spinnerPayType);
			// Both payment spinners receive the same two extra flags, and the price, bill-type and
			// state spinners below each receive a single false.
			spinnerPayType.execute(this, false, true);
			spinnerPayCust = (PaymentSpinner)findViewById(R.id.spinnerPayCust);
			spinnerPayCust.execute(this, false, true);
			spinnerDefPrice0 = (PriceSpinner)findViewById(R.id.spinnerDefPrice0);
			spinnerDefPrice0.execute(this, false);
			spinnerDefPrice1 = (PriceSpinner)findViewById(R.id.spinnerDefPrice1);
			spinnerDefPrice1.execute(this, false);
			spinnerDefPrice2 = (PriceSpinner)findViewById(R.id.spinnerDefPrice2);
			spinnerDefPrice2.execute(this, false);
			spinnerDefPrice3 = (PriceSpinner)findViewById(R.id.spinnerDefPrice3);
			spinnerDefPrice3.execute(this, false);
			spinnerTypeBill = (TypeBillSpinner)findViewById(R.id.spinnerTypeBill);
			spinnerTypeBill.execute(this, false);
			spinnerTypeBillHost = (TypeBillSpinner)findViewById(R.id.spinnerTypeBillHost);
			spinnerTypeBillHost.execute(this, false);
			spinnerState = (StateBillSpinner)findViewById(R.id.spinnerState);
			spinnerState.execute(this, false);
			editBillsPatterns = (BillsPatternsEdit)findViewById(R.id.editBillsPatterns);
			editBillsPatterns.execute(this);
			editDefExtra = (ArbDBEditText)findViewById(R.id.editDefExtra);
			editDefDisc = (ArbDBEditText)findViewById(R.id.editDefDisc);
			editDefTax = (ArbDBEditText)findViewById(R.id.editDefTax);
			editInternalVatGUID = (TaxesEdit)findViewById(R.id.editInternalVatGUID);
			// textViewID is assigned before execute is called, for both this editor and
			// editPrinters below.
			editInternalVatGUID.textViewID = (TextView)findViewById(R.id.textInternalVatGUID);
			editInternalVatGUID.execute(this);
			editPrinters = (PrintersEdit)findViewById(R.id.editPrinters);
			editPrinters.textViewID = (TextView)findViewById(R.id.textPrinters);
			editPrinters.execute(this);
			checkTableUsed = (CheckBox)findViewById(R.id.checkTableUsed);
			checkUseQuickPrice = (CheckBox)findViewById(R.id.checkUseQuickPrice);
			checkShowUserOnlyBills = (CheckBox)findViewById(R.id.checkShowUserOnlyBills);
			checkShowHangingBills = (CheckBox)findViewById(R.id.checkShowHangingBills);
			checkShowClosedBills = (CheckBox)findViewById(R.id.checkShowClosedBills);
			checkShowDeletedBills = (CheckBox)findViewById(R.id.checkShowDeletedBills);
			checkCloseAfterPrint = (CheckBox)findViewById(R.id.checkCloseAfterPrint);
			checkShowPrint = (CheckBox)findViewById(R.id.checkShowPrint);
			checkShowGroupMaster = (CheckBox)findViewById(R.id.checkShowGroupMaster);
			checkTable = (CheckBox)findViewById(R.id.checkTable);
			checkShowTable = (CheckBox)findViewById(R.id.checkShowTable);
			checkShowHost = (CheckBox)findViewById(R.id.checkShowHost);			
			checkShowType = (CheckBox)findViewById(R.id.checkShowType);
			checkShowPayType = (CheckBox)findViewById(R.id.checkShowPayType);
			checkShowDelivery = (CheckBox)findViewById(R.id.checkShowDelivery);
			checkShowSearch = (CheckBox)findViewById(R.id.checkShowSearch);
			checkShowBarcode = (CheckBox)findViewById(R.id.checkShowBarcode);
			checkUnity = (CheckBox)findViewById(R.id.checkUnity);
			checkVAT = (CheckBox)findViewById(R.id.checkVAT);
			checkCalVAT = (CheckBox)findViewById(R.id.checkCalVAT);
			checkChangePrice = (CheckBox)findViewById(R.id.checkChangePrice);
			checkBarcode = (CheckBox)findViewById(R.id.checkBarcode);
			checkAddress = (CheckBox)findViewById(R.id.checkAddress);
			checkNotes = (CheckBox)findViewById(R.id.checkNotes);
			checkShowOrder = (CheckBox)findViewById(R.id.checkShowOrder);
			checkShowDate = (CheckBox)findViewById(R.id.checkShowDate);
			checkShowLocation = (CheckBox)findViewById(R.id.checkShowLocation);
			checkShowState = (CheckBox)findViewById(R.id.checkShowState);
			checkShowGift = (CheckBox)findViewById(R.id.checkShowGift);
			checkAllowCancel = (CheckBox)findViewById(R.id.checkAllowCancel);
			checkDeleteFinal = (CheckBox)findViewById(R.id.checkDeleteFinal);
			checkButDelivery = (CheckBox)findViewById(R.id.checkButDelivery);
			checkNewAfterOrder = (CheckBox)findViewById(R.id.checkNewAfterOrder);
			checkShowMerge = (CheckBox)findViewById(R.id.checkShowMerge);
			checkFieldBonusQty = (CheckBox)findViewById(R.id.checkFieldBonusQty);
			checkExtraValue = (CheckBox)findViewById(R.id.checkExtraValue);
			checkExtraRate = (CheckBox)findViewById(R.id.checkExtraRate);
			checkDiscValue = (CheckBox)findViewById(R.id.checkDiscValue);
			checkDiscRate = (CheckBox)findViewById(R.id.checkDiscRate);
			checkUseExtraRatio = (CheckBox)findViewById(R.id.checkUseExtraRatio);
			checkUseTaxRatio = (CheckBox)findViewById(R.id.checkUseTaxRatio);
			checkUseDiscRatio = (CheckBox)findViewById(R.id.checkUseDiscRatio);
			checkShowDiscTable = (CheckBox)findViewById(R.id.checkShowDiscTable);
			checkShowDisc = (CheckBox)findViewById(R.id.checkShowDisc);
			checkShowTax = (CheckBox)findViewById(R.id.checkShowTax);
			checkShowExtra = (CheckBox)findViewById(R.id.checkShowExtra);
			checkShowPayFirst = (CheckBox)findViewById(R.id.checkShowPayFirst);
			checkShowEditor = (CheckBox)findViewById(R.id.checkShowEditor);
			
			// The rows hidden here still have live checkboxes and spinners. getRecordFiled and
			// addAndModifiedRowFiled keep loading and saving their values, so a record keeps its
			// stored table settings even while they are not visible.
			if (!Setting.isPosRestaurant()) {
				// إذا كان عمل المحل عام لا داعي لوضع حقل الطاولة 
				findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
				findViewById(R.id.layoutTable).setVisibility(View.GONE);
				findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
				findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
				findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
				findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
				findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
				findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
			}
			
			// In demo mode these six checkboxes become read-only, but their current checked state
			// is still bound on save, so values already loaded from the record are written back
			// unchanged.
			if (ArbDbSecurity.isDemo()) {
				checkVAT.setEnabled(false);
				checkFieldBonusQty.setEnabled(false);
				checkExtraValue.setEnabled(false);
				checkExtraRate.setEnabled(false);
				checkDiscValue.setEnabled(false);
				checkDiscRate.setEnabled(false);
			}
			
			// If any statement above throws, the rest of this block is skipped, including this
			// flag, and the exception is logged as Acc615. Fields after the failing lookup then
			// stay null for the other methods.
			isEnableRefreshData = true;
		} catch (Exception e) {
			Global.addError("Acc615", e);
		}
		
		// The base setup runs even when the block above failed, and it runs after all the fields
		// it may read have been assigned.
		super.startSetting();
		
		// The four section headers are centered only after the base setup has run, in their own
		// try block, so a failure here is logged as Acc591 without affecting the setup above.
		try {
			((TextView)findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textOptionsShow)).setGravity(Gravity.CENTER);
			((TextView)findViewById(R.id.textValidityOptions)).setGravity(Gravity.CENTER);			
		} catch (Exception e) {
			Global.addError("Acc591", e);
		}
	}
	
	@Override
	public void setStartFields() {
		// The column order here is the binding order: addAndModifiedRowFiled binds values
		// positionally with ++i in exactly this sequence. Inserting, removing or moving a column
		// here without the same change there shifts every later value into the wrong column.
		addField("DefCustGUID", TTypeField.Guid);
		addField("BillsPatternsGUID", TTypeField.Guid);		
		addField("StoreGUID", TTypeField.Guid);
		addField("PrinterGUID", TTypeField.Guid);
		addField("Type", TTypeField.Int);
		addField("TypeMerge", TTypeField.Int);
		addField("DefPayType", TTypeField.Int);		
		addField("DefPayCust", TTypeField.Int);
		addField("DefTypeBill", TTypeField.Int);
		addField("DefTypeBillHost", TTypeField.Int);
		addField("DefStateBill", TTypeField.Int);
		addField("DefPrice0", TTypeField.Int);
		addField("DefPrice1", TTypeField.Int);		
		addField("DefPrice2", TTypeField.Int);
		addField("DefPrice3", TTypeField.Int);
		addField("DefExtra", TTypeField.Price);
		addField("DefDisc", TTypeField.Price);
		addField("DefTax", TTypeField.Price);
		addField("InternalVatGUID", TTypeField.Guid);
		// There are 19 non-boolean columns above this line and 48 boolean columns from here to the
		// end, 67 in all. That count is how far addAndModifiedRowFiled advances its index.
		addField("IsTableUsed", TTypeField.Boolean);
		addField("IsUseQuickPrice", TTypeField.Boolean);
		addField("IsShowUserOnlyBills", TTypeField.Boolean);
		addField("IsShowHoldBills", TTypeField.Boolean);
		addField("IsShowCloseBills", TTypeField.Boolean);
		addField("IsShowDeleteBills", TTypeField.Boolean);
		addField("IsCloseAfterPrint", TTypeField.Boolean);
		addField("IsShowPrint", TTypeField.Boolean);
		addField("IsShowGroupMaster", TTypeField.Boolean);
		addField("IsTable", TTypeField.Boolean);		
		addField("IsShowTable", TTypeField.Boolean);
		addField("IsShowHost", TTypeField.Boolean);		
		addField("IsShowType", TTypeField.Boolean);
		addField("IsShowPayType", TTypeField.Boolean);
		addField("IsShowDelivery", TTypeField.Boolean);
		addField("IsShowSearch", TTypeField.Boolean);
		addField("IsShowBarcode", TTypeField.Boolean);		
		addField("IsShowOrder", TTypeField.Boolean);
		addField("IsShowDate", TTypeField.Boolean);
		addField("IsShowLocation", TTypeField.Boolean);
		addField("IsShowState", TTypeField.Boolean);
		addField("IsShowGift", TTypeField.Boolean);
		addField("IsAllowCancel", TTypeField.Boolean);
		addField("IsDeleteFinal", TTypeField.Boolean);
		addField("IsButDelivery", TTypeField.Boolean);
		addField("IsNewAfterOrder", TTypeField.Boolean);
		addField("IsShowMerge", TTypeField.Boolean);
		addField("IsUnity", TTypeField.Boolean);
		addField("IsVAT", TTypeField.Boolean);
		addField("IsCalVAT", TTypeField.Boolean);
		addField("IsFieldBonusQty", TTypeField.Boolean);
		addField("IsExtraValue", TTypeField.Boolean);
		addField("IsExtraRate", TTypeField.Boolean);
		addField("IsDiscValue", TTypeField.Boolean);
		addField("IsDiscRate", TTypeField.Boolean);		
		addField("IsUseExtraRatio", TTypeField.Boolean);
		addField("IsUseTaxRatio", TTypeField.Boolean);
		addField("IsUseDiscRatio", TTypeField.Boolean);
		addField("IsShowDiscTable", TTypeField.Boolean);
		addField("IsShowDisc", TTypeField.Boolean);
		addField("IsShowTax", TTypeField.Boolean);
		addField("IsShowExtra", TTypeField.Boolean);
		addField("IsShowPayFirst", TTypeField.Boolean);
		addField("IsShowEditor", TTypeField.Boolean);	
		addField("IsChangePrice", TTypeField.Boolean);
		addField("IsBarcode", TTypeField.Boolean);
		addField("IsAddress", TTypeField.Boolean);
		addField("IsNotes", TTypeField.Boolean);
	}
	
	@Override
	public void clearRow(boolean showToast) {
		// Only delegates to the base class, which is where clearing the widgets is handled.
		super.clearRow(showToast);
	}
	
	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
		try {
			editDefCustGUID.setGUID(cursor.getGuid("DefCustGUID"));
			editBillsPatterns.setGUID(cursor.getGuid("BillsPatternsGUID"));
			editStores.setGUID(cursor.getGuid("StoreGUID"));
			editPrinters.setGUID(cursor.getGuid("PrinterGUID"));
			// Integer columns are applied as spinner positions through setIndex, so the stored
			// number is the option's position in the spinner, not a separate code.
			spinnerPosType.setIndex(cursor.getInt("Type"));
			spinnerPosTypeMerge.setIndex(cursor.getInt("TypeMerge"));
			spinnerPayType.setIndex(cursor.getInt("DefPayType"));
			spinnerPayCust.setIndex(cursor.getInt("DefPayCust"));
			spinnerTypeBill.setIndex(cursor.getInt("DefTypeBill"));
			spinnerTypeBillHost.setIndex(cursor.getInt("DefTypeBillHost"));
			spinnerState.setIndex(cursor.getInt("DefStateBill"));
			spinnerDefPrice0.setIndex(cursor.getInt("DefPrice0"));
			spinnerDefPrice1.setIndex(cursor.getInt("DefPrice1"));
			spinnerDefPrice2.setIndex(cursor.getInt("DefPrice2"));	
			spinnerDefPrice3.setIndex(cursor.getInt("DefPrice3"));		
			// Amounts come back with getDouble and go into the edit boxes with setPrice, mirroring
			// getDouble and bindDouble when saving.
			editDefExtra.setPrice(cursor.getDouble("DefExtra"));
			editDefDisc.setPrice(cursor.getDouble("DefDisc"));
			editDefTax.setPrice(cursor.getDouble("DefTax"));
			editInternalVatGUID.setGUID(cursor.getGuid("InternalVatGUID"));
			
			// Hidden and demo-disabled checkboxes are still set from the cursor here.
			checkTableUsed.setChecked(cursor.getBool("IsTableUsed"));
			checkUseQuickPrice.setChecked(cursor.getBool("IsUseQuickPrice"));
			checkShowUserOnlyBills.setChecked(cursor.getBool("IsShowUserOnlyBills"));
			checkShowHangingBills.setChecked(cursor.getBool("IsShowHoldBills"));
			checkShowClosedBills.setChecked(cursor.getBool("IsShowCloseBills"));
			checkShowDeletedBills.setChecked(cursor.getBool("IsShowDeleteBills"));					
			checkCloseAfterPrint.setChecked(cursor.getBool("IsCloseAfterPrint"));
			checkShowPrint.setChecked(cursor.getBool("IsShowPrint"));
			checkShowGroupMaster.setChecked(cursor.getBool("IsShowGroupMaster"));
			checkTable.setChecked(cursor.getBool("IsTable"));
			checkShowTable.setChecked(cursor.getBool("IsShowTable"));
			checkShowHost.setChecked(cursor.getBool("IsShowHost"));
			checkShowType.setChecked(cursor.getBool("IsShowType"));
			checkShowPayType.setChecked(cursor.getBool("IsShowPayType"));
			checkShowDelivery.setChecked(cursor.getBool("IsShowDelivery"));
			checkShowSearch.setChecked(cursor.getBool("IsShowSearch"));
			checkShowBarcode.setChecked(cursor.getBool("IsShowBarcode"));
			checkShowOrder.setChecked(cursor.getBool("IsShowOrder"));
			checkShowDate.setChecked(cursor.getBool("IsShowDate"));
			checkShowLocation.setChecked(cursor.getBool("IsShowLocation"));
			checkShowState.setChecked(cursor.getBool("IsShowState"));
			checkShowGift.setChecked(cursor.getBool("IsShowGift"));
			checkAllowCancel.setChecked(cursor.getBool("IsAllowCancel"));
			checkDeleteFinal.setChecked(cursor.getBool("IsDeleteFinal"));
			checkButDelivery.setChecked(cursor.getBool("IsButDelivery"));
			checkNewAfterOrder.setChecked(cursor.getBool("IsNewAfterOrder"));
			checkShowMerge.setChecked(cursor.getBool("IsShowMerge"));
			checkUnity.setChecked(cursor.getBool("IsUnity"));
			checkVAT.setChecked(cursor.getBool("IsVAT"));
			checkCalVAT.setChecked(cursor.getBool("IsCalVAT"));
			checkFieldBonusQty.setChecked(cursor.getBool("IsFieldBonusQty"));
			checkExtraValue.setChecked(cursor.getBool("IsExtraValue"));
			checkExtraRate.setChecked(cursor.getBool("IsExtraRate"));
			checkDiscValue.setChecked(cursor.getBool("IsDiscValue"));
			checkDiscRate.setChecked(cursor.getBool("IsDiscRate"));
			checkUseExtraRatio.setChecked(cursor.getBool("IsUseExtraRatio"));
			checkUseTaxRatio.setChecked(cursor.getBool("IsUseTaxRatio"));
			checkUseDiscRatio.setChecked(cursor.getBool("IsUseDiscRatio"));
			checkShowDiscTable.setChecked(cursor.getBool("IsShowDiscTable"));
			checkShowDisc.setChecked(cursor.getBool("IsShowDisc"));
			checkShowTax.setChecked(cursor.getBool("IsShowTax"));
			checkShowExtra.setChecked(cursor.getBool("IsShowExtra"));
			checkShowPayFirst.setChecked(cursor.getBool("IsShowPayFirst"));
			checkShowEditor.setChecked(cursor.getBool("IsShowEditor"));
			checkChangePrice.setChecked(cursor.getBool("IsChangePrice"));
			checkBarcode.setChecked(cursor.getBool("IsBarcode"));
			checkAddress.setChecked(cursor.getBool("IsAddress"));
			checkNotes.setChecked(cursor.getBool("IsNotes"));
		} catch (Exception e) {
			Global.addError("Acc171", e);
		}
	}	
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt, int i) {
		try {
			// The four GUIDs come first, in the order DefCustGUID, BillsPatternsGUID, StoreGUID,
			// PrinterGUID, as declared in setStartFields, even though editStores and editPrinters
			// were set up in a different order in startSetting.
			stmt.bindGuid(++i, editDefCustGUID.getGUID());	
			stmt.bindGuid(++i, editBillsPatterns.getGUID());
			stmt.bindGuid(++i, editStores.getGUID());
			stmt.bindGuid(++i, editPrinters.getGUID());
			stmt.bindInt(++i, spinnerPosType.getIndex());
			stmt.bindInt(++i, spinnerPosTypeMerge.getIndex());
			stmt.bindInt(++i, spinnerPayType.getIndex());			
			stmt.bindInt(++i, spinnerPayCust.getIndex());
			stmt.bindInt(++i, spinnerTypeBill.getIndex());
			stmt.bindInt(++i, spinnerTypeBillHost.getIndex());
			stmt.bindInt(++i, spinnerState.getIndex());
			stmt.bindInt(++i, spinnerDefPrice0.getIndex());
			stmt.bindInt(++i, spinnerDefPrice1.getIndex());			
			stmt.bindInt(++i, spinnerDefPrice2.getIndex());
			stmt.bindInt(++i, spinnerDefPrice3.getIndex());
			stmt.bindDouble(++i, editDefExtra.getDouble());
			stmt.bindDouble(++i, editDefDisc.getDouble());
			stmt.bindDouble(++i, editDefTax.getDouble());
			// InternalVatGUID comes after the three amounts, as its column does, which puts it
			// 19th and ends the non-boolean block.
			stmt.bindGuid(++i, editInternalVatGUID.getGUID());
			
			// The booleans follow setStartFields exactly, so the first checkbox takes index i+20
			// of the incoming value. With i = 0, checkTableUsed binds to 20 and checkNotes to 67.
			stmt.bindBool(++i, checkTableUsed.isChecked());
			stmt.bindBool(++i, checkUseQuickPrice.isChecked());
			stmt.bindBool(++i, checkShowUserOnlyBills.isChecked());
			stmt.bindBool(++i, checkShowHangingBills.isChecked());
			stmt.bindBool(++i, checkShowClosedBills.isChecked());
			stmt.bindBool(++i, checkShowDeletedBills.isChecked());									
			stmt.bindBool(++i, checkCloseAfterPrint.isChecked());
			stmt.bindBool(++i, checkShowPrint.isChecked());			
			stmt.bindBool(++i, checkShowGroupMaster.isChecked());
			stmt.bindBool(++i, checkTable.isChecked());
			stmt.bindBool(++i, checkShowTable.isChecked());
			stmt.bindBool(++i, checkShowHost.isChecked());
			stmt.bindBool(++i, checkShowType.isChecked());			
			stmt.bindBool(++i, checkShowPayType.isChecked());
			stmt.bindBool(++i, checkShowDelivery.isChecked());
			stmt.bindBool(++i, checkShowSearch.isChecked());
			stmt.bindBool(++i, checkShowBarcode.isChecked());			
			stmt.bindBool(++i, checkShowOrder.isChecked());
			stmt.bindBool(++i, checkShowDate.isChecked());
			stmt.bindBool(++i, checkShowLocation.isChecked());
			stmt.bindBool(++i, checkShowState.isChecked());
			stmt.bindBool(++i, checkShowGift.isChecked());
			stmt.bindBool(++i, checkAllowCancel.isChecked());
			stmt.bindBool(++i, checkDeleteFinal.isChecked());
			stmt.bindBool(++i, checkButDelivery.isChecked());
			stmt.bindBool(++i, checkNewAfterOrder.isChecked());
			stmt.bindBool(++i, checkShowMerge.isChecked());
			stmt.bindBool(++i, checkUnity.isChecked());
			stmt.bindBool(++i, checkVAT.isChecked());
			stmt.bindBool(++i, checkCalVAT.isChecked());
			stmt.bindBool(++i, checkFieldBonusQty.isChecked());
			stmt.bindBool(++i, checkExtraValue.isChecked());
			stmt.bindBool(++i, checkExtraRate.isChecked());
			stmt.bindBool(++i, checkDiscValue.isChecked());
			stmt.bindBool(++i, checkDiscRate.isChecked());
			stmt.bindBool(++i, checkUseExtraRatio.isChecked());
			stmt.bindBool(++i, checkUseTaxRatio.isChecked());
			stmt.bindBool(++i, checkUseDiscRatio.isChecked());
			stmt.bindBool(++i, checkShowDiscTable.isChecked());
			stmt.bindBool(++i, checkShowDisc.isChecked());
			stmt.bindBool(++i, checkShowTax.isChecked());			
			stmt.bindBool(++i, checkShowExtra.isChecked());
			stmt.bindBool(++i, checkShowPayFirst.isChecked());
			stmt.bindBool(++i, checkShowEditor.isChecked());
			stmt.bindBool(++i, checkChangePrice.isChecked());
			stmt.bindBool(++i, checkBarcode.isChecked());
			stmt.bindBool(++i, checkAddress.isChecked());
			stmt.bindBool(++i, checkNotes.isChecked());
		} catch (Exception e) {
			// On an exception the error is logged as Acc174 and i is still returned. It then
			// counts only the values bound before the failure.
			Global.addError("Acc174", e);
		}
		
		// The caller receives the last bound index and can use it to continue numbering any
		// placeholders of its own.
		return i;
	}	
	
	@Override
	public boolean isCheckBeforeAddModified() {
		// The base check runs first, but its return value is not used. The outcome of this method
		// comes only from the two GUID comparisons below.
		super.isCheckBeforeAddModified();
		
		// getGUID is compared as a string with the all-zero GUID. On a match the customer message
		// is shown and the save is refused before the bills-pattern check runs, so only one
		// message appears even when both fields match.
		if (editDefCustGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_customer);
			return false;
		}
		// Checked only once the customer passes. A match shows the bill message and returns false.
		if (editBillsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			Global.showMes(R.string.meg_check_bill);
			return false;
		}
		
		// Only when neither GUID equals the all-zero string does the save proceed.
		return true;
	}
}
