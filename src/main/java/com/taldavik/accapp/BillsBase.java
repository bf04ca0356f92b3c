/*
 * Runs a bill-entry screen. Item fields build one detail row at a time in a fixed array, and a
 * BillsAdapter lists and totals those rows. Header fields for discount, table discount, extra, tax
 * and payment produce a running net amount. startSetting wires the views and listeners and hides
 * what the bill pattern turns off, and clearRow resets the form. Choosing a material, unit or
 * scanned barcode fills the item fields, and addItems then appends a row, reloads the list and
 * recomputes totals. getTotal packs the header figures into a BillTotal, which addRowBill or
 * modifiedRowBill write to Bills before saving details and, for auto-entry patterns, linking an
 * EntryBonds record. The rate flags isRateDisc, isRateDiscTable and isRateTax are shared by the
 * toggle buttons, reloadTotal and getTotal, and decide whether each header value is a percentage
 * or an amount.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CostEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbMaterials;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsBase extends ArbDbPrinterActivity {

    /**
     * Created by reloadDetails, which clearRow calls. getTotalAdapter, saveDetails, deleteRow,
     * getTotalRows, the check methods and reloadTotal all call into it, so one of those resets
     * must have run first.
     */
    public BillsAdapter billsAdapter;

    /**
     * Rows added by addItems, filled from slot 0 up to indexDetails. When rows are appended, the
     * adapter receives the array together with the count indexDetails + 1.
     */
    private ArbDbClass.MaterialItems[] detailsRow;
    /**
     * Header figures of one bill, filled by getTotal. addRowBill and modifiedRowBill bind total,
     * totalNet, disc, discCelsius, extra, extraCelsius, tax, taxCelsius and payment to Bills
     * columns, while discTable and discCelsiusTable only reach checkUserDisc. The Celsius fields
     * hold percentages beside the amounts derived from them.
     */
    public class BillTotal {
        public double disc = 0;
        public double discTable = 0;
        public double extra = 0;
        public double tax = 0;
        public double discCelsius = 0;
        public double extraCelsius = 0;
        public double discCelsiusTable = 0;
        public double taxCelsius = 0;
        public double total = 0;
        public double payment = 0;
        public double totalNet = 0;
    }
    /**
     * Settings of the current bill pattern. Its flags decide which item fields show, which price
     * column is read and whether totals post entries. isInput marks an input bill: such bills skip
     * checkBalance, checkUserDisc and offer discounts, and may edit row totals.
     */
    public ArbDbClass.BillsPatterns billsPatterns = new ArbDbClass.BillsPatterns();

    /**
     * Compared in changeMaterial with an offer's BillPatternsGUID and PosPatternsGUID to decide
     * whether the offer belongs to this pattern.
     */
    public String billsPatternsGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Must be true, along with a pattern that is not an input bill, for changeMaterial to apply an
     * offer discount. It starts false and is not changed in this class.
     */
    public boolean isAllowDiscOffer = false;
    /**
     * Not assigned anywhere in this class. startSetting reads priceField() once for the material
     * search, so a later value only reaches changeMaterial, reloadUnits and adapters built
     * afterwards.
     */
    public String priceFieldCust = "";
    /**
     * Cleared by startSetting when the user lacks price-change permission. The item price field
     * then becomes read-only, and the flag is passed to each new BillsAdapter.
     */
    public boolean isChangePrice = true;

    private Spinner spinnerUnityItems;
    /**
     * Unit list for the selected material, rebuilt by reloadUnits and set to null by clearItems.
     * While it is null, addItems uses unit ID 0, factor 1 and an empty unit name.
     */
    private UnitsAdapter unitsAdapter;

    /**
     * Chooses the column name that is spliced into the price SQL in changeMaterial and passed to
     * the adapter, the unit list and the material search. With priceFieldCust set and isInput
     * false, the override wins; on an input bill, or with priceFieldCust empty, the pattern's
     * priceFieldBill is used.
     */
    public String priceField() {
        if (!priceFieldCust.equals("") && !billsPatterns.isInput) {
            return priceFieldCust;
        }
        else {
            return billsPatterns.priceFieldBill;
        }
    }

    /**
     * The view tag of this field carries the current unit factor. changeUnity stores the unit's
     * factor, changeMaterial stores 1, and choosing the all-zero material stores 0.
     */
    public ArbDBEditText editQtyItems;
    private ArbDBEditText editPriceItems;
    private ArbDBEditText editNotesItems;
    private CostEdit editCostItems;
    private ArbDBEditText editDiscItems;
    private ArbDBEditText editDiscCelsiusItems;
    private ArbDBEditText editExtraItems;
    private ArbDBEditText editExtraCelsiusItems;
    private ArbDBEditText editBonusQtyItems;
    private ArbDBEditText editVATItems;

    /**
     * Shows total minus item VAT when that VAT is positive, and the plain total caption otherwise.
     */
    private TextView textTotal;
    public ArbDBEditTotal editDiscTable;

    public ArbDBEditTotal editNumberRegester;

    /**
     * Index of the last filled slot in detailsRow, with -1 meaning no rows. startSetting,
     * clearRow, getRecord and reloadDetails(true) reset it. addItems increments before writing, so
     * the first row lands in slot 0 with number 1.
     */
    private int indexDetails = -1;

    /**
     * Returns currentGuid from the base activity, so the detail list follows whichever bill record
     * is loaded.
     */
    public String getDetailsGUID() {
        return currentGuid;
    }
    /**
     * Passed to every BillsAdapter and UnitsAdapter built here; this class does not assign it.
     */
    public String lastCustGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * When isReload is true, or no adapter exists yet, this builds a new adapter over detailsRow
     * and resets indexDetails so the next row goes to slot 0. Otherwise the existing adapter takes
     * in rows up to indexDetails + 1; for example, after addItems fills slot 2, excute receives
     * the count 3.
     */
    public void reloadDetails(boolean isReload) {
        try {
            ListView listDetails = findViewById(R.id.listDetails);
            if (isReload || billsAdapter == null) {
                indexDetails = -1;
                billsAdapter = new BillsAdapter(this, listDetails, detailsRow, getDetailsGUID(), priceField(), billsPatterns, getTableBillsAdapter(), lastCustGUID, getCurrencyVal(), isChangePrice);
            }
            else {
                billsAdapter.excute(detailsRow, indexDetails + 1, getDetailsGUID(), false, lastCustGUID, getCurrencyVal());
            }
            // These settings are reapplied on every call because the branch above may have
            // replaced the adapter.
            billsAdapter.isAutoWarehouses = billsPatterns.isAutoWarehouses;
            // Row totals may be edited on input bills, or whenever the account setting allows it.
            billsAdapter.isChangePriceTotal = billsPatterns.isInput || Setting.isChangePriceTotalAcc;
            listDetails.setAdapter(billsAdapter);
            // The adapter reports any table discount found in its rows. isChangeDiscTable is
            // raised around setPrice so editorChangeDiscTable does not send that same value back
            // to the adapter and recompute.
            if (billsPatterns.isShowDiscTable){
                DetailsMaterialAdapter.ResDiscTable res = billsAdapter.setDiscTable();
                if(res.isEnable) {
                    isChangeDiscTable = true;
                    isRateDiscTable = res.isRate;
                    editDiscTable.setPrice(res.disc);
                    isChangeDiscTable = false;
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc154", ex);
        }
    }

    /**
     * This class reads it in clearRow, addEntryBonds and modifiedEntryBonds but does not look it
     * up in startSetting, so it must be assigned before those run.
     */
    public CalendarEdit editDate;
    public MaterialsEdit editMaterialsItems;

    /**
     * Made read-only in startSetting; reloadTotal writes the VAT summed by the adapter into it.
     */
    public ArbDBEditTotal editVAT;

    public ArbDBEditTotal editTotal;
    /**
     * Holds total after discount, extra and tax, minus payment. getTotal reads it back as
     * totalNet, so it reflects the last reloadTotal.
     */
    public ArbDBEditTotal editNet;
    public ArbDBEditTotal editDiscount1;
    public ArbDBEditTotal editExtra;
    public ArbDBEditTotal editTax;
    public ArbDBEditTotal editPayment1;

    /**
     * reloadTotal sets its caption to % when editTax holds a rate and to $ when it holds an
     * amount; clickTax flips between the two.
     */
    public Button butTax;
    private Button butDiscount;
    private Button butDiscTable;

    /**
     * Written to the EditorGUID column. It is reset to the current user at start and in clearRow,
     * and forced to the user on save when the pattern hides the editor field.
     */
    public String editorGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Finds the item and header views and registers the material, unit and barcode listeners, then
     * calls super.startSetting. Only afterwards does it attach the total watchers and hide the
     * fields the pattern disables, so text set during the base setup does not run reloadTotal.
     */
    @Override
    public void startSetting() {
        try {
            // Tells the base record code which columns to use: bills use Number as their code and
            // Date as both name fields.
            super.codeField = "Number";
            super.nameField = "Date";
            super.latinNameField = "Date";
            super.isReloadBalance = true;
            if (!User.isAllowPriceChangeID()) {
                isChangePrice = false;
            }
            isBarcodeSearch = true;

            // Room for 1000 detail rows per bill, indexed through indexDetails.
            detailsRow = new ArbDbClass.MaterialItems[1000];

            editMaterialsItems = findViewById(R.id.editMaterialsItems);
            editMaterialsItems.textViewID = findViewById(R.id.textMaterialsItems);
            // The search box takes the price column once here, so it keeps the priceField() value
            // from startup.
            editMaterialsItems.priceField = priceField();
            editMaterialsItems.execute(this);
            // When the pattern's default group GUID differs from the all-zero GUID, the material
            // search is limited to visible materials in the groups Global.getParentGroup returns
            // for it.
            if (!billsPatterns.defGroupGUID.equals("00000000-0000-0000-0000-000000000000")) {
                editMaterialsItems.whereField = "(IsView=1) and (GroupGUID in (" + Global.getParentGroup(billsPatterns.defGroupGUID) + "))";
            }

            editQtyItems = findViewById(R.id.editQtyItems);
            editPriceItems = findViewById(R.id.editPriceItems);
            editNotesItems = findViewById(R.id.editNotesItems);
            editCostItems = findViewById(R.id.editCostItems);
            editCostItems.execute(this);

            editDiscItems = findViewById(R.id.editDiscItems);
            editDiscCelsiusItems = findViewById(R.id.editDiscCelsiusItems);
            editExtraItems = findViewById(R.id.editExtraItems);
            editExtraCelsiusItems = findViewById(R.id.editExtraCelsiusItems);
            editBonusQtyItems = findViewById(R.id.editBonusQtyItems);
            editVATItems = findViewById(R.id.editVATItems);


            textTotal = findViewById(R.id.textTotal);
            editTotal = findViewById(R.id.editTotal);
            editNet = findViewById(R.id.editNet);

            editDiscount1 = findViewById(R.id.editDiscount);
            editExtra = findViewById(R.id.editExtra);
            editTax = findViewById(R.id.editTax);
            editPayment1 = findViewById(R.id.editPayment1);
            editVAT = findViewById(R.id.editVAT);

            editDiscTable = findViewById(R.id.editDiscTable);

            butTax = findViewById(R.id.butTax);
            butDiscount = findViewById(R.id.butDiscount);
            butDiscTable = findViewById(R.id.butDiscTable);

            spinnerUnityItems = findViewById(R.id.spinnerUnityItems);

            // A material chosen by search reaches changeMaterial with its barcode, which may be
            // empty; the barcode is then used to pick a matching unit.
            editMaterialsItems.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String barcode) {
                    changeMaterial(guid, barcode);
                }
            });

            // Picking a unit stores its position and factor and may replace the item price.
            spinnerUnityItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changeUnity(i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The barcode icon opens the scanner; the scan comes back through onActivityResult.
            ImageView imageViewItems = findViewById(R.id.imageBarcodeItems);
            imageViewItems.setOnClickListener(new barcode_click());

            super.startSetting();

            indexDetails = -1;
            // The four header fields share one guarded watcher, and the table discount has its own
            // watcher that also updates the rows.
            editDiscount1.addTextChangedListener(editorChange);
            editExtra.addTextChangedListener(editorChange);
            editTax.addTextChangedListener(editorChange);
            editPayment1.addTextChangedListener(editorChange);
            editDiscTable.addTextChangedListener(editorChangeDiscTable);
            editVAT.setReadOnly();

            // Below two units the unit field is turned off in the pattern itself, so later checks
            // of isFieldUnity also read false.
            if (Setting.showUnityCount() < 2) {
                billsPatterns.isFieldUnity = false;
            }
            if (!billsPatterns.isFieldUnity) {
                findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                findViewById(R.id.spinnerUnityItems).setVisibility(View.GONE);
                findViewById(R.id.textUnityItems).setVisibility(View.GONE);
            }
            // Hiding price also makes addItems store a price of 0, whatever the hidden field
            // holds.
            if (!billsPatterns.isFieldPrice) {
                findViewById(R.id.layoutPriceAdapter).setVisibility(View.GONE);
                findViewById(R.id.layoutTotalAdapter).setVisibility(View.GONE);
                findViewById(R.id.textPriceItems).setVisibility(View.GONE);
                findViewById(R.id.editPriceItems).setVisibility(View.GONE);
            }
            if (!billsPatterns.isFieldNotes) {
                findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                findViewById(R.id.editNotesItems).setVisibility(View.GONE);
                findViewById(R.id.textNotesItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldVAT) {
                findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                findViewById(R.id.textVATItems).setVisibility(View.GONE);
                findViewById(R.id.editVATItems).setVisibility(View.GONE);
            }
            // With VAT calculated from each material's tax, the VAT entry is hidden even when the
            // VAT column shows, and addItems ignores the typed value.
            if (billsPatterns.isCalVAT) {
                findViewById(R.id.textVATItems).setVisibility(View.GONE);
                findViewById(R.id.editVATItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldDisc) {
                findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                findViewById(R.id.textDiscItems).setVisibility(View.GONE);
                findViewById(R.id.editDiscItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldCost) {
                findViewById(R.id.layoutCostAdapter).setVisibility(View.GONE);
                findViewById(R.id.textCostItems).setVisibility(View.GONE);
                findViewById(R.id.editCostItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldDiscCelsius) {
                findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                findViewById(R.id.textDiscCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editDiscCelsiusItems).setVisibility(View.GONE);
            }
            Global.addMes("startSetting:050");

            if (!billsPatterns.isFieldExtra) {
                findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                findViewById(R.id.textExtraItems).setVisibility(View.GONE);
                findViewById(R.id.editExtraItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldExtraCelsius) {
                findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                findViewById(R.id.textExtraCelsiusItems).setVisibility(View.GONE);
                findViewById(R.id.editExtraCelsiusItems).setVisibility(View.GONE);
            }

            if (!billsPatterns.isFieldBonusQty) {
                findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                findViewById(R.id.textBonusQtyItems).setVisibility(View.GONE);
                findViewById(R.id.editBonusQtyItems).setVisibility(View.GONE);
            }
            if (billsPatterns.isShowNumberRegester) {
                findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);
            }

            // Without price permission the item price cannot be typed; it can still be filled by
            // changeMaterial and changeUnity.
            if (!isChangePrice) {
                editPriceItems.setReadOnly();
            }
            editorGUID = Global.userGUID;
            // Must run after the pattern is known, because it hides whole header sections based on
            // the pattern's accounts.
            startStateTotal();

            // Discount and extra are enabled only for users who have the matching view rights.
            editDiscount1.setEnabled(ArbDbUser.isView("allow_discount"));
            editExtra.setEnabled(ArbDbUser.isView("allow_extra"));
        } catch (Exception ex) {
            Global.addError("Acc1025", ex);
        }
    }

    /**
     * With isAdd, enables Save and sets the base class's modify and delete hold flags; otherwise
     * it disables Save and clears both flags.
     */
    public void setStateSave(boolean isAdd) {
        if (isAdd) {
            findViewById(R.id.butSave).setEnabled(true);
            super.isModifiedHold = true;
            super.isDeleteHold = true;
        } else {
            findViewById(R.id.butSave).setEnabled(false);
            super.isModifiedHold = false;
            super.isDeleteHold = false;
        }
    }

    /**
     * Resets the form for a new bill after the base reset. Header fields are emptied, the date is
     * set to today and pattern defaults are applied to tax and discount. Item inputs are then
     * cleared and the detail list is rebuilt empty through reloadDetails(true).
     */
    @Override
    public void clearRow() {
        super.clearRow();
        try {
            // Without this reset, addItems could read a unit from a spinner position that belonged
            // to the previous bill.
            posUnity = -1;
            editorGUID = Global.userGUID;
            indexDetails = -1;
            if (editNotes != null) {
                editNotes.setText("");
            }

            editDiscount1.setText("");
            editExtra.setText("");
            editTax.setText("");
            editPayment1.setText("");
            editDate.dateNow();

            // When the pattern has a tax account, the rate flag comes from the pattern. A non-zero
            // default tax is filled in and locked by removing the key listener.
            if (!billsPatterns.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                isRateTax = billsPatterns.isRateTaxSetting;
                if (billsPatterns.taxDefSetting != 0) {
                    editTax.setText(ArbDbFormat.price(billsPatterns.taxDefSetting));
                    editTax.setKeyListener(null);
                }
            }

            // A non-zero default discount goes to the table discount field when the pattern shows
            // it, and otherwise to the bill discount; in both cases the field is locked.
            if (!billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                isRateDisc = billsPatterns.isRateDiscSetting;
                if (billsPatterns.discDefSetting != 0) {
                    if (billsPatterns.isShowDiscTable) {
                        editDiscTable.setText(ArbDbFormat.price(billsPatterns.discDefSetting));
                        editDiscTable.setKeyListener(null);
                    }
                    else {
                        editDiscount1.setText(ArbDbFormat.price(billsPatterns.discDefSetting));
                        editDiscount1.setKeyListener(null);
                    }
                }
            }

            // Seeds the table discount's rate flag and locked value from the same pattern discount
            // settings, regardless of isShowDiscTable.
            if (!billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000")) {
                isRateDiscTable = billsPatterns.isRateDiscSetting;
                if (billsPatterns.discDefSetting != 0) {
                    editDiscTable.setText(ArbDbFormat.price(billsPatterns.discDefSetting));
                    editDiscTable.setKeyListener(null);
                }
            }

            // Clearing the hold GUID lets changeMaterial run its lookup again even if the same
            // material is chosen next.
            guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
            editMaterialsItems.clear();
            editQtyItems.setText("");
            editPriceItems.setText("");
            editNotesItems.setText("");
            editCostItems.clear();
            editDiscItems.setText("");
            editDiscCelsiusItems.setText("");
            editExtraItems.setText("");
            editExtraCelsiusItems.setText("");
            editBonusQtyItems.setText("");
            editVATItems.setText("");

            reloadDetails(true);
        }
        catch (Exception ex) {
            Global.addError("Acc593", ex);
        }
    }

    /**
     * true when editTax holds a percentage, false when it holds an amount. It is set by clickTax,
     * clearRow and setRowTotal.
     */
    private boolean isRateTax = false;

    /**
     * Recomputes the header from the adapter's total: minus the bill discount, plus extra, plus
     * positive tax, minus payment, shown in editNet. Example: total 200, discount 10%, extra 5 and
     * tax rate 15 give 200 - 20 = 180, then 185, then tax 27.75, so net is 212.75 before payment.
     */
    public void reloadTotal() {
        try {
            if (isRateTax) {
                butTax.setText("%");
            } else {
                butTax.setText("$");
            }
            if (isRateDisc) {
                butDiscount.setText("%");
            } else {
                butDiscount.setText("$");
            }
            if (isRateDiscTable) {
                butDiscTable.setText("%");
            } else {
                butDiscTable.setText("$");
            }
            // Example for the label: a total of 115 with item VAT 15 shows 100 in textTotal, while
            // editTotal shows 115.
            double total = billsAdapter.getTotal();
            double disc = editDiscount1.getDouble();
            double extra = editExtra.getDouble();
            double payment = editPayment1.getDouble();
            double tax = editTax.getDouble();
            double vatItems = billsAdapter.getVatItems();
            // With the VAT column hidden, item VAT appears as a hint in the tax field instead.
            if (vatItems != 0 && !billsPatterns.isFieldVAT) {
                editTax.setHint(ArbDbFormat.price(vatItems));
            }
            editVAT.setPrice(vatItems);
            if (vatItems > 0) {
                textTotal.setText(ArbDbFormat.price(total - vatItems));
            } else {
                textTotal.setText(getLang(R.string.total));
            }
            editTotal.setText(ArbDbFormat.price(total));
            // A zero total leaves editNet empty instead of showing minus the payment.
            if (total != 0) {
                total -= isRateDisc ? total * disc / 100 : disc;
                // A pattern extra default overrides whatever extra was typed. As a rate it applies
                // to the already discounted total, so 5% of 180 gives 9, and the field turns
                // read-only.
                if (billsPatterns.extraDefSetting != 0) {
                    extra = billsPatterns.isRateExtraSetting ? (total * billsPatterns.extraDefSetting / 100) : billsPatterns.extraDefSetting;
                    editExtra.setPrice(extra);
                    editExtra.setReadOnly();
                }
                total += extra;
                if (isRateTax) {
                    // a negative rate means the tax is already included in the amount
                    if (tax < 0) {
                        // Example: rate -15 on 115 gives (115 - 115 / 1.15) * -1 = -15, and the
                        // positive-only check below then adds nothing to the total.
                        tax = ((total - (total / (1 + tax * -1 / 100))) * -1);
                    } else {
                        tax = (total * tax) / 100;
                    }
                }
                // Only a positive tax raises the total, so a negative typed tax amount is not
                // added either.
                if (tax > 0) {
                    total += tax;
                }
                editNet.setText(ArbDbFormat.price(total - payment));
            } else {
                editNet.setText("");
            }

        } catch (Exception ex) {
            Global.addError("Acc613", ex);
        }
    }

    /**
     * Spinner position of the chosen unit, -1 when none. changeUnity sets it and clearRow resets
     * it.
     */
    private int posUnity = -1;

    /**
     * Looks up the material and its tax by GUID. Only when the material is found does it fill the
     * next detailsRow slot, refresh the list and select the new row; totals are refreshed in both
     * cases. Returns false only when an exception was logged.
     */
    private boolean addItems(String materialsItemsGUID, double qty, double price, int unityID, String unityName, double fact, double disc, double discCelsius, double extra, double extraCelsius, double vat, double bonusQty, String notesItems, String costGUID, String costText) {
        try {
            String sql;
            // Global.getFieldName picks the name column. Coalesce on the tax join gives a material
            // without tax default tax values, so the lookup still returns its row.
            sql = " select Materials.GUID, Materials." + Global.getFieldName() + " as Name, Materials.Qty as Warehouse "
                    + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
                    + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName "
                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                    + " , Coalesce(Taxes.Type, 0) as TaxType "
                    + " from Materials "
                    + " left join Taxes on Taxes.GUID = TaxGUID "
                    + " where Materials.GUID = '" + materialsItemsGUID + "'";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // The index moves only once the material is found, so a failed lookup leaves
                    // no empty slot behind.
                    indexDetails++;
                    detailsRow[indexDetails] = new ArbDbClass.MaterialItems();
                    detailsRow[indexDetails].number = (indexDetails + 1);
                    // Every row gets its own new GUID, so the same material can appear on several
                    // rows.
                    detailsRow[indexDetails].guid = Global.newGuid();
                    detailsRow[indexDetails].matGUID = cursor.getGuid("GUID");
                    detailsRow[indexDetails].matName = cursor.getStr("Name");
                    detailsRow[indexDetails].price = price;
                    detailsRow[indexDetails].qty = qty;
                    detailsRow[indexDetails].fact = fact;
                    detailsRow[indexDetails].unityID = unityID;
                    detailsRow[indexDetails].unityName = unityName;
                    detailsRow[indexDetails].notes = notesItems;

                    detailsRow[indexDetails].discCelsius = discCelsius;
                    detailsRow[indexDetails].extraCelsius = extraCelsius;
                    detailsRow[indexDetails].disc = disc;
                    detailsRow[indexDetails].extra = extra;

                    detailsRow[indexDetails].bonusQty = bonusQty;
                    detailsRow[indexDetails].costGUID = costGUID;
                    detailsRow[indexDetails].costText = costText;

                    detailsRow[indexDetails].taxGUID = cursor.getGuid("TaxGUID");
                    detailsRow[indexDetails].taxName = cursor.getStr("TaxName");
                    detailsRow[indexDetails].taxPrice = cursor.getDouble("TaxPrice");
                    detailsRow[indexDetails].taxType = cursor.getInt("TaxType");

                    // With isCalVAT the row works out its own VAT through updateVAT, and the vat
                    // typed by the user is ignored.
                    if (billsPatterns.isCalVAT) {
                        detailsRow[indexDetails].updateVAT(true);
                    } else {
                        detailsRow[indexDetails].vat = vat;
                    }
                    detailsRow[indexDetails].warehouse1 = cursor.getDouble("Warehouse");
                    // The stock check against warehouse1 is skipped for input bills.
                    if (!billsPatterns.isInput) {
                        detailsRow[indexDetails].checkBalance();
                    }

                    // reloadDetails(false) passes the adapter the rows up to the new one before
                    // that row is selected by GUID.
                    reloadDetails(false);
                    billsAdapter.setSelect(detailsRow[indexDetails].guid);

                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            reloadTotal();
        } catch (Exception ex) {
            Global.addError("Acc128", ex);
            return false;
        }
        // The result is true even when the material row is missing.
        return true;
    }

    /**
     * Collects the item inputs, validates them, turns any percentages into discount and extra
     * amounts, and calls the private addItems. Inputs are cleared only when that call returns
     * true. isMes decides whether a missing material or a zero quantity shows a message or returns
     * silently.
     */
    public void addItems(boolean isMes) {
        try {
            double disc = 0;
            double extra = 0;
            double bonusQty = editBonusQtyItems.getDouble();
            double discCelsius = editDiscCelsiusItems.getDouble();
            double extraCelsius = editExtraCelsiusItems.getDouble();
            double price = editPriceItems.getDouble();
            double vat = editVATItems.getDouble();
            if (!billsPatterns.isFieldPrice) {
                price = 0;
            }
            double qty = editQtyItems.getDouble();
            double fact = 1;
            int unityID = 0;
            String unityName = "";
            // A unit is read only when one was picked and a unit list exists; otherwise factor 1
            // is used.
            if (posUnity != -1 && unitsAdapter != null) {
                unityID = unitsAdapter.getID(posUnity);
                fact = unitsAdapter.getFact(posUnity);
                unityName = unitsAdapter.getName(posUnity);
            }
            String notesItems = editNotesItems.getStr();
            String materialsItemsGUID = editMaterialsItems.getGUID();
            String costGUID = editCostItems.getGUID();
            String costText = editCostItems.getStr();

            if (materialsItemsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_material);
                }
                return;
            }
            if (qty == 0) {
                if (isMes) {
                    Global.showMes(R.string.meg_check_qty);
                }
                return;
            }
            // a non-zero rate discount of the table replaces the item's own rate
            if (billsPatterns.isShowDiscTable && isRateDiscTable && editDiscTable.getDouble() != 0) {
                discCelsius = editDiscTable.getDouble();
            }
            // A percentage overrides a typed amount. Example: qty 4 at price 25 with 10% gives
            // disc (4 * 25) * 10 / 100 = 10; editDiscItems is read only when the percentage is
            // zero.
            if (discCelsius != 0) {
                double total = qty * price;
                disc = (total * discCelsius) / 100;
            } else {
                disc = editDiscItems.getDouble();
            }

            // Extra follows the same rule: qty 2 at price 50 with 5% gives an extra of 5.
            if (extraCelsius != 0) {
                double total = qty * price;
                extra = (total * extraCelsius) / 100;
            } else {
                extra = editExtraItems.getDouble();
            }

            if (!addItems(materialsItemsGUID, qty, price, unityID, unityName, fact, disc, discCelsius, extra, extraCelsius, vat, bonusQty, notesItems, costGUID, costText)) {
                return;
            }
            // Clearing the hold GUID lets the same material be chosen again for the next row.
            guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
            editMaterialsItems.clear();
            editPriceItems.setText("");
            editQtyItems.setText("");
            editNotesItems.setText("");
            editVATItems.setText("");

            editDiscItems.setText("");
            editDiscCelsiusItems.setText("");

            editExtraCelsiusItems.setText("");
            editExtraItems.setText("");
            editBonusQtyItems.setText("");
            editCostItems.clear();

            reloadTotal();
        } catch (Exception ex) {
            Global.addError("Acc592", ex);
        }
    }

    /**
     * Does nothing while no unit list is loaded. Otherwise it stores the position and puts the
     * unit factor in the quantity tag. When factor and unit price are both non-zero, it shows the
     * price divided by getCurrencyVal, so 50 at rate 1 stays 50.
     */
    private void changeUnity(int pos) {
        try {
            if (unitsAdapter != null) {
                posUnity = pos;
                double price = unitsAdapter.getPrice(pos);
                double fact = unitsAdapter.getFact(pos);
                editQtyItems.setTag(fact);
                if (fact != 0 && price != 0) {
                    editPriceItems.setText(ArbDbFormat.price(price / getCurrencyVal()));
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc147", ex);
        }
    }

    /**
     * true when editDiscount1 holds a percentage. clickDiscount toggles it, clearRow seeds it and
     * setRowTotal restores it.
     */
    private boolean isRateDisc = false;
    /**
     * true when editDiscTable holds a percentage. clickDiscTable toggles it; clearRow and
     * reloadDetails seed it.
     */
    private boolean isRateDiscTable = false;
    /**
     * The last material changeMaterial handled. A repeat of the same GUID returns early, so price
     * and quantity already typed stay as they are.
     */
    private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";

    /**
     * Fills the item fields for a chosen material. It reads the price from the priceField()
     * column, applies an offer discount when one qualifies, sets the default quantity and reloads
     * units. If barcodeNew matches a unit row's barcode, that unit is selected.
     */
    private void changeMaterial(String guid, String barcodeNew) {
        try {
            String sql;
            // The all-zero GUID only clears price and quantity and reloads units; it leaves
            // guidHoldMaterial unchanged.
            if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                editPriceItems.setText("");
                editQtyItems.setText("");
                editQtyItems.setTag(0);
                reloadUnits(guid);
                return;
            }
            if (guidHoldMaterial.equals(guid)) {
                return;
            }
            guidHoldMaterial = guid;
            double price = 0;
            double disc = 0;
            double discCelsius = 0;
            // By SQL precedence the join condition reads (Type = 1 and material matches) or group
            // matches, so group offers join whatever their type. Only the first row returned is
            // read, so when several offers match, one of them is used.
            sql = " select " + priceField() + " as Price "
                    + " , Coalesce(OffersForm.FromDate, '2000-01-01 00:00:00') as FromDate "
                    + " , Coalesce(OffersForm.ToDate, '2000-01-01 00:00:00') as ToDate "
                    + " , Coalesce(OffersForm.BillPatternsGUID, '00000000-0000-0000-0000-000000000000') as BillPatternsGUID "
                    + " , Coalesce(OffersForm.PosPatternsGUID, '00000000-0000-0000-0000-000000000000') as PosPatternsGUID "
                    + " , Coalesce(OffersForm.DiscOffer, 0) as DiscOffer "
                    + " , Coalesce(OffersForm.IsDiscRate, 1) as IsDiscRate "
                    + " , Coalesce(OffersForm.IsFullDate, 1) as IsFullDate "
                    + " from Materials "
                    + " left join OffersForm on (OffersForm.Type = 1 and OffersForm.MaterialGUID = Materials.GUID or OffersForm.GroupGUID = Materials.GroupGUID) "
                    + " where Materials.GUID = '" + guid + "' ";
            ArbDbCursor cursor = null;

            try {
                cursor = Global.conSyncMats().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    price = cursor.getDouble("Price");

                    double discOffer = cursor.getDouble("DiscOffer");
                    boolean isDiscRate = cursor.getBool("IsDiscRate");
                    // an offer without patterns applies to every pattern
                    boolean isEmptyPattern = cursor.getGuid("BillPatternsGUID").equals("00000000-0000-0000-0000-000000000000") && cursor.getGuid("PosPatternsGUID").equals("00000000-0000-0000-0000-000000000000");
                    // An offer naming this pattern in either column qualifies directly; one naming
                    // other patterns does not.
                    boolean isOk;
                    if (cursor.getGuid("BillPatternsGUID").equals(billsPatternsGUID) || cursor.getGuid("PosPatternsGUID").equals(billsPatternsGUID)) {
                        isOk = true;
                    } else {
                        isOk = isEmptyPattern;
                    }
                    // An offer applies only with a non-zero discount, offers allowed, a bill that
                    // is not an input bill, and a matching pattern.
                    if (discOffer != 0 && isAllowDiscOffer && !billsPatterns.isInput && isOk) {
                        boolean isFull = cursor.getBool("IsFullDate");
                        if (isFull) {
                            isOk = true;
                        } else {
                            // Without IsFullDate the offer must be running now; both date bounds
                            // are inclusive string comparisons.
                            String fromDate = cursor.getDate("FromDate");
                            String toDate = cursor.getDate("ToDate");
                            String now = Global.getDateNow();
                            if (fromDate.compareTo(now) <= 0 && toDate.compareTo(now) >= 0) {
                                isOk = true;
                            } else {
                                isOk = false;
                            }
                        }
                        if (isOk) {
                            // A rate offer fills the item discount percentage, and an amount offer
                            // fills the discount amount.
                            if (isDiscRate) {
                                discCelsius = discOffer;
                            } else {
                                disc = discOffer;
                            }
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Quantity starts at Setting.qtyDef. The tag is set to factor 1 until changeUnity
            // stores the chosen unit's factor.
            double qty = Setting.qtyDef;

            editDiscItems.setPrice(disc);
            editDiscCelsiusItems.setPrice(discCelsius);

            // Stored prices are divided by getCurrencyVal for display.
            editPriceItems.setPriceNone(price / getCurrencyVal());
            editQtyItems.setQty(qty);
            editQtyItems.setTag(1);

            // Rebuilding the unit list may select a default unit, and the spinner listener then
            // runs changeUnity, which can replace the price just shown.
            reloadUnits(guid);

            try {
                // Stops at the first unit row whose barcode equals the scanned one and selects it.
                if (unitsAdapter != null && !barcodeNew.equals("")) {
                    for (int i = 0; i < unitsAdapter.rowCount; i++) {
                        if (unitsAdapter.row[i].barcode.equals(barcodeNew)) {
                            spinnerUnityItems.setSelection(i);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                Global.addError("Acc491", ex);
            }
        } catch (Exception ex) {
            Global.addError("Acc861", ex);
        }
    }

    /**
     * Builds a new unit list for the material with the current price column and customer. The
     * default row is selected only when it is non-zero and below rowCount: rowDef 2 with 3 rows is
     * selected, rowDef 3 is not.
     */
    public void reloadUnits(String guid) {
        try {
            unitsAdapter = new UnitsAdapter(this, guid, priceField(), lastCustGUID);
            spinnerUnityItems.setAdapter(unitsAdapter);
            if (unitsAdapter.rowDef != 0) {
                if (unitsAdapter.rowDef < unitsAdapter.rowCount) {
                    spinnerUnityItems.setSelection(unitsAdapter.rowDef);
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc350", ex);
        }
    }

    /**
     * Handles only request code 6 with RESULT_OK. A missing SCAN_RESULT extra makes trim throw,
     * and the exception is logged inside the try.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                try {
                    String contents = intent.getStringExtra("SCAN_RESULT").trim();
                    searchBarcode(contents);
                } catch (Exception ex) {
                    Global.addError("Acc527", ex);
                }
            }
        }
    }

    /**
     * Lets funGetBarcodeMat map the scanned text to a material barcode, and falls back to the raw
     * text when it returns empty. The barcode is then looked up in all five barcode columns. On a
     * hit the material is set and the unit matching that barcode column is selected; otherwise the
     * composite search is tried. Returns true only on a hit.
     */
    public boolean searchBarcode(String barcodeOrg) {
        try {

            String guid;
            String barcode = ArbDbMaterials.funGetBarcodeMat(barcodeOrg);
            if (barcode.equals("")) {
                barcode = barcodeOrg;
            }
            barcode = barcode.trim();
            if (!barcode.equals("")) {
                // Single quotes are doubled so the barcode stays inside the SQL string literal.
                String barcodeSql = barcode.replace("'", "''");
                guid = Global.conSync().getValueGuid("Materials", "GUID", " Barcode = '" + barcodeSql + "' or Barcode2 = '" + barcodeSql + "' or Barcode3 = '" + barcodeSql + "' or Barcode4 = '" + barcodeSql + "' or Barcode5 = '" + barcodeSql + "' ");
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    editMaterialsItems.setGUID(guid);
                    // This local posUnity hides the field of the same name. The position is used
                    // only if the spinner has that many entries: a barcode found in Barcode3 gives
                    // 2, which needs at least 3 units.
                    int posUnity = getUnityBarcode(guid, barcode);
                    if (posUnity != -1 && spinnerUnityItems.getCount() > posUnity) {
                        spinnerUnityItems.setSelection(posUnity);
                    }
                    return true;
                } else {
                    if (searchCompositeBarcode(barcode)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc497", ex);
        }
        return false;
    }

    /**
     * Returns 0 to 4 for the first of Barcode to Barcode5 that equals the barcode, so column order
     * maps to spinner position. Returns -1 when nothing matches, the barcode is empty, the
     * material is not found, or an error is logged.
     */
    public int getUnityBarcode(String guid, String barcode) {
        try {
            String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5 "
                    + " from Materials "
                    + " where GUID = '" + guid + "' ";
            ArbDbCursor cursor = null;
            try {
                cursor = Global.conSync().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    if (!barcode.equals("")) {
                        String barcode1 = cursor.getStr("Barcode");
                        String barcode2 = cursor.getStr("Barcode2");
                        String barcode3 = cursor.getStr("Barcode3");
                        String barcode4 = cursor.getStr("Barcode4");
                        String barcode5 = cursor.getStr("Barcode5");
                        if (barcode1.equals(barcode)) {
                            return 0;
                        } else {
                            if (barcode2.equals(barcode)) {
                                return 1;
                            } else {
                                if (barcode3.equals(barcode)) {
                                    return 2;
                                } else {
                                    if (barcode4.equals(barcode)) {
                                        return 3;
                                    } else {
                                        if (barcode5.equals(barcode)) {
                                            return 4;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Global.addError("Acc353", ex);
        }
        return -1;
    }

    private boolean searchCompositeBarcode(String barcode) {
        try {
            if (ArbDbSecurity.isDemo()) {
                return false;
            }
            int barcodeCode = Setting.barcodeCode;
        } catch (Exception ex) {
            Global.addError("Acc107", ex);
        }
        return false;
    }

    /**
     * Clears material, quantity, price and notes and drops the unit list. Unlike addItems, it
     * leaves the discount, extra, VAT, bonus and cost fields as they are.
     */
    public void clearItems() {
        editMaterialsItems.clear();
        editQtyItems.setText("");
        editPriceItems.setText("");
        editNotesItems.setText("");

        unitsAdapter = null;
        spinnerUnityItems.setAdapter(null);
    }

    /**
     * The adapter deletes this bill's details before the base class deletes the bill itself.
     */
    @Override
    public void deleteRow() throws Exception {
        billsAdapter.deleteDetails(currentGuid, billsPatterns.isInput);
        super.deleteRow();
    }

    /**
     * After the base class loads a bill, the index goes back to -1, so rows added next start at
     * slot 0.
     */
    @Override
    public void getRecord(String guid) {
        super.getRecord(guid);
        indexDetails = -1;
    }

    /**
     * The adapter receives the currency rate along with the bill GUID and flags.
     */
    public void saveDetails(String currentGuid, boolean isEdit, boolean isInput) throws Exception {
        billsAdapter.saveDetails(currentGuid, isEdit, isInput, this.getCurrencyVal());
    }

    public int getTotalRows() {
        return billsAdapter.getTotalRows();
    }

    /**
     * Both checks are answered by the adapter from its current rows.
     */
    public boolean checkNegativeQty() {
        return billsAdapter.checkNegativeQty();
    }

    public boolean checkBalanceRowsMat() {
        return billsAdapter.checkBalance();
    }

    public double getTotalAdapter() {
        return billsAdapter.getTotal();
    }

    public void clickAddItems(View view) {
        addItems(true);
    }

    /**
     * Table name given to BillsAdapter for detail rows; it is fixed as BillItems here.
     */
    public String getTableBillsAdapter() {
        return "BillItems";
    }

    /**
     * Hides each header section whose pattern account is the all-zero GUID, or all of them when
     * the pattern does not post entries automatically. The table discount uses the same
     * discount-account test as the bill discount. The net row is hidden when discount, extra and
     * tax are all hidden.
     */
    private void startStateTotal() {
        boolean isDiscAddItems = !billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000");
        boolean isDiscTable = !billsPatterns.defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000");
        boolean isExtra = !billsPatterns.defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000");
        boolean isTax = !billsPatterns.defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000");
        boolean isVAT = !billsPatterns.defVatAccGUID.equals("00000000-0000-0000-0000-000000000000");
        if (!billsPatterns.isAutoEntry) {
            isDiscAddItems = false;
            isDiscTable = false;
            isExtra = false;
            isTax = false;
            isVAT = false;
        }
        if (!isDiscAddItems) {
            findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
        }
        if (!isDiscTable) {
            findViewById(R.id.layoutDiscTable).setVisibility(View.GONE);
        }
        if (!isExtra) {
            findViewById(R.id.layoutExtra).setVisibility(View.GONE);
        }
        if (!isTax) {
            findViewById(R.id.layoutTax).setVisibility(View.GONE);
        }
        if (!isVAT) {
            findViewById(R.id.layoutVAT).setVisibility(View.GONE);
        }
        if (!isDiscAddItems && !isExtra && !isTax) {
            findViewById(R.id.layoutNet).setVisibility(View.GONE);
        }
    }

    /**
     * Reads the header fields into a BillTotal and scales the amounts by getCurrencyVal when it is
     * not 1. Example: total 200 with a 10% discount gives disc 20; with extra 5 and tax rate 15,
     * tax is (200 - 20 + 5) * 15 / 100 = 27.75. totalNet is read back from editNet, not
     * recomputed.
     */
    public BillTotal getTotal() {
        BillTotal billTotal = new BillTotal();
        billTotal.total = getTotalAdapter();

        if (isRateDisc) {
            billTotal.discCelsius = editDiscount1.getDouble();
            billTotal.disc = (billTotal.total * billTotal.discCelsius) / 100;
        } else {
            billTotal.disc = editDiscount1.getDouble();
        }

        // Only one of the two table-discount fields is filled, depending on the rate flag.
        if (isRateDiscTable) {
            billTotal.discCelsiusTable = editDiscTable.getDouble();
        } else {
            billTotal.discTable = editDiscTable.getDouble();
        }

        billTotal.extra = editExtra.getDouble();
        // Extra is always stored as an amount, with extraCelsius set to 0.
        billTotal.extraCelsius = 0;
        if (isRateTax) {
            billTotal.taxCelsius = editTax.getDouble();
            double total = billTotal.total - billTotal.disc + billTotal.extra;

            // The negative-rate formula matches reloadTotal's, so an included tax gives a negative
            // tax amount here.
            if (billTotal.taxCelsius < 0) {
                billTotal.tax = ((total - (total / (1 + ((billTotal.taxCelsius * -1) / 100)))) * -1);
            } else {
                billTotal.tax = (total * billTotal.taxCelsius) / 100;
            }
        } else {
            billTotal.tax = editTax.getDouble();
        }
        billTotal.payment = editPayment1.getDouble();
        billTotal.totalNet = editNet.getDouble();

        // Only amounts are scaled; the percentage fields keep their values.
        if (getCurrencyVal() != 1) {
            billTotal.disc *= getCurrencyVal();
            billTotal.extra *= getCurrencyVal();
            billTotal.tax *= getCurrencyVal();
            billTotal.total *= getCurrencyVal();
            billTotal.payment *= getCurrencyVal();
            billTotal.totalNet *= getCurrencyVal();
        }

        return billTotal;
    }

    /**
     * Flips the bill discount between percent and amount and recomputes; the number typed stays
     * the same.
     */
    public void clickDiscount(View view) {
        isRateDisc = !isRateDisc;
        reloadTotal();
    }

    public void restartIntegrate() {}

    /**
     * Acts only when the table discount is shown. It flips rate and amount, sends the same number
     * with its new meaning to the adapter, and recomputes.
     */
    public void clickDiscTable(View view) {
        try {
            if (billsPatterns.isShowDiscTable) {
                isRateDiscTable = !isRateDiscTable;
                if (billsAdapter != null) {
                    billsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
                }
                reloadTotal();
            }
        } catch (Exception ex) {
            Global.addError("Acc1016", ex);
        }
    }

    public void clickTax(View view) {
        isRateTax = !isRateTax;
        reloadTotal();
    }

    /**
     * Returns 1 here, so every multiplication and division by it in this class leaves values
     * unchanged; a price of 50 stays 50.
     */
    public double getCurrencyVal() {
        return 1;
    }

    public String getCurrencyGUID() {
        return Global.getCurrencyDef();
    }

    /**
     * Loads stored header values from a Bills cursor into the fields, dividing amounts by
     * getCurrencyVal. A non-zero DiscCelsius marks the discount as a rate and shows the
     * percentage. Tax works the same way, except that when Tax and TaxCelsius are both zero the
     * rate flag comes from the pattern.
     */
    public void setRowTotal(ArbDbCursor cursor) {
        try {
            double discAll = cursor.getDouble("Disc");
            discAll = discAll / getCurrencyVal();
            double discCelsius = cursor.getDouble("DiscCelsius");
            isRateDisc = (discCelsius != 0);
            if (isRateDisc) {
                editDiscount1.setText(ArbDbFormat.price(discCelsius));
            } else {
                editDiscount1.setText(ArbDbFormat.price(discAll));
            }

            double extra = cursor.getDouble("Extra");
            extra = extra / getCurrencyVal();
            editExtra.setText(ArbDbFormat.price(extra));

            double taxAll = cursor.getDouble("Tax");
            taxAll = taxAll / getCurrencyVal();
            double taxCelsius = cursor.getDouble("TaxCelsius");
            isRateTax = taxCelsius == 0 ? false : true;
            if (taxAll == 0 && taxCelsius == 0) {
                isRateTax = billsPatterns.isRateTaxSetting;
            }
            if (isRateTax) {
                editTax.setText(ArbDbFormat.price(taxCelsius));
            } else {
                editTax.setText(ArbDbFormat.price(taxAll));
            }

            double payment = cursor.getDouble("Payment");
            payment = payment / getCurrencyVal();
            editPayment1.setText(ArbDbFormat.price(payment));
        } catch (Exception ex) {
            Global.addError("Acc498", ex);
        }
    }

    /**
     * Creates an entry header from the date, notes and currency and returns its GUID, which the
     * callers store in Bills.EntryGUID.
     */
    private String addEntryBonds() {
        return ArbDbEntryBonds.addEntryBonds(editDate.getDate(), editNotes.getStr(), getCurrencyGUID(), getCurrencyVal());
    }

    /**
     * Builds an entry-items object on Global.con(), lets the public overload add lines to it, then
     * executes it for the bill GUID. A failure is logged and not rethrown.
     */
    private void setEntryBondItems(String currentGuid) {
        try {
            ArbDbEntryBondItems entryBondItems = new ArbDbEntryBondItems(Global.con());
            setEntryBondItems(currentGuid, entryBondItems);
            entryBondItems.execute(currentGuid);
        } catch (Exception ex) {
            Global.addError("Acc841", ex);
        }
    }

    public void setEntryBondItems(String currentGuid, ArbDbEntryBondItems entryBondItemTable) {

    }

    /**
     * Rewrites the header of an existing entry with the current date, notes, currency, time and
     * user. Returns false after logging any failure.
     */
    private boolean modifiedEntryBonds(String entryGUID) {
        try {
            String date = editDate.getDate();
            String notes = editNotes.getStr();
            ArbDbStatement statementInsert = Global.con().compileStatement(
                    " update EntryBonds set "
                            + " Date = ?, "
                            + " Notes = ?, "
                            + " CurrencyGUID = ?, "
                            + " CurrencyVal = ?, "
                            + " ModifiedDate = ?, "
                            + " UserGUID = ? "
                            + " where GUID = ? "
            );
            // i++ keeps each bind aligned with its placeholder, so adding a column means adding a
            // bind at the same position.
            int i = 1;
            statementInsert.bindDate(i++, date);
            statementInsert.bindStr(i++, notes);
            statementInsert.bindGuid(i++, getCurrencyGUID());
            statementInsert.bindDouble(i++, getCurrencyVal());
            statementInsert.bindDateTime(i++, Global.getDateTimeNow());
            statementInsert.bindGuid(i++, Global.userGUID);
            statementInsert.bindGuid(i++, entryGUID);
            statementInsert.executeUpdate();

            return true;
        } catch (Exception ex) {
            Global.addError("Acc636", ex);
        }
        return false;
    }

    /**
     * Inserts a new bill. Output bills first have their discount checked against the user's
     * limits. Then the next number within the pattern is taken, the header is inserted and details
     * are saved. An entry is posted when the pattern asks for one and the bill has a total, and
     * the row is reported through addStateRow. Returns false if the discount check fails or
     * anything throws.
     */
    public boolean addRowBill(boolean runNew, boolean isClear, String guid, String date, String billsPatternsGUID, int payType, String notes, String custAccGUID, String custGUID, String storeGUID, String costGUID, BillTotal billTotal, String currencyGUID, double currencyVal, String account, boolean isEdit) {
        try {
            String sql;
            // When the editor field is hidden, the saving user is recorded as editor.
            if (!billsPatterns.isShowEditor) {
                editorGUID = Global.userGUID;
            }
            if (!billsPatterns.isInput) {
                if (!checkUserDisc(billTotal.total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
                    return false;
                }
            }

            // Numbers count per pattern: the highest Number among this pattern's bills plus 1, so
            // a maximum of 41 gives 42.
            int number = ArbDbGlobal.getMaxNumber("Bills", "BillsPatternsGUID = '" + billsPatternsGUID + "'");
            number++;
            // Thirty columns match thirty binds below; the account parameter fills NumberRegester.
            sql = " insert into Bills "
                    + " (Number, GUID, Date, BillsPatternsGUID, PayType, Notes, CustAccGUID, CustGUID, NumberRegester, StoreGUID, CostGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Payment, IsPrinted, IsImport, Color, EntryGUID, CurrencyGUID, CurrencyVal, DeviceSave, EditorGUID, ModifiedDate, UserGUID) "
                    + " values "
                    + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            ArbDbStatement statementInsert = Global.con().compileStatement(sql);
            int i = 1;
            statementInsert.bindInt(i++, number);
            statementInsert.bindGuid(i++, guid);

            statementInsert.bindDate(i++, date);

            statementInsert.bindGuid(i++, billsPatternsGUID);
            statementInsert.bindInt(i++, payType);
            statementInsert.bindStr(i++, notes);
            statementInsert.bindGuid(i++, custAccGUID);
            statementInsert.bindGuid(i++, custGUID);
            statementInsert.bindStr(i++, account);
            statementInsert.bindGuid(i++, storeGUID);
            statementInsert.bindGuid(i++, costGUID);
            statementInsert.bindDouble(i++, billTotal.total);
            statementInsert.bindDouble(i++, billTotal.totalNet);
            statementInsert.bindDouble(i++, billTotal.disc);
            statementInsert.bindDouble(i++, billTotal.discCelsius);
            statementInsert.bindDouble(i++, billTotal.extra);
            statementInsert.bindDouble(i++, billTotal.extraCelsius);
            statementInsert.bindDouble(i++, billTotal.tax);
            statementInsert.bindDouble(i++, billTotal.taxCelsius);
            statementInsert.bindDouble(i++, billTotal.payment);

            // IsPrinted and IsImport start at 0, and EntryGUID starts as the all-zero GUID until
            // an entry is posted below.
            statementInsert.bindInt(i++, 0);
            statementInsert.bindInt(i++, 0);
            statementInsert.bindInt(i++, colorCard);
            statementInsert.bindGuid(i++, "00000000-0000-0000-0000-000000000000");

            statementInsert.bindGuid(i++, currencyGUID);
            statementInsert.bindDouble(i++, currencyVal);
            statementInsert.bindInt(i++, Global.getDeviceSave());
            statementInsert.bindGuid(i++, editorGUID);
            statementInsert.bindDateTime(i++, Global.getDateTimeNow());
            statementInsert.bindGuid(i++, Global.userGUID);

            statementInsert.executeInsert();

            // Details are saved after the header row exists, under the same bill GUID.
            saveDetails(guid, isEdit, billsPatterns.isInput);

            // An entry is created only when total or net is non-zero. Its GUID is written back to
            // the bill before setEntryBondItems builds its lines.
            if (billsPatterns.isAutoEntry && (billTotal.total != 0 || billTotal.totalNet != 0)) {
                String entryBondsGUID = addEntryBonds();
                statementInsert = Global.con().compileStatement(
                        " update Bills set "
                                + " EntryGUID = ? "
                                + " where GUID = ? "
                );
                i = 1;
                statementInsert.bindGuid(i++, entryBondsGUID);
                statementInsert.bindGuid(i++, guid);
                statementInsert.executeInsert();

                setEntryBondItems(guid);
            }

            // The current record moves to the new bill unless a fresh bill follows without
            // clearing, that is runNew true and isClear false.
            if (!runNew || isClear) {
                currentGuid = guid;
                currentNumber = number;
            }
            int rowCount = billsAdapter.getTotalRows();
            // Reports state 0 for an added row; modifiedRowBill passes 1.
            addStateRow(number, guid, 0, billTotal.totalNet, rowCount);

            Global.showMes(R.string.meg_added_successfully);

            return true;
        } catch (Exception ex) {
            Global.addError("Acc943", ex);
        }
        return false;
    }

    /**
     * UI follow-up runs on the UI thread. With runNew and the new-after-add setting, the form
     * clears for another bill; with isClear and that setting off, the saved bill is reloaded and
     * the buttons refreshed. startChangeCard runs in each case.
     */
    @Override
    public void afterAdd(boolean runNew, boolean isClear) {
        super.afterAdd(runNew, isClear);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (runNew && ArbDbSetting.isNewAfterAdd) {
                        clearRow();
                    } else {
                        if (isClear && !ArbDbSetting.isNewAfterAdd) {
                            getRecord(BillsBase.this.currentGuid);
                            stateButton();
                        }
                    }

                    startChangeCard();
                } catch (Exception ex) {
                    Global.addError("Acc944", ex, "currentGuid: " + currentGuid);
                }
            }
        });
    }

    /**
     * Updates an existing bill by GUID with the same values as addRowBill but leaves Number,
     * IsPrinted, IsImport and EntryGUID untouched. It then saves details and brings the linked
     * entry into line with the new totals.
     */
    public boolean modifiedRowBill(boolean runNew, boolean isClear, String guid, String date, String billsPatternsGUID, int payType, String notes, String custAccGUID, String custGUID, String storeGUID, String costGUID, BillTotal billTotal, String currencyGUID, double currencyVal, String account, boolean isEdit) {
        try {
            String sql;
            if (!billsPatterns.isShowEditor) {
                editorGUID = Global.userGUID;
            }

            if (!billsPatterns.isInput) {
                if (!checkUserDisc(billTotal.total, billTotal.disc, billTotal.discCelsius, billTotal.discTable, billTotal.discCelsiusTable)) {
                    return false;
                }
            }

            sql = " update Bills set "
                    + " Date = ?, "
                    + " billsPatternsGUID = ?, "
                    + " PayType = ?, "
                    + " Notes = ?, "
                    + " CustAccGUID = ?, "
                    + " CustGUID = ?, "
                    + " NumberRegester = ?, "
                    + " StoreGUID = ?, "
                    + " CostGUID = ?, "
                    + " Total = ?, "
                    + " TotalNet = ?, "
                    + " Disc = ?, "
                    + " DiscCelsius = ?, "
                    + " Extra = ?, "
                    + " ExtraCelsius = ?, "
                    + " Tax = ?, "
                    + " TaxCelsius = ?, "
                    + " Payment = ?, "
                    + " Color = ?, "
                    + " CurrencyGUID = ?, "
                    + " CurrencyVal = ?, "
                    + " DeviceSave = ?, "
                    + " EditorGUID = ?, "
                    + " ModifiedDate = ?, "
                    + " UserGUID = ? "
                    + " where GUID = ? ";
            ArbDbStatement statementUpdate = Global.con().compileStatement(sql);
            int i = 1;

            statementUpdate.bindDate(i++, date);

            statementUpdate.bindGuid(i++, billsPatternsGUID);
            statementUpdate.bindInt(i++, payType);
            statementUpdate.bindStr(i++, notes);
            statementUpdate.bindGuid(i++, custAccGUID);
            statementUpdate.bindGuid(i++, custGUID);
            statementUpdate.bindStr(i++, account);
            statementUpdate.bindGuid(i++, storeGUID);
            statementUpdate.bindGuid(i++, costGUID);
            statementUpdate.bindDouble(i++, billTotal.total);
            statementUpdate.bindDouble(i++, billTotal.totalNet);
            statementUpdate.bindDouble(i++, billTotal.disc);
            statementUpdate.bindDouble(i++, billTotal.discCelsius);
            statementUpdate.bindDouble(i++, billTotal.extra);
            statementUpdate.bindDouble(i++, billTotal.extraCelsius);
            statementUpdate.bindDouble(i++, billTotal.tax);
            statementUpdate.bindDouble(i++, billTotal.taxCelsius);
            statementUpdate.bindDouble(i++, billTotal.payment);
            statementUpdate.bindInt(i++, colorCard);
            statementUpdate.bindGuid(i++, currencyGUID);
            statementUpdate.bindDouble(i++, currencyVal);
            statementUpdate.bindInt(i++, Global.getDeviceSave());
            statementUpdate.bindGuid(i++, editorGUID);
            statementUpdate.bindDateTime(i++, Global.getDateTimeNow());
            statementUpdate.bindGuid(i++, Global.userGUID);

            statementUpdate.bindGuid(i++, guid);
            statementUpdate.executeUpdate();

            saveDetails(guid, isEdit, billsPatterns.isInput);

            // Zero totals delete the entry lines but keep the entry header and its link. Otherwise
            // a missing entry is created and linked, an existing one has its header rewritten, and
            // the lines are rebuilt.
            if (billsPatterns.isAutoEntry) {
                String entryBondsGUID = Global.con().getValueGuid("Bills", "EntryGUID", "GUID = '" + guid + "'");
                if (billTotal.total == 0 && billTotal.totalNet == 0) {
                    if (!entryBondsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        sql = "delete from EntryBondsItems where ParentGUID = '" + entryBondsGUID + "'";
                        Global.con().execute(sql);
                    }
                } else {
                    if (entryBondsGUID.equals("00000000-0000-0000-0000-000000000000")) {
                        entryBondsGUID = addEntryBonds();
                        statementUpdate = Global.con().compileStatement(
                                " update Bills set "
                                        + " EntryGUID = ? "
                                        + " where GUID = ? "
                        );
                        i = 1;
                        statementUpdate.bindGuid(i++, entryBondsGUID);
                        statementUpdate.bindGuid(i++, guid);
                        statementUpdate.executeInsert();
                    } else {
                        modifiedEntryBonds(entryBondsGUID);
                    }
                    setEntryBondItems(guid);
                }
            }

            int rowCount = billsAdapter.getTotalRows();
            // Reports currentNumber and currentGuid from the base class rather than the guid
            // parameter.
            addStateRow(currentNumber, currentGuid, 1, billTotal.totalNet, rowCount);

            Global.showMes(R.string.meg_update_successfully);
            return true;

        } catch (Exception ex) {
            Global.addError("Acc644", ex);
        }
        return false;
    }

    /**
     * On the UI thread, clears the form only when runNew and the new-after-modify setting are both
     * true.
     */
    @Override
    public void afterModified(boolean runNew, boolean isClear) {
        super.afterModified(runNew, isClear);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (runNew && ArbDbSetting.isNewAfterModified) {
                    clearRow();
                }
            }
        });
    }

    /**
     * Deletes the entry lines first, then the header, both matched by the entry GUID; failures
     * propagate to the caller.
     */
    public void deleteEntryBond(String entryGUID) throws Exception {
        String sql;
        sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
        Global.con().execSQL(sql);
        sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
        Global.con().execSQL(sql);
    }

    /**
     * Binds buttons to the clicker classes below; the integrate and entry buttons are wired only
     * when isShowIntegrate is true.
     */
    public void startButton(boolean isShowIntegrate) {
        try {
            ArbDbButton butPrint = findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new print_clicker());
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);

            ArbDbButton butSave = findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);

            ArbDbButton butSource00 = findViewById(R.id.butSource00);
            butSource00.setOnClickListener(new source00_clicker());

            ArbDbButton butSource01 = findViewById(R.id.butSource01);
            butSource01.setOnClickListener(new source01_clicker());

            ArbDbButton buttonAddItems = findViewById(R.id.buttonAddItems);
            buttonAddItems.setOnClickListener(new add_items_clicker());
            buttonAddItems.setImage(this, R.drawable.but_add);

            if (isShowIntegrate) {
                ArbDbButton butIntegratedBilling = findViewById(R.id.butIntegratedBilling);
                butIntegratedBilling.setOnClickListener(new integrated_clicker());
                butIntegratedBilling.setOnLongClickListener(new integrate_long_clicker());
                butIntegratedBilling.setImage(this, R.drawable.but_merger);

                ArbDbButton butEntryBonds = findViewById(R.id.butEntryBonds);
                butEntryBonds.setOnClickListener(new entry_bonds_clicker());
                butEntryBonds.setImage(this, R.drawable.but_bond);
            }
        } catch (Exception ex) {
            Global.addError("Acc266", ex);
        }
    }

    /**
     * Runs the base version, discards its result and returns whereField.
     */
    @Override
    public String getwhereAdapter() {
        super.getwhereAdapter();
        return whereField;
    }

    /**
     * Builds the bill search list: number, GUID, date, color, customer name as Notes and bill
     * notes as Notes2, newest first. Results are capped at Setting.showMaxSearch, using TOP on
     * MSSQL and LIMIT elsewhere. Search text matches a substring of the customer name, or
     * NumberRegester or Number exactly.
     */
    @Override
    public String getSqlAdapter(String search) {
        String sql = "";
        super.getSqlAdapter(search);
        try {
            String where = getwhereAdapter();
            String whereSearch = "";
            if (!search.equals("")) {
                // Doubling the quotes keeps the search text inside its SQL string literals.
                String searchSql = search.replace("'", "''");
                whereSearch = " ((Customers." + Global.getFieldName() + " LIKE '%" + searchSql + "%') ";
                whereSearch = whereSearch + " or (Bills.NumberRegester = '" + searchSql + "') ";
                // MSSQL compares Number as text through CONVERT; other engines compare it with the
                // quoted text directly.
                if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                    whereSearch = whereSearch + " or (CONVERT(varchar, Bills.Number) = '" + searchSql + "') ";
                } else {
                    whereSearch = whereSearch + " or (Bills.Number = '" + searchSql + "') ";
                }
                // printed invoices carry the number padded to 9 digits or the bill GUID
                if (ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice) {
                    // Example: 000000042 has length 9 and converts to 42, which is matched as
                    // Number 42; a 9-character text converting to 0 adds nothing.
                    if (search.length() == 9) {
                        int number = ArbConvert.StrToInt(search);
                        if (number != 0) {
                            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                                whereSearch = whereSearch + " or (CONVERT(varchar, Bills.Number) = '" + Integer.toString(number) + "') ";
                            } else {
                                whereSearch = whereSearch + " or (Bills.Number = '" + Integer.toString(number) + "') ";
                            }
                        }
                    }
                    // Text of length 36 is also tried as a bill GUID.
                    if (search.length() == 36) {
                        whereSearch = whereSearch + " or (Bills.GUID = '" + searchSql + "') ";
                    }
                }
                whereSearch = whereSearch + " ) ";
            }
            sql = " select ";
            if (Global.getTypeCon() == ArbSQLClass.TypeSQL.MSSQL) {
                sql = " select  top " + Integer.toString(Setting.showMaxSearch);
            }
            sql = sql + " Bills.Number as Number, Bills.GUID as GUID, '' as Code,  ";
            sql = sql + " Bills.Number as Name, ";
            sql = sql + " Bills.Date as Date, ";
            sql = sql + " Bills.Color as Color, ";
            sql = sql + " coalesce(Customers." + Global.getFieldName() + ", '') as Notes, ";
            sql = sql + " Bills.Notes as Notes2 ";
            sql = sql + " from Bills ";
            sql = sql + " left join Customers on Customers.GUID = Bills.CustGUID ";
            // The search clause and the base where clause are joined with and; either one alone
            // becomes the where clause.
            if (!whereSearch.equals("")) {
                sql = sql + " where " + whereSearch;
                if (!where.equals("")) {
                    sql = sql + " and " + where;
                }
            } else if (!where.equals("")) {
                sql = sql + " where " + where;
            }
            sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";
            if (Global.getTypeCon() != ArbSQLClass.TypeSQL.MSSQL) {
                sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);
            }
        } catch (Exception ex) {
            // On error, the SQL built so far is logged and returned as is.
            Global.addError("Acc259", ex);
            Global.addMes(sql);
        }
        return sql;
    }

    /**
     * Each clicker class forwards its event to the matching public click method of the activity.
     */
    public class print_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickPrint(view);
        }
    }

    public void clickPrint(View view) {

    }

    /**
     * A long press opens the printer menu, and returning true consumes the press.
     */
    public class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            new AppMenuPrinterBill().execute(BillsBase.this, view);
            return true;
        }
    }

    /**
     * Prints in the language opposite to the default, previewing only if Setting.isPrintPreview is
     * set; the two preview methods below always preview, one in each language.
     */
    public void printingLatin(View view) {
        clickPrintBill(view, !Setting.isPrintLatinDefault, Setting.isPrintPreview);
    }

    public void previewBill(View view) {
        clickPrintBill(view, Setting.isPrintLatinDefault, true);
    }

    public void previewLatin(View view) {
        clickPrintBill(view, !Setting.isPrintLatinDefault, true);
    }

    public void clickPrintBill(View view, boolean isLatin, boolean isPreview) {
    }

    public void clickSource00(View view) {
    }

    public void clickSource01(View view) {
    }

    public void clickEntryBonds(View view) {
    }

    public void clickIntegratedBilling(View view) {
    }

    /**
     * Opens the scanner; the result comes back through onActivityResult.
     */
    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Global.openBarcode(BillsBase.this);
        }
    }

    public class source00_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickSource00(view);
        }
    }

    public class source01_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickSource01(view);
        }
    }

    public class integrated_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickIntegratedBilling(view);
        }
    }

    public class entry_bonds_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickEntryBonds(view);
        }
    }

    public class save_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickSave(view);
        }
    }

    /**
     * A long press calls restartIntegrate and consumes the press.
     */
    public class integrate_long_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            restartIntegrate();
            return true;
        }
    }

    public class add_items_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            clickAddItems(view);
        }
    }

    /**
     * Guards editorChange while reloadTotal runs, because reloadTotal writes to editExtra, which
     * carries that same watcher.
     */
    private boolean isChangeTotal = false;

    /**
     * Attached to the discount, extra, tax and payment fields, so any edit there recomputes the
     * net. The flag is reset in finally, so watching resumes even if reloadTotal throws.
     */
    private final TextWatcher editorChange = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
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

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    /**
     * Raised while reloadDetails writes editDiscTable or while the watcher below runs, so values
     * that came from the adapter are not sent back to it.
     */
    private boolean isChangeDiscTable = false;

    /**
     * Sends a typed table discount, with the current rate flag, to the adapter and recomputes
     * totals. Edits are ignored when the pattern hides the table discount.
     */
    private final TextWatcher editorChangeDiscTable = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (isChangeDiscTable) {
                return;
            }
            isChangeDiscTable = true;
            try {
                if (billsPatterns.isShowDiscTable) {
                    if (billsAdapter != null) {
                        billsAdapter.updateDiscTable(editDiscTable.getDouble(), isRateDiscTable);
                    }
                    reloadTotal();
                }
            } catch (Exception ex) {
                Global.addError("Acc1017", ex);
            } finally {
                isChangeDiscTable = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };
}
