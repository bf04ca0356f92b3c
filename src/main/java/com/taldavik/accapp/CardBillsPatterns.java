/*
 * Edits rows of the BillsPatterns table for one pattern type, read from the intent extra "Type",
 * on a card screen built on ArbDbCardGeneral. startSetting finds the account, store, group and
 * cost pickers, spinners, numeric edits and checkboxes in the layout, lists the dependent tables,
 * and then calls the base startSetting. The overridden hooks move one row between database and
 * widgets: setStartFields declares the columns, getRecordFiled copies a cursor row into the
 * widgets, and addAndModifiedRowFiled binds widget values as statement parameters in the same
 * column order. isCheckBeforeAddModified can refuse a save. The two color fields hold converted
 * values shared by the setters, the pickers and the binder.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillTypeSpinner;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbColorPickerDialog;

public class CardBillsPatterns extends ArbDbCardGeneral {
	/**
	 * Ten account pickers which, with the store, group and cost editors below, cover the thirteen
	 * GUID columns; getRecordFiled fills each with setGUID and addAndModifiedRowFiled reads it
	 * back with getGUID.
	 */
	private AccountsEdit editDefBillAcc, editDefCashAcc, editDefBankAcc,
			editDefCardAcc, editDefDiscAcc, editDefExtraAcc, editDefTaxAcc,
			editDefVatAcc, editDefBonusAccGUID, editDefBonusContraAccGUID;
	/**
	 * Their selected indices are stored as plain ints in DefPrice and DefBonusPrice, and a nonzero
	 * bonus price index makes isCheckBeforeAddModified require both gift accounts.
	 */
	private PriceSpinner spinnerDefPrice, spinnerDefBonusPrice;
	private PaymentSpinner spinnerPayType;
	private BillTypeSpinner spinnerBillType;
	private StoresEdit editDefStore;
	private GroupsEdit editDefGroup;
	private CostEdit editCost;
	/**
	 * Loaded with setPrice from the DefExtra, DefDisc and DefTax columns and saved with getDouble,
	 * so a value round-trips as a double.
	 */
	private ArbDBEditText editDefExtra, editDefDisc, editDefTax;
	/**
	 * Each checkbox mirrors the boolean column with the same name after an "Is" prefix, for
	 * example checkAutoEntry and IsAutoEntry; checkNotes is looked up after the color buttons, but
	 * it is loaded and bound like the rest.
	 */
	private CheckBox checkAutoEntry, checkAffectCustPrice,
			checkAffectLastPrice, checkAffectCostPrice, checkAutoWarehouses,
			checkCostCenter, checkForceCostCenter, checkCostBelongsItems,
			checkCostBelongsCustomer, checkCostBelongsAccTotal, checkCostBelongsAccTotalContra, checkShowNumberRegester,
			checkUnity, checkPrice, checkVAT, checkCalVAT,
			checkFieldBonusQty, checkCostCenterItems,
			checkExtraValue, checkExtraRate, checkDiscValue, checkDiscRate,
			checkUseExtraRatio, checkUseTaxRatio, checkUseDiscRatio,
			checkShowDiscTable, checkShowDisc, checkShowTax, checkShowExtra,
			checkShowPayFirst, checkMandatoryNumberRegester, checkIncludeCustCashEntry, checkNotes;
	/**
	 * Pattern type taken from the intent; it picks the title, builds the whereField filter and is
	 * written into the Type column on save.
	 */
	private int typeBill = 0;
	private Button buttontColor1, buttontColor2;
	/**
	 * Hold colors already passed through Global.getColorDB, and these are the values bound into
	 * Color1 and Color2; startSetting overwrites the initial values through setColor1 and
	 * setColor2.
	 */
	public int colorCard1 = 16777215, colorCard2 = 16777215;

	/**
	 * The layout has to be set before startSetting, because every findViewById there looks up
	 * views in card_billspatterns.
	 */
	public void loadCreate() {
		setContentView(R.layout.card_billspatterns);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			// If the intent has no extras, this throws and the catch below skips all the remaining
			// widget wiring, leaving those fields null.
			typeBill = getIntent().getExtras().getInt("Type");
			String strTitle = Global.getLang(R.string.bills_patterns);
			// Pattern types other than Const.typeBillStander keep the generic bills_patterns
			// title.
			if (typeBill == Const.typeBillStander)
				strTitle = Global.getLang(R.string.standard_bills);
			((TextView) findViewById(R.id.textTitle)).setText(strTitle);
			tableName = "BillsPatterns";
			// For example, a typeBill of 2 gives the filter text "Type = 2".
			whereField = "Type = " + Integer.toString(typeBill);
			// The array length of five has to cover indices 0 to 4 used below; each entry pairs a
			// table with the column in it that holds a pattern GUID.
			deleteTable = new ArbDbSearchActivity.DeleteTables[5];
			addDeleteTable(0, "Bills", "BillsPatternsGUID");
			addDeleteTable(1, "TransferPatterns", "PatternsOutGUID");
			addDeleteTable(2, "TransferPatterns", "PatternsInGUID");
			addDeleteTable(3, "AssemblePatterns", "PatternsOutGUID");
			addDeleteTable(4, "AssemblePatterns", "PatternsInGUID");
			setAllowUser("bills_patterns");
			isOrderCard = true;

			// For each picker the label view is assigned before execute(this) is called, and the
			// same order is repeated for every account, store and group editor.
			editDefBillAcc = ((AccountsEdit) findViewById(R.id.editDefBillAcc));
			editDefBillAcc.textViewID = (TextView) findViewById(R.id.textDefBillAcc);
			editDefBillAcc.execute(this);

			editDefCashAcc = ((AccountsEdit) findViewById(R.id.editDefCashAcc));
			editDefCashAcc.textViewID = (TextView) findViewById(R.id.textDefCashAcc);
			editDefCashAcc.execute(this);

			editDefBankAcc = ((AccountsEdit) findViewById(R.id.editDefBankAcc));
			editDefBankAcc.textViewID = (TextView) findViewById(R.id.textDefBankAcc);
			editDefBankAcc.execute(this);

			editDefCardAcc = ((AccountsEdit) findViewById(R.id.editDefCardAcc));
			editDefCardAcc.textViewID = (TextView) findViewById(R.id.textDefCardAcc);
			editDefCardAcc.execute(this);

			editDefDiscAcc = ((AccountsEdit) findViewById(R.id.editDefDiscAcc));
			editDefDiscAcc.textViewID = (TextView) findViewById(R.id.textDefDiscAcc);
			editDefDiscAcc.execute(this);

			editDefExtraAcc = ((AccountsEdit) findViewById(R.id.editDefExtraAcc));
			editDefExtraAcc.textViewID = (TextView) findViewById(R.id.textDefExtraAcc);
			editDefExtraAcc.execute(this);

			editDefTaxAcc = ((AccountsEdit) findViewById(R.id.editDefTaxAcc));
			editDefTaxAcc.textViewID = (TextView) findViewById(R.id.textDefTaxAcc);
			editDefTaxAcc.execute(this);

			editDefVatAcc = ((AccountsEdit) findViewById(R.id.editDefVatAcc));
			editDefVatAcc.textViewID = (TextView) findViewById(R.id.textDefVatAcc);
			editDefVatAcc.execute(this);

			editDefBonusAccGUID = ((AccountsEdit) findViewById(R.id.editDefBonusAccGUID));
			editDefBonusAccGUID.textViewID = (TextView) findViewById(R.id.textDefBonusAccGUID);
			editDefBonusAccGUID.execute(this);

			editDefBonusContraAccGUID = ((AccountsEdit) findViewById(R.id.editDefBonusContraAccGUID));
			editDefBonusContraAccGUID.textViewID = (TextView) findViewById(R.id.textDefBonusContraAccGUID);
			editDefBonusContraAccGUID.execute(this);

			editDefStore = ((StoresEdit) findViewById(R.id.editDefStore));
			editDefStore.textViewID = (TextView) findViewById(R.id.textDefStore);
			editDefStore.execute(this);

			editDefGroup = ((GroupsEdit) findViewById(R.id.editDefGroup));
			editDefGroup.textViewID = (TextView) findViewById(R.id.textDefGroup);
			editDefGroup.execute(this);

			spinnerBillType = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
			spinnerBillType.execute(this);

			spinnerDefPrice = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
			spinnerDefPrice.execute(this, false);

			spinnerDefBonusPrice = (PriceSpinner) findViewById(R.id.spinnerDefBonusPrice);
			spinnerDefBonusPrice.execute(this, false);

			spinnerPayType = (PaymentSpinner) findViewById(R.id.spinnerPayType);
			spinnerPayType.execute(this, false, true);

			editCost = ((CostEdit) findViewById(R.id.editCost));
			editCost.execute(this);

			editDefExtra = (ArbDBEditText) findViewById(R.id.editDefExtra);
			editDefDisc = (ArbDBEditText) findViewById(R.id.editDefDisc);
			editDefTax = (ArbDBEditText) findViewById(R.id.editDefTax);

			checkAutoEntry = (CheckBox) findViewById(R.id.checkAutoEntry);
			checkAffectCustPrice = (CheckBox) findViewById(R.id.checkAffectCustPrice);
			checkAffectLastPrice = (CheckBox) findViewById(R.id.checkAffectLastPrice);
			checkAffectCostPrice = (CheckBox) findViewById(R.id.checkAffectCostPrice);
			checkAutoWarehouses = (CheckBox) findViewById(R.id.checkAutoWarehouses);
			checkCostCenter = (CheckBox) findViewById(R.id.checkCostCenter);
			checkForceCostCenter = (CheckBox) findViewById(R.id.checkForceCostCenter);
			checkCostBelongsItems = (CheckBox) findViewById(R.id.checkCostBelongsItems);
			checkCostBelongsCustomer = (CheckBox) findViewById(R.id.checkCostBelongsCustomer);
			checkCostBelongsAccTotal = (CheckBox) findViewById(R.id.checkCostBelongsAccTotal);
			checkCostBelongsAccTotalContra = (CheckBox) findViewById(R.id.checkCostBelongsAccTotalContra);
			checkShowNumberRegester = (CheckBox) findViewById(R.id.checkShowNumberRegester);
			checkUnity = (CheckBox) findViewById(R.id.checkUnity);
			checkPrice = (CheckBox) findViewById(R.id.checkPrice);
			checkVAT = (CheckBox) findViewById(R.id.checkVAT);
			checkCalVAT = (CheckBox) findViewById(R.id.checkCalVAT);
			checkFieldBonusQty = (CheckBox) findViewById(R.id.checkFieldBonusQty);
			checkCostCenterItems = (CheckBox) findViewById(R.id.checkCostCenterItems);
			checkExtraValue = (CheckBox) findViewById(R.id.checkExtraValue);
			checkExtraRate = (CheckBox) findViewById(R.id.checkExtraRate);
			checkDiscValue = (CheckBox) findViewById(R.id.checkDiscValue);
			checkDiscRate = (CheckBox) findViewById(R.id.checkDiscRate);
			checkUseExtraRatio = (CheckBox) findViewById(R.id.checkUseExtraRatio);
			checkUseTaxRatio = (CheckBox) findViewById(R.id.checkUseTaxRatio);
			checkUseDiscRatio = (CheckBox) findViewById(R.id.checkUseDiscRatio);
			checkShowDiscTable = (CheckBox) findViewById(R.id.checkShowDiscTable);
			checkShowDisc = (CheckBox) findViewById(R.id.checkShowDisc);
			checkShowTax = (CheckBox) findViewById(R.id.checkShowTax);
			checkShowExtra = (CheckBox) findViewById(R.id.checkShowExtra);
			checkShowPayFirst = (CheckBox) findViewById(R.id.checkShowPayFirst);
			checkMandatoryNumberRegester = (CheckBox) findViewById(R.id.checkMandatoryNumberRegester);
			checkIncludeCustCashEntry = (CheckBox) findViewById(R.id.checkIncludeCustCashEntry);

			// Each color button gets its click listener and then starts white through the setter,
			// which also sets the matching colorCard field.
			buttontColor1 = (Button) findViewById(R.id.buttontColor1);
			buttontColor1.setOnClickListener(new color1_clicker());
			setColor1(Color.WHITE);
			buttontColor2 = (Button) findViewById(R.id.buttontColor2);
			buttontColor2.setOnClickListener(new color2_clicker());
			setColor2(Color.WHITE);

			checkNotes = (CheckBox) findViewById(R.id.checkNotes);

			isEnableRefreshData = true;

			// In demo mode fifteen checkboxes are disabled; they still show the loaded state and
			// are still bound on save.
			if (ArbDbSecurity.isDemo()) {
				checkVAT.setEnabled(false);
				checkFieldBonusQty.setEnabled(false);
				checkCostCenterItems.setEnabled(false);
				checkExtraValue.setEnabled(false);
				checkExtraRate.setEnabled(false);
				checkDiscValue.setEnabled(false);
				checkDiscRate.setEnabled(false);
				checkCostCenter.setEnabled(false);
				checkForceCostCenter.setEnabled(false);
				checkCostBelongsItems.setEnabled(false);
				checkCostBelongsCustomer.setEnabled(false);
				checkCostBelongsAccTotal.setEnabled(false);
				checkCostBelongsAccTotalContra.setEnabled(false);
				checkShowNumberRegester.setEnabled(false);
				checkIncludeCustCashEntry.setEnabled(false);
			}
		} catch (Exception e) {
			// Any failure here stops the wiring of the remaining widgets, but the error is only
			// logged.
			Global.addError("Acc591", e);
		}
		// The base setup runs after the fields are wired, and it runs even if the block above
		// failed.
		super.startSetting();
		// A separate try keeps a missing header view from affecting the setup that came before.
		try {
			((TextView) findViewById(R.id.textTableFields)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.textBillingProperties)).setGravity(Gravity.CENTER);
			((TextView) findViewById(R.id.textCostCenterFields)).setGravity(Gravity.CENTER);
		} catch (Exception e) {
			Global.addError("Acc591", e);
		}
	}

	/**
	 * Declares the columns in the exact order that addAndModifiedRowFiled binds them (13 GUIDs, 3
	 * prices, 3 ints, 33 booleans, then Type, DefPayType and the two colors), so a new column
	 * needs a matching bind at the same position.
	 */
	@Override
	public void setStartFields() {
		addField("DefBillAccGUID", TTypeField.Guid);
		addField("DefCashAccGUID", TTypeField.Guid);
		addField("DefBankAccGUID", TTypeField.Guid);
		addField("DefCardAccGUID", TTypeField.Guid);
		addField("DefDiscAccGUID", TTypeField.Guid);
		addField("DefExtraAccGUID", TTypeField.Guid);
		addField("DefTaxAccGUID", TTypeField.Guid);
		addField("DefVatAccGUID", TTypeField.Guid);
		addField("DefBonusAccGUID", TTypeField.Guid);
		addField("DefBonusContraAccGUID", TTypeField.Guid);
		addField("DefStoreGUID", TTypeField.Guid);
		addField("DefGroupGUID", TTypeField.Guid);
		addField("CostGUID", TTypeField.Guid);
		addField("DefTax", TTypeField.Price);
		addField("DefDisc", TTypeField.Price);
		addField("DefExtra", TTypeField.Price);
		addField("BillType", TTypeField.Int);
		addField("DefPrice", TTypeField.Int);
		addField("DefBonusPrice", TTypeField.Int);
		addField("IsAutoEntry", TTypeField.Boolean);
		addField("IsAffectCustPrice", TTypeField.Boolean);
		addField("IsAffectLastPrice", TTypeField.Boolean);
		addField("IsAffectCostPrice", TTypeField.Boolean);
		addField("IsAutoWarehouses", TTypeField.Boolean);
		addField("IsCostCenter", TTypeField.Boolean);
		addField("IsForceCostCenter", TTypeField.Boolean);
		addField("IsCostBelongsItems", TTypeField.Boolean);
		addField("IsCostBelongsCustomer", TTypeField.Boolean);
		addField("IsCostBelongsAccTotal", TTypeField.Boolean);
		addField("IsCostBelongsAccTotalContra", TTypeField.Boolean);
		addField("IsShowNumberRegester", TTypeField.Boolean);
		addField("IsUnity", TTypeField.Boolean);
		addField("IsPrice", TTypeField.Boolean);
		addField("IsVAT", TTypeField.Boolean);
		addField("IsCalVAT", TTypeField.Boolean);
		addField("IsFieldBonusQty", TTypeField.Boolean);
		addField("IsCostCenterItems", TTypeField.Boolean);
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
		addField("IsMandatoryNumberRegester", TTypeField.Boolean);
		addField("IsIncludeCustCashEntry", TTypeField.Boolean);

		addField("IsNotes", TTypeField.Boolean);
		// IsInput and Type come from no widget: IsInput is worked out from the bill type index and
		// Type from typeBill when the row is bound.
		addField("IsInput", TTypeField.Boolean);
		addField("Type", TTypeField.Int);
		addField("DefPayType", TTypeField.Int);
		addField("Color1", TTypeField.Int);
		addField("Color2", TTypeField.Int);
	}

	/**
	 * After the base class clears the row, the colors go back to white and the payment spinner
	 * goes to index 1, so a new pattern starts with these defaults and not with the previous row's
	 * values.
	 */
	@Override
	public void clearRow(boolean rememberSomeInfo) {
		super.clearRow(rememberSomeInfo);
		try {
			setColor1(Color.WHITE);
			setColor2(Color.WHITE);
			spinnerPayType.setSelection(1);
		} catch (Exception e) {
			Global.addError("Acc172", e);
		}
	}

	/**
	 * Copies one cursor row into the widgets; the spinners take the stored ints directly as
	 * selection indices, and IsInput and Type are not read back because saving recomputes them.
	 */
	@Override
	public void getRecordFiled(ArbDbCursor cursor) {
		try {
			editDefBillAcc.setGUID(cursor.getGuid("DefBillAccGUID"));
			editDefCashAcc.setGUID(cursor.getGuid("DefCashAccGUID"));
			editDefBankAcc.setGUID(cursor.getGuid("DefBankAccGUID"));
			editDefCardAcc.setGUID(cursor.getGuid("DefCardAccGUID"));
			editDefDiscAcc.setGUID(cursor.getGuid("DefDiscAccGUID"));
			editDefExtraAcc.setGUID(cursor.getGuid("DefExtraAccGUID"));
			editDefTaxAcc.setGUID(cursor.getGuid("DefTaxAccGUID"));
			editDefVatAcc.setGUID(cursor.getGuid("DefVatAccGUID"));
			editDefBonusAccGUID.setGUID(cursor.getGuid("DefBonusAccGUID"));
			editDefBonusContraAccGUID.setGUID(cursor
					.getGuid("DefBonusContraAccGUID"));
			editDefStore.setGUID(cursor.getGuid("DefStoreGUID"));
			editDefGroup.setGUID(cursor.getGuid("DefGroupGUID"));
			editCost.setGUID(cursor.getGuid("CostGUID"));

			editDefTax.setPrice(cursor.getDouble("DefTax"));
			editDefDisc.setPrice(cursor.getDouble("DefDisc"));
			editDefExtra.setPrice(cursor.getDouble("DefExtra"));
			// The stored BillType is used as the spinner index, which matches how it is saved with
			// getIndex.
			int iBillType = cursor.getInt("BillType");
			spinnerBillType.setSelection(iBillType);
			spinnerDefPrice.setSelection(cursor.getInt("DefPrice"));
			spinnerDefBonusPrice.setSelection(cursor.getInt("DefBonusPrice"));
			checkAutoEntry.setChecked(cursor.getBool("IsAutoEntry"));
			checkAffectCustPrice.setChecked(cursor.getBool("IsAffectCustPrice"));
			checkAffectLastPrice.setChecked(cursor.getBool("IsAffectLastPrice"));
			checkAffectCostPrice.setChecked(cursor.getBool("IsAffectCostPrice"));
			checkAutoWarehouses.setChecked(cursor.getBool("IsAutoWarehouses"));
			checkCostCenter.setChecked(cursor.getBool("IsCostCenter"));
			checkForceCostCenter.setChecked(cursor.getBool("IsForceCostCenter"));
			checkCostBelongsItems.setChecked(cursor
					.getBool("IsCostBelongsItems"));
			checkCostBelongsCustomer.setChecked(cursor
					.getBool("IsCostBelongsCustomer"));
			checkCostBelongsAccTotal.setChecked(cursor
					.getBool("IsCostBelongsAccTotal"));
			checkCostBelongsAccTotalContra.setChecked(cursor
					.getBool("IsCostBelongsAccTotalContra"));
			checkShowNumberRegester.setChecked(cursor
					.getBool("IsShowNumberRegester"));
			checkUnity.setChecked(cursor.getBool("IsUnity"));
			checkPrice.setChecked(cursor.getBool("IsPrice"));
			checkVAT.setChecked(cursor.getBool("IsVAT"));
			checkCalVAT.setChecked(cursor.getBool("IsCalVAT"));
			checkFieldBonusQty.setChecked(cursor.getBool("IsFieldBonusQty"));
			checkCostCenterItems
					.setChecked(cursor.getBool("IsCostCenterItems"));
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
			checkMandatoryNumberRegester.setChecked(cursor
					.getBool("IsMandatoryNumberRegester"));
			checkIncludeCustCashEntry.setChecked(cursor.getBool("IsIncludeCustCashEntry"));
			checkNotes.setChecked(cursor.getBool("IsNotes"));
			spinnerPayType.setSelection(cursor.getInt("DefPayType"));
			// Colors go through setColor1 and setColor2 so that both the colorCard fields and the
			// button backgrounds follow the stored row.
			setColor1(cursor.getColor("Color1"));
			setColor2(cursor.getColor("Color2"));
		} catch (Exception e) {
			// A failure on any column leaves that widget and all later ones showing their previous
			// values.
			Global.addError("Acc171", e);
		}
	}

	/**
	 * Binds the 57 columns starting at the parameter after count and returns the last index used;
	 * for example, count 0 binds parameters 1 to 57 and returns 57.
	 */
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement stmt, int count) {
		// count is moved forward before every bind, so on entry it points at the last parameter
		// already filled by the caller.
		count++;
		try {
			stmt.bindGuid(count, editDefBillAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefCashAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefBankAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefCardAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefDiscAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefExtraAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefTaxAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefVatAcc.getGUID());
			count++;
			stmt.bindGuid(count, editDefBonusAccGUID.getGUID());
			count++;
			stmt.bindGuid(count, editDefBonusContraAccGUID.getGUID());
			count++;
			stmt.bindGuid(count, editDefStore.getGUID());
			count++;
			stmt.bindGuid(count, editDefGroup.getGUID());
			count++;
			stmt.bindGuid(count, editCost.getGUID());

			count++;
			stmt.bindDouble(count, editDefTax.getDouble());
			count++;
			stmt.bindDouble(count, editDefDisc.getDouble());
			count++;
			stmt.bindDouble(count, editDefExtra.getDouble());

			count++;
			stmt.bindInt(count, spinnerBillType.getIndex());
			count++;
			stmt.bindInt(count, spinnerDefPrice.getIndex());
			count++;
			stmt.bindInt(count, spinnerDefBonusPrice.getIndex());
			count++;
			stmt.bindBool(count, checkAutoEntry.isChecked());
			count++;
			stmt.bindBool(count, checkAffectCustPrice.isChecked());
			count++;
			stmt.bindBool(count, checkAffectLastPrice.isChecked());
			count++;
			stmt.bindBool(count, checkAffectCostPrice.isChecked());
			count++;
			stmt.bindBool(count, checkAutoWarehouses.isChecked());
			count++;
			stmt.bindBool(count, checkCostCenter.isChecked());
			count++;
			stmt.bindBool(count, checkForceCostCenter.isChecked());
			count++;
			stmt.bindBool(count, checkCostBelongsItems.isChecked());
			count++;
			stmt.bindBool(count, checkCostBelongsCustomer.isChecked());
			count++;
			stmt.bindBool(count, checkCostBelongsAccTotal.isChecked());
			count++;
			stmt.bindBool(count, checkCostBelongsAccTotalContra.isChecked());
			count++;
			stmt.bindBool(count, checkShowNumberRegester.isChecked());
			count++;
			stmt.bindBool(count, checkUnity.isChecked());
			count++;
			stmt.bindBool(count, checkPrice.isChecked());
			count++;
			stmt.bindBool(count, checkVAT.isChecked());
			count++;
			stmt.bindBool(count, checkCalVAT.isChecked());
			count++;
			stmt.bindBool(count, checkFieldBonusQty.isChecked());
			count++;
			stmt.bindBool(count, checkCostCenterItems.isChecked());
			count++;
			stmt.bindBool(count, checkExtraValue.isChecked());
			count++;
			stmt.bindBool(count, checkExtraRate.isChecked());
			count++;
			stmt.bindBool(count, checkDiscValue.isChecked());
			count++;
			stmt.bindBool(count, checkDiscRate.isChecked());
			count++;
			stmt.bindBool(count, checkUseExtraRatio.isChecked());
			count++;
			stmt.bindBool(count, checkUseTaxRatio.isChecked());
			count++;
			stmt.bindBool(count, checkUseDiscRatio.isChecked());
			count++;
			stmt.bindBool(count, checkShowDiscTable.isChecked());
			count++;
			stmt.bindBool(count, checkShowDisc.isChecked());
			count++;
			stmt.bindBool(count, checkShowTax.isChecked());
			count++;
			stmt.bindBool(count, checkShowExtra.isChecked());
			count++;
			stmt.bindBool(count, checkShowPayFirst.isChecked());
			count++;
			stmt.bindBool(count, checkMandatoryNumberRegester.isChecked());
			count++;
			stmt.bindBool(count, checkIncludeCustCashEntry.isChecked());
			count++;
			stmt.bindBool(count, checkNotes.isChecked());
			count++;
			// IsInput is 1 for bill type indices 0, 3 and 4 and 0 for any other index; for
			// example, index 1 stores 0.
			int iBillType = spinnerBillType.getIndex();
			stmt.bindInt(
					count,
					(iBillType == 0 || iBillType == 3 || iBillType == 4) ? 1
							: 0);
			count++;
			// Type comes from the intent and not from a widget, so a pattern always saves under
			// the type the screen was opened with.
			stmt.bindInt(count, typeBill);
			count++;
			stmt.bindInt(count, spinnerPayType.getIndex());
			count++;
			// The already converted colorCard values are bound here, not the raw colors shown on
			// the buttons.
			stmt.bindInt(count, colorCard1);
			count++;
			stmt.bindInt(count, colorCard2);
		} catch (Exception e) {
			// After a failed bind the returned count reflects only the parameters bound before the
			// exception.
			Global.addError("Acc174", e);
		}
		return count;
	}

	/**
	 * Refuses the save, showing one message, on the first rule that fails; the result of the base
	 * check is called but not used.
	 */
	@Override
	public boolean isCheckBeforeAddModified() {
		super.isCheckBeforeAddModified();
		// Check materials and cash accounts
		if (checkAutoEntry.isChecked()) {
			// An exception in this block is only logged, so the check goes on to the gift accounts
			// instead of refusing the save.
			try {
				// With auto entry checked, a bill account or cash account whose GUID is the
				// all-zero GUID stops the save; the bill account is checked first.
				if (editDefBillAcc.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_materials_account);
					return false;
				}
				if (editDefCashAcc.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_cash_account);
					return false;
				}
			} catch (Exception e) {
				Global.addError("Acc206", e);
			}
		}
		// Check account of Gifts
		if (spinnerDefBonusPrice.getIndex() != 0) {
			// For example, a bonus price index of 2 with a bonus account set but an all-zero
			// contra account shows meg_please_make_gifts_account and returns false.
			if (editDefBonusAccGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_please_sure_gifts_account);
				return false;
			}
			if (editDefBonusContraAccGUID.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_please_make_gifts_account);
				return false;
			}
		}
		// Reached when auto entry is off or both accounts passed, and when the bonus price index
		// is 0 or both gift accounts passed.
		return true;
	}

	/**
	 * Stores the database form of the color for saving and paints the button with the
	 * Global.getColorHex form; both come from the same input color.
	 */
	public void setColor1(int color) {
		try {
			colorCard1 = Global.getColorDB(color);
			// The button shows the getColorHex conversion, while colorCard1 keeps the getColorDB
			// one.
			buttontColor1.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}

	public void setColor2(int color) {
		try {
			colorCard2 = Global.getColorDB(color);
			buttontColor2.setBackgroundColor(Global.getColorHex(color));
		} catch (Exception e) {
			Global.addError("Acc206", e);
		}
	}

	/**
	 * Opens a color picker for the first color; clicks are ignored unless isAdd or isModified is
	 * set, so the color can change only while a row is being added or edited.
	 */
	private class color1_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (!(isAdd || isModified))
					return;
				// The dialog starts from colorCard1, the stored database form, and its callback
				// hands the chosen color to setColor1.
				ArbColorPickerDialog dlg = new ArbColorPickerDialog(
						CardBillsPatterns.this, colorCard1,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								setColor1(color);
							}
						});
				dlg.setTitle(getLang(R.string.pick_color));
				dlg.show();
			} catch (Exception e) {
				Global.addError("Acc206", e);
			}
		}
	}

	/**
	 * Same as the first handler, but reads colorCard2 and applies the chosen color with setColor2.
	 */
	private class color2_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if (!(isAdd || isModified))
					return;
				// Seeding the dialog with colorCard2 means reopening it starts from the color
				// chosen last.
				ArbColorPickerDialog dlg = new ArbColorPickerDialog(
						CardBillsPatterns.this, colorCard2,
						new ArbColorPickerDialog.OnColorSelectedListener() {
							@Override
							public void colorSelected(Integer color) {
								setColor2(color);
							}
						});
				dlg.setTitle(getLang(R.string.pick_color));
				dlg.show();
			} catch (Exception e) {
				Global.addError("Acc206", e);
			}
		}
	}
}
