/*
 * Runs a bill entry screen built on BillsBase. startSetting binds the header widgets, applies
 * defaults from billsPatterns and registers listeners; from then on, payment, customer and
 * currency changes keep the account, balance label, price field and exchange rate in step. Those
 * handlers share the isChangeCustomers flag, so a change made by code does not cascade back
 * through them. getRecord loads one bill row and fills the widgets on the UI thread. saveBill
 * validates the header before handing it to addRowBill or modifiedRowBill, and printing first
 * saves pending changes inside a transaction on a worker thread.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsGeneral extends BillsBase {

	/**
	 * Customer picker; startSetting sets its holdField1 to "DefPrice", and changeCustomers reads
	 * that value back through getHold1 to choose the customer's price field.
	 */
	public CustomersEdit editCustomers;
	private CostEdit editCost;
	public StoresEdit editStores;
	private AccountsEdit editAccounts;
	private ArbDBEditTotal editTie;
	private PaymentSpinner spinnerPayment;
	private CurrencySpinner spinnerCurrency;
	/**
	 * GUID of the entry bond linked to the loaded bill. clearRow resets it, getRecord fills it
	 * from the EntryGUID column, and changeEntry and clickEntryBonds read it.
	 */
	public String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Guard against re-entry. While it is true, changePayment and changeAccounts return at once
	 * and changeCustomers skips its account sync. startSetting and getRecord set it while they
	 * fill widgets, so that those updates do not trigger account lookups.
	 */
	private boolean isChangeCustomers = false;

	/**
	 * Handles the two arrow layouts. The Integer tag set in startSetting picks the direction:
	 * posUpID steps the view level down by one and posDownID steps it up by one.
	 */
	private class details_click implements View.OnClickListener {
		public void onClick(View view) {
			int type = (Integer) view.getTag();
			if (type == posUpID) {
				setViewRestBill(-1);
			} else if (type == posDownID) {
				setViewRestBill(+1);
			}
		}
	}

	/**
	 * Setup order matters here: widgets are bound first, then the base setup runs with
	 * startButton, then listeners are attached while isChangeCustomers is true. Layout visibility
	 * follows the bill pattern flags, and the mode-specific hiding comes last so that it overrides
	 * the view level applied by setViewRestBill(0).
	 */
	@Override
	public void startSetting() {
		try {
			isActiveChangeCard = true;
			isSearchButton = true;
			isShowCodeCard = false;
			isLatinCard = false;
			// The image and colour cards follow one setting, and layoutImage is only made visible
			// here, never hidden, when the setting is off.
			isImageCard = Setting.isShowAdditionalBill;
			isColorCard = Setting.isShowAdditionalBill;
			if (isImageCard) {
				findViewById(R.id.layoutImage).setVisibility(View.VISIBLE);
			}

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);

			editNumberRegester = (ArbDBEditTotal) findViewById(R.id.editNumberRegester);
			editNumberRegester.setHint(getLang(R.string.reference_number));
			
			editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
			editAccounts.textViewID = (TextView) findViewById(R.id.textAccounts);
			editAccounts.execute(this);
			// The account is cleared before the pattern's default cash account is set, so a new
			// screen always starts on that account.
			editAccounts.clear();
			editAccounts.setGUID(billsPatterns.defCashAccGUID);

			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.textViewID = (TextView) findViewById(R.id.textCustomers);
			editCustomers.holdField1 = "DefPrice";
			editCustomers.execute(this);
			editCustomers.clear();

			// The filter must not be empty before the next step, because the TypeBalance clauses
			// are appended with a leading " and ".
			if (editCustomers.whereField.equals("")) {
				editCustomers.whereField = "(IsView = 1)";
			}

			// Limits customers to those whose account has an allowed TypeBalance. defTypeBill 0 or
			// 2 allows TypeBalance 0 or 2; defTypeBill 1 or 3 allows 0 or 1; any other defTypeBill
			// adds no clause.
			if (billsPatterns.defTypeBill == 0 || billsPatterns.defTypeBill == 2) {
				editCustomers.whereField = editCustomers.whereField + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 2) ";
			} else if (billsPatterns.defTypeBill == 1 || billsPatterns.defTypeBill == 3) {
				editCustomers.whereField = editCustomers.whereField + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";
			}
			
			editStores = (StoresEdit) findViewById(R.id.editStores);
			editStores.textViewID = (TextView) findViewById(R.id.textStores);
			editStores.execute(this);
			editStores.setGUID(billsPatterns.defStoreGUID);

			editCost = (CostEdit) findViewById(R.id.editCost);
			editCost.execute(this);

			spinnerPayment = (PaymentSpinner) findViewById(R.id.spinnerPayment);
			// The third argument is true only when defCardAccGUID differs from the all-zero GUID.
			spinnerPayment.execute(this, false, !billsPatterns.defCardAccGUID.equals("00000000-0000-0000-0000-000000000000"));

			spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);

			editTie = (ArbDBEditTotal) findViewById(R.id.editTie);
			
			((TextView) findViewById(R.id.textExtra)).setText(Global.getNameExtra());
			
			startButton(true);
			super.startSetting();
			// Raised here so that events fired while the listeners and currency defaults are being
			// set up do not run the payment/customer sync. It is lowered again just before
			// setViewRestBill(0).
			isChangeCustomers = true;

			editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String name) {
					changeCustomers(guid);
				}
			});
			
			// Selecting an account triggers nothing here.
			editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String name) {
				}
			});

			// Runs before the currency listener is attached, so indexChangeCurrency already holds
			// the default index when the first selection event arrives.
			setDefCurrency();

			spinnerPayment.setOnSetSpinner(new ArbDbSpinner.OnSetSpinner() {
				public void onSetSpinner(int position) {
					changePayment();

				}
			});
			spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					changeCurrency(i);
				}
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			LinearLayout layout;

			// The tags are read back by details_click to tell the up and down arrows apart.
			layout = (LinearLayout) findViewById(R.id.layoutPosUpView);
			layout.setTag(posUpID);
			layout.setOnClickListener(new details_click());

			layout = (LinearLayout) findViewById(R.id.layoutPosDownView);
			layout.setTag(posDownID);
			layout.setOnClickListener(new details_click());
			
			if (!billsPatterns.isShowTax) {
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
			}
			
			if (!billsPatterns.isShowDisc) {
				findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			}
			
			if (!billsPatterns.isShowDiscTable) {
				findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
			}

			if (!billsPatterns.isFieldVAT) {
				findViewById(R.id.layoutVAT).setVisibility(View.GONE);
			}
			
			if (!billsPatterns.isShowExtra) {
				findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			}

			// The net row is hidden only when tax, discount and extra are all hidden. The discount
			// table and VAT flags do not count toward this.
			if (!billsPatterns.isShowTax && !billsPatterns.isShowDisc &&  !billsPatterns.isShowExtra) {
				findViewById(R.id.layoutNet).setVisibility(View.GONE);
			}
			
			isChangeCustomers = false;
			// The customer label switches to "supplier" for every defTypeBill except 1 and 3.
			if (billsPatterns.defTypeBill != 1 && billsPatterns.defTypeBill != 3) {
				((TextView) findViewById(R.id.textCustomers)).setText(getLang(R.string.supplier));
			}

			// Index 0 re-applies the stored view level without changing it or saving it.
			setViewRestBill(0);

			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
				findViewById(R.id.textStores).setEnabled(false);
				editStores.setReadOnly();
			}
			editTotal.setReadOnly();
			editNet.setReadOnly();
			startChangeCard();
			
			// POS and SmartPos modes hide the whole header, including the arrow layout and the
			// item details layout.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutArrowMainBill).setVisibility(View.GONE);
				findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Global.addError("Acc408", e);
		}
	}

	/**
	 * Picks the bill account from the payment index: 0 gives the default cash account, 2 the bank
	 * account and 3 the card account. Index 1 gives the chosen customer's own AccountGUID, read
	 * from the Customers table; if no customer is chosen, the account is left as it is. Patterns
	 * with defTypeRow 2 never change the account this way.
	 */
	private void changePayment() {
		try {
			if (billsPatterns.defTypeRow == 2) {
				return;
			}
			if (isChangeCustomers) {
				return;
			}

			isChangeCustomers = true;
			try {

			Global.addMes("changePayment: 00");
			int paymentType = spinnerPayment.getIndex();
			// The payment layout is updated before the account lookup, so the visibility is
			// correct even if the lookup throws.
			changeViewPaymentFirst(paymentType);
			String guid = editCustomers.getGUID();

			if (paymentType == 0) {
				// نقدي
				editAccounts.setGUID(billsPatterns.defCashAccGUID);
			} else if (paymentType == 2) {
				// حساب مصرفي
				editAccounts.setGUID(billsPatterns.defBankAccGUID);
			} else if (paymentType == 3) {
				// بطاقة إئتمانية
				editAccounts.setGUID(billsPatterns.defCardAccGUID);
			} else if (paymentType == 1 && !guid.equals("00000000-0000-0000-0000-000000000000")) {
				// آجل
				String accountGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + guid + "'");
				editAccounts.setGUID(accountGUID);
			}

			} finally {
				// Lowering the flag in finally keeps a failed lookup from leaving every later
				// payment and customer event blocked.
				isChangeCustomers = false;
			}

		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * layoutPayment shows only when isAutoEntry is set and the flag for the current payment type
	 * is on. For example, isAutoEntry true with type 2 and isShowPaymentBank false gives GONE;
	 * type 3 always gives GONE.
	 */
	private void changeViewPaymentFirst(int paymentType) {
		try{
			if (billsPatterns.isAutoEntry && paymentType == 0 && billsPatterns.isShowPaymentCash) {
				// نقدي
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			} else if (billsPatterns.isAutoEntry && paymentType == 1 && billsPatterns.isShowPaymentFuture) {
				// آجل
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			} else if (billsPatterns.isAutoEntry && paymentType == 2 && billsPatterns.isShowPaymentBank) {
				// حساب مصرفي
				findViewById(R.id.layoutPayment).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layoutPayment).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * Resets the currency to the default and records its index as the last fetched one, with the
	 * exchange rate field at 1.0.
	 */
	private void setDefCurrency() {
		try{
			spinnerCurrency.setDefault();
			indexChangeCurrency = spinnerCurrency.getIndex();
			editTie.setPrice(1.0);
		} catch (Exception e) {
			Global.addError("Acc489", e);
		}
	}

	/**
	 * The default currency fixes the rate at "1", disables the field and resets
	 * indexChangeCurrency to -1. Any other currency enables the field and fetches its rate for the
	 * bill date only when the index differs from the last one fetched. For example, with default
	 * 0: selecting 2 fetches the rate, selecting 2 again keeps any edited rate, selecting 0 resets
	 * to 1, and selecting 2 after that fetches again.
	 */
	private void changeCurrency(int index) {
		try{
			if (spinnerCurrency.defaultIndex == index) {
				editTie.setEnabled(false);
				editTie.setText("1");
				indexChangeCurrency = -1;
				return;
			}
			editTie.setEnabled(true);
			if (indexChangeCurrency == index) {
				return;
			}

			indexChangeCurrency = index;
			double currencyTie = Global.getCurrencyTie(spinnerCurrency.getGUID(), editDate.getDate());
			editTie.setText(ArbDbFormat.price(currencyTie));

		} catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * The balance label, price field and lastCustGUID update on every customer change, even while
	 * the guard is raised. Only the account sync below is skipped in that case.
	 */
	private void changeCustomers(String custGuid) {
		try{
			changeBalance(custGuid);

			// A DefPrice value above 0 is mapped to a price field name by Global.getPriceField; 0
			// or less clears the customer price field.
			int price_field = ArbConvert.StrToInt(editCustomers.getHold1());
			if (price_field > 0) {
				setPriceFieldCust(Global.getPriceField(price_field));
			} else {
				setPriceFieldCust("");
			}
			lastCustGUID = custGuid;
			
			if (isChangeCustomers) {
				return;
			}

			isChangeCustomers = true;
			try {
			
			// On deferred payment the account follows the customer, the mirror of changePayment's
			// index-1 branch.
			if (spinnerPayment.getIndex() == 1 && !custGuid.equals("00000000-0000-0000-0000-000000000000")) {
				// آجل
				String accountGUID = Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGuid + "'");
				editAccounts.setGUID(accountGUID);
			}

			} finally {
				isChangeCustomers = false;
			}

		} catch (Exception e) {
			Global.addError("Acc523", e);
		}
	}

	/**
	 * The reverse sync: on deferred payment it finds the customer whose AccountGUID matches the
	 * chosen account, selects it without raising the guard again and refreshes the balance. For
	 * any other payment index it does nothing.
	 */
	private void changeAccounts(String accountGUID) {
		try{
			if (isChangeCustomers) {
				return;
			}
			if (spinnerPayment.getIndex() != 1) {
				return;
			}

			isChangeCustomers = true;
			try {

			String custGuid = Global.conSync().getValueGuid("Customers", "GUID", "AccountGUID = '" + accountGUID + "'");
			editCustomers.setGUID(custGuid);
			changeBalance(custGuid);

			} finally {
				isChangeCustomers = false;
			}

		} catch (Exception e) {
			Global.addError("Acc524", e);
		}
	}

	/**
	 * Does nothing unless Setting.isPrintBalanceCust is on. The customer's account is looked up on
	 * the calling thread; the balance itself is fetched on a background thread.
	 */
	private void changeBalance(String custGUID) {
		if (!Setting.isPrintBalanceCust) {
			return;
		}

		Global.addMes("changeBalance");

		try {
			// تعديل رصيد الزبون
			String  AccountGUID =  Global.conSync().getValueGuid("Customers", "AccountGUID", "GUID = '" + custGUID + "'");
			final TextView textBalanceTop = (TextView) findViewById(R.id.textBalanceTop);


			// The check is upper-cased, so a lower-case all-zero GUID also hides the label.
			// INVISIBLE keeps the label's space in the layout.
			if (custGUID.toUpperCase().equals("00000000-0000-0000-0000-000000000000")) {
				textBalanceTop.setVisibility(View.INVISIBLE);
			} else {
				changeBalanceThread(textBalanceTop, AccountGUID, custGUID);
			}
		} catch (Exception e) {
			Global.addError("Acc859", e);
		}
	}

	/**
	 * The balance query runs on a new thread so it does not block the UI. The label is then
	 * updated through runOnUiThread, because Android views may only be touched on the UI thread. A
	 * query failure is logged under one code and a display failure under another.
	 */
	private void changeBalanceThread(final TextView textBalanceTop, final String accountGUID, final String customerGUID){
		new Thread() {
			@Override
			public void run() {
				try {
					final double balance = Global.getBalanceAccount(accountGUID, customerGUID);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								textBalanceTop.setText(getLang(R.string.current_balance) + ": " + ArbDbFormat.price(balance, true));
								textBalanceTop.setVisibility(View.VISIBLE);
								textBalanceTop.setGravity(Gravity.CENTER);
							} catch (Exception e) {
								Global.addError("Acc856", e);
							}
						}
					});
				} catch (Exception e) {
					Global.addError("Acc857", e);
				}
			}
		}.start();
	}

	/**
	 * Returns early when the value has not changed, so the item rows are not re-priced for
	 * nothing. The field is assigned before changePriceField, so priceField() is computed after
	 * the update.
	 */
	public void setPriceFieldCust(String p) {
		if (priceFieldCust.equals(p)) {
			return;
		}
		try {
			priceFieldCust = p;
			editMaterialsItems.changePriceField(priceField());
		} catch (Exception e) {
			Global.addError("Acc407", e);
		}
	}

	/**
	 * The base clear runs first; then customer, payment, cost, reference, tax, colour, import
	 * state and currency go back to the pattern defaults. changeEntry runs after entryGUID is
	 * reset, which hides the entry bond button.
	 */
	@Override
	public void clearRow() {
		super.clearRow();
		try {
			setPriceFieldCust("");
			changeBalance("00000000-0000-0000-0000-000000000000");
			editCustomers.clear();
			
			entryGUID = "00000000-0000-0000-0000-000000000000";
			spinnerPayment.setIndex(billsPatterns.defPayType);
			changeViewPaymentFirst(billsPatterns.defPayType);

			editCost.setGUID(billsPatterns.defCostGUID);
			editNumberRegester.setText("");
			editTax.setHint("");
			// A non-zero default tax is written into the field, and setting the key listener to
			// null stops it from being edited by keyboard.
			if (billsPatterns.taxDefSetting != 0) {
				editTax.setText(ArbDbFormat.price(billsPatterns.taxDefSetting));
				editTax.setKeyListener(null);
			}
			setColor(16777215);
			// A cleared bill counts as not imported: the integrated billing button is hidden and
			// saving is allowed again.
			setTypeImport(false);

			spinnerCurrency.setDefault();
			reloadTotal();
			changeEntry();
			startChangeCard();
		} catch (Exception e) {
			Global.addError("Acc407", e);
		}
	}

	/**
	 * The entry bond button shows only when a bond is linked and the user may view "entry_bonds".
	 * Its caption is the label plus the bond's Number; for example, Number 15 gives "…: 15". A
	 * bond that is not found shows -1.
	 */
	public void changeEntry() {
		try {
			if (!entryGUID.equals("00000000-0000-0000-0000-000000000000") && User.isView("entry_bonds")) {
				int code = Global.con().getValueInt("EntryBonds", "Number", "GUID = '" + entryGUID + "'", -1);
				ArbDbButton but = (ArbDbButton) findViewById(R.id.butEntryBonds);
				but.setText(getLang(R.string.entry_bonds) + ": " + Integer.toString(code));
				but.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.butEntryBonds).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("Acc475", e);
		}
	}

	/**
	 * In this handler, modifiedRowMaster and clickSave, addItems(false) runs before the base
	 * handler does.
	 */
	@Override
	public void addRowMaster(View v, boolean before, boolean after) {
		addItems(false);
		super.addRowMaster(v, before, after);
	}

	@Override
	public void modifiedRowMaster(View v, boolean before, boolean after) {
		addItems(false);
		super.modifiedRowMaster(v, before, after);
	}

	@Override
	public void clickSave(View v) {
		addItems(false);
		super.clickSave(v);
	}

	/**
	 * The base result is ignored; success is decided by saveBill with isAdd true. modifiedRow does
	 * the same with isAdd false.
	 */
	@Override
	public boolean addRow(boolean bool, boolean bool2) throws Exception {
		super.addRow(bool, bool2);
		return saveBill(bool, bool2, true);
	}

	@Override
	public boolean modifiedRow(boolean bool, boolean bool2) throws Exception {
		super.modifiedRow(bool, bool2);
		return saveBill(bool, bool2, false);
	}

	/**
	 * Imported bills show the integrated billing button and are not savable; other bills hide the
	 * button and allow saving.
	 */
	public void setTypeImport(boolean isImport) {
		boolean isSave = !isImport;
		if (isImport) {
			findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);
		}
		setStateSave(isSave);
	}

	/**
	 * Runs the base lookup first, then reads the bill header by GUID, adding whereField when it is
	 * set. If no row matches, the cursor is closed and the widgets are left unchanged. Otherwise
	 * the cursor passes to the UI runnable, which closes it.
	 */
	@Override
	public void getRecord(String search) {
		super.getRecord(search);
		try {

			String sql = " select Number, Date, PayType, Notes, Color, NumberRegester"
					+ ", EditorGUID, CustAccGUID, CustGUID"
					+ ", StoreGUID, CostGUID, EntryGUID, IsImport"
					+ ", Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment"
					+ ", CurrencyGUID, CurrencyVal"
					+ " from " + tableName +
					" where GUID = '" + search + "'";

			if (!whereField.equals("")){
				sql += " and " + whereField;
			}

			final ArbDbCursor cursor = Global.con().rawQuery(sql);
			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			// All field updates happen on the UI thread while the flag is set. The finally block
			// clears the flag and closes the cursor even if loading fails part way.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Global.addMes("isChangeCustomers:00");
					isChangeCustomers = true;

					try {
						Global.addMes("--------------spinnerPayment");
						// The NotEvent setters for payment, account and customer fill the widgets
						// without firing the sync listeners.
						spinnerPayment.setIndexNotEvent(cursor.getInt("PayType"));
						changeViewPaymentFirst(cursor.getInt("PayType"));
						editDate.setDate(cursor.getDate("Date"));
						editNotes.setText(cursor.getStr("Notes"));
						editNumberRegester.setText(cursor.getStr("NumberRegester"));
						editAccounts.setGUIDNotEvent(cursor.getGuid("CustAccGUID"));
						editCustomers.setGUIDNotEvent(cursor.getGuid("CustGUID"));
						String storeGUID = cursor.getGuid("StoreGUID");
						editStores.setGUID(storeGUID);
						setColor(cursor.getColor("Color"));
						entryGUID = cursor.getGuid("EntryGUID");
						spinnerCurrency.setGUID(cursor.getGuid("CurrencyGUID"));
						editCost.setGUID(cursor.getGuid("CostGUID"));

						// editorGUID
						editorGUID = cursor.getGuid("EditorGUID");

						// The loaded currency's index is recorded before the stored CurrencyVal is
						// written. A later selection event for the same index then keeps the
						// stored rate instead of fetching today's rate.
						indexChangeCurrency = spinnerCurrency.getIndex();
						editTie.setPrice(cursor.getDouble("CurrencyVal"));

						// رصيد الزبون
						changeBalance(cursor.getGuid("CustGUID"));

						setRowTotal(cursor);

						// A bill that is not imported stays savable only while no
						// TransferOperation row refers to it as BillOutGUID or BillInGUID. One
						// such row gives a count of 1, and saving is disabled.
						boolean isImport = cursor.getBool("IsImport");
						setTypeImport(isImport);
						if (!isImport) {
							boolean isSave = Global.con().getCount("TransferOperation", "BillOutGUID = '" + search + "' or BillInGUID = '" + search + "'") == 0 ? true : false;
							setStateSave(isSave);
						}

						// Item rows are cleared before the details are reloaded, then the
						// getAfterRecord hook runs before the totals are recomputed.
						clearItems();
						changeEntry();
						reloadDetails(true);
						getAfterRecord();
						reloadTotal();
						startChangeCard();

					} catch (Exception e) {
						Global.addError("Acc777", e);

					} finally {
						cursor.close();
						isChangeCustomers = false;
						Global.addMes("isChangeCustomers:01");
					}
				}
			});

		} catch (Exception e) {
			Global.addError("Acc778", e);
		}

	}

	/**
	 * Does nothing here; a subclass can override it to act after a record's details have been
	 * loaded in getRecord.
	 */
	public void getAfterRecord() {

	}

	/**
	 * Opens the linked entry bond by passing entryGUID and type 0 to EntryBonds.
	 */
	@Override
	public void clickEntryBonds(View v) {
		Intent intent = new Intent(this, EntryBonds.class);
		intent.putExtra("GUID", entryGUID);
		intent.putExtra("type", 0);
		startActivity(intent);
	}
	
	/**
	 * Lists the Pos bills whose ExportGUID is the current bill, aliasing columns to the Code, Hold
	 * and Name fields the adapter expects, with DateTime shown as Name. Picking one opens
	 * PosTouchBase for the quick and touch2 types or PosSales for the sales type, passing the POS
	 * GUID and its PosPatternsGUID, and then closes the search.
	 */
	@Override
	public void clickIntegratedBilling(View v) {
		try {
			String sql = " select GUID, Number, Number as Code, Number as Hold"
					+ ", DateTime as Name, TypeBill, Notes as Notes"
					+ " from Pos "
					+ " where ExportGUID = '" + currentGuid + "'";
			ArbDbSearchTable search = new ArbDbSearchTable(this);
			PosBillsAdapter adapter = new PosBillsAdapter();
			adapter.execute(null, search.dialog, Global.con(), sql, true, "", "Name", -1, Setting.isShowImageCard);
			search.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow row) {
					try {
						String guid = row.guid;
						Intent intent = null;
						int typePos = Global.getTypePos(guid);
						if (typePos == Const.typePosQuick) {
							intent = new Intent(BillsGeneral.this, PosTouchBase.class);
						} else if (typePos == Const.typePosSales) {
							intent = new Intent(BillsGeneral.this, PosSales.class);
						} else if (typePos == Const.typePosTouch2) {
							intent = new Intent(BillsGeneral.this, PosTouchBase.class);
						}
						intent.putExtra("GUID", guid);
						String PosPatternsGUID = Global.con().getValueGuid("Pos", "PosPatternsGUID", "GUID = '" + guid + "'");
						intent.putExtra("PatternsGUID", PosPatternsGUID);
						startActivity(intent);
						search.close();

					} catch (Exception e) {
						Global.addError("Acc149", e);
					}
				}
			});

		} catch (Exception e) {
			Global.addError("Acc136", e);
		}
		
	}

	/**
	 * The EntryGUID is read from the stored row rather than from the entryGUID field, and that
	 * entry bond is deleted before the base deletes the bill.
	 */
	@Override
	public void deleteRow() throws Exception {
		String entryBondGUID = Global.con().getValueGuid(tableName, "EntryGUID", "GUID = '" + currentGuid + "'");
		deleteEntryBond(entryBondGUID);
		super.deleteRow();
	}

	/**
	 * Checks run in order and stop at the first failure, which shows its message and returns
	 * false. The order is: rows present, quantities, material balances, net plus payment not
	 * negative, then the header fields. For example, net -20 with payment 10 gives -10 and is
	 * rejected. Any exception is logged and also returns false.
	 */
	public boolean saveBill(boolean bool, boolean bool2, boolean isAdd) {

		try {
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				return false;
			}

			if (checkNegativeQty()) {
				return false;
			}

			if (!checkBalanceRowsMat()) {
				return false;
			}

			if (editNet.getDouble() + editPayment1.getDouble() < 0) {
				Global.showMes(R.string.mes_you_can_save_negative);
				return false;
			}

			String accountGUID = editAccounts.getGUID();
			String custGUID = editCustomers.getGUID();
			String storeGUID = editStores.getGUID();
			String costGUID = editCost.getGUID();
			int payType = spinnerPayment.getIndex();
			String currencyGUID = spinnerCurrency.getGUID();
			double currencyVal = editTie.getDouble();
			// A zero exchange rate is stored as 1, the same rule getCurrencyVal applies.
			if (currencyVal == 0) {
				currencyVal = 1;
			}

			// Deferred payment needs the "allow_futures" permission and a chosen customer.
			if (payType == 1) {
				// آجل
				if (!ArbDbUser.isView("allow_futures")) {
					Global.showMes(R.string.meg_you_power_sell_futures);
					return false;
				}
				if (custGUID.equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_customer);
					return false;
				}
			}
			// An account is required only when the pattern posts entries automatically; a store is
			// always required, and a cost centre only when isForceCostCenter is set.
			if (billsPatterns.isAutoEntry) {
				if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
					Global.showMes(R.string.meg_check_account);
					return false;
				}
			}
			if (storeGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_store);
				return false;
			}
			if (costGUID.equals("00000000-0000-0000-0000-000000000000") && billsPatterns.isForceCostCenter) {
				Global.showMes(R.string.meg_check_cost);
				return false;
			}
			// The connection is checked after the field checks, so input errors are reported even
			// when offline.
			if (!Global.isCheckConnect(this)) {
				Global.showMes(R.string.meg_error_saving);
				return false;
			}

			if (editDiscount1.getDouble() < 0) {
				Global.showMes(R.string.meg_check_disc);
				return false;
			}

			if (editExtra.getDouble() < 0) {
				Global.showMes(R.string.meg_check_extra);
				return false;
			}

			if (editPayment1.getDouble() < 0) {
				Global.showMes(R.string.meg_check_payment);
				return false;
			}
			
			String NumberRegester = editNumberRegester.getStr();
			
			if (billsPatterns.isMandatoryNumberRegester && NumberRegester.equals("")) {
				Global.showMes(R.string.meg_please_check_reference_number);
				return false;
			}

			final BillTotal total = this.getTotal();
			String date = editDate.getDate();

			String notes = editNotes.getStr();

			// A new bill gets a fresh GUID, stored in currentGuid and lastSaveGuid before the row
			// is written. runOnUiThread runs the image save at once when already on the UI thread
			// and posts it otherwise, for example from clickPrintBill's worker thread.
			if (isAdd) {
				// إضافة سطر جديد
				currentGuid = Global.newGuid();
				lastSaveGuid = currentGuid;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isImageCard) {
							saveImage(currentGuid);
						}
					}
				});

				return addRowBill(bool, bool2, currentGuid, date, billsPatternsGUID, payType, notes, accountGUID, custGUID,
						storeGUID, costGUID, total, currencyGUID, currencyVal, NumberRegester, false);

			} else {
				// تعديل السطر الحالي

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isImageCard) {
							saveImage(currentGuid);
						}
					}
				});


				// An edit keeps the existing GUID; only lastSaveGuid is refreshed.
				lastSaveGuid = currentGuid;
				return modifiedRowBill(bool, bool2, currentGuid, date, billsPatternsGUID, payType, notes, accountGUID, custGUID,
						storeGUID, costGUID, total, currencyGUID, currencyVal, NumberRegester, false);
			}

		} catch (Exception e) {
			Global.addError("Acc402", e);
		}

		return false;
	}

	/**
	 * Saving and printing happen off the UI thread. If isModifiedHold is set, addOrModified saves
	 * inside a transaction; otherwise isAdd stays true and the bill prints as stored. Printing
	 * happens only after a successful commit. The screen is then cleared or the saved record is
	 * reloaded, and the wait dialog is closed on every path.
	 */
	@Override
	public void clickPrintBill(final View v, final boolean isLatin, final boolean isView) {
		super.clickPrintBill(v, isLatin, isView);
		try{
			addItems(false);

			showDialogWait(v, R.string.print_please_wait);

			new Thread() {
				public void run() {
					String guid = currentGuid;
					boolean isPrint = false;

					try {
						// التحقق من الاتصال

						if (!Global.isCheckConnect(BillsGeneral.this)) {
							// Returning here still runs the finally block below, with isPrint
							// false.
							closeDialogWait(v);
							Global.showMes(R.string.meg_error_saving);
							return;
						}

						Global.con().transactionBegin();

						boolean isAdd = true;
						if (isModifiedHold) {
							isAdd = addOrModified(false, false);
						}

						if (isAdd) {
							// currentGuid is re-read after the save because an add assigns a new
							// GUID.
							guid = currentGuid;
							isPrint = true;
						}

						Global.con().transactionSuccess();

					} catch (Exception e) {
						Global.addError("Acc419", e);
						isPrint = false;
						// On failure the transaction is rolled back, the connection state is
						// checked again, and nothing is printed.
						Global.con().transactionRollback();
						Global.isCheckConnect(BillsGeneral.this);
					} finally {
						if (isPrint) {
							printBill(isLatin, Global.userGUID, isView);

							if (Setting.isNewAfterPrint) {
								clearRowOnThread();
							} else {
								// Reloads by the saved GUID; getRecord posts its widget updates to
								// the UI thread itself.
								getRecord(guid);
							}

							startChangeCard();
							stateButton();
						}

						closeDialogWait(v);
					}
				}
			}.start();

		}catch (Exception e) {
			Global.addError("Acc896", e);
		}


	}

	/**
	 * A non-cancelable dialog offers three choices. OK releases every Pos bill exported into this
	 * bill, setting IsExport back to 0 and ExportGUID to the all-zero GUID, then deletes this bill
	 * and starts a new one. Cancel does nothing. Print prints the merge.
	 */
	@Override
	public void restartIntegrate() {
		super.restartIntegrate();
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getLang(R.string.meg_want_cancel_merger));
			builder.setCancelable(false);
			builder.setPositiveButton(getLang(R.string.acc_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								Global.con().execute(
										"update Pos set IsExport = 0, ExportGUID = '"
												+ "00000000-0000-0000-0000-000000000000"
												+ "' where ExportGUID = '"
												+ currentGuid + "'");
								deleteRow();
								newRow();
							} catch (Exception e) {
								Global.addError("Acc897", e);
							}
						}
					});
			builder.setNeutralButton(getLang(R.string.acc_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.setNegativeButton(getLang(R.string.print),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							printMigrate(false, Global.userGUID);
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			Global.addError("Acc346", e);
		}

	}

	/**
	 * Prints with the default Latin and preview settings.
	 */
	@Override
	public void clickPrint(View v) {
		clickPrintBill(v, Setting.isPrintLatinDefault, Setting.isPrintPreview);
	}

	/**
	 * Passes the chosen account as the cash account and the customer's text as its notes to the
	 * entry bond items.
	 */
	@Override
	public void setEntryBondItems(String entryGUID, ArbDbEntryBondItems entryBondItems) {
		try {
			entryBondItems.defCashAccGUID = editAccounts.getGUID();
			entryBondItems.notesCust = editCustomers.getStr();
		} catch (Exception e) {
			Global.addError("Acc346", e);
		}

	}

	/**
	 * Currency setups use five view levels, 0 to 4, and others use four, 0 to 3. The index is -1,
	 * 0 or +1.
	 */
	private void setViewRestBill(int index) {
		if (Setting.isPartCurrency()) {
			setViewRestBillCurrency(index);
		} else {
			setViewRestBillNone(index);
		}
	}

	/**
	 * Levels hide rows cumulatively: above 0, notes and store; above 1, payment and account; above
	 * 2, customer and date. A step past either end returns without change. For example, going from
	 * level 1 with +1 gives level 2, which hides notes, store, payment and account.
	 */
	private void setViewRestBillNone(int index) {
		try {

			if (index == 1 && Setting.indexViewBill >= 3) {
				return;
			}
			if (index == -1 && Setting.indexViewBill == 0) {
				return;
			}

			if (index == 1) {
				Setting.indexViewBill++;
			}
			if (index == -1) {
				Setting.indexViewBill--;
			}

			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 1) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}

			// In this mode the currency and rate rows are always hidden.
			findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
			findViewById(R.id.textCurrency).setVisibility(View.GONE);
			findViewById(R.id.editTie).setVisibility(View.GONE);
			findViewById(R.id.textTie).setVisibility(View.GONE);

			// The up arrow is disabled at level 0 and the down arrow at the top level, matching
			// the early returns.
			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);

			findViewById(R.id.imagePosDownView).setEnabled(
					Setting.indexViewBill != 3);

			// Only real steps are saved through Setting.setIndexViewBill; index 0 just re-applies
			// the level.
			if (index != 0) {
				Setting.setIndexViewBill();
			}

		} catch (Exception e) {
			Global.addError("Acc463", e);
		}
	}

	/**
	 * Same scheme with one more level: above 0, notes and store; above 1, currency and rate; above
	 * 2, payment and account; above 3, customer and date. The top level here is 4.
	 */
	private void setViewRestBillCurrency(int index) {
		try {

			if (index == 1 && Setting.indexViewBill >= 4) {
				return;
			}
			if (index == -1 && Setting.indexViewBill == 0) {
				return;
			}

			if (index == 1) {
				Setting.indexViewBill++;
			}
			if (index == -1) {
				Setting.indexViewBill--;
			}

			if (Setting.indexViewBill > 0) {
				findViewById(R.id.textBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutStores).setVisibility(View.GONE);
				findViewById(R.id.textStores).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutBillNotes).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutStores).setVisibility(View.VISIBLE);
				findViewById(R.id.textStores).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 1) {
				findViewById(R.id.spinnerCurrency).setVisibility(View.GONE);
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.editTie).setVisibility(View.GONE);
				findViewById(R.id.textTie).setVisibility(View.GONE);
			} else {
				findViewById(R.id.spinnerCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.textCurrency).setVisibility(View.VISIBLE);
				findViewById(R.id.editTie).setVisibility(View.VISIBLE);
				findViewById(R.id.textTie).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 2) {
				findViewById(R.id.textPayment).setVisibility(View.GONE);
				findViewById(R.id.spinnerPayment).setVisibility(View.GONE);
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.spinnerPayment).setVisibility(View.VISIBLE);
				findViewById(R.id.textAccounts).setVisibility(View.VISIBLE);
				findViewById(R.id.editAccounts).setVisibility(View.VISIBLE);
			}
			if (Setting.indexViewBill > 3) {
				findViewById(R.id.textCustomers).setVisibility(View.GONE);
				findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
				findViewById(R.id.textDate).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			} else {
				findViewById(R.id.textCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutCustomers).setVisibility(View.VISIBLE);
				findViewById(R.id.textDate).setVisibility(View.VISIBLE);
				findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.imagePosUpView).setEnabled(
					Setting.indexViewBill != 0);

			findViewById(R.id.imagePosDownView).setEnabled(
					Setting.indexViewBill != 4);

			if (index != 0) {
				Setting.setIndexViewBill();
			}

		} catch (Exception e) {
			Global.addError("Acc463", e);
		}
	}

	/**
	 * A zero or unreadable rate yields 1, so amounts are never multiplied by zero.
	 */
	@Override
	public double getCurrencyVal() {
		try {
			double currencyTie = editTie.getDouble();
			if (currencyTie == 0) {
				currencyTie = 1;
			}
			return currencyTie;

		} catch (Exception e) {
			Global.addError("Acc463", e);
		}
		return 1;
	}

	/**
	 * Falls back to the default currency GUID if the spinner cannot supply one.
	 */
	@Override
	public String getCurrencyGUID() {
		try {
			return spinnerCurrency.getGUID();
		} catch (Exception e) {
			Global.addError("Acc463", e);
			return Global.getCurrencyDef();
		}
	}

	/**
	 * Index whose rate was last fetched into editTie; -1 after the default currency is chosen, so
	 * the next foreign selection always fetches.
	 */
	private int indexChangeCurrency = -1;
	/**
	 * Tags on the up and down arrow layouts, read by details_click.
	 */
	private final int posUpID = 6;
	private final int posDownID = 7;
}
