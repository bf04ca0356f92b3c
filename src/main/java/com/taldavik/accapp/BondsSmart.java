/*
 * Runs the entry screen for a single-line bond whose layout and defaults come from one
 * BondsPatterns row, picked by the "PatternsGUID" intent extra. onCreate reads the pattern flags
 * first, because startSetting and the later save code depend on them. The form holds a date, the
 * bond account, a counter ("face") account, an amount, a currency and rate, an optional cost
 * centre and a registration number. Saving writes the Bonds row and then, through saveDetails,
 * rebuilds a linked EntryBonds header with two mirrored EntryBondsItems lines. Printing first
 * saves pending edits inside a transaction on a worker thread, then reloads or clears the form.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Overrides the BondsBase hooks startSetting, clearRow, getRecord, addRow, modifiedRow and
 * deleteRow so they work on one amount and two accounts instead of an item grid.
 */
public class BondsSmart extends BondsBase {
    //----- Attribute -----
    private CalendarEdit           editDate;
    /**
     * Bond's own account, stored in Bonds.AccountGUID; saveDetails reads it back from that table
     * as the contra side of the entry.
     */
    private AccountsEdit           editAccounts;
    /**
     * Counter account written as the first entry line; its search also brings back the account's
     * IsForceCostCenter and CostGUID values for changeAccountsBund.
     */
    private AccountsEdit           editAccFace;
    /**
     * Amount in the bond's currency; saveDetails multiplies it by the rate before writing entry
     * lines.
     */
    private ArbDBEditText          editAmount;
    private CostEdit               editCost;
    private CurrencySpinner        spinnerCurrency;
    /**
     * Shown only when the pattern asks for it and the app is not in demo mode.
     */
    private ArbDBEditTotal         editNumberRegester;
    /**
     * Exchange rate field; it is fixed at 1 and disabled while the default currency is selected.
     */
    private ArbDBEditTotal         editTie;
    /**
     * Public so the runnables in getStateSource can set its label to the linked entry's number.
     */
    public ArbDbButton      butOrigin;
    //-------------------

    //----- Parameters -----
    public String  bondGUID = "";
    public String  bondName = "";
    public String  accountDef = "";
    public String  defAccFaceGUID = "";
    /**
     * Compared with Const.typeBondEmployee in startSetting to relabel the face account caption.
     */
    public int     typeBond = 0;
    /**
     * True puts the amount in the face line's Debit and the bond account's Credit; false swaps the
     * two columns.
     */
    public boolean isDebit = true ;
    /**
     * Linked entry GUID, filled only by getStateSource; clickOrigin does nothing while it is the
     * all-zero GUID.
     */
    private String   entryGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Pattern flag; together with the cost module setting it shows the cost field and lets
     * changeAccountsBund copy forced cost centres.
     */
    private boolean  isCostCenter = false;
    /**
     * When true, the second entry line takes its cost from the form; otherwise it takes the cost
     * linked to the bond account.
     */
    private boolean  isCostAccBoth = false;
    /**
     * Set when the pattern's default face account has child accounts; the face search is then
     * limited to those children, and clearRow leaves the face field empty.
     */
    private boolean  isParentAcc = false;
    private boolean  isShowNumberRegester = false;
    /**
     * Spinner position whose rate was last loaded, or -1 for the default currency; it stops a
     * repeated selection event from overwriting a rate that was loaded or typed.
     */
    private int      indexChangeCurrency = -1;
    //----------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the layout is set before any findViewById below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);

        // All setup shares one catch, so any failure is logged under Acc163 and later steps are
        // skipped, which can leave the screen partly built.
        try {
            //****** Data  *********************
            Bundle bundle = getIntent().getExtras();
            bondGUID = bundle.getString("PatternsGUID");
            ArbDbCursor cursor = null;
            // quoteText doubles single quotes so the pattern GUID cannot break out of the literal.
            String query =
                    " select * from BondsPatterns where GUID = '" + quoteText(bondGUID) + "' ";
            try {
                cursor = Global.conSync().rawQuery(query);
                cursor.moveToFirst();
                // When no pattern row matches, every field keeps its initial value: an empty name,
                // debit side, and all flags false.
                if (!cursor.isAfterLast()) {
                    bondName      = cursor.getStr(Global.getFieldName());
                    isDebit       = cursor.getBool("IsFieldDebit");
                    isCostCenter  = cursor.getBool("IsCostCenter");
                    isCostAccBoth = cursor.getBool("IsCostAccBoth");
                    accountDef    = cursor.getGuid("DefAccGUID");
                    defAccFaceGUID    = cursor.getGuid("DefAccFaceGUID");
                    isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                    typeBond      = cursor.getInt("Type");
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // Demo mode hides the registration number whatever the pattern says.
            if (ArbDbSecurity.isDemo() )
                isShowNumberRegester = false;
            //
            if (!defAccFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // Any child under the default face account marks it as a parent; startSetting then
                // narrows the face search to its children.
                if (Global.conSync().getCount("Accounts", "ParentGuid = '" + defAccFaceGUID + "'") > 0)
                    isParentAcc = true;
            }

            //**** State **************
            isAdd = User.isAdd(bondGUID);
            isModified = User.isModified(bondGUID);
            isDelete = User.isDelete(bondGUID);
            // A locked fiscal year removes all three rights, even those the user holds.
            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }
            //**** Attribute **************
            titleText = bondName;

            //***** Control  *******************
            ArbDbButton butPrint = (ArbDbButton)findViewById(R.id.butPrint);
            // A short tap prints at once; a long press opens the printer menu.
            butPrint.setOnClickListener(new print_clicker());
            butPrint.setOnLongClickListener(new BondsSmart.print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);

            ArbDbButton butSave = (ArbDbButton)findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);

            butOrigin = (ArbDbButton)findViewById(R.id.butOrigin);
            butOrigin.setOnClickListener(new origin_clicker());
            butOrigin.setImage(this, R.drawable.but_bond);

            // The debit and credit totals serve multi-line bonds, so they stay hidden on this
            // one-line form.
            findViewById(R.id.layoutDebitTotal).setVisibility(View.INVISIBLE);
            findViewById(R.id.layoutCreditTotal).setVisibility(View.INVISIBLE);

            // Must run after the pattern is loaded, because it builds whereField from bondGUID and
            // uses typeBond and isParentAcc.
            startSetting();

            startChangeCard();

            // ****** gravity Layout View *********************
            gravityLayoutView(R.id.layoutTitleMain);

            // ************* vasy part **********
            if (!Setting.isPartCurrency()) {
                findViewById(R.id.textCurrency).setVisibility(View.GONE);
                findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
            }

            // The cost field is shown only when the cost module is on and the pattern uses cost
            // centres.
            if (!(Setting.isPartCost() && isCostCenter)) {
                findViewById(R.id.textCost).setVisibility(View.GONE);
                findViewById(R.id.editCost).setVisibility(View.GONE);
            }

            if (!isShowNumberRegester) {
                findViewById(R.id.textNumberRegester).setVisibility(View.GONE);
                findViewById(R.id.editNumberRegester).setVisibility(View.GONE);
            }

            // A user who can neither add nor modify gets no save area, but can still browse and
            // print.
            if (!isAdd && !isModified) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Global.addError("Acc163", e);
        }
    }

    /**
     * Copies the chosen face account's forced cost centre into the cost field; it is called after
     * every face account pick and from clearRow.
     */
    public void changeAccountsBund(){
        try {
            if (isCostCenter) {
                // Hold1 carries IsForceCostCenter and Hold2 carries CostGUID, because startSetting
                // sets holdField1 and holdField2; an empty or all-zero cost leaves the current
                // cost unchanged.
                if (ArbConvert.StrToBool(editAccFace.getHold1())
                        && !editAccFace.getHold2().equals("00000000-0000-0000-0000-000000000000")
                        && !editAccFace.getHold2().equals("")) {
                    editCost.setGUID(editAccFace.getHold2());
                }
            }
        } catch (Exception e) {
            Global.addError("Acc165", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            // Reused by addRow, so getMaxNumber counts only this pattern's bonds when numbering.
            whereField = "BondsPatternsGUID = '" + quoteText(bondGUID) + "'";
            tableName = "Bonds";

            isLatinCard = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;
            isReloadBalance = true;
            isShowCodeCard = false;

            editDate = (CalendarEdit)findViewById(R.id.editDate);
            editDate.execute(this);

            editNumberRegester = (ArbDBEditTotal)findViewById(R.id.editNumberRegester);

            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
            editAccounts.textViewID = (TextView)findViewById(R.id.textAccounts);
            editAccounts.execute(this);
            // In pocket mode the bond account cannot be edited, so it stays at the value clearRow
            // or getRecord sets.
            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket))
                editAccounts.setEnabled(false);

            if (typeBond == Const.typeBondEmployee) {
                TextView textViewAccBund = (TextView)findViewById(R.id.textAccuntBund);
                textViewAccBund.setText(Global.getLang(R.string.employee));
            }
            editAccFace = (AccountsEdit)findViewById(R.id.editAccFace);
            editAccFace.textViewID = (TextView)findViewById(R.id.textAccuntBund);
            // These names make the account search return the force flag and cost GUID as Hold1 and
            // Hold2.
            editAccFace.holdField1 = "IsForceCostCenter";
            editAccFace.holdField2 = "CostGUID";
            editAccFace.execute(this);
            // Adds a ParentGUID filter, joined with " and " to any filter already present; for
            // example "IsActive = 1" becomes "IsActive = 1 and (ParentGUID = '...')".
            if (isParentAcc) {
                if (!defAccFaceGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    if (!editAccFace.whereField.equals("")) {
                        editAccFace.whereField += " and ";
                    }
                    editAccFace.whereField += "(ParentGUID = '" + defAccFaceGUID + "')";
                }
            }

            editAmount = (ArbDBEditText)findViewById(R.id.editAmount);

            spinnerCurrency = (CurrencySpinner)findViewById(R.id.spinnerCurrency);
            spinnerCurrency.execute(this);

            editCost = (CostEdit)findViewById(R.id.editCost);
            editCost.textViewID = (TextView)findViewById(R.id.textCost);
            editCost.execute(this);

            editTie = (ArbDBEditTotal)findViewById(R.id.editTie);

            // The default is set before the listener is attached; the first selection event then
            // lands on the default position, and changeCurrency disables the rate field.
            setDefCurrency();
            spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    changeCurrency(position);
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // After a face account pick, the forced cost is applied and the balance display
            // switches to the picked account.
            editAccFace.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(final String guid, final String name) {
                    changeAccountsBund();
                    changeBalance(guid);
                }
            });
        } catch (Exception e) {
            Global.addError("Acc165", e);
        }
        super.startSetting();
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal; for example O'Neil
     * becomes O''Neil, and null passes through as null.
     */
    private static String quoteText(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Selects the default currency and stores its index so a matching selection event is not
     * treated as a change; the rate is set to 1.0.
     */
    private void setDefCurrency() {
        try {
            spinnerCurrency.setDefault();
            indexChangeCurrency = spinnerCurrency.getIndex();
            editTie.setPrice(1.0);
        } catch (Exception e) {
            Global.addError("Acc489", e);
        }
    }
    /**
     * Handles a spinner pick. The default position fixes the rate at 1 and resets the tracker to
     * -1. Any other position enables the rate field and loads the rate for the bond's date, but
     * only when the position differs from the last one loaded. For example, picking position 2
     * loads its rate and stores 2, and a second event for 2 keeps whatever rate the field now
     * holds.
     */
    private void changeCurrency(final int position) {
        try {
            if (spinnerCurrency.defaultIndex == position) {
                editTie.setEnabled(false);
                editTie.setText("1");
                indexChangeCurrency = -1;
            } else {
                editTie.setEnabled(true);
                if (indexChangeCurrency == position)
                    return;
                indexChangeCurrency = position;
                editTie.setText(ArbDbFormat.price(
                        Global.getCurrencyTie(spinnerCurrency.getGUID(), editDate.getDate())));
            }
        } catch (Exception e) {
            Global.addError("Acc520", e);
        }
    }

    @Override
    public void clearRow() {
        super.clearRow();
        try {
            editCost.clear();
            // The pattern's default account wins; without one, the account falls back to
            // Setting.accBox.
            if (!accountDef.equals("00000000-0000-0000-0000-000000000000"))
                editAccounts.setGUID(accountDef);
            else
                editAccounts.setGUID(Setting.accBox);

            // A parent default is only a search filter, so it is preselected only when it is a
            // plain account.
            if (!isParentAcc)
                editAccFace.setGUID(defAccFaceGUID);

            // Without a pattern default the account field is enabled; otherwise its enabled state
            // is left as it was.
            if (accountDef.equals("00000000-0000-0000-0000-000000000000"))
                editAccounts.setEnabled(true);
            spinnerCurrency.setDefault();

            editNotes.setText("");
            editAmount.setText("");
            editNumberRegester.clear();
            // The all-zero GUID resets the balance display for the empty form.
            changeBalance("00000000-0000-0000-0000-000000000000");
            changeAccountsBund();

            // A new bond has no linked entry yet, so the origin link is hidden.
            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
            startChangeCard();
        } catch (Exception e) {
            Global.addError("Acc166", e);
        }
    }

    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        try {
            String query =
                    " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, Bon.NumberRegester, Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID "
                            +" ,EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.CostGUID "
                            +" from " + tableName + " as Bon "
                            +" inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID "
                            +" where Bon.GUID = '" + guid + "'";
            final ArbDbCursor cursor = Global.con().rawQuery(query);
            cursor.moveToFirst();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isMain = true;
                        String accGUID;
                        while (!cursor.isAfterLast()) {
                            // Header fields come from the first row only, because every joined row
                            // repeats the same Bonds values.
                            if (isMain) {
                                String s = cursor.getDate("Date");
                                editDate.setDate(s);
                                accGUID = cursor.getGuid("AccBond");
                                editAccounts.setGUID(accGUID);
                                editNotes.setText(cursor.getStr("Notes"));
                                editNumberRegester.setText(cursor.getStr("NumberRegester"));
                                spinnerCurrency.setGUID(cursor.getGuid("CurrencyGUID"));
                                // Stores the loaded currency's index so the selection event that
                                // setGUID triggers does not replace the saved CurrencyVal with a
                                // freshly loaded rate.
                                indexChangeCurrency = spinnerCurrency.getIndex();
                                editTie.setPrice(cursor.getDouble( "CurrencyVal"));
                                changeBalance(accGUID);
                                isMain = false;
                            }
                            // The side named by isDebit holds a positive value only on the face
                            // line, so only that line fills the amount, face account and cost.
                            if (isDebit && (cursor.getDouble("Debit") > 0)) {
                                // Divides by the rate set a few lines above to recover the amount
                                // in bond currency; a Debit of 150 at rate 1.5 shows 100.
                                editAmount.setText(ArbDbFormat.price(cursor.getDouble("Debit") / getCurrencyVal()));
                                editAccFace.setGUID(cursor.getGuid("AccountGUID"));
                                editCost.setGUID(cursor.getGuid("CostGUID"));
                            }
                            if (!isDebit && (cursor.getDouble("Credit") > 0)) {
                                editAmount.setText(ArbDbFormat.price(cursor.getDouble("Credit") / getCurrencyVal()));
                                editAccFace.setGUID(cursor.getGuid("AccountGUID"));
                                editCost.setGUID(cursor.getGuid("CostGUID"));
                            }
                            cursor.moveToNext();
                        }
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("Acc819", e);
                    } finally {
                        cursor.close();
                    }
                }
            });
            // Runs on the calling thread, apart from the posted runnable, and refreshes the origin
            // link and the entryGUID field.
            getStateSource(guid);

        } catch (Exception e) {
            Global.addError("Acc110", e);
        }
    }
    /**
     * Finds the entry linked to a bond and shows its number on the origin button. For the all-zero
     * GUID, or a bond with no matching EntryBonds row, it only hides the link.
     */
    private void getStateSource(String guid) {
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                }
            });
            return;
        }
        ArbDbCursor cursor = null;
        try {
            try {
                String query =
                        " select Bonds.EntryGUID, EntryBonds.Number from Bonds "
                                +" inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID "
                                +" where Bonds.GUID = '" + guid + "' ";
                cursor = Global.con().rawQuery(query);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Stored in the field so clickOrigin can open this entry.
                    entryGUID = cursor.getGuid("EntryGUID");
                    final String num = cursor.getStr("Number");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                            butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                        }
                    });
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            Global.addError("Acc568", e);
        }
    }
    @Override
    public boolean addRow(boolean afterClear, boolean newGuid) throws Exception {
        super.addRow(afterClear, newGuid);
        //********* Check data ********************************
        int    newNumber = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
        String dateBond = editDate.getDate();
        String guid = Global.newGuid();
        String notes = editNotes.getStr();
        String accGuid = editAccounts.getGUID();
        String accFaceGuid = editAccFace.getGUID();
        double amount = editAmount.getDouble();
        String numberRegester = editNumberRegester.getStr();

        if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        if (accFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        // The compare ignores case, so one GUID written in two cases still counts as the same
        // account and is rejected.
        if (accFaceGuid.toUpperCase().equals(accGuid.toUpperCase())) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        // Only zero is rejected; a negative amount passes.
        if (amount == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
            return false;
        }
        //********* Insert ********************************
        if (!Global.isCheckConnect(this)) {
            Global.showMes(R.string.meg_error_saving);
            return false;
        }
        String query = " insert into " + tableName + "  (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, NumberRegester, DeviceSave, ModifiedDate, UserGUID) ";
        query += " values ";
        query += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        ArbDbStatement statement = Global.con().compileStatement(query);
        statement.bindInt(1, newNumber);
        statement.bindGuid(2, guid);
        statement.bindDate(3, dateBond);
        statement.bindGuid(4, bondGUID);
        statement.bindStr(5, notes);
        statement.bindGuid(6, accGuid);
        statement.bindGuid(7, getCurrencyGUID());
        statement.bindDouble(8, getCurrencyVal());
        statement.bindStr(9, numberRegester);
        statement.bindInt(10, Global.getDeviceSave());
        statement.bindDateTime(11, Global.getDateTimeNow());
        statement.bindGuid(12, Global.userGUID);
        statement.executeInsert();

        // Must follow the insert, because saveDetails reads the bond's AccountGUID and EntryGUID
        // back from the new row.
        saveDetails(guid, accFaceGuid);

        Global.showMes(R.string.meg_added_successfully);

        //***********  Save state ***********************************
        if (!afterClear || newGuid) {
            currentGuid = guid;
            currentNumber = newNumber;
        }

        // The third argument is 0 here and 1 in modifiedRow.
        addStateRow(newNumber, guid, 0, amount, 0);
        startChangeCard();
        return true;
    }

    @Override
    public void afterAdd(final boolean afterClear, final boolean newGuid) {
        super.afterAdd(afterClear, newGuid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (afterClear && ArbDbSetting.isNewAfterAdd) {
                        clearRow();
                    } else {
                        if (newGuid && !ArbDbSetting.isNewAfterAdd) {
                            getRecord(currentGuid);
                            stateButton();
                        }
                    }
                } catch (Exception e) {
                    Global.addError("Acc822", e);
                }
            }
        });
    }

    @Override
    public boolean modifiedRow(boolean afterClear, boolean newGuid) throws Exception {
        super.modifiedRow(afterClear, newGuid);

        //***** Check Data ************
        final String dateBond = editDate.getDate();
        final String notes = editNotes.getStr();
        final String accGuid = editAccounts.getGUID();
        final String accFaceGuid = editAccFace.getGUID();
        String numberRegester = editNumberRegester.getStr();
        double amount = editAmount.getDouble();

        if (accGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        if (accFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        if (accFaceGuid.toUpperCase().equals(accGuid.toUpperCase())) {
            ArbDbGlobal.showMes(R.string.meg_check_account);
            return false;
        }
        if (amount == 0) {
            ArbDbGlobal.showMes(R.string.meg_check_amount);
            return false;
        }

        //******** Update ***********************************
        if (!Global.isCheckConnect(this)) {
            Global.showMes(R.string.meg_error_saving);
            return false;
        }
        String query =
                " update " + tableName
                        +" set  Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, ModifiedDate = ?, UserGUID = ? ";
        query += " where GUID = ? ";

        ArbDbStatement statement = Global.con().compileStatement(query);
        statement.bindDate(1, dateBond);
        statement.bindGuid(2, bondGUID);
        statement.bindStr(3, notes);
        statement.bindGuid(4, accGuid);
        statement.bindGuid(5, getCurrencyGUID());
        statement.bindDouble(6, getCurrencyVal());
        statement.bindStr(7, numberRegester);
        statement.bindInt(8, Global.getDeviceSave());
        statement.bindDateTime(9, Global.getDateTimeNow());
        statement.bindGuid(10, Global.userGUID);
        // The row is matched on currentGuid, so the bond loaded last is the one rewritten.
        statement.bindGuid(11, currentGuid);
        statement.executeUpdate();

        // Rebuilds the entry lines so they match the updated amount, accounts and rate.
        saveDetails(currentGuid, accFaceGuid);

        //********* Source ********************************
        addStateRow(currentNumber, currentGuid, 1, amount, 0);

        Global.showMes(R.string.meg_update_successfully);

        return true;
    }
    @Override
    public void afterModified(final boolean afterClear, final boolean newGuid) {
        super.afterModified(afterClear, newGuid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (afterClear && ArbDbSetting.isNewAfterModified) {
                        clearRow();
                    }
                } catch (Exception e) {
                    Global.addError("Acc823", e);
                }
            }
        });
    }

    /**
     * Writes the accounting entry for a saved bond. It finds or creates the EntryBonds header,
     * deletes its old lines and inserts two mirrored lines in the base currency. Any failure is
     * logged and rethrown, so a caller running a transaction, as clickPrintBond does, rolls the
     * whole save back.
     */
    public void saveDetails(String bondGuid, String accFaceGuid) {
        try {
            String currencyGUID = spinnerCurrency.getGUID();
            String costGUID = editCost.getGUID();
            double currencyVal = editTie.getDouble();
            // A blank or zero rate counts as 1, so the line amounts are never zeroed by the rate.
            if (currencyVal == 0)
                currencyVal = 1;
            String date = editDate.getDate();
            double debit = 0;
            double credit = 0;
            // Only one of debit and credit is non-zero; the second line swaps them so the entry
            // balances.
            if (isDebit)
                debit = editAmount.getDouble();
            else
                credit = editAmount.getDouble();
            String notes = editNotes.getStr();

            // This local shadows the field of the same name, so only getStateSource updates the
            // GUID that clickOrigin uses.
            String entryGUID = "00000000-0000-0000-0000-000000000000";
            String accountGUID = "00000000-0000-0000-0000-000000000000";
            String query =
                    " select EntryGUID, AccountGUID from Bonds where GUID = '" + bondGuid + "'";
            ArbDbCursor cursor = Global.con().rawQuery(query);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    entryGUID = cursor.getGuid("EntryGUID");
                    accountGUID = cursor.getGuid("AccountGUID");
                }
            } finally {
                cursor.close();
            }

            // The second line's cost depends on isCostAccBoth: the form's cost when true,
            // otherwise the cost tied to the bond account.
            String accCostGUID;
            if (isCostAccBoth)
                accCostGUID = costGUID;
            else
                accCostGUID = ArbDbAccountNew.getCostAccount(accountGUID);

            ArbDbStatement statement;
            // With no linked entry, such as after a first insert or once the entry is gone, a new
            // header is created and its GUID is written back to Bonds.EntryGUID.
            if (Global.con().getCount("EntryBonds", "GUID = '" + entryGUID + "'") == 0) {
                // Entries are numbered across every non-opening EntryBonds row, not only this
                // pattern's.
                int newNumber = ArbDbGlobal.getMaxNumber("EntryBonds", "IsEntryStart = 0")+1;
                entryGUID = Global.newGuid();
                query =
                        " insert into EntryBonds  (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, IsEntryStart, ModifiedDate, UserGUID) ";
                query += " values ";
                query += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
                statement = Global.con().compileStatement(query);
                statement.bindInt(1, newNumber);
                statement.bindGuid(2, entryGUID);
                statement.bindDate(3, date);
                statement.bindStr(4, "");
                statement.bindGuid(5, currencyGUID);
                statement.bindDouble(6, currencyVal);
                statement.bindBool(7, false);
                statement.bindDateTime(8, Global.getDateTimeNow());
                statement.bindGuid(9, Global.userGUID);
                statement.executeInsert();
                //--------------------------
                query =
                        " update Bonds set  EntryGUID = ? , UserGUID = ? ";
                query += " where GUID = ?";
                statement = Global.con().compileStatement(query);
                statement.bindGuid(1, entryGUID);
                statement.bindGuid(2, Global.userGUID);
                statement.bindGuid(3, bondGuid);
                statement.executeUpdate();
            } else {
                // An existing header keeps its Number and IsEntryStart, while its date, currency
                // and rate are refreshed; its Notes are always written empty, since the notes go
                // on the lines.
                query =
                        " update EntryBonds set  Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? ";
                query += " where GUID = ?";
                statement = Global.con().compileStatement(query);
                statement.bindDate(1, date);
                statement.bindStr(2, "");
                statement.bindGuid(3, currencyGUID);
                statement.bindDouble(4, currencyVal);
                statement.bindDateTime(5, Global.getDateTimeNow());
                statement.bindGuid(6, Global.userGUID);
                statement.bindGuid(7, entryGUID);
                statement.executeUpdate();
            }

            //-------------- Details --------------------------
            query =
                    "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
            Global.con().execute(query);

            statement = Global.con().compileStatement(
                    " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, ParentGUID, ModifiedDate, UserGUID) "+
                            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
            statement.bindInt(1, 1);
            statement.bindGuid(2, Global.newGuid());
            statement.bindGuid(3, accFaceGuid);
            statement.bindGuid(4, accountGUID);
            statement.bindDouble(5, debit * currencyVal);
            statement.bindDouble(6, credit * currencyVal);
            statement.bindGuid(7, costGUID);
            statement.bindGuid(8, currencyGUID);
            statement.bindDouble(9, currencyVal);
            statement.bindStr(10, notes);
            statement.bindGuid(11, entryGUID);
            statement.bindDateTime(12, Global.getDateTimeNow());
            statement.bindGuid(13, Global.userGUID);
            statement.executeInsert();

            // The mirror line is written only for a bond with a real GUID; at amount 100 and rate
            // 1.5 it posts Credit 150 to the bond account.
            if (!bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
                //---------------------------
                statement = Global.con().compileStatement(
                        " insert into EntryBondsItems  (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, ParentGUID, ModifiedDate, UserGUID) " +
                                "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
                statement.bindInt(1, 2);
                statement.bindGuid(2, Global.newGuid());
                statement.bindGuid(3, accountGUID);
                statement.bindGuid(4, accFaceGuid);
                statement.bindDouble(5, credit * currencyVal);
                statement.bindDouble(6, debit * currencyVal);
                statement.bindGuid(7, accCostGUID);
                statement.bindGuid(8, currencyGUID);
                statement.bindDouble(9, currencyVal);
                statement.bindStr(10, notes);
                statement.bindGuid(11, entryGUID);
                statement.bindDateTime(12, Global.getDateTimeNow());
                statement.bindGuid(13, Global.userGUID);
                statement.executeInsert();
            }
        } catch (Exception e) {
            Global.addError("Acc112", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deleteRow() throws Exception {
        String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + currentGuid + "'");
        String query =  "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
            Global.con().execute(query);
        query =  "delete from EntryBonds where GUID = '" + entryGUID + "'";
        Global.con().execute(query);

        super.deleteRow();
    }

    public void clickSetting(View v) {
        startActivity(new Intent(this, SettingMain.class));
    }
    /**
     * Prints with local names, previewing only when Setting.isPrintPreview is on.
     */
    public void clickPrint(View v) {
        clickPrintBond(v, false, Setting.isPrintPreview);
    }
    /**
     * Opens the printer choice menu for this bond instead of printing straight away.
     */
    private class print_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            new AppMenuPrinterBond().execute(BondsSmart.this, v);
            return true;
        }
    }
    /**
     * Prints with Latin names, following the preview setting.
     */
    @Override
    public void printingLatin(View v) {
        super.printingLatin(v);
        clickPrintBond(v, true, Setting.isPrintPreview);
    }

    /**
     * Both preview paths force preview on; they differ only in the choice of Latin or local names.
     */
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
    /**
     * Saving goes through the base-class clickSave.
     */
    public class save_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickSave(v);
        }
    }
    public class add_items_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickAddItems(v);
        }
    }
    public void clickAddItems(View v) {
    }
    public class origin_clicker implements View.OnClickListener {
        public void onClick(View v) {
            clickOrigin(v);
        }
    }
    /**
     * Opens the linked entry screen with type 0, but only once getStateSource has found an entry.
     */
    public void clickOrigin(View v) {
        try {
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                Intent intent = new Intent(BondsSmart.this, EntryBonds.class);
                intent.putExtra("GUID", entryGUID);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        } catch (Exception e) {
            Global.addError("Acc529", e);
        }
    }
    /**
     * Prints the current bond on a worker thread behind a wait dialog. Unsaved edits, flagged by
     * isModifiedHold, are saved first inside one transaction, and a failure rolls that save back
     * and skips printing. The wait dialog is closed on every path.
     */
    public void clickPrintBond(View v, final boolean isLatinName, final boolean isPrintPreview){
        try{
            showDialogWait(v, R.string.print_please_wait);
            new Thread(){
                @Override
                public void run() {
                    boolean isComplete = false;
                    // Captured before the save and refreshed after a successful one, so a newly
                    // added bond's GUID is the one reloaded after printing.
                    String guidTemp = currentGuid;
                    try {
                        ArbDbGlobal.isCheckConnect(BondsSmart.this);

                        ArbDbGlobal.con().transactionBegin();
                        if(isModifiedHold){
                            isComplete  = addOrModified(false, false);
                            if(isComplete)
                                guidTemp = currentGuid;
                        }else {
                            isComplete = true;
                            guidTemp = currentGuid;
                        }

                        ArbDbGlobal.con().transactionSuccess();
                    } catch (Exception e) {
                        Global.addError("Acc685", e);
                        isComplete = false;
                        ArbDbGlobal.con().transactionRollback();
                        ArbDbGlobal.isCheckConnect(BondsSmart.this);
                    } finally {
                        // After a successful print the form is either cleared or reloaded with the
                        // printed bond, depending on Setting.isNewAfterPrint.
                        if(isComplete){
                            printBond(isLatinName, Global.userGUID, isPrintPreview);
                            if (Setting.isNewAfterPrint) {
                                clearRowOnThread();
                            } else {
                                getRecord(guidTemp);
                            }
                            startChangeCard();
                            stateButton();
                        }
                        closeDialogWait(v);
                    }
                }
            }.start();
        }catch (Exception e) {
            Global.addError("Acc900", e);
        }
    }
    //----------------- public ---------------------
    public double getCurrencyVal() {
        try {
            double currencyVal = editTie.getDouble();
            if (currencyVal == 0)
                currencyVal = 1;
            return currencyVal;
        } catch (Exception e) {
            Global.addError("Acc463", e);
            return 1;
        }
    }
    /**
     * Falls back to Global.getCurrencyDef() when the spinner cannot give a GUID, so the insert and
     * update always bind some currency.
     */
    public String getCurrencyGUID() {
        try {
            return spinnerCurrency.getGUID();
        } catch (Exception e) {
            Global.addError("Acc463", e);
            return Global.getCurrencyDef();
        }
    }
}
