/*
 * Runs a touch-screen point-of-sale bill screen built on POS. onCreate picks a quick or touch
 * layout from the pattern style and screen orientation, and startSetting binds the header editors,
 * spinners, group and material lists and action buttons to that layout. Saving goes through addRow
 * or modifiedRow, which run isCheckBeforeAddModified first and then saveBill to gather header
 * values. Printing, order sending, the save-and-mark long press and cash drawer handling run on
 * worker threads inside database transactions and post UI work back with runOnUiThread. Boolean
 * guards such as isChangeCustomers, isChangeTable and isChangeTotal stop listener callbacks from
 * re-entering, while isRunPrintOrder and isSavePrintOrder coordinate order printing with bill
 * printing.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsAdapter;
import com.taldavik.acclib.MaterialsAdapter;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosNotesAdapter;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.TypeBillSpinner;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

/**
 * Most state used here comes from POS: posPatterns, currentGuid, detailsAdapter, indexDetails and
 * the total editors. This class adds the touch layouts, the header editors and the worker-thread
 * save and print flows.
 */
public class PosTouchBase extends POS {
    /**
     * One watcher is shared by the discount, extra, tax and first payment editors, which
     * startSetting registers. Only afterTextChanged does any work, and it recalculates the totals
     * once per edit.
     */
    private final TextWatcher editorChange = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // If reloadTotal writes into one of the watched editors, the nested callback finds
            // isChangeTotal already set and returns at once. This keeps recalculation from
            // recursing through this watcher.
            if (isChangeTotal) {
                return;
            }
            isChangeTotal = true;
            try {
                reloadTotal();
            } finally {
                isChangeTotal = false;
            }
        }
    };
    /**
     * Login dialog opened from the order buttons in Catalogue mode when saving orders needs a
     * password. password_clicker reads its username and password fields.
     */
    private Dialog dialogPassword;
    /**
     * Dialog for choosing between a customer's two addresses. It is rebuilt only when it is null
     * or not showing, so a request made while it is open does not stack a second dialog.
     */
    private Dialog dialogsCustomerAdd;
    /**
     * Shows the customer address chosen by addressID, taken from hold field 2 or 3 of
     * editCustomers.
     */
    private TextView textAddressCust;
    private CalendarEdit editDate;
    private TextView textDate;
    private TextView textNumber;
    private TextView textNumberDay;
    /**
     * Table selector. Its OnSetGuid callback either finishes an order send that checkTable paused
     * (isSendOrder) or passes the table to changeTable, which may load the open bill already on
     * that table.
     */
    public TablesEdit editTables;
    private CalendarEdit editDeliveryDate;
    /**
     * The selected bill type index picks which of the pattern's four price fields getPriceField
     * returns. Changing it reloads the materials list through changeTypeBill.
     */
    public TypeBillSpinner spinnerTypeBill;
    private StateBillSpinner spinnerState;
    private PaymentSpinner spinnerPayment;
    /**
     * The enabled state of this icon follows isDeleteOrder, which setStateDeleteOrder sets.
     */
    private ImageView imagePosDelete;
    public GroupsAdapter adapterGroups;
    /**
     * reloadMats2 replaces this adapter on every reload. getWarehouseQty reads stock from
     * whichever adapter is current.
     */
    private MaterialsAdapter adapterMaterials;
    public CustomersEdit editCustomers;
    public ArbDbButton butPrintOrders;
    private WaitersEdit editHosts;
    /**
     * Pattern style. Style 0 on a non-menu screen selects the quick layouts, and any other value
     * selects the touch layouts. When Setting returns -1, the value is read from PosPatterns.Type
     * instead. changeStylePos toggles the stored value between 0 and 2.
     */
    public int posType;
    /**
     * Once true, tapping the menu icon finishes the activity instead of opening the menu.
     */
    public boolean isDisableMenu;
    /**
     * groupCount and materialCount are copied into each new groups or materials adapter. A
     * groupCount of 2 also takes part in choosing the big image row box in onCreate.
     */
    public int groupCount;
    public int materialCount;
    public boolean isShowGroupsOneScreen;
    /**
     * Re-entry guard for customer changes. While it is true, changeCustomers still refreshes the
     * address text and price field but skips the payment defaults and the address dialog.
     */
    private boolean isChangeCustomers;
    private boolean isChangeTotal;
    /**
     * checkTable sets this before it opens the table search. The next table selection then resumes
     * clickOrders instead of going to changeTable.
     */
    public boolean isSendOrder;
    /**
     * When true, checkTable does not ask for a table before orders are sent.
     */
    public boolean isDeliveryMain;
    /**
     * While true, changeTable ignores table callbacks. getRecord holds it for the whole record
     * load, and changeTable holds it during its own run.
     */
    private boolean isChangeTable;
    /**
     * In Waiter1 and Delivery modes this chooses between the bill view scroll with steps 0 to 2
     * (true) and the one with steps 0 to 1 (false) in setViewRestBill.
     */
    public boolean isWaiterPaymentMain;
    /**
     * The constructor assigns these tag values to the action buttons, and details_click and
     * details_long_clicker compare against them. Each must stay distinct, or one button would run
     * another's action.
     */
    private final int posAddID;
    private final int posMinusID;
    private final int posNotesID;
    private final int posDeleteID;
    private final int posOpenDrawerID;
    private final int posGiftID;
    private final int posUpID;
    private final int posDownID;
    private final int posMergeID;
    private final int posLocationID;
    private final int posDeliveryID;
    private final int posSearchID;
    private final int posAddressID;
    private final int posSyncID;
    /**
     * Currency suffix passed to the materials adapter on menu screens. Only Catalogue mode sets
     * it: a leading space plus the default code, or an empty string when that code trims to "1".
     */
    private String currencyCode;
    /**
     * Last customer GUID for which changeAddressCustomer got past its checks. Automatic customer
     * changes to the same customer return early, and clearRow resets the value.
     */
    private String holdAddressCustomerGUID;
    /**
     * True from the moment clickOrders is called until its worker thread finishes. clickPrintPos2
     * waits on it so that a bill print does not overlap an order save.
     */
    private boolean isRunPrintOrder;
    /**
     * Set after clickOrders has saved the bill. The next print or drawer close then skips saving
     * and clears the flag. setChangeCard(true) and getRecordHistory also clear it, so a later
     * change is saved again.
     */
    private boolean isSavePrintOrder;

    /**
     * Values from Setting are copied when the screen is constructed. The group and material layout
     * of this screen therefore stays fixed even if the settings change afterwards.
     */
    public PosTouchBase() {
        this.isDisableMenu = false;
        this.groupCount = Setting.groupCountPos;
        this.materialCount = Setting.materialCountPos;
        this.isShowGroupsOneScreen = Setting.isShowGroupsOneScreenPos;
        this.isChangeCustomers = false;
        this.isSendOrder = false;
        this.isDeliveryMain = false;
        this.isWaiterPaymentMain = false;
        this.posAddID = 0;
        this.posMinusID = 1;
        this.posNotesID = 2;
        this.posDeleteID = 3;
        this.posOpenDrawerID = 4;
        this.posGiftID = 5;
        this.posUpID = 6;
        this.posDownID = 7;
        this.posMergeID = 8;
        this.posLocationID = 9;
        this.posDeliveryID = 10;
        this.posSearchID = 11;
        this.posAddressID = 12;
        this.posSyncID = 13;
        this.currencyCode = "";
        // Starts at the all-zero GUID, so the first automatic change to a real customer passes the
        // same-customer check in changeAddressCustomer.
        this.holdAddressCustomerGUID = "00000000-0000-0000-0000-000000000000";
        this.isChangeTable = false;
        this.isChangeTotal = false;
        this.isRunPrintOrder = false;
        this.isSavePrintOrder = false;
        this.isShowMats = false;
    }

    /**
     * Reads the pattern GUID from the launching intent, resolves posType, and then sets one of the
     * quick or touch layouts. A missing extras bundle or view ends in the NullPointerException
     * handler, and setFocusBarcode runs after the catch in either case.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle extras = getIntent().getExtras();
            this.posPatternsGUID = extras.getString("PatternsGUID");
            this.posType = Setting.getStylePos(this.posPatternsGUID);
            if (this.posType == -1) {
                // quoteSqlText doubles any single quote in the GUID so it cannot end the SQL
                // string literal early.
                String sql = " select Type from PosPatterns  where GUID = '" + quoteSqlText(this.posPatternsGUID) + "' ";
                this.posType = Global.conSync().getIntSQL(sql, "Type", 0);
            }
            // Quick layouts are used only for style 0 outside the menu screen. Landscape uses the
            // restaurant details row box, and portrait uses the sales one.
            if (this.posType == 0 && !this.isMenuPos) {
                if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                    setContentView(R.layout.pos_quick_landscape);
                    this.detailsBoxID = R.layout.box_details_rest;
                } else {
                    setContentView(R.layout.pos_quick_portrait);
                    this.detailsBoxID = R.layout.box_details_sales;
                }
                reloadSettingPos();
            } else {
                // Every other case uses a touch layout. isTouchPos and the rowBoxID chosen here
                // are read later when reloadGroups and reloadMats2 build their adapters.
                this.isTouchPos = true;
                if (Setting.isShowImagePOS) {
                    // The big image row applies only when images are on, groupCount is 2, groups
                    // and materials share one screen and this is the menu screen. Without images,
                    // the row box without an image is used.
                    if (this.groupCount == 2 && this.isShowGroupsOneScreen && this.isMenuPos) {
                        this.rowBoxID = R.layout.arb_db_row_touch_big;
                    } else {
                        this.rowBoxID = R.layout.arb_db_row_touch;
                    }
                } else {
                    this.rowBoxID = R.layout.arb_db_row_touch_notimage;
                }
                this.detailsBoxID = R.layout.box_details_touch;
                // The landscape touch layout is also used in portrait when auto-rotate is off.
                // Portrait otherwise splits into the restaurant and sales layouts.
                if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE || !Setting.isAutoRotate) {
                    Global.addMes("PosTouchBase: landscape");
                    setContentView(R.layout.pos_touch_landscape);
                } else {
                    Global.addMes("PosTouchBase: portrait");
                    if (Setting.isPosRestaurant()) {
                        setContentView(R.layout.pos_touch_rest_portrait);
                    } else {
                        setContentView(R.layout.pos_touch_sale_portrait);
                    }
                }
                reloadSettingPos();
                // Touch layouts hide the add and minus quantity buttons, even though
                // reloadNoteRest wires both of them.
                findViewById(R.id.layoutPosAdd).setVisibility(View.GONE);
                findViewById(R.id.layoutPosMinus).setVisibility(View.GONE);
                // editDate is assigned only in startSetting. If that has not run yet, this line
                // throws and the handler below logs Acc950.
                if (Setting.isUsePosRequestsOnly) {
                    this.editDate.setReadOnly();
                }
            }
            this.isBacodeGrid = true;
        } catch (NullPointerException e) {
            Global.addError("Acc950", e);
        }
        setFocusBarcode();
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, and passes null
     * through unchanged. For example, O'Neil becomes O''Neil.
     */
    private static String quoteSqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * May be called from any thread. The icon change and the flag are both set inside the posted
     * runnable, so a second call made before it runs posts the same change again.
     */
    public void setDisableMenu() {
        if (this.isDisableMenu) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ((ImageView) findViewById(R.id.imageMenu)).setImageResource(R.drawable.arb_db_cancel);
                    isDisableMenu = true;
                } catch (Exception e) {
                    Global.addError("Acc951", e);
                }
            }
        });
    }

    /**
     * Sets the record fields and permissions, binds every header editor, spinner and button, hides
     * whatever the pattern or mode turns off, then runs the base setup and loads groups and
     * details. Any exception skips the rest of the first block. The TableGUID handling in the
     * second try runs regardless.
     */
    public void startSetting() {
        try {
            this.isEditRow = true;
            this.isSearchButton = true;
            // Field names handed to the inherited record logic: Number as the code, Date as both
            // name fields, and Pos as the table.
            this.codeField = "Number";
            this.nameField = "Date";
            this.latinNameField = "Date";
            this.tableName = "Pos";
            this.isAdd = User.isAdd(this.posPatternsGUID);
            this.isModified = User.isModified(this.posPatternsGUID);
            this.isDelete = User.isDelete(this.posPatternsGUID);
            // Waiter1, Delivery and Catalogue modes may add and modify regardless of user rights.
            // The fiscal-year lock below is checked afterwards, so it still overrides this.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                this.isAdd = true;
                this.isModified = true;
            }
            if (ArbDbSetting.isLockFiscalYear) {
                this.isAdd = false;
                this.isModified = false;
                this.isDelete = false;
            }
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
                // This is set before the layoutTables check below, so Delivery mode hides the
                // table selector even when the pattern shows it.
                this.posPatterns.isShowTable = false;
            }

            this.editDate = (CalendarEdit) this.findViewById(R.id.editDate);
            this.editDate.execute(this);
            this.textDate = (TextView) this.findViewById(R.id.textDate);
            // Shows the current short time until clearRow or getRecord replaces it through
            // setTimeShow.
            this.textDate.setText(getLang(R.string.acc_date) + ": "
                    + Global.getTimeNowShort());
            this.editDeliveryDate = (CalendarEdit) this.findViewById(R.id.editDeliveryDate);
            this.editDeliveryDate.execute(this);
            this.spinnerPayment = (PaymentSpinner) this.findViewById(R.id.spinnerPayment);
            this.spinnerPayment.execute(this, false, this.posPatterns.isCardPayment);
            this.spinnerTypeBill = (TypeBillSpinner) this.findViewById(R.id.spinnerTypeBill);
            this.spinnerTypeBill.execute(this, false);
            this.editTables = (TablesEdit) this.findViewById(R.id.editTables);
            this.editTables.execute(this);
            this.textAddressCust = (TextView) this.findViewById(R.id.textAddressCust);
            this.textAddressCust.setText("");
            // Tables, hosts and order printing appear only for restaurant POS and only when the
            // pattern enables each of them.
            if (!this.posPatterns.isShowTable || !Setting.isPosRestaurant()) {
                this.findViewById(R.id.layoutTables).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowHost || !Setting.isPosRestaurant()) {
                this.findViewById(R.id.layoutHosts).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowType) {
                this.findViewById(R.id.layoutTypeBill).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowDate) {
                this.findViewById(R.id.layoutDate).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowDateDelivery) {
                this.findViewById(R.id.layoutDeliveryDate).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowOrder || !Setting.isPosRestaurant()) {
                this.findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowState) {
                this.findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isShowPayType) {
                this.findViewById(R.id.layoutPayType).setVisibility(View.GONE);
            }
            // Admin1 mode hides the totals, the right-hand panel and the notes block, whatever the
            // pattern says.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1) {
                this.findViewById(R.id.layoutTotalPos).setVisibility(View.GONE);
                this.findViewById(R.id.layoutRightPos).setVisibility(View.GONE);
                this.findViewById(R.id.layoutDetailsNotes).setVisibility(View.GONE);
            }

            // isChangeCustomers stays true until the customer editor and its listener are set up.
            // Any changeCustomers call in that window returns after updating the address text and
            // price field.
            this.isChangeCustomers = true;
            this.editCustomers = (CustomersEdit) this.findViewById(R.id.editCustomers);
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {
                this.editCustomers.textViewID = (TextView) this.findViewById(R.id.textCustomers);
            }
            // The hold fields carry the chosen customer's DefPrice, Address and Address2.
            // changeCustomers reads hold 1 as a price field index, and setAddressCustomerText
            // shows hold 2 or hold 3.
            this.editCustomers.holdField1 = "DefPrice";
            this.editCustomers.holdField2 = "Address";
            this.editCustomers.holdField3 = "Address2";
            this.editCustomers.isBarcodeSearch = Setting.isUseBarcodeCard;
            this.editCustomers.isPOS = true;
            this.editCustomers.isAutoBox = true;
            this.editCustomers.execute(this);
            this.editCustomers.addWherePos();
            this.editEditor = (UsersEdit) this.findViewById(R.id.editEditor);
            this.editEditor.execute(this);
            // Every customer selection goes through changeCustomers, which updates the price
            // field, payment type and address for the new GUID.
            this.editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                public void onSetGuid(String newGUID, String code) {
                    changeCustomers(newGUID);
                }
            });
            this.isChangeCustomers = false;

            this.editHosts = (WaitersEdit) this.findViewById(R.id.editHosts);
            this.editHosts.isAutoBox = true;
            this.editHosts.execute(this);

            this.textNumber = (TextView) this.findViewById(R.id.textNumber);
            this.textNumberDay = (TextView) this.findViewById(R.id.textNumberDay);
            // reloadStartInputTotal runs after the number labels are bound and before the state
            // spinner is configured.
            this.reloadStartInputTotal();
            this.spinnerState = (StateBillSpinner) this.findViewById(R.id.spinnerState);
            this.spinnerState.execute(this, false);

            TextView textGroups = (TextView) findViewById(R.id.textGroups);
            // Tags 0 and 1 tell card_click whether to open the group card screen or the material
            // card screen.
            textGroups.setTag(0);
            textGroups.setOnClickListener(new card_click());

            TextView textMats = (TextView) findViewById(R.id.textMats);
            textMats.setTag(1);
            textMats.setOnClickListener(new card_click());

            this.reloadNoteRest();

            this.imagePosDelete = (ImageView) this.findViewById(R.id.imagePosDelete);
            // Delete mode starts switched off with the delete icon disabled. The delete button in
            // details_click toggles it.
            this.setStateDeleteOrder(false);

            ArbDbButton butGroups = (ArbDbButton) this.findViewById(R.id.butGroups);
            butGroups.setImage(this, R.drawable.but_groups);
            butGroups.setOnClickListener(new groups_clicker());
            ArbDbButton butPrint = (ArbDbButton) this.findViewById(R.id.butPrint);
            butPrint.setImage(this, R.drawable.but_print);
            butPrint.setOnClickListener(new print_clicker());
            // Both print buttons share the same handlers. A tap prints through clickPrint, and a
            // long press opens the printer menu.
            butPrint.setOnLongClickListener(new print_latin_clicker());
            ArbDbButton butPrintWaiter = (ArbDbButton) this.findViewById(R.id.butPrintWaiter);
            butPrintWaiter.setImage(this, R.drawable.but_print);
            butPrintWaiter.setOnClickListener(new print_clicker());
            butPrintWaiter.setOnLongClickListener(new print_latin_clicker());
            this.butPrintOrders = (ArbDbButton) this.findViewById(R.id.butPrintOrders);
            this.butPrintOrders.setOnClickListener(new print_orders_clicker());
            this.butPrintOrders.setOnLongClickListener(new print_order_latin_clicker());
            ArbDbButton butSave = (ArbDbButton) this.findViewById(R.id.butSave);
            butSave.setImage(this, R.drawable.but_save);
            butSave.setOnClickListener(new save_clicker());
            // A tap saves through clickSave. A long press saves, marks unprinted items and reloads
            // the bill through save_order_clicker.
            butSave.setOnLongClickListener(new save_order_clicker());

            this.reloadSettingInputTotal();
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                this.findViewById(R.id.layoutPrint).setVisibility(View.GONE);
                this.findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
                this.findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
                this.findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
                this.findViewById(R.id.layoutViewBillArrow).setVisibility(View.GONE);
            }
            TextView textExtra = (TextView) this.findViewById(R.id.textExtra);
            textExtra.setText(Global.getNameExtra());
            if (this.posPatterns.isShowPrint) {
                LinearLayout layoutPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                layoutPrintTitle.setVisibility(View.VISIBLE);
                layoutPrintTitle.setOnClickListener(new print_title_click());
            }
            // Index 0 reapplies the stored bill view step without moving it and without saving it.
            this.setViewRestBill(0);

            // The base setup runs only after all views above are bound. reloadGroups then fills
            // the group list, and the details adapter columns are hidden according to the pattern.
            super.startSetting();
            this.reloadGroups();
            if (!this.posPatterns.isFieldUnity) {
                this.findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldBarcode) {
                this.findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldNotes) {
                this.findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldVAT) {
                this.findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldDisc) {
                this.findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldDiscCelsius) {
                this.findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldExtra) {
                this.findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldExtraCelsius) {
                this.findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
            }
            if (!this.posPatterns.isFieldBonusQty) {
                this.findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
            }
            // The editor field is shown only in Account mode and only when the pattern enables it.
            if (this.posPatterns.isShowEditor && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                this.findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);
            }

            // Edits to discount, extra, tax and first payment recalculate the totals through
            // editorChange. The table discount uses a separate inherited watcher.
            this.editDiscount.addTextChangedListener(this.editorChange);
            this.editExtra.addTextChangedListener(this.editorChange);
            this.editTax.addTextChangedListener(this.editorChange);
            this.editPayment1.addTextChangedListener(this.editorChange);
            this.editDiscTable.addTextChangedListener(this.editorChangeDiscTable);
            // When checkTable asked for a table, the selection finishes the order send: the flag
            // is cleared first, and clickOrders runs only for a GUID other than the all-zero one.
            // Any other selection goes to changeTable.
            this.editTables.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                public void onSetGuid(String newGuid, String code) {
                    if (isSendOrder) {
                        isSendOrder = false;
                        if (!newGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            clickOrders(butPrintOrders, false);
                        }
                    } else {
                        changeTable(newGuid);
                    }
                }
            });
            // Loads the detail rows for the bill currently held by the base class before card
            // tracking starts.
            this.reloadDetails(true);

            getRowGuid();
            startChangeCard();
            setGroupsView();
            setDetailsPosView();
            showMatsState(false);
            startWebOrders();
            // Payment changes pass the spinner index to the inherited changePayment. Type changes
            // reload the materials because the price column depends on the type.
            this.spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    changePayment();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            this.spinnerTypeBill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    changeTypeBill();
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            this.startSettingBarcode();
            if (!Setting.isFieldCustomerPos) {
                this.findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                // Catalogue mode shows a currency suffix on the material buttons. A default code
                // that trims to "1" leaves no suffix.
                this.currencyCode = " " + Global.getCurrencyCodeDef();
                if (this.currencyCode.trim().equals("1")) {
                    this.currencyCode = "";
                }
            }
            ImageView imageMenu = (ImageView) this.findViewById(R.id.imageMenu);
            imageMenu.setImageResource(R.drawable.arb_db_menu);
            imageMenu.setOnClickListener(new menu_click());
            imageMenu.setOnLongClickListener(new menu_long_click());
            // SmartPos mode hides order printing and the fifth bill view row. setViewRestBill's
            // finally also keeps that row hidden.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                this.findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
                this.findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            }
            // Users who may neither add nor modify lose both the save button and the order button.
            if (!this.isAdd && !this.isModified) {
                this.findViewById(R.id.layoutSave).setVisibility(View.GONE);
                this.findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Global.addError("Acc953", ex);
        }
        // Separate try: a TableGUID extra opens the screen on that table and turns the menu icon
        // into a close button. Missing extras or a failed lookup are silently ignored.
        try {
            Bundle extras2 = this.getIntent().getExtras();
            String posTablesGUID = extras2.getString("TableGUID");
            // Null, empty and all-zero GUIDs are all skipped, so only a real table locks the menu.
            if (posTablesGUID != null && !posTablesGUID.equals("")
                    && !posTablesGUID.equals("00000000-0000-0000-0000-000000000000")) {
                this.editTables.setGUID(posTablesGUID);
                this.setDisableMenu();
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Builds one Groups query from the view flags, the mode, stock, a default group and the user's
     * own group restriction. It then rebuilds adapterGroups and toggles the list against its
     * placeholder text.
     */
    public void reloadGroups() {
        try {
            ListView listMain = (ListView) this.findViewById(R.id.listGroups);
            String fieldInfo = Global.getFieldName();
            // Name comes from the language-specific column returned by Global.getFieldName, so
            // display and the final sort follow the current language.
            String sql = " select GUID, Number, Code, " + fieldInfo + " as Name, "
                    + "Color as Color" + " from Groups ";
            String filter = sql + " where (IsView = 1) and (IsViewPos = 1) ";
            // Waiter, Delivery and Catalogue modes also require IsViewWaiters on the group.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                filter += " and (IsViewWaiters = 1) ";
            }
            // Only groups that own materials are listed. With isMatWarehouseHide, only materials
            // with Qty + QtyPos above zero count: Qty 2 and QtyPos -2 sum to 0, so that item does
            // not keep its group visible.
            if (Setting.isMatWarehouseHide) {
                filter += " and GUID in (select GroupGUID from Materials where Qty + QtyPos > 0) ";
            } else {
                filter += " and GUID in (select GroupGUID from Materials) ";
            }
            // With a default group set, isNotShowGroups excludes that group and its direct
            // children, and otherwise only that group and its direct children are listed. Both
            // branches test ParentGUID only, so grandchildren are matched by neither.
            if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")) {
                if (Setting.isNotShowGroups) {
                    filter += " and (GUID <> '" + Setting.groupsPosDef + "'"
                            + " and ParentGUID <> '" + Setting.groupsPosDef
                            + "')";
                } else {
                    filter += " and (GUID = '" + Setting.groupsPosDef + "'"
                            + " or ParentGUID = '" + Setting.groupsPosDef + "')";
                }
            }
            // Non-admin users restricted to their own account see only their assigned group and
            // its direct children. This is added on top of the default group filter above.
            if (User.customize.isShowAccountOnly && !User.isAdmin
                    && !User.customize.groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                filter += " and (GUID = '" + User.customize.groupGUID + "'"
                        + " or ParentGUID = '" + User.customize.groupGUID
                        + "')";
            }
            String sqlQry = filter + " order by Ord, " + Global.getFieldName();
            this.adapterGroups = new GroupsAdapter();
            this.adapterGroups.groupCount = this.groupCount;
            this.adapterGroups.execute(this, this, null, Global.con(), sqlQry, false, Const.defPath, "Name",
                    this.rowBoxID, Setting.isShowImagePOS);
            listMain.setAdapter(this.adapterGroups);
            // setBox(0) is called only when groups and materials are on separate panels.
            if (!this.isShowGroupsOneScreen) {
                this.adapterGroups.setBox(0);
            }
            // With no groups, the placeholder texts replace both lists, since no group can fill
            // the materials list.
            if (this.adapterGroups.rowCount == 0) {
                listMain.setVisibility(View.GONE);
                this.findViewById(R.id.textGroups).setVisibility(View.VISIBLE);
                this.findViewById(R.id.listMats).setVisibility(View.GONE);
                this.findViewById(R.id.textMats).setVisibility(View.VISIBLE);
            } else {
                listMain.setVisibility(View.VISIBLE);
                this.findViewById(R.id.textGroups).setVisibility(View.GONE);
            }
            // A full row count of exactly 1 hides the whole groups panel. Any other count,
            // including 0, shows it.
            if (this.adapterGroups.rowCountFull == 1) {
                this.findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global.addError("Acc054", e);
        }
    }

    /**
     * Reloads the materials for the selected group so their prices follow the new bill type. It
     * does nothing before reloadGroups has built the adapter.
     */
    private void changeTypeBill() {
        try {
            if (this.adapterGroups != null) {
                this.reloadMats(this.adapterGroups.getGUID());
            }
        } catch (Exception ex) {
            Global.addError("Acc520", ex);
        }
    }

    private void changePayment() {
        try {
            changePayment(this.spinnerPayment.getIndex());
        } catch (Exception ex) {
            Global.addError("Acc954", ex);
        }
    }

    /**
     * Looks up a customer by the device location, first by an exact match on both coordinates and
     * then by the first customer inside a box of ±0.00001 degrees. A found GUID is set on the
     * customer editor; otherwise a not-found message appears.
     */
    private void clickLocation() {
        try {
            ArbDbLocation.DbLocation location = new ArbDbLocation().getLocation(this);
            if (location != null) {
                String sql = "";
                // The exact query gets TOP 1 only on MSSQL, and on other connections it has no row
                // limit.
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    sql += " Select   top 1 ";
                } else {
                    sql += " Select  ";
                }
                sql += " GUID from " + "Customers" + " ";
                // Coordinates are compared as quoted text built with Double.toString. For example,
                // 31.5 is written as '31.5'.
                sql += " where " + "Latitude" + " = '"
                        + Double.toString(location.lat) + "' and "
                        + "Longitude" + " = '"
                        + Double.toString(location.lon) + "' ";
                String guid = Global.con().getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    this.editCustomers.setGUID(guid);
                } else {
                    // Box example: a latitude of 31.5 gives the range 31.49999 to 31.50001, with
                    // both ends excluded by the strict comparisons.
                    double latFrom = location.lat - 0.00001D;
                    double lonFrom = location.lon - 0.00001D;
                    double latTo = location.lat + 0.00001D;
                    double lonTo = location.lon + 0.00001D;
                    sql = " Select " + "GUID" + " from " + "Customers" + " ";
                    sql += " where (" + "Latitude" + " > '"
                            + Double.toString(latFrom) + "' and "
                            + "Longitude" + " > '"
                            + Double.toString(lonFrom) + "') ";
                    sql += " and (" + "Latitude" + " < '"
                            + Double.toString(latTo) + "' and "
                            + "Longitude" + " < '"
                            + Double.toString(lonTo) + "') ";
                    // Ordering by latitude then longitude decides which customer wins when several
                    // fall inside the box. LIMIT 1 is added only on non-MSSQL connections.
                    sql += " order by Latitude, Longitude ";
                    if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                        sql += " limit 1 ";
                    }
                    guid = Global.con().getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
                    if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                        this.editCustomers.setGUID(guid);
                    } else {
                        Global.showMes(R.string.not_found);
                    }
                }
            } else {
                Global.showMes(R.string.not_found);
            }
        } catch (Exception e) {
            Global.addError("Acc982", e);
        }
    }

    /**
     * addressID 1 shows hold field 3 (Address2), and any other value shows hold field 2 (Address).
     * This method only ever makes the text visible; it does not hide it when the text is empty.
     */
    private void setAddressCustomerText() {
        try {
            if (this.addressID == 1) {
                this.textAddressCust.setText(this.editCustomers.getHold3());
            } else {
                this.textAddressCust.setText(this.editCustomers.getHold2());
            }
            if (!this.textAddressCust.getText().toString().equals("")) {
                this.textAddressCust.setVisibility(View.VISIBLE);
            }
        } catch (Exception ec) {
            Global.addError("Acc523", ec);
        }
    }

    /**
     * Called on every customer change. The address text and price field are always refreshed
     * first. Only outside the isChangeCustomers guard does it also set the payment type and
     * possibly offer the address dialog.
     */
    private void changeCustomers(String custGUID) {
        try {
            this.setAddressCustomerText();
            // Hold 1 holds the customer's DefPrice. A positive value such as 2 selects
            // Global.getPriceField(2) with index 2, while 0 or less clears the override with an
            // empty field and -1.
            int indexPriceField = ArbConvert.StrToInt(this.editCustomers.getHold1());
            if (indexPriceField > 0) {
                this.setPriceFieldCust(Global.getPriceField(indexPriceField), indexPriceField);
            } else {
                this.setPriceFieldCust("", -1);
            }
            if (this.isChangeCustomers) {
                return;
            }
            this.isChangeCustomers = true;

            // Payment is switched only when the pattern has different defaults for the default
            // customer and for other customers. The default customer gets defPayType and anyone
            // else gets defPayCust.
            if (this.posPatterns.defPayType != this.posPatterns.defPayCust) {
                if (custGUID.equals(this.posPatterns.defCustGUID)) {
                    this.spinnerPayment.setIndex(this.posPatterns.defPayType);
                } else {
                    this.spinnerPayment.setIndex(this.posPatterns.defPayCust);
                }
            }
            // Passes true, so the quiet checks in changeAddressCustomer apply to automatic
            // changes.
            this.changeAddressCustomer(custGUID, true);
        } catch (Exception ec) {
            Global.addError("Acc523", ec);
        } finally {
            this.isChangeCustomers = false;
        }
    }

    /**
     * Keeps the payment spinner in step with the value the base class sets for the row.
     */
    public void setPaymentRow(int payIndex) {
        super.setPaymentRow(payIndex);
        this.spinnerPayment.setIndex(payIndex);
    }

    /**
     * Keeps the bill type spinner in step with the value the base class sets for the row.
     */
    public void setTypeBillRow(int typeBill) {
        super.setTypeBillRow(typeBill);
        this.spinnerTypeBill.setIndex(typeBill);
    }

    /**
     * Offers a choice between a customer's two addresses. With isNotify, used for automatic
     * customer changes, it returns silently when the feature is off, for the all-zero or default
     * customer, or for the customer already handled. The address button passes false, which always
     * queries and reports when nothing is found.
     */
    private void changeAddressCustomer(String custGUID, boolean isNotify) {
        try {
            if (isNotify) {
                if (!Setting.isShowAddressCust) {
                    return;
                }
                if (custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    return;
                }
                if (custGUID.equals(this.posPatterns.defCustGUID)) {
                    return;
                }
                if (custGUID.equals(this.holdAddressCustomerGUID)) {
                    return;
                }
            }
            // Recorded before the query runs, so a customer with a single address is not queried
            // again on the next automatic change.
            this.holdAddressCustomerGUID = custGUID;
            String sqlQry = " select Address, Address2 from Customers "
                    + " where GUID = '" + custGUID + "'";
            ArbDbCursor cursor = Global.conSync().rawQuery(sqlQry);
            try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                String address1 = cursor.getStr("Address");
                String address2 = cursor.getStr("Address2");
                // The dialog opens only when both addresses are non-empty and different. Address
                // 'A' with an empty Address2 shows nothing, and the not-found message appears only
                // for a manual request.
                if (address1.equals(address2) || address1.equals("")
                        || address2.equals("")) {
                    if (!isNotify) {
                        Global.showMes(R.string.not_found);
                    }
                    return;
                }
                // If the dialog is already showing, it is left as it is, with the buttons from the
                // earlier customer.
                if (this.dialogsCustomerAdd == null || !this.dialogsCustomerAdd.isShowing()) {
                    this.dialogsCustomerAdd = new Dialog(this);
                    this.dialogsCustomerAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.dialogsCustomerAdd.setContentView(R.layout.cust_address);
                    Global.setLayoutLang(this.dialogsCustomerAdd, R.id.layout_main);
                    Global.setColorLayout(null, this.dialogsCustomerAdd, R.id.layout_main, true);
                    TextView textTitle = (TextView) this.dialogsCustomerAdd.findViewById(R.id.textTitle);
                    textTitle.setText(getLang(R.string.address));
                    Button butAddress1 = (Button) this.dialogsCustomerAdd.findViewById(R.id.butAddress1);
                    butAddress1.setText(address1);
                    // Tags 0 and 1 become addressID in customeradd_clicker when a button is
                    // tapped.
                    butAddress1.setTag(0);
                    butAddress1.setOnClickListener(new customeradd_clicker());
                    Button butAddress2 = (Button) this.dialogsCustomerAdd.findViewById(R.id.butAddress2);
                    butAddress2.setText(address2);
                    butAddress2.setTag(1);
                    butAddress2.setOnClickListener(new customeradd_clicker());
                    // The button for the current addressID gets an opaque ARGB highlight color.
                    // Only addressID 0 highlights the first button, and any other value highlights
                    // the second.
                    if (this.addressID == 0) {
                        butAddress1.setBackgroundColor(0xff009fe3);
                    } else {
                        butAddress2.setBackgroundColor(0xff009fe3);
                    }
                    this.dialogsCustomerAdd.setCanceledOnTouchOutside(true);
                    this.dialogsCustomerAdd.show();
                }
            }
            } finally {
                // The cursor is closed in finally, which includes the early return taken when the
                // addresses do not qualify.
                cursor.close();
            }
        } catch (Exception ec) {
            Global.addError("Acc328", ec);
        }
    }

    /**
     * A customer price field set through setPriceFieldCust wins. Otherwise bill type indices 1 to
     * 3 pick priceField1 to priceField3, and any other index, including 0, picks priceField0. An
     * exception also falls back to priceField0.
     */
    public String getPriceField() {
        try {
            if (!this.priceFieldCust.equals("")) {
                return this.priceFieldCust;
            }
            int index = this.spinnerTypeBill.getIndex();
            if (index == 3) {
                return this.posPatterns.priceField3;
            } else if (index == 2) {
                return this.posPatterns.priceField2;
            } else if (index == 1) {
                return this.posPatterns.priceField1;
            }
            return this.posPatterns.priceField0;
        } catch (Exception ex) {
            Global.addError("Acc956", ex);
            return this.posPatterns.priceField0;
        }
    }

    /**
     * Index counterpart of getPriceField: -1 means no customer override. Bill type 1 to 3 maps to
     * indexPriceField1 to indexPriceField3, and every other value maps to indexPriceField0.
     */
    public int getPriceIndexField() {
        try {
            if (this.priceFieldCustIndex != -1) {
                return this.priceFieldCustIndex;
            }
            int index = this.spinnerTypeBill.getIndex();
            if (index == 3) {
                return this.posPatterns.indexPriceField3;
            } else if (index == 2) {
                return this.posPatterns.indexPriceField2;
            } else if (index == 1) {
                return this.posPatterns.indexPriceField1;
            }
            return this.posPatterns.indexPriceField0;
        } catch (Exception ex) {
            Global.addError("Acc956", ex);
            return this.posPatterns.indexPriceField0;
        }
    }

    /**
     * Wires the action buttons beside the bill details. Each gets its pos*ID tag and a
     * details_click handler, and is then hidden or shown according to the pattern, the mode or the
     * sync settings.
     */
    private void reloadNoteRest() {
        try {
            LinearLayout layoutPosUpView = (LinearLayout) findViewById(R.id.layoutPosUpView);
            layoutPosUpView.setTag(this.posUpID);
            layoutPosUpView.setOnClickListener(new details_click());
            LinearLayout layoutPosDownView = (LinearLayout) findViewById(R.id.layoutPosDownView);
            layoutPosDownView.setTag(this.posDownID);
            layoutPosDownView.setOnClickListener(new details_click());
            LinearLayout layoutPosGift = (LinearLayout) findViewById(R.id.layoutPosGift);
            layoutPosGift.setTag(this.posGiftID);
            layoutPosGift.setOnClickListener(new details_click());
            if (!this.posPatterns.isShowGift) {
                layoutPosGift.setVisibility(View.GONE);
            }
            LinearLayout layoutPosAdd = (LinearLayout) findViewById(R.id.layoutPosAdd);
            layoutPosAdd.setTag(this.posAddID);
            layoutPosAdd.setOnClickListener(new details_click());
            LinearLayout layoutPosMinus = (LinearLayout) findViewById(R.id.layoutPosMinus);
            layoutPosMinus.setTag(this.posMinusID);
            layoutPosMinus.setOnClickListener(new details_click());
            LinearLayout layoutPosNotes = (LinearLayout) findViewById(R.id.layoutPosNotes);
            layoutPosNotes.setTag(this.posNotesID);
            layoutPosNotes.setOnClickListener(new details_click());
            // A long press on notes opens the same notes picker with Latin names.
            layoutPosNotes.setOnLongClickListener(new notes_show_clicker());
            if (!this.posPatterns.isButPosNotes) {
                layoutPosNotes.setVisibility(View.GONE);
            }
            LinearLayout layoutPosDelete = (LinearLayout) findViewById(R.id.layoutPosDelete);
            layoutPosDelete.setTag(this.posDeleteID);
            layoutPosDelete.setOnClickListener(new details_click());

            if (!this.posPatterns.isAllowCancel) {
                layoutPosDelete.setVisibility(View.GONE);
            }
            LinearLayout layoutMerge = (LinearLayout) findViewById(R.id.layoutMerge);
            layoutMerge.setTag(this.posMergeID);
            layoutMerge.setOnClickListener(new details_click());
            if (!Setting.isPosRestaurant() || !this.posPatterns.isShowMerge) {
                layoutMerge.setVisibility(View.GONE);
            }
            ImageView imageOpenDrawer = (ImageView) findViewById(R.id.imageOpenDrawer);
            imageOpenDrawer.setTag(this.posOpenDrawerID);
            imageOpenDrawer.setOnClickListener(new details_click());
            // The open drawer icon is shown only in Account or POS mode and only when
            // Setting.isShowOpenDrawer is on.
            if ((TypeApp.modeApp != ArbDbTypeApp.ModeApp.Account && TypeApp.modeApp != ArbDbTypeApp.ModeApp.POS) || !Setting.isShowOpenDrawer) {
                imageOpenDrawer.setVisibility(View.GONE);
            }

            LinearLayout layoutDelivery = (LinearLayout) findViewById(R.id.layoutDelivery);
            layoutDelivery.setTag(this.posDeliveryID);
            layoutDelivery.setOnClickListener(new details_click());
            if (!this.posPatterns.isButDelivery) {
                layoutDelivery.setVisibility(View.GONE);
            }

            LinearLayout layoutPosSearch = (LinearLayout) findViewById(R.id.layoutPosSearch);
            layoutPosSearch.setTag(this.posSearchID);
            layoutPosSearch.setOnClickListener(new details_click());
            if (!this.posPatterns.isShowSearch) {
                layoutPosSearch.setVisibility(View.GONE);
            }

            LinearLayout layoutPosAddress = (LinearLayout) findViewById(R.id.layoutPosAddress);
            layoutPosAddress.setTag(this.posAddressID);
            layoutPosAddress.setOnClickListener(new details_click());
            // The address button is only ever made visible here. Any other state comes from the
            // layout.
            if (this.posPatterns.isShowAddress) {
                layoutPosAddress.setVisibility(View.VISIBLE);
            }

            LinearLayout layoutPosSync = (LinearLayout) findViewById(R.id.layoutPosSync);
            layoutPosSync.setTag(this.posSyncID);
            layoutPosSync.setOnClickListener(new details_click());
            layoutPosSync.setOnLongClickListener(new details_long_clicker());
            // The sync button appears only when startup sync is on and the main connection is not
            // SQLite2. A long press on it opens offline sync.
            if (Global.isSyncStartup && Global.getTypeMain() != ArbSQLClass.TypeSQL.SQLite2) {
                layoutPosSync.setVisibility(View.VISIBLE);
            }

            // The location button is wired and shown only in Distribution mode or when the pattern
            // enables it. Otherwise it keeps the layout's state and has no click handler.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || this.posPatterns.isShowLocation) {
                LinearLayout layoutLocation = (LinearLayout) findViewById(R.id.layoutLocation);
                layoutLocation.setTag(this.posLocationID);
                layoutLocation.setOnClickListener(new details_click());
                layoutLocation.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Global.addError("Acc957", e);
        }
    }

    /**
     * Setting.groupHeight is in tenths of a layout weight, and 0 or 10 keep the XML layout. For
     * example, 6 gives the groups panel height 0 with weight 0.6, so it shares the parent's space
     * by weight.
     */
    public void setGroupsView() {
        if (Setting.groupHeight == 10 || Setting.groupHeight == 0) {
            return;
        }
        try {
            LinearLayout layoutGroupsView = (LinearLayout) findViewById(R.id.layoutGroupsView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = Setting.groupHeight / 10.0F;
            layoutGroupsView.setLayoutParams(params);
        } catch (Exception e) {
            Global.addError("Acc958", e);
        }
    }

    /**
     * Same tenths rule as setGroupsView. In landscape the width is weighted, and in portrait the
     * height is weighted, because the panel sits beside or below the other content.
     */
    private void setDetailsPosView() {
        if (Setting.detailsWidth == 10 || Setting.detailsWidth == 0) {
            return;
        }
        try {
            if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE) {
                LinearLayout layoutDetailsPos = (LinearLayout) findViewById(R.id.layoutDetailsPos);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = Setting.detailsWidth / 10.0F;
                layoutDetailsPos.setLayoutParams(params);
            } else {
                LinearLayout layoutDetailsPos = (LinearLayout) findViewById(R.id.layoutDetailsPos);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = Setting.detailsWidth / 10.0F;
                layoutDetailsPos.setLayoutParams(params);
            }
        } catch (Exception e) {
            Global.addError("Acc959", e);
        }
    }

    /**
     * Shows the five characters at positions 11 to 15 of dateTime. A string shorter than 16
     * characters makes substring throw.
     */
    private void setTimeShow(String dateTime) {
        this.textDate.setText(getLang(R.string.acc_date) + ": "
                + dateTime.substring(11, 16));
    }

    /**
     * When a table is chosen for an unsaved bill, this opens the bill that is still open on that
     * table. isChangeTable blocks the callbacks that loading the record would trigger.
     */
    private void changeTable(String tableGUID) {
        if (this.isChangeTable) {
            return;
        }
        this.isChangeTable = true;
        try {
            // isNew starts as "no detail rows". With a mandatory table and an opening-table
            // material configured, it instead requires every existing row to be an open-materials
            // row. A single ordinary row returns without loading anything, and with no rows the
            // loop is skipped and isNew stays true.
            boolean isNew = (this.indexDetails == -1);
            if (this.posPatterns.isMandatoryTable && !Setting.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000")) {
                isNew = true;
                for (int r = 0; r <= this.indexDetails; ++r) {
                    if (!this.detailsRow[r].isOpenMaterials) {
                        isNew = false;
                    }
                }
                if (!isNew) {
                    return;
                }
            }
            // This applies only to an unsaved bill with a real table. The first Pos row on that
            // table with StateBill below 2 is opened through clickGetRecord.
            if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000") && !tableGUID.equals("00000000-0000-0000-0000-000000000000") && isNew) {
                String strFilter = " TableGUID = '" + tableGUID + "' and StateBill < "
                        + Integer.toString(2);
                String posGUID = Global.con().getValueGuid("Pos", "GUID", strFilter);
                if (!posGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    this.clickGetRecord(-1, posGUID);
                }
            }
            // If no bill was loaded, the bill type is reset to index 0.
            if (this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.spinnerTypeBill.setIndex(0);
            }
        } catch (Exception et) {
            Global.addError("Acc322", et);
        } finally {
            this.isChangeTable = false;
        }
    }

    /**
     * Adds the chosen material to the bill. The search is always given priceField0, not the
     * type-dependent getPriceField.
     */
    public void clickSearch() {
        try {
            new SearchMaterials(this, this.posPatterns.priceField0).setOnSetGuid(new SearchMaterials.OnSetGuid() {
                public void onSetGuid(String materialsGUID) {
                    addMaterial(materialsGUID);
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc331", ex);
        }
    }

    /**
     * Opens the merge screen for the table currently selected in editTables.
     */
    private void mergeTable() {
        try {
            new MergeTable(this, this.editTables.getGUID());
        } catch (Exception ex) {
            Global.addError("Acc331", ex);
        }
    }

    /**
     * Scrolls the bill header by hiding leading layoutViewBill rows: -1 moves up, 1 moves down and
     * 0 reapplies the current step. The step lives in Setting.indexViewRest and is saved only when
     * it moved.
     */
    private void setViewRestBill(int index) {
        try {
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                return;
            }
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
                if (this.isWaiterPaymentMain) {
                    // The step is clamped to 2 first, so a larger value left by full mode becomes
                    // 2 here. At step 2, pressing down returns before any view change.
                    if (Setting.indexViewRest > 2) {
                        Setting.indexViewRest = 2;
                    }
                    if (index == 1 && Setting.indexViewRest >= 2) {
                        return;
                    } else if (index == -1 && Setting.indexViewRest == 0) {
                        return;
                    } else if (index == 1) {
                        ++Setting.indexViewRest;
                    }
                    if (index == -1) {
                        --Setting.indexViewRest;
                    }
                    // With payment, step 1 hides layoutViewBill00, and step 2 also hides
                    // layoutViewBill02. layoutViewBill01 is not touched in this mode.
                    if (Setting.indexViewRest > 0) {
                        this.findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
                    } else {
                        this.findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
                    }
                    if (Setting.indexViewRest > 1) {
                        this.findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
                    } else {
                        this.findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
                    }
                    if (Setting.indexViewRest > 2) {
                        this.findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                    } else {
                        this.findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
                    }
                    this.findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
                    this.findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 2);
                } else {
                    // Without payment only steps 0 and 1 exist. Step 1 hides layoutViewBill00, and
                    // the up and down icons are disabled at 0 and 1.
                    if (Setting.indexViewRest > 1) {
                        Setting.indexViewRest = 1;
                    }
                    if (index == 1 && Setting.indexViewRest >= 1) {
                        return;
                    } else if (index == -1 && Setting.indexViewRest == 0) {
                        return;
                    } else if (index == 1) {
                        ++Setting.indexViewRest;
                    }
                    if (index == -1) {
                        --Setting.indexViewRest;
                    }
                    if (Setting.indexViewRest > 0) {
                        this.findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
                    } else {
                        this.findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
                    }
                    if (Setting.indexViewRest > 1) {
                        this.findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
                    } else {
                        this.findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
                    }
                    this.findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
                    this.findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 1);
                }
                // The moved step is saved before the early return. Index 0 only reapplies it and
                // does not save.
                if (index != 0) {
                    Setting.setIndexViewRest();
                }
                return;
            }
            // Full mode uses steps 0 to 6, and each step hides one more of layoutViewBill00 to 05
            // in order. At step 3, rows 00, 01 and 02 are hidden and rows 03, 04 and 05 are shown.
            if (index == 1 && Setting.indexViewRest >= 6) {
                return;
            } else if (index == -1 && Setting.indexViewRest == 0) {
                return;
            } else if (index == 1) {
                ++Setting.indexViewRest;
            }
            if (index == -1) {
                --Setting.indexViewRest;
            }
            if (Setting.indexViewRest > 0) {
                this.findViewById(R.id.layoutViewBill00).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill00).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 1) {
                this.findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill01).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 2) {
                this.findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill02).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 3) {
                this.findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill03).setVisibility(View.VISIBLE);
            }
            if (Setting.indexViewRest > 4) {
                this.findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill04).setVisibility(View.VISIBLE);
            }

            if (Setting.indexViewRest > 5) {
                this.findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
            } else {
                this.findViewById(R.id.layoutViewBill05).setVisibility(View.VISIBLE);
            }
            // Up is disabled at step 0 and down at step 6, matching the early returns above.
            this.findViewById(R.id.imagePosUpView).setEnabled(Setting.indexViewRest != 0);
            this.findViewById(R.id.imagePosDownView).setEnabled(Setting.indexViewRest != 6);
            if (index != 0) {
                Setting.setIndexViewRest();
            }
        } catch (Exception ex) {
            Global.addError("Acc463", ex);
        } finally {
            // This finally runs after every path, including the Catalogue return and the
            // waiter-mode return, and hides row 04 in SmartPos even if it was just made visible.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                this.findViewById(R.id.layoutViewBill04).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The field is updated at once on the calling thread. The icon's enabled state follows later
     * on the UI thread and reads the field when it runs, so quick toggles end on the last value.
     */
    private void setStateDeleteOrder(final boolean isDeleteOrder) {
        this.isDeleteOrder = isDeleteOrder;
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    imagePosDelete.setEnabled(PosTouchBase.this.isDeleteOrder);
                } catch (Exception e) {
                    Global.addError("Acc864", e);
                }
            }
        });
    }

    /**
     * Opens a picker of notes for the selected detail row. Picking a note sets its name as the
     * row's note, passes its Price to detailsAdapter.addPrice and closes the picker. Without a
     * selected row, nothing happens.
     */
    public void showNotes(final boolean isNotesLatin) {
        try {
            String materialsGUID = this.detailsAdapter.getSelectGUID();
            if (materialsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            String sql;
            // Notes tied to the material, or to the material's group, are used if any exist.
            // Otherwise only general notes, with both material and group set to the all-zero GUID,
            // are used. If that set is empty too, nothing opens.
            String sqlWhere = "IsView = 1"
                    + " and (MaterialGUID = '" + materialsGUID + "' or GroupGUID"
                    + " in (select GroupGUID from Materials where "
                    + "GUID = '" + materialsGUID + "'))";
            if (Global.conSync().getCount("Notes", sqlWhere) > 0) {
                sql = sqlWhere;
            } else {
                sql = "IsView = 1"
                        + " and MaterialGUID = '00000000-0000-0000-0000-000000000000'"
                        + " and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
            }
            if (Global.conSync().getCount("Notes", sql) == 0) {
                return;
            }

            String fieldName = Global.getFieldName();
            // The Latin name column is used when isNotesLatin is set by the long press, and the
            // current language field otherwise. Price is selected as Hold, so the chosen row's
            // hold1 carries it.
            sqlWhere = " select GUID, Number, '' as Code, "
                    + (isNotesLatin ? Global.getFieldLatinName() : fieldName) + " as Name, "
                    + "Color as Color, Price as Hold from Notes ";
            sqlWhere += " where " + sql;
            sqlWhere += " order by Ord ";
            final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
            final PosNotesAdapter adapterMain = new PosNotesAdapter();
            adapterMain.execute(null, searchTable.dialog, Global.conSync(), sqlWhere, true, Const.defPath, "Name", -1, Setting.isShowImageCard);
            searchTable.execute(adapterMain);
            // The callback closes searchTable only after the note has been applied. An exception
            // leaves the picker open and logs Acc830.
            adapterMain.setOnSetRow(new ArbDbAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.ArRow row) {
                    try {
                        detailsAdapter.setNotes(row.name);
                        detailsAdapter.addPrice(ArbConvert.StrToDouble(row.hold1));
                        searchTable.close();
                    } catch (Exception ex) {
                        Global.addError("Acc830", ex);
                    }
                }
            });
        } catch (Exception ex) {
            Global.addError("Acc831", ex);
        }
    }

    /**
     * Non-MSSQL connections load on the calling thread. MSSQL runs its stored procedure on a
     * worker thread behind a wait dialog, which is closed in finally even on error. reloadMats2
     * posts its list update to the UI thread in both cases.
     */
    public void reloadMats(final String groupGUID) {
        if (Global.conSyncMats().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            this.reloadMats2(groupGUID);
        } else {
            this.showDialogWait((View) null, R.string.loading_please_wait);
            new Thread() {
                public void run() {
                    try {
                        reloadMats2(groupGUID);
                    } catch (Exception ex) {
                        Global.addError("Acc713", ex);
                    } finally {
                        closeDialogWait((View) null);
                    }
                }
            }.start();
        }
    }

    /**
     * Builds the materials query, or the stored procedure call, for one group, fills a new adapter
     * and swaps it into the list on the UI thread. The all-zero GUID returns early and leaves the
     * previous list in place.
     */
    private void reloadMats2(final String groupGUID) {
        try {
            if (groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }
            boolean is_waiter = false;
            // is_waiter is true for Waiter1, Delivery and Catalogue. It adds the IsViewWaiters
            // filter or is passed as the procedure's waiter flag.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                is_waiter = true;
            }
            String strSql;
            if (Global.conSyncMats().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                String branchGUID = ArbDbUser.customize.branchGUID;
                // Procedure arguments in order: group, store, Latin-name flag, a literal 1,
                // all-stores flag, the user's branch, a literal 0, stock-hide flag, price field
                // index, waiter flag, then a quoted field fragment. The exchange flag is appended
                // only when it is on.
                strSql = " execute proPosMaterialsAndroid "
                        + "'" + groupGUID + "', '" + this.getStoreGuid() + "', "
                        + ArbConvert.BoolToSql(Setting.isUseLatinName) + ", "
                        + 1 + ", " + ArbConvert.BoolToSql(this.isShowAllStores()) + ", "
                        + "'" + branchGUID + "', 0, " + ArbConvert.BoolToSql(Setting.isMatWarehouseHide) + ", "
                        + this.getPriceIndexField() + " , " + ArbConvert.BoolToSql(is_waiter);
                String sqlField = " as Color ";
                if (Setting.isShowPrice) {
                    sqlField = " as Color  as Price ";
                }
                if (Setting.isShowQty()) {
                    sqlField += " as Qty ";
                }
                // The fragment is passed as a quoted string argument to the procedure, not spliced
                // into this statement's own SQL.
                strSql += " , '" + sqlField + "'";
                if (Setting.isExchangeMaterialsPOS) {
                    strSql += ", " + ArbConvert.BoolToSql(Setting.isExchangeMaterialsPOS);
                }
            } else {
                strSql = "";
                if (Global.conSyncMats().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    strSql += " select  top " + Integer.toString(Setting.showMaxSearch);
                } else {
                    strSql += " select ";
                }
                // Plain query: Name comes from the language column, Price from getPriceField when
                // prices are shown, and Qty as Qty + QtyPos when quantities are shown.
                strSql += " GUID, Number, Code, ";
                String fieldInfo = Global.getFieldName();
                strSql += fieldInfo + " as Name, ";
                if (Setting.isShowPrice) {
                    strSql += this.getPriceField() + " as Price, ";
                }
                if (Setting.isShowQty()) {
                    strSql += " Qty + QtyPos as Qty, ";
                }
                strSql += " Color as Color from Materials ";
                String filter = strSql + " where (GroupGUID = '" + groupGUID + "') "
                        + "and (IsView = 1)  and (IsViewPos = 1) ";
                if (is_waiter) {
                    filter += " and (IsViewWaiters = 1) ";
                }
                // Hides materials whose combined quantity is zero or below. Qty 1 with QtyPos -1
                // is hidden.
                if (Setting.isMatWarehouseHide) {
                    filter += " and (Qty + QtyPos > 0) ";
                }
                strSql = filter + " order by Ord, " + Global.getFieldName();
                // LIMIT caps the list at Setting.showMaxSearch rows on non-MSSQL connections.
                if (Global.conSyncMats().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                    strSql += " LIMIT " + Integer.toString(Setting.showMaxSearch);
                }
            }

            // A fresh adapter is built on each reload. The runnable below reads the field when it
            // runs, so if a newer reload has replaced it by then, the newer adapter is the one
            // shown.
            this.adapterMaterials = new MaterialsAdapter();
            this.adapterMaterials.materialCount = this.materialCount;
            // Menu screens add a button per material and show the currency suffix prepared in
            // startSetting.
            if (this.isMenuPos) {
                this.adapterMaterials.isButtonAdd = true;
                this.adapterMaterials.currencyCode = this.currencyCode;
            }
            this.adapterMaterials.execute(this, this, null, Global.con(), strSql, false, Const.defPath, "Name",
                    this.rowBoxID, Setting.isShowImagePOS);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ListView listMats = (ListView) findViewById(R.id.listMats);
                        listMats.setAdapter(adapterMaterials);
                        // An empty result swaps the list for its placeholder text, mirroring the
                        // groups handling in reloadGroups.
                        if (adapterMaterials.rowCount == 0) {
                            listMats.setVisibility(View.GONE);
                            findViewById(R.id.textMats).setVisibility(View.VISIBLE);
                        } else {
                            listMats.setVisibility(View.VISIBLE);
                            findViewById(R.id.textMats).setVisibility(View.GONE);
                        }
                        // Switches the combined screen from groups to materials once the list is
                        // ready.
                        showMatsState(true);
                    } catch (Exception ex) {
                        Global.addError("Acc271", ex);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc271", e);
        }
    }

    /**
     * Stores a customer price override and reloads the materials when the field name changes. If
     * the name is the same, it returns early without storing the index, so calling it with an
     * empty field and -1 when the field is already empty does nothing.
     */
    public void setPriceFieldCust(String afield, int pricefieldCustIndex) {
        if (this.priceFieldCust.equals(afield)) {
            return;
        }
        try {
            this.priceFieldCust = afield;
            this.priceFieldCustIndex = pricefieldCustIndex;
            this.changeTypeBill();
        } catch (Exception ex) {
            Global.addError("Acc407", ex);
        }
    }

    /**
     * Resets the screen for a new bill. isHoldTotal is raised and isActiveChangeCard lowered for
     * the whole reset. finally restores both and restarts card tracking, even if a step failed.
     */
    public void clearRow() {
        this.amountPaid = 0;
        this.isActiveChangeCard = false;
        this.isHoldTotal = true;
        try {
            super.clearRow();
            // indexDetails goes back to -1 before reloadDetails, so the details list starts empty.
            this.indexDetails = -1;
            this.setPriceFieldCust("", -1);
            setStateDeleteOrder(false);
            this.reloadDetails(true);
            this.isRateDisc = this.posPatterns.isRateDiscSetting;
            this.isRateTax = this.posPatterns.isRateTaxSetting;
            this.isRateDiscTable = this.posPatterns.isRateDiscSetting;
            // The default customer is set under the guard, and changeCustomers is then called
            // directly. The price field and address text are updated this way, while the payment
            // defaults and the address dialog are skipped.
            this.isChangeCustomers = true;
            this.editCustomers.setGUID(this.posPatterns.defCustGUID);
            this.changeCustomers(this.posPatterns.defCustGUID);
            this.isChangeCustomers = false;

            // Waiter, Delivery and Catalogue modes preset the logged-in host. Other modes clear
            // the host.
            if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {
                this.editHosts.clear();
            } else {
                this.editHosts.setGUID(Global.hostGUID);
            }
            this.editTables.clear();
            // getRecord may have disabled the table editor for a bill already on a table. When
            // isChangeTables is off, it is re-enabled here.
            if (!Setting.isChangeTables) {
                this.editTables.setEnabled(true);
            }

            this.editDate.dateNow();
            this.setTimeShow(Global.getDateTimeNow());
            this.editDeliveryDate.dateNow();
            this.editNotes.setText("");
            this.editDiscount.setText("");
            this.editDiscTable.setText("");
            this.editExtra.setText("");
            this.editTax.setText("");
            this.editTotal.setText("");
            this.editNet.setText("");
            this.editPayment1.setText("");
            this.spinnerState.setSelection(this.posPatterns.defStateBill);
            this.spinnerTypeBill.setSelection(this.posPatterns.defTypeBill);
            this.spinnerPayment.setSelection(this.posPatterns.defPayType);
            // Resetting the held customer lets the address dialog appear again for the next
            // customer, even the previous one.
            this.holdAddressCustomerGUID = "00000000-0000-0000-0000-000000000000";
            this.setStateBill("00000000-0000-0000-0000-000000000000");

            // A fixed default tax is written in and made non-editable by removing the key
            // listener.
            if (this.posPatterns.taxDefSetting != 0) {
                this.editTax.setText(ArbDbFormat.price(this.posPatterns.taxDefSetting));
                this.editTax.setKeyListener(null);
            }
            if (this.posPatterns.discDefSetting != 0) {
                // The default discount goes to the table discount when the pattern shows it, and
                // to the normal discount otherwise. The chosen editor becomes non-editable.
                if (this.posPatterns.isShowDiscTable) {
                    this.editDiscTable.setText(ArbDbFormat.price(this.posPatterns.discDefSetting));
                    this.editDiscTable.setKeyListener(null);
                } else {
                    this.editDiscount.setText(ArbDbFormat.price(this.posPatterns.discDefSetting));
                    this.editDiscount.setKeyListener(null);
                }
            }
            // Materials are reloaded because the price override and bill type were just reset.
            if (this.adapterGroups != null) {
                this.reloadMats(this.adapterGroups.getGUID());
            }
            this.changePayment();
            // The next bill numbers are computed on a background thread. reloadTotal runs last,
            // after every editor has been reset.
            this.clearRowThread();
            this.reloadTotal();
        } catch (Exception ec) {
            Global.addError("Acc095", ec);
        } finally {
            this.isHoldTotal = false;
            this.isActiveChangeCard = true;
            this.startChangeCard();
        }
    }

    /**
     * Starts a thread so that setInfoNumber's number lookups happen off the caller's thread. Its
     * errors are logged as Acc715.
     */
    public void clearRowThread() {
        try {
            new Thread() {
                public void run() {
                    try {
                        setInfoNumber();
                    } catch (Exception e) {
                        Global.addError("Acc715", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc878", e);
        }
    }

    /**
     * Reads the bill date, computes the next bill number and the day number for this pattern, and
     * then posts both labels to the UI thread. The day label wording depends on
     * isRestartNumberDay.
     */
    public void setInfoNumber() throws Exception {
        final String cursorDateBill = this.editDate.getDate();
        final int number = this.getNewNumber();
        final int number_day = Global.getNumberDay(cursorDateBill, this.posPatternsGUID);
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    textNumber.setText(getLang(R.string.bill_number) + ": "
                            + Integer.toString(number));
                    if (Setting.isRestartNumberDay) {
                        textNumberDay.setText(Global.converNumberDay(number_day) + ": "
                                + Integer.toString(number_day));
                    } else {
                        textNumberDay.setText(getLang(R.string.no_daily) + ": "
                                + Integer.toString(number_day));
                    }
                } catch (Exception e) {
                    Global.addError("Acc813", e);
                }
            }
        });
    }

    /**
     * Reads the header values from the editors, splits discount and tax into amount and rate, and
     * passes everything to the long addRow or modifiedRow overload according to isNewBill. Returns
     * that overload's result.
     */
    public boolean saveBill(boolean isCloseBill, boolean isPrintBill, boolean isNewBill) throws Exception {
        boolean isSuccess = false;

        double total = this.detailsAdapter.getTotal();
        this.detailsAdapter.getVatItems();

        double discount1;
        double discount2;
        // Rate discount: discount2 holds the rate and discount1 the amount. A total of 200 with 10
        // entered gives discount1 = 20 and discount2 = 10. Fixed discount: discount1 is the
        // entered amount and discount2 is 0.
        if (this.isRateDisc) {
            discount2 = this.editDiscount.getDouble();
            discount1 = total * discount2 / (double) 100;
        } else {
            discount1 = this.editDiscount.getDouble();
            discount2 = 0;
        }

        double discountTable1;
        double discountTable2;
        // A table discount rate is passed with amount 0, unlike the normal discount, whose amount
        // is computed here.
        if (this.isRateDiscTable) {
            discountTable2 = this.editDiscTable.getDouble();
            discountTable1 = 0;
        } else {
            discountTable1 = this.editDiscTable.getDouble();
            discountTable2 = 0;
        }
        double extra = this.editExtra.getDouble();

        double tax1;
        double tax2 = 0;

        // Rate tax is applied to total minus discount plus extra, leaving out the table discount.
        // Total 200, discount 20, extra 10 and a rate of 15 give tax1 = 190 × 15 / 100 = 28.5. A
        // fixed tax keeps tax2 at 0.
        if (this.isRateTax) {
            tax2 = this.editTax.getDouble();
            tax1 = (total - discount1 + extra) * tax2 / (double) 100;
        } else {
            tax1 = this.editTax.getDouble();
        }
        // The net total is taken as displayed in editNet, not recomputed from the values above.
        double net = this.editNet.getDouble();
        String cursorDateBill = this.editDate.getDate();
        String cursorDateBillTime = this.editDate.getDateTime();
        String deliveryDateBillTime = this.editDeliveryDate.getDate();

        String customersGUID = this.editCustomers.getGUID();
        String editorGUID = this.editHosts.getGUID();
        // Waiter and Delivery modes, and Catalogue without order passwords, record the logged-in
        // host instead of the host editor's value.
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery) {
            editorGUID = Global.hostGUID;
        }
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue && !Setting.isSaveOrdersPassword) {
            editorGUID = Global.hostGUID;
        }
        String tablesGUID = this.editTables.getGUID();
        String notes = this.editNotes.getStr();
        int stateBill = this.spinnerState.getIndex();
        int typeBill = this.spinnerTypeBill.getIndex();
        int payIndex = this.spinnerPayment.getIndex();
        double paid = this.editPayment1.getDouble();
        if (isNewBill) {
            isSuccess = this.addRow(isCloseBill, isPrintBill, discount1, discount2,
                    extra, 0, tax1, tax2, paid, net,
                    cursorDateBill, cursorDateBillTime, deliveryDateBillTime, customersGUID, editorGUID,
                    tablesGUID, typeBill, payIndex, notes, stateBill
                    , discountTable1, discountTable2);
        } else {
            isSuccess = this.modifiedRow(isCloseBill, isPrintBill, discount1, discount2,
                    extra, 0, tax1, tax2, paid, net,
                    cursorDateBill, cursorDateBillTime, deliveryDateBillTime, customersGUID, editorGUID,
                    tablesGUID, typeBill, payIndex, notes, stateBill
                    , discountTable1, discountTable2);
        }
        return isSuccess;
    }

    public void checkDateAdd() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    editDate.dateNow();
                    setTimeShow(Global.getDateTimeNow());
                } catch (Exception e) {
                    Global.addError("Acc825", e);
                }
            }
        });
    }

    /**
     * Runs the validation first, then the base two-argument addRow, then saveBill, which calls the
     * long overload with the collected values.
     */
    public boolean addRow(boolean isCloseBill, boolean isPrintBill) throws Exception {
        if (!isCheckBeforeAddModified()) {
            return false;
        }
        super.addRow(isCloseBill, isPrintBill);
        return this.saveBill(isCloseBill, isPrintBill, true);
    }

    /**
     * Same sequence as addRow, but saveBill is given false, so the long modifiedRow overload
     * receives the values.
     */
    public boolean modifiedRow(boolean isCloseBill, boolean isPrintBill) throws Exception {
        if (!isCheckBeforeAddModified()) {
            return false;
        }
        super.modifiedRow(isCloseBill, isPrintBill);
        return this.saveBill(isCloseBill, isPrintBill, false);
    }

    /**
     * The order and save buttons follow the same enabled state the base class gives its own
     * buttons.
     */
    public void setStateButton(boolean isStartup) {
        try {
            super.setStateButton(isStartup);
            this.findViewById(R.id.butPrintOrders).setEnabled(isStartup);
            this.findViewById(R.id.butSave).setEnabled(isStartup);
        } catch (Exception e) {
            Global.addError("Acc814", e);
        }
    }

    /**
     * Loads a saved bill into the header. isChangeTable stays true during the load so the table
     * editor does not open another bill. The cursor is read in a runnable on the UI thread, which
     * closes it. reloadDetails, stateButton and startChangeCard run right after that runnable is
     * posted.
     */
    public void getRecord(final String strGUID) {
        this.isChangeTable = true;
        try {
            CustomerScreen.startDisplay();
            super.getRecord(strGUID);
            this.setStateDeleteOrder(false);
            this.indexDetails = -1;
            try {
                String sqlWhere = " where GUID = '" + strGUID + "'";
                String sqlQry = "";
                sqlQry += " select Number, NumberDay, GUID, EditorGUID, CustomerGUID, AddressID, HostGUID, ";
                sqlQry += "TableGUID, Date, DateTime, StateBill, TypeBill, PayType, WebGUID, Notes, Total, Disc, Paid, DiscCelsius, Extra, ";
                sqlQry += "ExtraCelsius, Tax, TaxCelsius, Payment from " + this.tableName;
                final ArbDbCursor c = Global.con().rawQuery(sqlQry + sqlWhere);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The customer is set under the guard so that loading keeps the
                                // stored payment type and shows no address dialog. AddressID comes
                                // from the row before the address text is refreshed at the end.
                                isChangeCustomers = true;
                                editCustomers.setGUID(c.getGuid("CustomerGUID"));
                                addressID = c.getInt("AddressID");
                                isChangeCustomers = false;
                                editTables.setGUID(c.getGuid("TableGUID"));
                                editHosts.setGUID(c.getGuid("HostGUID"));
                                editDate.setDateTime(c.getDate("DateTime"));
                                setStateBill(c.getGuid("WebGUID"));
                                setTimeShow(c.getDateTime("DateTime"));
                                editNotes.setText(c.getStr("Notes"));
                                editEditor.setGUID(c.getGuid("EditorGUID"));
                                textNumber.setText(getLang(R.string.bill_number) + ": "
                                        + c.getStr("Number"));
                                if (Setting.isRestartNumberDay) {
                                    textNumberDay.setText(Global.converNumberDay(c.getInt("NumberDay")) + ": "
                                            + c.getStr("NumberDay"));
                                } else {
                                    textNumberDay.setText(getLang(R.string.no_daily) + ": "
                                            + c.getStr("NumberDay"));
                                }

                                double discount, discountCelsius;
                                discount = c.getDouble("Disc");
                                discountCelsius = c.getDouble("DiscCelsius");

                                // A non-zero DiscCelsius marks a rate discount and is shown in
                                // place of the amount. Disc 20 with DiscCelsius 10 shows 10 with
                                // isRateDisc true.
                                isRateDisc = (discountCelsius != 0);
                                if (isRateDisc) {
                                    editDiscount.setText(ArbDbFormat.price(discountCelsius));
                                } else {
                                    editDiscount.setText(ArbDbFormat.price(discount));
                                }

                                editExtra.setText(ArbDbFormat.price(c.getDouble("Extra")));

                                double tax, taxCelsius;
                                tax = c.getDouble("Tax");
                                taxCelsius = c.getDouble("TaxCelsius");
                                // A non-zero TaxCelsius selects rate mode. When both Tax and
                                // TaxCelsius are 0, the pattern's default mode is kept, so a new
                                // tax entry follows the setting.
                                isRateTax = (taxCelsius != 0);
                                if (tax == 0 && taxCelsius == 0) {
                                    isRateTax = posPatterns.isRateTaxSetting;
                                }
                                if (isRateTax) {
                                    editTax.setText(ArbDbFormat.price(taxCelsius));
                                } else {
                                    editTax.setText(ArbDbFormat.price(tax));
                                }

                                spinnerState.setSelection(c.getInt("StateBill"));
                                spinnerPayment.setSelection(c.getInt("PayType"));
                                spinnerTypeBill.setSelection(c.getInt("TypeBill"));
                                editPayment1.setText(ArbDbFormat.price(c.getDouble("Payment")));

                                // amountPaid keeps the stored Paid value, separate from the
                                // Payment value shown in editPayment1.
                                amountPaid = c.getDouble("Paid");
                                sendCustomerLCD(getLang(R.string.bill_number), c.getStr("Number"));

                                // Both checks set the same button state from StateBill. When both
                                // settings apply, the second call repeats the first.
                                if (Setting.isUsePosRequestsOnly) {
                                    if (c.getInt("StateBill") == 2) {
                                        setStateButton(false);
                                    } else {
                                        setStateButton(true);
                                    }
                                }
                                if (!Setting.isAllowModifyAfterClosed) {
                                    if (c.getInt("StateBill") == 2) {
                                        setStateButton(false);
                                    } else {
                                        setStateButton(true);
                                    }
                                }
                                // Without isChangeTables, a bill that already has a table locks
                                // the table editor. clearRow re-enables it.
                                if (!Setting.isChangeTables) {
                                    editTables.setEnabled(c.getGuid("TableGUID").equals("00000000-0000-0000-0000-000000000000"));
                                }
                                setAddressCustomerText();
                            } catch (Exception e) {
                                Global.addError("Acc816", e);
                            } finally {
                                // Closing happens here, on the UI thread after the fields are
                                // read. The else branch below closes the cursor when no row is
                                // found.
                                c.close();
                            }
                        }
                    });
                    this.reloadDetails(true);
                    this.stateButton();
                    this.startChangeCard();
                } else {
                    c.close();
                }
            } catch (Exception e) {
                Global.addError("Acc815", e);
            }
        } finally {
            this.isChangeTable = false;
        }
    }

    /**
     * With total-level offers enabled, the offers are applied to the materials and the totals
     * recalculated before saving or printing.
     */
    public void clickBeforeSaveOffersTotal() {
        if (Setting.isOffersTotalMaterials) {
            Global.addMes("clickBeforeSaveOffersTotal");
            this.setOffersMaterials();
            this.reloadTotal();
        }
    }

    public void deforeSave() {
        // Runs the base pre-save step first, then this class's offers step.
        super.deforeSave();
        this.clickBeforeSaveOffersTotal();
    }

    public void clickPrint(View view) {
        // Default print: the language, closing and preview choices come from the settings and the
        // pattern.
        this.clickPrintPos(view, Setting.isPrintLatinDefault, posPatterns.isCloseAfterPrint, Setting.isPrintPreview);
    }

    public void printingLatin(View view) {
        super.printingLatin(view);
        // Same as clickPrint, but with the opposite of the default Latin choice.
        this.clickPrintPos(view, !Setting.isPrintLatinDefault, posPatterns.isCloseAfterPrint, Setting.isPrintPreview);
    }

    public void previewBill(View view) {
        super.previewBill(view);
        // Preview with the default language. The preview flag is forced to true.
        this.clickPrintPos(view, Setting.isPrintLatinDefault, posPatterns.isCloseAfterPrint, true);
    }

    public void previewLatin(View view) {
        super.previewLatin(view);
        // Preview with the opposite of the default Latin choice.
        this.clickPrintPos(view, !Setting.isPrintLatinDefault, posPatterns.isCloseAfterPrint, true);
    }

    /**
     * Applies offers, then lets at most one dialog step in before printing: payment (when enabled
     * and the payment index is 0), else bill type, else calculator. Those dialogs receive the net
     * total and the print flags. With none enabled, clickPrintPos2 runs directly.
     */
    public void clickPrintPos(View view, boolean isPrintLatin, boolean isCloseBill, boolean isPrintPreview) {
        this.clickBeforeSaveOffersTotal();
        if (Setting.isShowPaymentPrint && this.spinnerPayment.getIndex() == 0) {
            // The sixth argument tells the payment dialog whether a customer other than the
            // pattern's default is selected.
            this.showPayment(this.editNet.getDouble(), view, isPrintLatin, isPrintPreview, isCloseBill,
                    !this.posPatterns.defCustGUID.equals(this.editCustomers.getGUID()),
                    this.posPatterns.isCardPayment);
        } else if (Setting.isShowTypeBillPrint) {
            int payIndex = this.spinnerPayment.getIndex();
            this.showTypeBill(this.editNet.getDouble(), view, isPrintLatin , isPrintPreview, isCloseBill, payIndex);
        } else if (Setting.isShowCalculatorAfterPrinting) {
            this.showCalculator(this.editNet.getDouble(), view, isPrintLatin, isPrintPreview, isCloseBill);
        } else {
            this.clickPrintPos2(view, isPrintLatin, isCloseBill, isPrintPreview);
        }
    }

    /**
     * Saves the bill if needed and then prints it on a worker thread behind a wait dialog. When
     * closing, the editor is set to the logged-in user before anything is saved.
     */
    public void clickPrintPos2(final View view, final boolean isPrintLatin, final boolean isCloseBill, final boolean isPrintPreview) {
        try {
            if (isCloseBill) {
                this.editEditor.setGUID(Global.userGUID);
            }
            this.showDialogWait(view, R.string.print_please_wait);
            new Thread() {
                public void run() {
                    boolean isSuccess = false;
                    boolean isSave = false;
                    boolean isNewRow = false;
                    String resultGuid = currentGuid;
                    try {
                        // wait until a running order print has finished
                        while (isRunPrintOrder) {
                            // Polls every millisecond with no timeout. clickOrders clears
                            // isRunPrintOrder in its outer finally.
                            sleep(1);
                        }
                    } catch (Exception e) {
                        Global.addError("Acc712", e);
                    }
                    try {
                        // isNewRow is captured before saving, because a save assigns currentGuid.
                        isNewRow = currentGuid.equals("00000000-0000-0000-0000-000000000000");
                        if (!Global.isCheckConnect(PosTouchBase.this)) {
                            Global.showMes(R.string.meg_error_connecting_database);
                            // This return still passes through finally. Because isSuccess is false
                            // there, the saving error is shown as well and the wait dialog is
                            // closed.
                            return;
                        }
                        if (!posPatterns.defInternalVatGUID.equals("00000000-0000-0000-0000-000000000000")) {
                            // When the pattern has an internal VAT, it is updated for the current
                            // bill type before the save.
                            updateInternalVat(spinnerTypeBill.getIndex());
                        }
                        Global.con().transactionBegin();
                        // Saves only when isModifiedHold reports changes and clickOrders has not
                        // just saved. isSaveDatePrinting is raised around the save when the
                        // setting asks for it and is lowered afterwards, even if the save throws.
                        if (isModifiedHold && !isSavePrintOrder) {
                            if (Setting.isSaveDatePrinting) {
                                isSaveDatePrinting = true;
                            }
                            try {
                                if (addOrModified(false, false)) {
                                    resultGuid = currentGuid;
                                    isSave = true;
                                    isSuccess = true;
                                } else {
                                    isSave = false;
                                }
                            } finally {
                                isSaveDatePrinting = false;
                            }
                        } else {
                            // Nothing to save, or clickOrders already saved it. The pending order
                            // flag is consumed and printing goes ahead with the current GUID.
                            resultGuid = currentGuid;
                            isSavePrintOrder = false;
                            isSuccess = true;
                        }

                        if (isSuccess && isSave) {
                            // The print mark is written only for a save made here, inside the same
                            // transaction.
                            Global.setPrintPos(resultGuid, isCloseBill);
                        }
                        Global.con().transactionSuccess();
                    } catch (Exception e) {
                        Global.addError("Acc713", e);
                        isSuccess = false;
                        // Any exception rolls back the whole transaction, and finally then shows
                        // the saving error instead of printing.
                        Global.con().transactionRollback();
                    } finally {
                        if (isSuccess) {
                            afterPrintPos(isNewRow, isPrintLatin, isSave, isCloseBill, resultGuid, isPrintPreview);
                        } else {
                            Global.showMes(R.string.meg_error_saving);
                        }
                        closeDialogWait(view);
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc880", e);
        }
    }

    /**
     * Opens the drawer for the logged-in user on a worker thread. When isCloseAfterDrawer is on
     * and the bill has rows, openCashDrawerClose runs on that same thread.
     */
    public void openCashDrawerNew(final View view) {
        this.showDialogWait(view, R.string.print_please_wait);
        new Thread() {
            public void run() {
                try {
                    if (Global.isCheckConnect(PosTouchBase.this)) {
                        Global.printerGlobal.openCashDrawer(PosTouchBase.this, Global.userGUID);
                        if (Setting.isCloseAfterDrawer) {
                            if (detailsAdapter.getTotalRows() > 0) {
                                openCashDrawerClose();
                            }
                        }
                    } else {
                        Global.showMes(R.string.meg_error_connecting_database);
                    }
                } catch (Exception e) {
                    Global.addError("Acc713", e);
                } finally {
                    closeDialogWait(view);
                }
            }
        }.start();
    }

    /**
     * Saves the bill if needed, then, in the same transaction, sets CloseType 0, the logged-in
     * user as user and editor, and StateBill 2. On success the screen is cleared; on failure the
     * saving error is shown.
     */
    public void openCashDrawerClose() {
        boolean isSuccess = false;
        String resultGuid = currentGuid;
        try {
            Global.con().transactionBegin();
            // Same save condition as clickPrintPos2, except that the editor is set to the
            // logged-in user before saving.
            if (isModifiedHold && !isSavePrintOrder) {
                if (Setting.isSaveDatePrinting) {
                    isSaveDatePrinting = true;
                }
                try {
                    editEditor.setGUID(Global.userGUID);
                    if (addOrModified(false, false)) {
                        resultGuid = currentGuid;
                        isSuccess = true;
                    }
                } finally {
                    isSaveDatePrinting = false;
                }
            } else {
                resultGuid = currentGuid;
                isSavePrintOrder = false;
                isSuccess = true;
            }

            // The update targets resultGuid, which is the freshly saved GUID or the existing one
            // when no save was needed.
            if (isSuccess) {
                String strSql = " update Pos set ";
                strSql += " CloseType = " + 0;
                strSql += ", UserGUID = '" + Global.userGUID + "'";
                strSql += ", EditorGUID = '" + Global.userGUID + "'";
                strSql += ", StateBill = " + Integer.toString(2); // closed
                strSql += " where GUID = '" + resultGuid + "'";
                Global.con().execSQL(strSql);
            }
            Global.con().transactionSuccess();
        } catch (Exception e) {
            Global.addError("Acc713", e);
            Global.con().transactionRollback();
        } finally {
            if (isSuccess) {
                clearRowOnThread();
            } else {
                Global.showMes(R.string.meg_error_saving);
            }
        }
    }

    /**
     * ckeckNumberAdd runs only for a bill that was new before saving. After printing, a bill
     * flagged by isModifiedHold is cleared when closing or when isNewAfterPrint is set, and
     * otherwise reloaded from resultGuid.
     */
    private void afterPrintPos(boolean isNewRow, boolean isPrintLatin, boolean isSave,
                               boolean isCloseBill, String resultGuid, boolean isPrintPreview) {
        try {
            if (isNewRow) {
                this.ckeckNumberAdd(this.currentNumber, this.lastSaveGuid);
            }
            this.printPOS(resultGuid, this.posPatterns.defPrinterGUID, isSave, isPrintLatin,
                    Global.userGUID, isPrintPreview);
            if (this.isModifiedHold) {
                if (isCloseBill || Setting.isNewAfterPrint) {
                    this.clearRowOnThread();
                } else {
                    this.getRecord(resultGuid);
                }
            }
        } catch (Exception e) {
            Global.addError("Acc272", e);
        }
    }

    /**
     * Saves the bill and prints its orders on a worker thread. isRunPrintOrder is raised before
     * the thread starts, so a bill print pressed straight afterwards waits in clickPrintPos2.
     */
    public void clickOrders(final View view, final boolean isPrintLatin) {
        this.isRunPrintOrder = true;
        try {
            new Thread() {
                public void run() {
                    try {
                        boolean isNewRow;
                        boolean isSave = false;
                        showDialogWait(view, R.string.print_please_wait);
                        if (!Global.isCheckConnect(PosTouchBase.this)) {
                            closeDialogWait(view);
                            Global.showMes(R.string.meg_error_connecting_database);
                            return;
                        }
                        // Waiter, Delivery and Catalogue modes refuse a saved bill whose StateBill
                        // is already 2.
                        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
                            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                String strSql = " GUID = '" + currentGuid + "'"
                                        + " and StateBill = " + Integer.toString(2);
                                if (Global.con().getCount(tableName, strSql) == 1) {
                                    closeDialogWait(view);
                                    Global.showMes(R.string.meg_invoice_closed_not_saved);
                                    return;
                                }
                            }
                        }
                        // checkTable returning true means it has opened the table search. The
                        // table callback resumes this flow later through isSendOrder.
                        if (checkTable()) {
                            closeDialogWait(view);
                            return;
                        }
                        Global.addMes("clickOrders: 00");
                        // sendOrders returning true means the items went into the bill already
                        // open on the table and the screen was cleared, so nothing is saved here.
                        if (sendOrders()) {
                            closeDialogWait(view);
                            return;
                        }
                        Global.addMes("clickOrders: 01");
                        isNewRow = currentGuid.equals("00000000-0000-0000-0000-000000000000");
                        try {
                            Global.con().transactionBegin();
                            // After a successful save, isSavePrintOrder stops a following bill
                            // print or drawer close from saving the same changes again.
                            if (addOrModified(false, false)) {
                                isSave = true;
                                isSavePrintOrder = true;
                            }
                            Global.con().transactionSuccess();
                        } catch (Exception e) {
                            Global.addError("Acc468", e);
                            isSave = false;
                            isSavePrintOrder = false;
                            Global.con().transactionRollback();
                            Global.showMes(R.string.meg_error_saving);
                            // On a failed save both GUIDs are reset to the all-zero GUID, so the
                            // next save treats the bill as new.
                            lastSaveGuid = "00000000-0000-0000-0000-000000000000";
                            currentGuid = "00000000-0000-0000-0000-000000000000";
                            closeDialogWait(view);
                        } finally {
                            if (isSave) {
                                try {
                                    afterPrintOrder(isNewRow, isPrintLatin);
                                } catch (Exception e) {
                                    Global.addError("Acc272", e);
                                }
                            }
                            closeDialogWait(view);
                        }
                    } finally {
                        isRunPrintOrder = false;
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("Acc257", e);
        }
    }

    /**
     * A card change clears the pending order flag, so the next print saves the changed bill again.
     */
    public void setChangeCard(boolean isChangeCard) {
        super.setChangeCard(isChangeCard);
        if (isChangeCard) {
            this.isSavePrintOrder = false;
        }
    }

    /**
     * The pending order flag is cleared in every mode. Only modes other than Waiter1, Delivery and
     * Catalogue then reload the last saved bill on the UI thread.
     */
    public void getRecordHistory() {
        this.isSavePrintOrder = false;
        if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Delivery || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue) {
            return;
        }
        this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    getRecordMaster(lastSaveGuid, true, false);
                } catch (Exception e) {
                    Global.addError("Acc272", e);
                }
            }
        });
    }

    /**
     * With isNewAfterOrder, printOrder gets null and the screen is cleared afterwards. Otherwise
     * it gets this activity, and a true result leaves the bill on screen.
     */
    private void afterPrintOrder(boolean isNewRow, boolean isPrintLatin) {
        try {
            if (isNewRow) {
                this.ckeckNumberAdd(this.currentNumber, this.lastSaveGuid);
            }
            if (this.posPatterns.isNewAfterOrder) {
                this.printOrder(null, isPrintLatin);
            } else {
                if (this.printOrder(this, isPrintLatin)) {
                    return;
                }
            }
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        clearRow();
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("Acc270", e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("Acc272", e);
        }
    }

    /**
     * Applies only to Waiter1 and Catalogue, not Delivery, and not when isDeliveryMain is set.
     * With no table chosen, it sets isSendOrder, opens the table search on the UI thread and
     * returns true so the caller stops. An exception also returns true.
     */
    public boolean checkTable() {
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue) {
            return false;
        }
        if (this.isDeliveryMain) {
            return false;
        }
        try {
            if (this.editTables.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            isSendOrder = true;
                            editTables.requestFocus();
                            editTables.showSearch("");
                        } catch (Exception e) {
                            Global.addError("Acc667", e);
                        }
                    }
                });
                return true;
            }
        } catch (Exception et) {
            Global.addError("Acc656", et);
            return true;
        }
        return false;
    }

    /**
     * In Waiter1, Delivery and Catalogue modes, when isUseTable finds another open bill on the
     * chosen table, the current items are sent into that bill, its orders are printed and the
     * screen is cleared. Returns true only when that happened.
     */
    public boolean sendOrders() {
        Global.addMes("sendOrders: 00");
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter1 && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Catalogue
                && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Delivery) {
            return false;
        }
        Global.addMes("sendOrders: 01");
        if (!this.isUseTable()) {
            return false;
        }
        Global.addMes("sendOrders: 02");
        final String tablesGUID = this.editTables.getGUID();
        if (tablesGUID.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        try {
            String strFilter = " TableGUID = '" + tablesGUID + "' and StateBill < "
                    + Integer.toString(2);
            String posGUID = Global.con().getValueGuid("Pos", "GUID", strFilter);
            if (posGUID.equals("00000000-0000-0000-0000-000000000000")) {
                return false;
            }
            // A bill that is already saved under a different GUID is not merged into the table's
            // open bill.
            if (!this.currentGuid.equals(posGUID) && !this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return false;
            }
            this.detailsAdapter.sendDetails(posGUID);
            this.printOrderGUID(posGUID, false);
            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        clearRow();
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("Acc270", e);
                    }
                }
            });
        } catch (Exception et) {
            Global.addError("Acc656", et);
            return false;
        }
        return true;
    }

    public void clickPrintOrders(View view) {
        this.clickOrders(view, false);
    }

    /**
     * True when the pattern tracks table use, the bill state index is not 2, a table is chosen and
     * another Pos row on that table has StateBill below 2. An exception counts as in use.
     */
    public boolean isUseTable() {
        try {
            if (this.posPatterns.isTableUsed) {
                int state_bill = this.spinnerState.getIndex();
                if (state_bill == 2) {
                    return false;
                }
                String tablesGUID = this.editTables.getGUID();
                if (!tablesGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    String strSql = " TableGUID = '" + tablesGUID + "' "
                            + "and StateBill < " + Integer.toString(2);
                    if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // A saved bill excludes itself, so reopening it does not find its own row.
                        strSql += " and GUID <> '" + this.currentGuid + "' ";
                    }
                    state_bill = Global.con().getValueInt("Pos", "StateBill", strSql, -1);
                    Global.addMes("stateBill: " + state_bill);
                    // Any result other than the -1 passed in counts as the table being in use.
                    if (state_bill != -1) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc843", ex);
            return true;
        }
        return false;
    }

    /**
     * Only bill state index 3 without delete rights blocks the save. An exception allows it.
     */
    public boolean isPermissionDelete() {
        try {
            if (this.spinnerState.getIndex() == 3 && !this.isDelete) {
                return false;
            }
        } catch (Exception ex) {
            Global.addError("Acc845", ex);
            return true;
        }
        return true;
    }

    /**
     * Checks run in order after the base checks, and the first failure shows its message and
     * returns false. An exception during the checks is logged and the save goes ahead.
     */
    public boolean isCheckBeforeAddModified() {
        if (!super.isCheckBeforeAddModified()) {
            return false;
        }
        try {
            if (this.detailsAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.no_material);
                return false;
            }
            // A negative net is allowed only when isSaveBillNegative is on or the bill is a
            // returned sale.
            if (!Setting.isSaveBillNegative && this.editNet.getDouble() < 0 && !this.isReturnedSale()) {
                Global.showMes(R.string.mes_you_can_save_negative);
                return false;
            }
            // Payment index 1 needs the allow_futures right outside SmartPos, and a customer that
            // is neither the all-zero GUID nor the pattern's default customer.
            if (this.spinnerPayment.getIndex() == 1) {
                if (!ArbDbUser.isView("allow_futures") || TypeApp.modeApp == ArbDbTypeApp.ModeApp.SmartPos) {
                    Global.showMes(R.string.meg_you_power_sell_futures);
                    return false;
                }
                String customersGUID = this.editCustomers.getGUID();
                if (customersGUID.equals("00000000-0000-0000-0000-000000000000") || customersGUID.equals(this.posPatterns.defCustGUID)) {
                    Global.showMes(R.string.meg_check_customer);
                    return false;
                }
            }
            // A mandatory table is enforced only for bill type index 0.
            if (this.posPatterns.isMandatoryTable && this.spinnerTypeBill.getIndex() == 0 && this.editTables.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                Global.showMes(R.string.meg_check_table);
                return false;
            }
            if (this.isUseTable()) {
                Global.showMes(R.string.meg_table_used_save);
                return false;
            }
            if (!this.isPermissionDelete()) {
                Global.showMes(R.string.meg_you_not_permission_delete);
                return false;
            }
        } catch (Exception et) {
            Global.addError("Acc844", et);
        }
        return true;
    }

    /**
     * Whether the combined screen currently shows materials rather than groups. finish reads it to
     * turn back into a return to groups.
     */
    private boolean isShowMats;

    public void showMatsState(boolean isShow) {
        this.isShowMats = isShow;
        this.showStateBox();
    }

    /**
     * Acts only when groups and materials share one screen. Showing materials also reveals
     * butGroups, and switching back does not hide it again.
     */
    private void showStateBox() {
        if (!this.isShowGroupsOneScreen) {
            return;
        }
        if (isShowMats) {
            this.findViewById(R.id.layoutGroupsView).setVisibility(View.GONE);
            this.findViewById(R.id.layoutMatsView).setVisibility(View.VISIBLE);
            this.findViewById(R.id.butGroups).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.layoutGroupsView).setVisibility(View.VISIBLE);
            this.findViewById(R.id.layoutMatsView).setVisibility(View.GONE);
        }
    }

    public void clickGroups(View view) {
        this.showMatsState(false);
    }

    /**
     * If no host is chosen and exactly one delivery host exists, that host is picked. The bill
     * type is then set to delivery and printing starts without Latin and without closing.
     */
    public void clickDelivery(View view) {
        try {
            if (this.editHosts.getGUID().equals("00000000-0000-0000-0000-000000000000") && Global.conSync().getCount("Hosts", "IsDelivery = 1") == 1) {
                this.editHosts.setGUID(Global.conSync().getValueGuid("Hosts", "GUID", "IsDelivery = 1"));
            }
            this.spinnerTypeBill.setSelection(Const.typeBillDelivery);
            this.clickPrintPos(view, false, false, Setting.isPrintPreview);
        } catch (Exception ex) {
            Global.addError("Acc846", ex);
        }
    }

    /**
     * On the combined screen, going back from materials returns to the groups view instead of
     * closing the activity.
     */
    public void finish() {
        try {
            if (this.isShowGroupsOneScreen && this.isShowMats) {
                this.showMatsState(false);
                return;
            }
        } catch (Exception ex) {
            Global.addError("Acc732", ex);
        }
        super.finish();
    }

    /**
     * Builds a new login dialog on each call, with the stored username filled in. Touches outside
     * it do not cancel it, and its OK and Cancel buttons carry tags 1 and 0.
     */
    private void showDialogPassword() {
        try {
            this.dialogPassword = new Dialog(this);
            this.dialogPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.dialogPassword.setContentView(R.layout.arb_db_login);
            Global.setLayoutLang(this.dialogPassword, R.id.layout_main);
            Global.setColorLayout(null, this.dialogPassword, R.id.layout_main, true);
            TextView textTitle = (TextView) this.dialogPassword.findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.login));
            ArbDBEditText editUsername = (ArbDBEditText) this.dialogPassword.findViewById(R.id.editUsername);
            editUsername.setText(Setting.getUser(""));
            Button buttonOK = (Button) this.dialogPassword.findViewById(R.id.buttonOK);
            buttonOK.setTag(1);
            buttonOK.setOnClickListener(new password_clicker());
            Button buttonCancel = (Button) this.dialogPassword.findViewById(R.id.buttonCancel);
            buttonCancel.setTag(0);
            buttonCancel.setOnClickListener(new password_clicker());
            this.dialogPassword.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
            this.dialogPassword.setCanceledOnTouchOutside(false);
            this.dialogPassword.show();
        } catch (Exception e) {
            Global.addError("Acc737", e);
        }
    }

    /**
     * Returns the GUID of the first Hosts row whose stored password equals the encrypted input and
     * whose Name or LatinName equals userName, either exactly or after upper-casing both sides.
     * Returns the all-zero GUID when no row matches or on error.
     */
    private String setUserSqlSync(String userName, String password) {
        try {
            String sqlView = " Password = '" + Global.encrypt(password).trim() + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery("select GUID, Name, LatinName from Hosts where " + sqlView);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    if (userName.equals(name) || userName.equals(latinName)
                            || userName.toUpperCase().equals(name.toUpperCase())
                            || userName.toUpperCase().equals(latinName.toUpperCase())) {
                        return cursor.getGuid("GUID");
                    } else {
                        cursor.moveToNext();
                    }
                }
                return "00000000-0000-0000-0000-000000000000";
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc743", ex);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    public void closeDialogCust(String custGUID) {
        // After the base handling, the customer editor's dialog is closed and the returned
        // customer is selected, which runs changeCustomers through its listener.
        super.closeDialogCust(custGUID);
        try {
            this.editCustomers.closeDialog();
            this.editCustomers.setGUID(custGUID);
        } catch (Exception ex) {
            Global.addError("Acc743", ex);
        }
    }

    /**
     * Toggles the stored style between 2 and 0 for this pattern and closes the screen, because the
     * layout is chosen only in onCreate.
     */
    public void changeStylePos() {
        super.changeStylePos();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getLang(R.string.mes_change_shape_must_window));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    if (posType == 2) {
                        Setting.setStylePos(posPatternsGUID, 0);
                    } else {
                        Setting.setStylePos(posPatternsGUID, 2);
                    }
                    finish();
                } catch (Exception ex) {
                    Global.addError("Acc743", ex);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getLang(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Reads stock from the current materials adapter. On any error, for example before materials
     * are loaded, it returns the fixed value below.
     */
    public double getWarehouseQty(String materialsGUID) {
        try {
            return this.adapterMaterials.getWarehouseQty(materialsGUID);
        } catch (Exception ex) {
            Global.addError("Acc743", ex);
        }
        return -9.999999E06;
    }

    /**
     * The bill date is taken from the date editor's getDateEnd, not from getDate.
     */
    public String getDateBill() {
        return this.editDate.getDateEnd();
    }

    private class groups_clicker implements View.OnClickListener {
        public void onClick(View view) {
            // Switches the combined screen back to the groups view.
            clickGroups(view);
        }
    }

    private class notes_show_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // Long press on the notes button: the notes picker with Latin names.
            showNotes(true);
            return true;
        }
    }

    private class print_clicker implements View.OnClickListener {
        public void onClick(View view) {
            clickPrint(view);
        }
    }

    private class print_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // The long press opens the printer menu rather than printing directly.
            new AppMenuPrinterPos().execute(PosTouchBase.this, view);
            return true;
        }
    }

    private class print_orders_clicker implements View.OnClickListener {
        public void onClick(View view) {
            // In Catalogue mode, administrator-only saving blocks the tap, and password saving
            // opens the login dialog, which prints on a correct login.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue && Setting.isSaveOrdersAdministrator) {
                showMes(R.string.mes_only_system_administrator);
                return;
            }
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue && Setting.isSaveOrdersPassword) {
                showDialogPassword();
                return;
            }
            clickPrintOrders(view);
        }
    }

    private class print_order_latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // In Catalogue mode with administrator-only saving, the long press goes through the
            // password dialog when needed or prints orders normally. All other cases print the
            // orders in Latin.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue && Setting.isSaveOrdersAdministrator) {
                if (Setting.isSaveOrdersPassword) {
                    showDialogPassword();
                } else {
                    clickPrintOrders(view);
                }
                return true;
            }
            clickOrders(view, true);
            return true;
        }
    }

    public class print_title_click implements View.OnClickListener {
        public void onClick(View view) {
            // Tapping the print title prints without Latin and without closing, using the preview
            // setting.
            clickPrintPos(view, false, false, Setting.isPrintPreview);
        }
    }

    private class details_click implements View.OnClickListener {
        public void onClick(View view) {
            // The tag is the pos*ID value set in reloadNoteRest. A view without an Integer tag
            // would throw here.
            int tag = (Integer) view.getTag();
            if (tag == posAddID) {
                detailsAdapter.setAddQty();
            } else if (tag == posMinusID) {
                detailsAdapter.setMinusQty(posPatterns.isShowGift, posPatterns.isAllowCancel);
            } else if (tag == posNotesID) {
                showNotes(false);
            } else if (tag == posDeleteID) {
                // Toggles delete mode. The delete icon's enabled state follows it through
                // setStateDeleteOrder.
                setStateDeleteOrder(!isDeleteOrder);
            } else if (tag == posOpenDrawerID) {
                openCashDrawerNew(view);
            } else if (tag == posGiftID) {
                detailsAdapter.setGiftQty();
            } else if (tag == posUpID) {
                // Up and down scroll the bill view one step through setViewRestBill.
                setViewRestBill(-1);
            } else if (tag == posDownID) {
                setViewRestBill(1);
            } else if (tag == posMergeID) {
                mergeTable();
            } else if (tag == posDeliveryID) {
                clickDelivery(view);
            } else if (tag == posLocationID) {
                clickLocation();
            } else if (tag == posSearchID) {
                clickSearch();
            } else if (tag == posAddressID) {
                // Passing false skips the quiet checks, so the customer's addresses are always
                // looked up and a not-found message appears when they do not qualify.
                changeAddressCustomer(editCustomers.getGUID(), false);
            } else if (tag == posSyncID) {
                Global.act.syncInActivity(PosTouchBase.this);
            }
        }
    }

    private class details_long_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            int tag = (Integer) view.getTag();
            if (tag == posSyncID) {
                // A long press on sync opens offline sync. Any other tag is consumed without
                // action.
                Global.act.showSyncOffline(PosTouchBase.this, false);
            }
            return true;
        }
    }

    private class save_clicker implements View.OnClickListener {
        public void onClick(View view) {
            // Offers are applied before the inherited save runs.
            clickBeforeSaveOffersTotal();
            PosTouchBase.this.clickSave(view);
        }
    }

    private class save_order_clicker implements View.OnLongClickListener {
        /**
         * Long press on save: saves the bill, then gives Printer 1 to this bill's items whose
         * Printer is 0, in one transaction. On success the bill is reloaded, and the wait dialog
         * closes in every case.
         */
        public boolean onLongClick(View view) {
            try {
                showDialogWait(R.string.print_please_wait);
                new Thread() {
                    public void run() {
                        boolean isSuccess = false;
                        try {
                            if (Global.isCheckConnect(PosTouchBase.this)) {
                                Global.con().transactionBegin();
                                if (addOrModified(false, true)) {
                                    String strSql = " update PosItems set "
                                            + " Printer = Printer + " + 1 + " "
                                            + " where (Printer=0)"
                                            + " and ParentGUID = '" + currentGuid + "'";
                                    Global.con().execute(strSql);
                                    isSuccess = true;
                                }
                                Global.con().transactionSuccess();
                            } else {
                                Global.showMes(R.string.meg_error_connecting_database);
                            }
                        } catch (Exception e) {
                            Global.addError("Acc605", e);
                            isSuccess = false;
                            Global.con().transactionRollback();
                        } finally {
                            if (isSuccess) {
                                getRecord(currentGuid);
                            }
                            closeDialogWait();
                        }
                    }
                }.start();
            } catch (Exception e) {
                Global.addError("Acc842", e);
            }
            return true;
        }
    }

    private class customeradd_clicker implements View.OnClickListener {
        public void onClick(View view) {
            try {
                // The tag (0 or 1) becomes addressID, which selects hold field 2 or 3 in
                // setAddressCustomerText.
                addressID = (Integer) view.getTag();
                setAddressCustomerText();
                dialogsCustomerAdd.dismiss();
            } catch (Exception ex) {
                Global.addError("Acc723", ex);
            }
        }
    }

    public class menu_click implements View.OnClickListener {
        public void onClick(View view) {
            try {
                // After setDisableMenu, the menu icon closes the screen instead of opening the
                // menu.
                if (isDisableMenu) {
                    finish();
                    return;
                }
                AppMenuPos menuPos = new AppMenuPos();
                // Menu screens hide the catalogue, style, cost, setting and lock entries.
                if (isMenuPos) {
                    menuPos.isCataloguePOS = false;
                    menuPos.isStylePOS = false;
                    menuPos.isCostPos = false;
                    menuPos.isSettingPos = false;
                    menuPos.isLockPos = false;
                }
                menuPos.execute(PosTouchBase.this, view);
            } catch (Exception e) {
                Global.addError("Acc955", e);
            }
        }
    }

    private class menu_long_click implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            try {
                AppMenuPos menuPos = new AppMenuPos();
                // The long press hides only the catalogue and style entries on menu screens, so it
                // keeps more options than a tap.
                if (isMenuPos) {
                    menuPos.isCataloguePOS = false;
                    menuPos.isStylePOS = false;
                }
                menuPos.execute(PosTouchBase.this, view);
            } catch (Exception e) {
                Global.addError("Acc952", e);
            }
            return true;
        }
    }

    private class password_clicker implements View.OnClickListener {
        public void onClick(View view) {
            try {
                int tag = (Integer) view.getTag();
                // On OK, a matched host becomes the order's host, orders are printed and the
                // dialog closes. A mismatch clears the password and keeps the dialog open. Tag 0
                // only dismisses.
                if (tag == 1) {
                    ArbDBEditText editUsername = (ArbDBEditText) dialogPassword.findViewById(R.id.editUsername);
                    ArbDBEditText editPassword = (ArbDBEditText) dialogPassword.findViewById(R.id.editPassword);
                    String customersGUID = setUserSqlSync(editUsername.getStr().trim(),
                            editPassword.getStr().trim());
                    if (customersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        editPassword.setText("");
                        Global.showMes(R.string.meg_sure_password);
                    } else {
                        editHosts.setGUID(customersGUID);
                        clickPrintOrders(butPrintOrders);
                        dialogPassword.dismiss();
                    }
                } else {
                    dialogPassword.dismiss();
                }
            } catch (Exception e) {
                Global.addError("Acc738", e);
            }
        }
    }

    private class card_click implements View.OnClickListener {
        public void onClick(View view) {
            int num = (Integer) view.getTag();
            // Tag 0 opens the group card screen, and any other tag opens the material card screen.
            if (num == 0) {
                PosTouchBase.this.startActivity(new Intent(PosTouchBase.this, CardGroups.class));
            } else {
                PosTouchBase.this.startActivity(new Intent(PosTouchBase.this, CardMaterials.class));
            }
        }
    }
}
