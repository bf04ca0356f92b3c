/*
 * Point-of-sale sales screen built on the POS base activity: it sets up the layout, reads user
 * rights and pattern flags, then fills, saves, holds, prints and reloads one bill at a time.
 * Amounts are typed on an on-screen keypad into editNumber, and a tap on the discount, extra, tax
 * or payment field takes that value (getNumberCal) and recomputes totals. clickSave and
 * clickHoldBill set stateBill before the base save runs; the overridden addRow and modifiedRow
 * both go through saveBill, which passes stateBill, indexPayType and currectCustomersGUID on.
 * Printing and "save order" run on worker threads inside a database transaction, and getRecord
 * loads a stored bill's header on the UI thread.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.CustomersAdapter;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbGlobal;

public class PosSales extends POS {

    /**
     * Bill state passed to saveBill: 0 from clickSave and save_order_clicker, 1 from
     * clickHoldBill, and 2 or 0 from the print thread depending on posPatterns.isCloseAfterPrint.
     * Held bills are listed by filtering on StateBill = 1 in getwhereAdapter.
     */
    private int stateBill = 0;
    /**
     * Index into Const.itemsPayment. It is assigned only by setPayType and sent with every save.
     */
    private int indexPayType = 0;
    /**
     * Replaced only when setCustomers finds a matching Customers row, so a failed lookup keeps the
     * previous customer for the next save.
     */
    private String currectCustomersGUID = "00000000-0000-0000-0000-000000000000";
    private TextView textBill, textPayType, textCustomers;
    private ArbDbDialog dialogPayType;
    /**
     * True only in portrait. setCustomers, setPayType and setBill then show bare values without
     * their "label: " prefix.
     */
    private boolean isOrientationScreen = false;
    /**
     * Keypad buffer; the clickNumber methods append to it and getNumberCal empties it when a value
     * is taken.
     */
    public ArbDBEditText editNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pos_sales);

        try {

            // Read before any layout work, since the visibility choices below and every later
            // label format depend on it.
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.PORTRAIT)
                isOrientationScreen = true;

            reloadSettingPos();

            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main);
            setChangeLayout(this, R.id.layout_main);
            startChangeCard();
            startSettingBarcode();

            // Portrait drops the calculator and barcode text; landscape on a phone keeps them but
            // drops the title bar.
            if (isOrientationScreen) {
                findViewById(R.id.layoutPosCalc).setVisibility(View.GONE);
                findViewById(R.id.textBarcodeMain).setVisibility(View.GONE);
            } else if (!ArbGlobal.isTab(this)) {
                findViewById(R.id.layoutTitlePOS).setVisibility(View.GONE);
            }
            reloadTitle();

            // The empty branch leaves the open-drawer row visible; it is hidden unless the app
            // runs in Account or POS mode with Setting.isShowOpenDrawer on.
            if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) && Setting.isShowOpenDrawer) {
            } else
                findViewById(R.id.layoutOpenStairs).setVisibility(View.GONE);

        } catch (Exception ex) {
            // Errors are logged, not thrown, so the total font and barcode focus below are still
            // set up.
            Global.addError("Acc277", ex);
        }

        loadFontTotal();

        setFocusBarcode();
    }

    @Override
    public void setStateButton(boolean isEnabled) {
        super.setStateButton(isEnabled);

        // Save, hold and delete are added to whatever the base class toggles.
        findViewById(R.id.butSave).setEnabled(isEnabled);
        findViewById(R.id.butHoldBill).setEnabled(isEnabled);
        findViewById(R.id.butDeleteBill).setEnabled(isEnabled);
    }

    @Override
    public void startSetting() {
        try {
            isEditRow = false;

            detailsBoxID = R.layout.box_details_sales;

            isSearchButton = true;

            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            tableName = "Pos";

            // Rights are read per POS pattern; a locked fiscal year then turns all three off
            // whatever the user holds.
            isAdd = User.isAdd(posPatternsGUID);
            isModified = User.isModified(posPatternsGUID);
            isDelete = User.isDelete(posPatternsGUID);

            if (ArbDbSetting.isLockFiscalYear) {
                isAdd = false;
                isModified = false;
                isDelete = false;
            }

            editNumber = findViewById(R.id.editNumberCal);

            reloadStartInputTotal();

            // The total fields can't be typed into; their values arrive through the click
            // listeners below, which pull the keypad number.
            editTotal.setReadOnly();
            editNet.setReadOnly();

            editDiscount.setReadOnly();
            editExtra.setReadOnly();
            editTax.setReadOnly();
            editPayment1.setReadOnly();

            editDiscount.setOnClickListener(new discount_total_click());
            editExtra.setOnClickListener(new extra_total_click());
            editTax.setOnClickListener(new tax_total_click());
            editPayment1.setOnClickListener(new payment_total_click());

            editDiscTable.addTextChangedListener(editorChangeDiscTable);

            editEditor = findViewById(R.id.editEditor);
            editEditor.execute(this);

            findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);

            textPayType = findViewById(R.id.textPayType);
            textPayType.setOnClickListener(new paytype_click());

            textBill = findViewById(R.id.textBill);

            textCustomers = findViewById(R.id.textCustomers);
            textCustomers.setOnClickListener(new customers_click());
            // The long press that opens the customer card is attached only for users who may view
            // card_customers.
            if (User.isView("card_customers")) {
                textCustomers.setOnLongClickListener(new add_customers_click());
            }

            ArbDbButton butPrint = findViewById(R.id.butPrint);
            butPrint.setImage(this, R.drawable.but_print);
            butPrint.setOnClickListener(new print_clicker());
            // A long press opens the printer menu instead of printing straight away.
            butPrint.setOnLongClickListener(new print_latin_clicker());

            ArbDbButton butSave = findViewById(R.id.butSave);
            butSave.setImage(this, R.drawable.but_save);
            butSave.setOnClickListener(new save_clicker());
            // A long press saves the bill and flags its kitchen items as sent (see
            // save_order_clicker).
            butSave.setOnLongClickListener(new save_order_clicker());

            // Must follow the assignment of textPayType, since setPayType writes into it.
            setPayType(0);

            // Each optional detail column is hidden when its posPatterns flag is off.
            if (!posPatterns.isFieldUnity)
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldBarcode)
                findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldNotes)
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);

            if (!isDelete)
                findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);

            if (!posPatterns.isFieldVAT)
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldDisc)
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldDiscCelsius)
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldExtra)
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldExtraCelsius)
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);

            if (!posPatterns.isFieldBonusQty)
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);

            if (posPatterns.isShowEditor && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
                findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);

            // Runs after the fields above are set so the base setup sees this screen's table,
            // fields and rights.
            super.startSetting();

            reloadSettingInputTotal();

            reloadDetails(true);

            getRowGuid();

            startChangeCard();
            startWebOrders();
            startCustomerScreen();

            ImageView imageMenu = findViewById(R.id.imageMenu);
            imageMenu.setImageResource(R.drawable.arb_db_menu);
            imageMenu.setOnClickListener(new menu_click());

            // With neither add nor modify rights the save row is hidden entirely.
            if (!isAdd && !isModified)
                findViewById(R.id.layoutSave).setVisibility(View.GONE);

        } catch (Exception ex) {
            Global.addError("Acc278", ex);
        }
    }

    @Override
    public String getDateBill() {
        // A POS bill is always dated today.
        return Global.getDateNow();
    }

    @Override
    public void clearRow() {
        // isHoldTotal stays true while the fields are reset and is lowered in finally, so an
        // exception can't leave it raised.
        amountPaid = 0;
        isHoldTotal = true;
        super.clearRow();

        try {

            indexDetails = -1;

            // The table discount takes its rate mode from the same isRateDiscSetting as the bill
            // discount.
            isRateDisc = posPatterns.isRateDiscSetting;
            isRateTax = posPatterns.isRateTaxSetting;
            isRateDiscTable = posPatterns.isRateDiscSetting;

            // Order matters: a found customer sets the customer's default pay type, and the next
            // line then replaces it with the pattern's default.
            setCustomers(posPatterns.defCustGUID);
            setPayType(posPatterns.defPayType);

            editDiscount.setText("");
            editDiscTable.setText("");
            editExtra.setText("");
            editTax.setText("");
            editTotal.setText("");
            editNet.setText("");
            editPayment1.setText("");

            // A default tax is filled in and typing is blocked by dropping the key listener; e.g.
            // taxDefSetting 15 shows "15" formatted as a price.
            if (posPatterns.taxDefSetting != 0) {
                editTax.setText(ArbDbFormat.price(posPatterns.taxDefSetting));
                editTax.setKeyListener(null);
            }

            // A default discount goes to the table discount field when isShowDiscTable is on,
            // otherwise to the bill discount, and is locked the same way.
            if (posPatterns.discDefSetting != 0) {
                if (posPatterns.isShowDiscTable) {
                    editDiscTable.setText(ArbDbFormat.price(posPatterns.discDefSetting));
                    editDiscTable.setKeyListener(null);
                } else {
                    editDiscount.setText(ArbDbFormat.price(posPatterns.discDefSetting));
                    editDiscount.setKeyListener(null);
                }
            }

            // The new number is fetched before the web state and bill label are reset.
            int newNumber = getNewNumber();
            setStateBill("00000000-0000-0000-0000-000000000000");
            setBill(newNumber);

            reloadDetails(true);
            reloadTotal();
            startChangeCard();
        } catch (Exception ex) {
            Global.addError("Acc279", ex);
        } finally {
            isHoldTotal = false;
        }
    }

    @Override
    public double getNumberCal() {
        try {
            String str = editNumber.getStr();
            editNumber.setText("");
            return ArbConvert.StrToDouble(str);
        } catch (Exception ex) {
            Global.addError("Acc280", ex);
            return 0;
        }
    }

    @Override
    public String getCodeCal() {
        try {
            return editNumber.getStr().trim();
        } catch (Exception ex) {
            Global.addError("Acc280", ex);
            return "";
        }
    }

    /**
     * Looks up one customer by GUID on the sync connection, with the name column chosen by
     * Global.getFieldName().
     */
    public void setCustomers(String guid) {

        try {
            String sql = " select GUID, Code, " + Global.getFieldName() + " as Name from Customers as cust "
                    + " where GUID = '" + guid + "' ";
            ArbDbCursor cursor = null;

            try {
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                // With no matching row nothing changes: label, stored GUID and pay type keep their
                // values.
                if (!cursor.isAfterLast()) {
                    currectCustomersGUID = cursor.getGuid("GUID");
                    String strCustomerName = cursor.getStr("Name");

                    if (isOrientationScreen)
                        textCustomers.setText(strCustomerName);
                    else {
                        // In landscape with Setting.isShowCode the label becomes "code- name",
                        // e.g. "C01- Main Store".
                        if (Setting.isShowCode)
                            strCustomerName = cursor.getStr("Code") + "- " + strCustomerName;
                        textCustomers.setText(strCustomerName);
                    }

                    // Picking a customer resets the pay type to the pattern's customer default;
                    // callers that want another pay type call setPayType afterwards.
                    setPayType(posPatterns.defPayCust);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception ex) {
            Global.addError("Acc282", ex);
        }
    }

    public void setPayType(int payType) {

        try {

            // Stored before the label lookup, so an index outside Const.itemsPayment still updates
            // indexPayType, but the exception then skips changePayment.
            indexPayType = payType;

            if (isOrientationScreen)
                textPayType.setText(getLang(Const.itemsPayment[payType]));
            else
                textPayType.setText(getLang(R.string.payment) + ": " + getLang(Const.itemsPayment[payType]));

            changePayment(indexPayType);

        } catch (Exception ex) {
            Global.addError("Acc282", ex);
        }
    }

    public void setBill(int number) {
        try {
            if (isOrientationScreen)
                textBill.setText(Integer.toString(number));
            else
                textBill.setText(getLang(R.string.bill) + ": " + Integer.toString(number));

            // The tag keeps the bill number as an Integer next to the formatted label text.
            textBill.setTag(number);
        } catch (Exception ex) {
            Global.addError("Acc291", ex);
        }
    }

    /**
     * Edits the keypad text. "-" toggles a leading minus ("12" to "-12" and back), and any other
     * input is appended, e.g. "12" plus "3" gives "123".
     */
    public void addNumber(String strNumber) {
        try {
            String str = editNumber.getStr();
            String num;

            if (strNumber.equals("-")) {
                if (str.indexOf("-") == 0)
                    num = str.substring(1, str.length());
                else
                    num = "-" + str;

            } else {
                // a lone "0" is replaced by the new digit instead of being prefixed
                if (!str.equals("0"))
                    strNumber = str + strNumber;

                if (strNumber.equals("00"))
                    strNumber = "0";

                // A leading point gets a zero: an empty or "0" buffer plus "." becomes "0.".
                if (strNumber.equals("."))
                    strNumber = "0" + ".";

                num = strNumber;
            }

            editNumber.setText(num);

        } catch (Exception ex) {
            Global.addError("Acc292", ex);
        }
    }

    public void clickNumber1(View view) {
        addNumber("1");
    }

    public void clickNumber2(View view) {
        addNumber("2");
    }

    public void clickNumber3(View view) {
        addNumber("3");
    }

    public void clickNumber4(View view) {
        addNumber("4");
    }

    public void clickNumber5(View view) {
        addNumber("5");
    }

    public void clickNumber6(View view) {
        addNumber("6");
    }

    public void clickNumber7(View view) {
        addNumber("7");
    }

    public void clickNumber8(View view) {
        addNumber("8");
    }

    public void clickNumber9(View view) {
        addNumber("9");
    }

    public void clickNumber0(View view) {
        addNumber("0");
    }

    public void clickComma(View view) {
        // Allows only one decimal point in the buffer.
        if (editNumber.getStr().indexOf(".") < 0)
            addNumber(".");
    }

    public void clickMinus(View view) {
        addNumber("-");
    }

    public void clickClear(View view) {
        editNumber.setText("");
    }

    public void clickDeleteBill(View view) {
        clickDeleteBill();
    }

    /**
     * Backspace on the keypad; an empty buffer stays empty.
     */
    public void clickDeleteNum(View view) {
        try {

            String str = editNumber.getStr();

            if (str.length() == 1)
                str = "";
            else if (str.length() > 1)
                str = str.substring(0, str.length() - 1);

            editNumber.setText(str);

        } catch (Exception ex) {
            Global.addError("Acc293", ex);
        }
    }

    public void clickScreenClear(View view) {
        // Starts a fresh bill through the full clearRow reset.
        clearRow();
    }

    public void clickSearch(View view) {
        // Searches materials with the pattern's first price field and adds the chosen one to the
        // bill.
        new SearchMaterials(this, posPatterns.priceField0).setOnSetGuid(new SearchMaterials.OnSetGuid() {
            @Override
            public void onSetGuid(String guid) {
                addMaterial(guid);
            }
        });
    }

    /**
     * Set by clickBill (false) and clickOutstandingBills (true) just before dialogSearch, so the
     * search list switches between all bills and held bills.
     */
    private boolean isShowHoldBill = false;

    @Override
    public String getwhereAdapter() {
        super.getwhereAdapter();

        // Held-bill listing: same pattern, not exported, state 1, and only bills of the current
        // user.
        if (isShowHoldBill) {
            String cndAdapter = " (PosPatternsGUID = '" + posPatternsGUID + "') "
                    + "and (IsExport = 0) ";
            cndAdapter = cndAdapter + " and (StateBill = " + Integer.toString(1) + ") ";
            cndAdapter = cndAdapter + " and (Pos.UserGUID = '" + Global.userGUID + "') ";
            return cndAdapter;
        } else
            return whereField;
    }

    public void clickBill(View view) {
        isShowHoldBill = false;
        dialogSearch("");
    }

    public void clickHoldBill(View view) {
        // state 1 marks the bill as held
        stateBill = 1;
        super.clickSave(view);
    }

    public void clickOutstandingBills(View view) {
        isShowHoldBill = true;
        dialogSearch("");
    }

    @Override
    public void clickSave(View view) {
        // A normal save always resets the state to 0, even when a held bill is reopened and saved.
        stateBill = 0;
        super.clickSave(view);
    }

    /**
     * Prints the current bill on a worker thread; when isModifiedHold is set it first saves the
     * bill inside the same transaction.
     */
    public void clickPrintPos(final View view, final boolean isLatinName, final boolean isPriview) {
        try {

            // When bills close after printing, the editor is set to the current user before the
            // save.
            if (posPatterns.isCloseAfterPrint)
                editEditor.setGUID(Global.userGUID);

            showDialogWait(view, R.string.print_please_wait);

            new Thread() {
                public void run() {
                    String printGuid = currentGuid;
                    boolean isSave = false;

                    try {

                        ArbDbGlobal.isCheckConnect(PosSales.this);

                        ArbDbGlobal.con().transactionBegin();

                        if (isModifiedHold) {

                            // A printed bill is saved with state 2 if the pattern closes bills
                            // after printing, otherwise 0.
                            stateBill = posPatterns.isCloseAfterPrint ? 2 : 0;

                            isSave = addOrModified(false, false);
                            // The print GUID is read again after the save so it matches
                            // currentGuid as addOrModified left it.
                            if (isSave)
                                printGuid = currentGuid;
                        } else {
                            printGuid = currentGuid;
                            isSave = true;
                        }

                        if (isSave)
                            Global.setPrintPos(printGuid, posPatterns.isCloseAfterPrint);

                        ArbDbGlobal.con().transactionSuccess();

                    } catch (Exception ex) {
                        Global.addError("Acc605", ex);
                        isSave = false;
                        // On failure the transaction is rolled back and the connection rechecked;
                        // isSave false then skips printing.
                        ArbDbGlobal.con().transactionRollback();
                        ArbDbGlobal.isCheckConnect(PosSales.this);
                    } finally {
                        closeDialogWait(view);

                        // Printing happens after the transaction has been committed; it doesn't
                        // run when the save failed.
                        if (isSave) {

                            printPOS(printGuid, posPatterns.defPrinterGUID, false, isLatinName, Global.userGUID, isPriview);

                            if (isModifiedHold) {
                                // After a print that saved the bill, the screen either starts a
                                // new bill or reloads the printed one.
                                if (posPatterns.isCloseAfterPrint || Setting.isNewAfterPrint)
                                    clearRowOnThread();
                                else
                                    getRecord(printGuid);
                            }
                        }
                    }
                }
            }.start();

        } catch (Exception ex) {
            Global.addError("Acc905", ex);
        }
    }

    public void clickPrint(final View view) {
        // The four print entry points differ only in the Latin-name and preview flags.
        clickPrintPos(view, false, Setting.isPrintPreview);
    }

    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        clickPrintPos(view, true, Setting.isPrintPreview);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        clickPrintPos(view, false, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        clickPrintPos(view, true, true);
    }

    public void clickOpenStairs(View view) {
        openCashDrawerNew();
    }

    @Override
    public void getRecord(final String guid) {
        super.getRecord(guid);

        // The customer display is blanked before the new bill's number is sent to it.
        sendCustomerLCD("-");

        indexDetails = -1;

        try {
            final String cnd = " where GUID = '" + guid + "'";

            String sql = " select Number, NumberDay, GUID, EditorGUID, CustomerGUID, HostGUID, TableGUID" +
                    ", Date, PayType, StateBill, WebGUID, Notes, Total, Payment, Disc, DiscCelsius, Paid" +
                    ", Extra, Tax, TaxCelsius from " + tableName + cnd;

            // When a row exists, the cursor is closed inside the posted runnable, not here, so it must
            // stay open until the UI thread runs it. reloadDetails below does not wait for that
            // runnable.
            final ArbDbCursor cursor = Global.con().rawQuery(sql);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            setBill(cursor.getInt("Number"));

                            double disc = cursor.getDouble("Disc");
                            double discCelsius = cursor.getDouble("DiscCelsius");

                            // A nonzero DiscCelsius puts the discount in rate mode; e.g. Disc 5
                            // and DiscCelsius 10 shows 10.
                            isRateDisc = discCelsius != 0;

                            if (isRateDisc)
                                editDiscount.setText(ArbDbFormat.price(discCelsius));
                            else
                                editDiscount.setText(ArbDbFormat.price(disc));

                            editExtra.setText(ArbDbFormat.price(cursor.getDouble("Extra")));

                            double tax = cursor.getDouble("Tax");
                            double taxCel = cursor.getDouble("TaxCelsius");

                            isRateTax = taxCel == 0 ? false : true;

                            // With both tax values zero the pattern's rate mode is kept, so an
                            // untaxed bill doesn't switch the field's mode.
                            if (tax == 0 && taxCel == 0)
                                isRateTax = posPatterns.isRateTaxSetting;

                            if (isRateTax)
                                editTax.setText(ArbDbFormat.price(taxCel));
                            else
                                editTax.setText(ArbDbFormat.price(tax));

                            editPayment1.setText(ArbDbFormat.price(cursor.getDouble("Payment")));

                            // Customer first, then the stored PayType, because setCustomers
                            // replaces the pay type with the customer default.
                            setCustomers(cursor.getGuid("CustomerGUID"));
                            setPayType(cursor.getInt("PayType"));
                            setStateBill(cursor.getGuid("WebGUID"));

                            sendCustomerLCD(getLang(R.string.bill_number), cursor.getStr("Number"));

                            amountPaid = cursor.getDouble("Paid");

                            editEditor.setGUID(cursor.getGuid("EditorGUID"));

                        } catch (Exception ex) {
                            Global.addError("Acc071", ex);
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                });

                // The details reload below doesn't wait for the header runnable posted above.
                reloadDetails(true);
            } else
                cursor.close();

        } catch (Exception ex) {
            Global.addError("Acc071", ex);
        }
    }

    @Override
    public boolean addRow(boolean isPrint, boolean isClearNumber) throws Exception {
        // The base result is ignored; the outcome comes from saveBill as an add.
        super.addRow(isPrint, isClearNumber);

        return saveBill(isPrint, isClearNumber, true);
    }

    @Override
    public boolean modifiedRow(boolean isPrint, boolean isClearNumber) throws Exception {
        super.modifiedRow(isPrint, isClearNumber);

        return saveBill(isPrint, isClearNumber, false);
    }

    @Override
    public double getNumberCul() {
        // Reads the keypad without clearing it; clearNumberCul empties it separately.
        return editNumber.getDouble();
    }

    @Override
    public void clearNumberCul() {
        editNumber.setText("");
    }

    /**
     * Works out the bill amounts and calls the full add or modify. The isAdd parameter hides the
     * rights field of the same name and only picks add versus modify.
     */
    public boolean saveBill(boolean isPrint, boolean isClearNumber, boolean isAdd) throws Exception {
        double total = detailsAdapter.getTotal();

        double disc = 0;
        double discPer = 0;

        // Rate mode turns the field into a percentage of the items total; e.g. total 200 at 10
        // gives disc 20 with discPer 10.
        if (isRateDisc) {
            discPer = editDiscount.getDouble();
            disc = (total * discPer) / 100;
        } else
            disc = editDiscount.getDouble();

        double discTable = 0;
        double discPerTable = 0;

        // The table discount follows isRateDiscTable. In rate mode only the percentage is sent,
        // with the amount left at 0.
        if (isRateDiscTable) {
            discPerTable = editDiscTable.getDouble();
            discTable = 0;
        } else {
            discTable = editDiscTable.getDouble();
            discPerTable = 0;
        }

        double extra = editExtra.getDouble();
        double tax = 0;
        double taxPer = 0;
        // Rate tax applies to total minus discount plus extra; e.g. (200 - 20 + 5) * 15 / 100 =
        // 27.75. The table discount stays out of this base.
        if (isRateTax) {
            taxPer = editTax.getDouble();
            tax = ((total - (disc) + extra) * taxPer) / 100;
        } else
            tax = editTax.getDouble();

        // Net and payment are taken as shown in the fields, not recomputed here.
        double net = editNet.getDouble();
        double payment = editPayment1.getDouble();

        String dateBill = Global.getDateNow();
        String date = Global.getDateTimeNow();
        String accDate = Global.getDateTimeNow();
        String customerGUID = currectCustomersGUID;
        String editorGUID = "00000000-0000-0000-0000-000000000000";
        String salesmanGUID = "00000000-0000-0000-0000-000000000000";
        String formula = "";

        if (isAdd)
            return addRow(isPrint, isClearNumber, disc, discPer, extra, 0, tax, taxPer, payment, net,
                    dateBill, date, accDate, customerGUID, salesmanGUID, editorGUID,
                    0, indexPayType, formula, stateBill, discTable, discPerTable);
        else
            return modifiedRow(isPrint, isClearNumber, disc, discPer, extra, 0, tax, taxPer, payment, net,
                    dateBill, date, accDate, customerGUID, salesmanGUID, editorGUID,
                    0, indexPayType, formula, stateBill, discTable, discPerTable);
    }

    /**
     * Does nothing unless posPatterns.isShowPayType is on; a new dialog is made each time and kept
     * in dialogPayType so paytype_clicker can dismiss it.
     */
    private void showPayType() {
        if (!posPatterns.isShowPayType)
            return;

        try {

            dialogPayType = new ArbDbDialog(this, R.layout.pay_type, R.string.payment);

            Button buttonCash = dialogPayType.findViewById(R.id.butCash);
            // Each button's tag is the index that paytype_clicker passes to setPayType.
            buttonCash.setTag(0);
            buttonCash.setOnClickListener(new paytype_clicker());

            Button buttonFutures = dialogPayType.findViewById(R.id.butFutures);
            buttonFutures.setTag(1);
            buttonFutures.setOnClickListener(new paytype_clicker());

            Button buttonBank = dialogPayType.findViewById(R.id.butBank);
            buttonBank.setTag(2);
            buttonBank.setOnClickListener(new paytype_clicker());

            // -1 closes the dialog without changing the pay type
            Button buttonCancel = dialogPayType.findViewById(R.id.butCancel);
            buttonCancel.setTag(-1);
            buttonCancel.setOnClickListener(new paytype_clicker());

            dialogPayType.setCanceledOnTouchOutside(true);
            dialogPayType.show();

        } catch (Exception ex) {
            Global.addError("Acc725", ex);
        }
    }

    public void clickNext(View view) {
    }

    //region My Events

    public class menu_click implements View.OnClickListener {

        /**
         * Opens the POS app menu with isStylePOS off for this screen.
         */
        public void onClick(View view) {
            try {
                AppMenuPos mnu = new AppMenuPos();
                mnu.isStylePOS = false;
                mnu.execute(PosSales.this, view);
            } catch (Exception ex) {
                Global.addError("Acc955", ex);
            }
        }
    }

    private class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickPrint(view);
        }
    }

    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the print click doesn't fire too.
            new AppMenuPrinterPos().execute(PosSales.this, view);
            return true;
        }
    }

    private class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickSave(view);
        }
    }

    private class customers_click implements View.OnClickListener {
        public void onClick(View view) {
            try {

                // Lists customers marked visible in general and in POS.
                String sql = " select GUID, Number, Code, " + Global.getFieldName() + " as Name from Customers";

                String cnd = " where (IsView = 1) and (IsViewPos = 1) ";

                // With Setting.isShowOnlyCustomers, only customers whose account has TypeBalance =
                // 1 and is visible are listed.
                if (Setting.isShowOnlyCustomers) {
                    cnd += (" and (AccountGUID in (select Accounts.GUID from Accounts where " +
                            "(TypeBalance = 1) and IsView = 1)) ");
                }

                // The user's own customer restriction is appended last.
                cnd += User.getCustomerWhere();

                sql = sql + cnd;

                final ArbDbSearchTable searchCustomers = new ArbDbSearchTable(PosSales.this);
                CustomersAdapter adapter = new CustomersAdapter();
                adapter.execute(null, searchCustomers.dialog, Global.conSync(), sql, true, "", "Name", -1, Setting.isShowImageCard);
                searchCustomers.execute(adapter);

                adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                    @Override
                    public void onSetRow(ArbDbClass.ArRow arRow) {
                        try {
                            // Choosing a row applies the customer (and its default pay type) and
                            // closes the search.
                            setCustomers(arRow.guid);
                            searchCustomers.close();
                        } catch (Exception ex) {
                            Global.addError("Acc467", ex);
                        }
                    }
                });

            } catch (Exception ex) {
                Global.addError("Acc467", ex);
            }
        }
    }

    private class add_customers_click implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            try {
                // The long press opens the customer card activity for adding customers.
                Global.act.showActivityReconnect(CardCustomers.class);
            } catch (Exception ex) {
                ArbDbGlobal.addError("DB117", ex);
            }
            return true;
        }
    }

    private class paytype_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showPayType();
        }
    }

    private class paytype_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag was set as an Integer in showPayType; -1 only closes the dialog.
            final int tag = (int) view.getTag();
            if (tag != -1)
                setPayType(tag);
            dialogPayType.dismiss();
        }
    }

    private class discount_total_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Takes the keypad value (emptying it), puts it in the discount field and
                // recomputes; with nothing typed the result comes from ArbConvert.StrToDouble of
                // the empty text.
                double d = getNumberCal();
                editDiscount.setPrice(d);
                reloadTotal();
            } catch (Exception ex) {
                Global.addError("Acc281", ex);
            }
        }
    }

    private class extra_total_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Same as the discount flow, for the extra amount.
                double d = getNumberCal();
                editExtra.setPrice(d);
                reloadTotal();
            } catch (Exception ex) {
                Global.addError("Acc281", ex);
            }
        }
    }

    private class tax_total_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Same flow for tax; the value is a rate or an amount according to isRateTax.
                double d = getNumberCal();
                editTax.setPrice(d);
                reloadTotal();
            } catch (Exception ex) {
                Global.addError("Acc281", ex);
            }
        }
    }

    private class payment_total_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Same flow for the payment amount.
                double d = getNumberCal();
                editPayment1.setPrice(d);
                reloadTotal();
            } catch (Exception ex) {
                Global.addError("Acc281", ex);
            }
        }
    }

    private class save_order_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            try {
                // Saves the bill and marks its not-yet-sent items on a worker thread.
                showDialogWait(R.string.print_please_wait);

                new Thread() {
                    public void run() {
                        boolean isSave = false;

                        try {

                            // Without a connection only a message is shown and no transaction
                            // starts.
                            if (Global.isCheckConnect(PosSales.this)) {

                                Global.con().transactionBegin();

                                stateBill = 0;
                                if (addOrModified(false, true)) {

                                    // Only items still at Printer 0 are raised to 1, so items
                                    // already sent keep their counter.
                                    String sql = " update PosItems"
                                            + " set "
                                            + " Printer = Printer + 1 "
                                            + " where (Printer=0) and ParentGUID = '" + currentGuid + "'";

                                    Global.con().execute(sql);

                                    isSave = true;
                                }
                                // Committed even when addOrModified returned false; only an
                                // exception rolls back.
                                Global.con().transactionSuccess();
                            } else
                                Global.showMes(R.string.meg_error_connecting_database);

                        } catch (Exception ex) {
                            Global.addError("Acc605", ex);
                            isSave = false;
                            Global.con().transactionRollback();
                        } finally {

                            if (isSave) {
                                // Reloads the saved bill only after a successful save and item
                                // update.
                                getRecord(currentGuid);
                            }

                            closeDialogWait();
                        }
                    }
                }.start();

            } catch (Exception ex) {
                Global.addError("Acc855", ex);
            }

            // Returning true consumes the long press so the normal save click doesn't also run.
            return true;
        }
    }

    //endregion My Events

}
