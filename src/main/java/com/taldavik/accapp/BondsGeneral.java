/*
 * Runs an accounting bond (voucher) screen on top of BondsBase: header fields (date, currency and
 * rate, account, reference number) plus detail lines, each with an account, a debit or credit
 * amount, a currency, a cost centre and notes. Pending lines are validated in addRowItems,
 * appended to the shared detailsRow buffer and shown through bondsAdapter, with indexDetails
 * marking the last filled slot. addRow and modifiedRow validate the bond, write the header row to
 * tableName with bound parameters, then let the adapter save the lines under the header GUID.
 * Printing runs on a worker thread that first saves held changes inside a transaction.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class BondsGeneral extends BondsBase {

	/**
	 * Built on first use by reloadDetails and then reused, so it is null until startSetting
	 * reaches reloadDetails.
	 */
	public BondsAdapter bondsAdapter;
	public ArbDbButton butOrigin;
	/**
	 * Stored as BondsPatternsGUID on insert and update of bonds that are not entry bonds.
	 */
	public String bondGUID = "";
	public boolean isParentAcc = false;
	/**
	 * Only compared with Const.typeBondEmployee, which narrows the accounts offered for detail
	 * lines.
	 */
	public int typeBond = 0;
	public ArbDbClass.BondsPatterns bondsPatterns = new ArbDbClass.BondsPatterns();	
	/**
	 * Guard shared by the debit and credit watchers; it stays false until startSetting has loaded
	 * everything, so setup does not clear either field.
	 */
	private boolean isEditDetails = false;
	/**
	 * When it equals 1, IsEntryStart is stored as true for entry bonds.
	 */
	public int typeEntryBonds1 = 0;
	/**
	 * indexDetails is the last filled slot of detailsRow, with -1 meaning no rows. The two
	 * currency indexes hold the spinner position whose rate was last loaded, with -1 meaning none,
	 * so that reselecting the same currency keeps a rate the user typed.
	 */
	private int indexDetails, indexChangeCurrency, indexChangeCurrencyItems ;
	/**
	 * In-memory buffer of detail lines holding at most 1000 rows; the adapter receives it along
	 * with indexDetails + 1 as the row count.
	 */
	private DetailsBondsAdapter.TListBonds[] detailsRow  = new DetailsBondsAdapter.TListBonds[1000];

	/**
	 * Every index starts at -1, the empty state used by reloadDetails and the currency handlers.
	 */
	public BondsGeneral() {
		super();
		indexChangeCurrency = -1;
		indexChangeCurrencyItems = -1;
		indexDetails = -1;
	}
	
	/**
	 * Builds a new adapter when isAddNew is set or none exists yet; otherwise excute re-feeds the
	 * same adapter. For entry bonds currentGuid goes in the first GUID slot and for other bonds in
	 * the second, with the all-zero GUID in the other slot; saveDetails uses the same layout.
	 * Example: indexDetails 2 passes 3 rows.
	 */
	public void reloadDetails(boolean isAddNew) {
		try {
			ListView lstDetails = (ListView) findViewById(R.id.listDetails);
			if ((isAddNew) || (bondsAdapter== null)) {
				if (isEntryBonds) {
					bondsAdapter = new BondsAdapter(this, lstDetails, detailsRow, indexDetails + 1, currentGuid, "00000000-0000-0000-0000-000000000000", editDate.getDate(), getCurrencyGUID(), getCurrencyVal(), bondsPatterns, isAddNew);
				}
				else {
					bondsAdapter = new BondsAdapter(this, lstDetails, detailsRow, indexDetails + 1,  "00000000-0000-0000-0000-000000000000", currentGuid, editDate.getDate(), getCurrencyGUID(), getCurrencyVal(), bondsPatterns, isAddNew);
				}
			}
			else {
				bondsAdapter.excute(detailsRow, indexDetails + 1, isEntryBonds ? currentGuid : "00000000-0000-0000-0000-000000000000", isEntryBonds ? "00000000-0000-0000-0000-000000000000" : currentGuid, getCurrencyGUID(), getCurrencyVal(), isAddNew);
			}
			lstDetails.setAdapter(bondsAdapter);
		}
		catch (Exception e) {			
			Global.addError("Acc154", e);
		}
	}
	
	/**
	 * Order matters here. Views are bound before listeners are attached, and field visibility is
	 * set before super.startSetting. The adapter is built with no rows, and only after that is
	 * isEditDetails enabled, so loading does not trigger the debit and credit clearing.
	 */
	public void startSetting() {
		try {

			codeField = "Number";
			nameField = "Date";
			latinNameField = "Date";

			isLatinCard = false;
			isImageCard = false;
			isColorCard = false;
			isSearchButton = true;
			isReloadBalance = true;
			isShowCodeCard = false;

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			editNumberRegester = (ArbDBEditTotal) findViewById(R.id.editNumberRegester);
			editNumberRegester.setHint(getLang(R.string.reference_number));
			
			spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			spinnerCurrency.execute(this);
			
			editTie = (ArbDBEditTotal) findViewById(R.id.editTie);
			
			// Entry bonds have no header account, so its label and editor are hidden and
			// editAccounts is never bound.
			if (!isEntryBonds) {
				editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
				editAccounts.textViewID = (TextView) findViewById(R.id.textAccounts);
				editAccounts.execute(this);
			}
			else {
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			}
			
			// Patterns that post one entry per line also hide the header account, though the
			// editor is still bound when this is not an entry bond.
			if (bondsPatterns.isEntryEachItem) {
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			}
			
			ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
			butPrint.setOnClickListener(new print_clicker());
			butPrint.setOnLongClickListener(new print_latin_clicker());
			butPrint.setImage(this,  R.drawable.but_print);
			
			ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
			butSave.setOnClickListener(new save_clicker());
			butSave.setImage(this,  R.drawable.but_save);
			
			ArbDbButton buttonAddItems = (ArbDbButton) findViewById(R.id.buttonAddItems);
			buttonAddItems.setOnClickListener(new add_items_clicker());
			buttonAddItems.setImage(this, R.drawable.but_add);
			
			butOrigin = (ArbDbButton) findViewById(R.id.butOrigin);
			butOrigin.setOnClickListener(new origin_clicker());
			butOrigin.setImage(this, R.drawable.but_bond);
			
			editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
			editAccountsItems.textViewID = (TextView) findViewById(R.id.textAccountsItems);			
			// Extra columns fetched with the chosen account; changeAccounts reads them back
			// through getHold1 and getHold2.
			editAccountsItems.holdField1 = "IsForceCostCenter";
			editAccountsItems.holdField2 = "CostGUID";
			if (typeBond == Const.typeBondEmployee) {
				// Employee bonds offer only visible accounts of Type 1 that are no account's
				// parent and are linked to a visible employee.
				editAccountsItems.execute(this, " (IsView = 1) and (Type = 1)" +
						" and (Accounts.GUID not in (select ParentGuid from Accounts)) " + // حسابات فرعية
						" and (GUID in (select AccountGUID from Employees where IsView = 1))");
			}
			else {
				editAccountsItems.execute(this);
			}
			// Appended after execute. The " and " joiner is added only when a filter already
			// exists; with an empty whereField the result is just "(ParentGUID = '…')".
			if ((isParentAcc) && (!bondsPatterns.accFaceGUID.equals("00000000-0000-0000-0000-000000000000"))) { 
				if (!editAccountsItems.whereField.equals(""))
					editAccountsItems.whereField += " and ";
				editAccountsItems.whereField += "(ParentGUID = '" + bondsPatterns.accFaceGUID + "')";				
			}
			
			// Choosing a line account first fills a forced cost centre, then refreshes the balance
			// shown for that account.
			editAccountsItems.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				
				@Override
				public void onSetGuid(String guid, String name) {
					try {
						changeAccounts(guid);
						changeBalance(guid, editAccountsItems.getName());
					}
					catch (Exception e) {
						Global.addError("Acc469", e);
					}
				}
			});
			
			editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
			editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
			editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
			editCredit = (ArbDBEditText) findViewById(R.id.editCredit);
			editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);

			spinnerCurrencyItems = (CurrencySpinner) findViewById(R.id.spinnerCurrencyItems);
			spinnerCurrencyItems.execute(this, false, true);
			
			editTieItems = (ArbDBEditTotal) findViewById(R.id.editTieItems);
			
			editCostItems = (CostEdit) findViewById(R.id.editCostItems);
			editCostItems.textViewID = (TextView) findViewById(R.id.textCostItems);
			editCostItems.execute(this);
			editCostItems.whereField = "(IsView=1)";
			
			// Typing a debit clears the credit. The flag is dropped around setText so the credit
			// watcher does not clear the debit in return; the credit watcher below mirrors this.
			editDebit.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
				@Override
				public void afterTextChanged(Editable s) {
					if (isEditDetails) {
						isEditDetails = false;
						editCredit.setText("");
						isEditDetails = true;
					}
				}
			});
			
			editCredit.addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	
				@Override
				public void afterTextChanged(Editable s) {
					if (isEditDetails) {
						isEditDetails = false;
						editDebit.setText("");
						isEditDetails = true;
					}
				}
			});

			// Runs before the spinner listeners are attached, so the stored indexes already match
			// the default selections when the first selection events arrive.
			setDefCurrency();
			
			spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					changeCurrency(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
				
			});

			spinnerCurrencyItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					changeCurrencyItems(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) { }
				
			});
			
			// Each pattern flag hides the matching detail columns and header sections.
			if (!bondsPatterns.isFieldDebit) {
				findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				findViewById(R.id.textDebitItem).setVisibility(View.GONE);
				findViewById(R.id.editDebit).setVisibility(View.GONE);
			}

			if (!bondsPatterns.isFieldCredit) {
				findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				findViewById(R.id.textCreditItem).setVisibility(View.GONE);
				findViewById(R.id.editCredit).setVisibility(View.GONE);
			}
			
			if (!bondsPatterns.isFieldCurrency) {
				findViewById(R.id.textCurrencyItems).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrencyItems).setVisibility(View.GONE);
				findViewById(R.id.linearCurrency).setVisibility(View.GONE);
			}

			if (!bondsPatterns.isCostCenter) {
				findViewById(R.id.textCostItems).setVisibility(View.GONE);
				findViewById(R.id.editCostItems).setVisibility(View.GONE);
				findViewById(R.id.linearCost).setVisibility(View.GONE);
			}

			if (!bondsPatterns.isFieldTie) {
				findViewById(R.id.editTieItems).setVisibility(View.GONE);
			}
			
			if (!Setting.isPartCurrency()) {
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
			}

			if (bondsPatterns.isShowNumberRegester)
				findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);		
			
			super.startSetting();
			
			indexDetails = -1;
			reloadDetails(true);
			
			isEditDetails = true;

			// The default header account is the pattern's accountDef unless that is the all-zero
			// GUID, in which case Setting.accBox is used.
			if ((!isEntryBonds) && (!bondsPatterns.isEntryEachItem)) {
				if (!bondsPatterns.accountDef.equals("00000000-0000-0000-0000-000000000000")) {
					editAccounts.setGUID(bondsPatterns.accountDef);
				}
				else {
					editAccounts.setGUID(Setting.accBox);
				}
			}
			startChangeCard();
		}
		catch (Exception e) {
			Global.addError("Acc469", e);
		}
	}

	/**
	 * Runs only when cost centres are enabled and the account's first held field is true. It then
	 * copies the account's cost centre GUID into the line's cost editor, unless that GUID is empty
	 * or all-zero.
	 */
	private void changeAccounts(String accountGuidNew) {
		try {
			if (bondsPatterns.isCostCenter) {
				if (ArbConvert.StrToBool(editAccountsItems.getHold1())) {
					if ((!editAccountsItems.getHold2().equals("00000000-0000-0000-0000-000000000000")) &&	(!editAccountsItems.getHold2().equals("")))
						editCostItems.setGUID(editAccountsItems.getHold2());
				}
			}
		}
		catch (Exception e) {
			Global.addError("Acc524", e);
		}
	}
	
	/**
	 * Records the default spinner positions as already loaded, so their selection events do not
	 * fetch a rate. It sets the header rate to 1 and blanks the line rate.
	 */
	private void setDefCurrency() {
		try {
			spinnerCurrency.setDefault();
			spinnerCurrencyItems.setDefault();
			indexChangeCurrency = spinnerCurrency.getIndex();
			indexChangeCurrencyItems = spinnerCurrencyItems.getIndex();
			editTie.setPrice(1.0);
			editTieItems.setText("");
		}
		catch (Exception e) {
			Global.addError("Acc489", e);
		}
	}

	/**
	 * Resetting indexDetails before reloadDetails(true) gives the new adapter zero rows, and
	 * reloadTotal then shows the emptied totals.
	 */
	public void clearRow() {
		super.clearRow();
		
		try {
			indexDetails = -1;
			
			editNotes.setText("");
			
			editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
			spinnerCurrency.setDefault();
			spinnerCurrencyItems.setDefault();
			editTieItems.setText("");
			editDebit.setText("");
			editCredit.setText("");
			editNotesItems.setText("");
			editCostItems.clear();
			editNumberRegester.clear();
			
			reloadDetails(true);
			reloadTotal();
			
			startChangeCard();
		}
		catch (Exception e) {
			Global.addError("Acc489", e);
		}
	}
	
	/**
	 * Each of the three save entry points first commits a pending detail line without messages, so
	 * amounts typed but not yet added are saved too.
	 */
	public void addRowMaster(View v, boolean isClear, boolean isReload) {
		addRowItems(false);
		super.addRowMaster(v, isClear, isReload);
	}

	public void modifiedRowMaster(View v, boolean isClear, boolean isReload) {
		addRowItems(false);
		super.modifiedRowMaster(v, isClear, isReload);
	}

	public void clickSave(View v) {
		addRowItems(false);
		super.clickSave(v);
	}
	
	/**
	 * The default currency locks the rate at 1 and clears the memory. Otherwise a rate is loaded
	 * only when the position differs from the last one loaded. Example with default 0: choosing 2
	 * loads that currency's rate for the bond date and stores 2; a repeat event for 2 keeps any
	 * edited rate; choosing 0 sets "1".
	 */
	private void changeCurrency(int index) {
		try {
			if (spinnerCurrency.defaultIndex == index) {
				editTie.setEnabled(false);
				editTie.setText("1");
				indexChangeCurrency = -1;
			}
			else {
				editTie.setEnabled(true);
				if (indexChangeCurrency == index) return;
				indexChangeCurrency = index;
				editTie.setText(ArbDbFormat.price(Global.getCurrencyTie(spinnerCurrency.getGUID(), editDate.getDate())));
			}
		}
		catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}
	
	/**
	 * Position 0 is treated as no line currency: the rate is blanked and disabled. addRowItems
	 * falls back to the header currency when the line currency GUID is all-zero. The other cases
	 * follow changeCurrency.
	 */
	private void changeCurrencyItems(int index) {
		try {
			if (index == 0) {
				editTieItems.setEnabled(false);
				editTieItems.setText("");
				indexChangeCurrencyItems = -1;
			}
			else if (spinnerCurrencyItems.defaultIndex == index) {
				editTieItems.setEnabled(false);
				editTieItems.setText("1");
				indexChangeCurrencyItems = -1;
			}
			else {
				editTieItems.setEnabled(true);
				if (indexChangeCurrencyItems == index) return;
				indexChangeCurrencyItems = index;
				editTieItems.setText(ArbDbFormat.price(Global.getCurrencyTie(spinnerCurrencyItems.getGUID(), editDate.getDate())));
			}
		}
		catch (Exception e) {
			Global.addError("Acc520", e);
		}
	}

	/**
	 * Checks run in this order: balance (entry bonds and per-line patterns only), at least one
	 * line, super.addRow, connection, then header account, adapter line check and reference number
	 * for ordinary bonds. Any failure shows a message and returns false before the insert.
	 */
	public boolean addRow(boolean isClear, boolean isReload) throws Exception {
		
		if ((isEntryBonds) || (bondsPatterns.isEntryEachItem)) {
			// Verify that debit and credit totals are equal
			if (!checkTotal()) {
				Global.showMes(R.string.meg_indus_unbalanced);
				return false;
			}
		}
		
		int itemCount = bondsAdapter.getTotalRows();
		if (itemCount == 0) {
			Global.showMes(R.string.meg_no_details);
			return false;
		}
		
		super.addRow(isClear, isReload);
		
		if (!Global.isCheckConnect(this)) {
			Global.showMes(R.string.meg_error_saving);
			return false;
		}
		
		// The new Number is the largest one matching whereField plus one; for example, a maximum
		// of 41 gives 42.
		int number = ArbDbGlobal.getMaxNumber(tableName, whereField);
		number ++;
		String date =  editDate.getDate();
		String guid = Global.newGuid();
		String notes = editNotes.getStr();
		String numberRegester = "";
		String accountGUID = "00000000-0000-0000-0000-000000000000";
		
		if ((!isEntryBonds) && (!bondsPatterns.isEntryEachItem)) {
			numberRegester = editNumberRegester.getStr();
			accountGUID = editAccounts.getGUID();
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_account);
				return false;
			}
			if (!bondsAdapter.checkDetails(accountGUID)) {
				Global.showMes(R.string.meg_check_account);
				return false;
			}
			
			if ((bondsPatterns.isMandatoryNumberRegester) && (numberRegester.equals(""))) {
				Global.showMes(R.string.meg_please_check_reference_number);
				return false;
			}
		}

		lastSaveGuid = guid;
		String sql;
		// The placeholder count must match the column list: 8 shared columns plus 4 gives 12 for
		// ordinary bonds, and 8 plus IsEntryStart gives 9 for entry bonds.
		sql = " insert into " + tableName + " " +
		" (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID ";
		if (!isEntryBonds) {
			sql += ", BondsPatternsGUID, NumberRegester, AccountGUID, DeviceSave ";
		}
		else {
			sql += ", IsEntryStart ";
		}
		sql += " ) values ";
		
		if (!isEntryBonds) {
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		}
		else {
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		}
		ArbDbStatement sqlState = Global.con().compileStatement(sql);
		sqlState.bindInt(1, number);
		sqlState.bindGuid(2, guid);
		sqlState.bindDate(3, date);
		sqlState.bindStr(4, notes);
		sqlState.bindGuid(5, getCurrencyGUID());
		sqlState.bindDouble(6, getCurrencyVal());
		sqlState.bindDateTime(7, Global.getDateTimeNow());
		sqlState.bindGuid(8, Global.userGUID);
		if (!isEntryBonds) {
			sqlState.bindGuid(9, bondGUID);
			sqlState.bindStr(10, numberRegester);
			sqlState.bindGuid(11, accountGUID);
			sqlState.bindInt(12, Global.getDeviceSave());
		}
		else {
			sqlState.bindBool(9, typeEntryBonds1 == 1); 
		}
		sqlState.executeInsert();		
		
		// Lines are saved with the header currency and rate, and a rate of 0 is stored as 1.
		String currencyGUID = spinnerCurrency.getGUID();
		double tie = editTie.getDouble();
		if (tie == 0)
			tie = 1;
		if (isEntryBonds)
			bondsAdapter.saveDetails(guid, "00000000-0000-0000-0000-000000000000", date, currencyGUID, tie);
		else
			bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", guid, date, currencyGUID, tie);
		
		currentGuid = guid;
		// currentNumber follows the new bond only when the form is kept or reloaded. currentGuid
		// is set in both cases, so afterAdd can reload it.
		if ((!isClear) || (isReload)) {
			currentGuid = guid;
			currentNumber = number;
		}
		// The third argument is 0 here and 1 in modifiedRow, so the two are told apart.
		addStateRow(number, guid, 0, 0, itemCount);
		Global.showMes(R.string.meg_added_successfully);
		return true;
	}

	/**
	 * UI work is posted to the UI thread. The form is cleared when clearing is requested and
	 * isNewAfterAdd is on; otherwise, on reload, the saved bond is read back.
	 */
	public void afterAdd(boolean isClear, boolean isReload) {
		super.afterAdd(isClear, isReload);
		
		runOnUiThread(new Runnable() {
			
			public void run() {
				try {
					if ((isClear) && (ArbDbSetting.isNewAfterAdd))
						clearRow();
					else if ((isReload) && (!ArbDbSetting.isNewAfterAdd)) {
						getRecord(currentGuid);
						stateButton();
					}
					startChangeCard();
				}
				catch (Exception e) {
					Global.addError("Acc489", e);
				}
			}
		});
	}

	/**
	 * Same checks as addRow, except the connection test follows validation. The update binds with
	 * a running counter, so the trailing GUID lands at 11 for ordinary bonds and 7 for entry
	 * bonds.
	 */
	public boolean modifiedRow(boolean isClear, boolean isReload) throws Exception {
		
		if ((isEntryBonds) || (bondsPatterns.isEntryEachItem)) {
			// Verify that debit and credit totals are equal
			if (!checkTotal()) {
				Global.showMes(R.string.meg_indus_unbalanced);
				return false;
			}
		}
		
		int itemCount = bondsAdapter.getTotalRows();
		if (itemCount == 0) {
			Global.showMes(R.string.meg_no_details);
			return false;
		}

		super.modifiedRow(isClear, isReload);
		
		String date =  editDate.getDate();
		String notes = editNotes.getStr();
		String numberRegester = "";
		String accountGUID = "00000000-0000-0000-0000-000000000000";
		
		if ((!isEntryBonds) && (!bondsPatterns.isEntryEachItem)) {
			numberRegester = editNumberRegester.getStr();
			accountGUID = editAccounts.getGUID();
			if (accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_account);
				return false;
			}
			if (!bondsAdapter.checkDetails(accountGUID)) {
				Global.showMes(R.string.meg_check_account);
				return false;
			}
			
			if ((bondsPatterns.isMandatoryNumberRegester) && (numberRegester.equals(""))) {
				Global.showMes(R.string.meg_please_check_reference_number);
				return false;
			}
		}
		
		if (!Global.isCheckConnect(this)) {
			Global.showMes(R.string.meg_error_saving);
			return false;
		}
		
		lastSaveGuid = currentGuid;
		String sql;
		
		sql = " update " + tableName + " " +
		" set  Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? ";
		if (!isEntryBonds) {
			sql += " , BondsPatternsGUID = ?, NumberRegester = ?, AccountGUID = ?, DeviceSave = ? ";
		}
		sql += " where GUID = ? ";
		
		int i = 1;
		ArbDbStatement sqlState = Global.con().compileStatement(sql);
		sqlState.bindDate(i++,date);
		sqlState.bindStr(i++,notes);
		sqlState.bindGuid(i++,getCurrencyGUID());
		sqlState.bindDouble(i++,getCurrencyVal());
		sqlState.bindDateTime(i++,Global.getDateTimeNow());
		sqlState.bindGuid(i++,Global.userGUID);
		if (!isEntryBonds) {
			sqlState.bindGuid(i++,bondGUID);
			sqlState.bindStr(i++,numberRegester);
			sqlState.bindGuid(i++,accountGUID);
			sqlState.bindInt(i++,Global.getDeviceSave());
		}
		sqlState.bindGuid(i++,currentGuid);
		sqlState.executeUpdate();
		
		// Lines are saved again under currentGuid, with the same slot layout and 0-to-1 rate rule
		// as addRow.
		String currencyGUID = spinnerCurrency.getGUID();
		double tie = editTie.getDouble();
		if (tie == 0)
			tie = 1;
		if (isEntryBonds)
			bondsAdapter.saveDetails(currentGuid, "00000000-0000-0000-0000-000000000000", date, currencyGUID, tie);
		else
			bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", currentGuid, date, currencyGUID, tie);

		addStateRow(currentNumber,currentGuid, 1, 0, itemCount);

		Global.showMes(R.string.meg_update_successfully);
		return true;
	}

	/**
	 * Clears the form only when clearing is requested and isNewAfterModified is on; otherwise the
	 * edited bond stays shown.
	 */
	public void afterModified(boolean isClear, boolean isReload) {
		super.afterModified(isClear, isReload);

		runOnUiThread(new Runnable() {
			
			public void run() {
				try {
					if ((isClear) && (ArbDbSetting.isNewAfterModified))
						clearRow();
					startChangeCard();
				}
				catch (Exception e) {
					Global.addError("Acc489", e);
				}
			}
		});
	}

	/**
	 * The header is queried with the screen's whereField appended. The row is read on the UI
	 * thread, and the cursor is closed there in finally, or right away when no row matches.
	 * indexDetails is reset, so reloadDetails(true) passes no in-memory lines and only the GUIDs.
	 */
	public void getRecord(String guid) {
		super.getRecord(guid);
		
		try {
			indexDetails = -1;
			
			ArbDbCursor record;
			String sql;
			sql = " where GUID = '" + guid + "'";
			sql = (!isEntryBonds ? " select Number, Date, CurrencyGUID, CurrencyVal, Notes " +
					" , AccountGUID, NumberRegester " : " select Number, Date, CurrencyGUID, CurrencyVal, Notes ") +
					" from " + tableName + sql;
			if (!whereField.equals(""))
				sql += " and " + whereField;
			record = Global.con().rawQuery(sql);
			record.moveToFirst();
			if (!record.isAfterLast()) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							String date = record.getDate("Date");
							editDate.setDate(date);
							
							if (!isEntryBonds) {
								String accountGUID = record.getGuid("AccountGUID");
								editNumberRegester.setText(record.getStr("NumberRegester"));
								editAccounts.setGUID(accountGUID);
							}
							
							editNotes.setText(record.getStr("Notes"));
							
							spinnerCurrency.setGUID(record.getGuid("CurrencyGUID"));
							// Marking the loaded currency's position as already loaded stops the
							// selection event from replacing the stored CurrencyVal with the
							// current rate.
							indexChangeCurrency = spinnerCurrency.getIndex();
							
							editTie.setPrice(record.getDouble("CurrencyVal"));
							
							reloadDetails(true);
							reloadTotal();
							startChangeCard();
						}
						catch (Exception e) {
							Global.addError("Acc566", e);
						}
						finally {
							if (record != null)
								record.close();
						}
					}
				});
			}
			else {
				record.close();
			}
		}
		catch (Exception e) {
			Global.addError("Acc567", e);
		}
	}

	/**
	 * The button path shows validation messages; save and print paths call addRowItems(false)
	 * silently.
	 */
	public void clickAddItems(View v) {
		addRowItems(true);
	}
	
	/**
	 * Reads the pending line and applies two checks. The account must not be all-zero, and exactly
	 * one amount must be used: both positive or both equal is refused. Example: debit 50 and
	 * credit 0 passes; 0/0 and 50/50 fail.
	 */
	public void addRowItems(boolean isMessage) {
		try {
	        double debit = editDebit.getDouble();
	        double credit = editCredit.getDouble();
	        String notes = editNotesItems.getStr();
	        String guid = editAccountsItems.getGUID();
	        String costGUID = editCostItems.getGUID();
	        String costName = editCostItems.getName();
	        String currencyName = spinnerCurrencyItems.getName();
	        String currencyGUID = spinnerCurrencyItems.getGUID();
	        double currencyTie = editTieItems.getDouble();
	        
	        // No item currency chosen: use the bond currency
	        if (currencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
	        	currencyName = spinnerCurrency.getName();
	        	currencyGUID = spinnerCurrency.getGUID();
	        	currencyTie = editTie.getDouble();
	        }
	        
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				if (isMessage) Global.showMes(R.string.meg_check_account);
				return;
			}

			if (((debit > 0) && (credit > 0)) || (debit == credit)) {
				if (isMessage) Global.showMes(R.string.meg_check_amount);
				return;
			}
			
			// Only a successful add clears account, amounts and notes. Currency, rate and cost
			// centre stay for the next line.
			if (!addItems(guid, debit, credit, notes, currencyName, currencyGUID, currencyTie, costName, costGUID))
				return;

			// Clear
			editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
			editDebit.setText("");
			editCredit.setText("");
			editNotesItems.setText("");

			reloadTotal();
		}
		catch (Exception e) {
			Global.addError("Acc162", e);
		}
	}
	
	/**
	 * The account name is read through conSync. A row is appended only if the account exists;
	 * otherwise nothing is added, but true is still returned. Row Number is 1-based and each row
	 * gets a new GUID. Any exception returns false, so the caller keeps the typed input.
	 */
	private boolean addItems(String accountGuid, double debit, double credit, String notes, String currencyName, String currencyGUID, double currencyTie, String costName, String costGUID) {
		try {
			String sql;
			sql = " select GUID, " + Global.getFieldName() + " as Name from Accounts ";
			sql += " where GUID = '" + accountGuid + "'";
			ArbDbCursor record = null;
			try {
				record = Global.conSync().rawQuery(sql);
				record.moveToFirst();
				if (!record.isAfterLast()) {
					indexDetails ++;
					detailsRow[indexDetails] = new DetailsBondsAdapter.TListBonds();
					detailsRow[indexDetails].Number = indexDetails + 1;
					detailsRow[indexDetails].guid = Global.newGuid();
					detailsRow[indexDetails].accGUID = record.getGuid("GUID");
					detailsRow[indexDetails].accName = record.getStr("Name");
					detailsRow[indexDetails].debit = debit;
					detailsRow[indexDetails].credit = credit;
					detailsRow[indexDetails].currencyCode = currencyName;
					detailsRow[indexDetails].currencyGUID = currencyGUID;
					detailsRow[indexDetails].currencyTie = currencyTie;
					detailsRow[indexDetails].costName = costName;
					detailsRow[indexDetails].costGUID = costGUID;
					detailsRow[indexDetails].notes = notes;
		    		// Re-feeds the existing adapter with the grown buffer, then selects the new
		    		// row.
		    		reloadDetails(false);
		    		bondsAdapter.setSelect(detailsRow[indexDetails].guid);
				}
			}
			finally {
				if (record != null)
					record.close();
			}
			reloadTotal();
		}
			catch (Exception e) {
				Global.addError("Acc157", e);
				return false;
			}
			
		return true;
	}

	/**
	 * Balance is judged on the formatted strings, so totals that differ only beyond the formatted
	 * precision show as equal. Equal totals show blue credit and green debit; otherwise both are
	 * red.
	 */
	public void reloadTotal() {
		try {
			double totalCredit = bondsAdapter.getTotalCredit();
			double totalDebit = bondsAdapter.getTotalDebit();
			editCreditTotal.setText(ArbDbFormat.price(totalCredit));
			editDebitTotal.setText(ArbDbFormat.price(totalDebit));
			if (ArbDbFormat.price(totalCredit).equals(ArbDbFormat.price(totalDebit))) {
				// same value
				editCreditTotal.setTextColor(Color.BLUE);
				editDebitTotal.setTextColor(0xFF069006);
			}
			else {
				// different value
				editCreditTotal.setTextColor(Color.RED);
				editDebitTotal.setTextColor(Color.RED);
			}
		}
		catch (Exception e) {
			Global.addError("Acc570", e);
		}
	}
	
	/**
	 * @return true if debit and credit totals are equal, false otherwise
	 */
	private boolean checkTotal() {
		try {
			// The display refresh is posted to the UI thread; the result below is computed
			// directly rather than read from the views.
			runOnUiThread(new Runnable() {
				public void run() {
					reloadTotal();
				}
			});
			
			double totalCredit = bondsAdapter.getTotalCredit();
			double totalDebit = bondsAdapter.getTotalDebit();
			
			return (ArbDbFormat.price(totalCredit).equals(ArbDbFormat.price(totalDebit)));
		}
		catch (Exception e) {
			Global.addError("Acc536", e);
			return false;
		}
	}

	/**
	 * Lines are deleted before the header through the adapter, using the current bond's GUID.
	 */
	@Override
	public void deleteRow() throws Exception {
		bondsAdapter.deleteDetails(currentGuid);
		
		super.deleteRow();
	}
	
	/**
	 * The worker thread saves held changes through addOrModified inside a transaction, and prints
	 * only if nothing was held or the save succeeded. On failure it rolls back and checks the
	 * connection again. The wait dialog closes in every case. The guid is taken again after a save
	 * because addRow replaces currentGuid.
	 */
	public void clickPrintBond(final View v, final boolean isPrintLatin, final boolean isPreview) {

		// Add the pending details row
		addRowItems(false);
		
		try {
			showDialogWait(v, R.string.print_please_wait);
			
			Thread tread = new Thread() {
				public void run() {
					boolean isPrint = false;
					String guid = currentGuid;
					try {
						ArbDbGlobal.isCheckConnect(BondsGeneral.this);
						ArbDbGlobal.con().transactionBegin();
						
						if ((!isModifiedHold || (addOrModified(false, false)))) {
							isPrint = true;
							guid = currentGuid;
						}
						ArbDbGlobal.con().transactionSuccess();
					} 
					catch (Exception e) {
						Global.addError("Acc021", e);
						isPrint = false;
						ArbDbGlobal.con().transactionRollback();
						// Reconnect to the server
						ArbDbGlobal.isCheckConnect(BondsGeneral.this);
					}
					finally {
						if (isPrint) {
							printBond(isPrintLatin, Global.userGUID, isPreview);
							// After printing, the form is either cleared or the just-saved bond is
							// reloaded.
							if (Setting.isNewAfterPrint)
								clearRowOnThread();
							else
								getRecord(guid);

							startChangeCard();
							stateButton();
						}
						closeDialogWait(v);
					}
				}
			};
			tread.start();
		}
		catch (Exception e) {
			Global.addError("Acc898", e);
		}
	}
	
	/**
	 * The print variants differ only in the Latin and preview flags passed to clickPrintBond.
	 */
	@Override
	public void printingLatin(View v) {
		super.printingLatin(v);
		clickPrintBond(v, true, Setting.isPrintPreview);
	}
	
	@Override
	public void previewBill(View v) {
		super.previewBill(v);
		clickPrintBond(v, false, true);
	}
	
	@Override
	public void previewLatin(View v) {
		super.previewLatin(v);
		clickPrintBond(v, true, true);
	}
	
	public void clickPrint(View v) {
		clickPrintBond(v, false, Setting.isPrintPreview);
	}
	
	/**
	 * An empty or zero rate field, or an error, yields 1, so amounts are never scaled by zero.
	 */
	public double getCurrencyVal() {
		try {
			double currencyVal = editTie.getDouble();
			if (currencyVal == 0)
				return 1;
			else
				return currencyVal;
		}
		catch (Exception e) {
			Global.addError("Acc463", e);
			return 1;
		}
	}
	
	/**
	 * If the spinner fails, the default currency from Global is used instead.
	 */
	public String getCurrencyGUID() {
		try {
			return spinnerCurrency.getGUID();
		}
		catch (Exception e) {
			Global.addError("Acc463", e);
			return Global.getCurrencyDef();
		}
	}

	/**
	 * Does nothing in this class; subclasses can override it to handle the origin button.
	 */
	public void clickOrigin(View v) {}

	public class save_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickSave(v);
		}
	}
	
	public class add_items_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickAddItems(v);
		}
	}
	
	public class origin_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickOrigin(v);
		}
	}
	
	public class print_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickPrint(v);
		}
	}

	
	/**
	 * A long press opens the printer menu instead of printing right away.
	 */
	private class print_latin_clicker implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			new AppMenuPrinterBond().execute(BondsGeneral.this, v);
			return true;
		}
	}

	/**
	 * View references are bound in startSetting and are null before it runs.
	 */
	private AccountsEdit editAccounts, editAccountsItems;
	private CalendarEdit editDate;
	private ArbDBEditText editDebit, editCredit;
	private ArbDBEditTotal editNumberRegester, editDebitTotal, editCreditTotal, editTie, editTieItems;
	private CurrencySpinner spinnerCurrency, spinnerCurrencyItems;
	public ArbDBEditText editNotesItems;
	private CostEdit editCostItems;
}
