/*
 * Plain data holders for the database layer, grouped as nested static classes. They cover user
 * settings, POS, bill and bond pattern settings, journal, bond and bill lines, and rows for trees,
 * lists and buttons. Nearly all are mutable public-field records whose defaults are set where the
 * fields are declared: GUID fields start from one fixed GUID string, text from empty strings,
 * numbers mostly from zero. MaterialItems holds the only calculation: updateVAT settles percentage
 * discount and extra before deriving VAT, and isCheckBalance compares the base-unit quantity
 * against warehouse1 under the ArbDbSetting flags. ColorLayout resolves color resources once, when
 * it is constructed.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dalvevex.arbactivity.ArbCompatActivity;
import com.dalvevex.arbactivity.ArbLangGlobal;

/**
 * Outer container with no fields or methods of its own; each nested class is static, so callers
 * create them directly as new ArbDbClass.EntryItems() without an ArbDbClass instance.
 */
public class ArbDbClass {

    /**
     * Per-user selections of store, branch, cost and account GUIDs plus display flags;
     * isShowPatternsOnly starts true and maxDiscRate starts at 100, while every other numeric or
     * boolean field starts false or zero.
     */
    public static class CustomizeUsers {
        public String storeGUID = "00000000-0000-0000-0000-000000000000";
        public String branchGUID = "00000000-0000-0000-0000-000000000000";
        public String costGUID = "00000000-0000-0000-0000-000000000000";
        public String cashAccGUID = "00000000-0000-0000-0000-000000000000"; // accCash;
        public String bankAccGUID = "00000000-0000-0000-0000-000000000000"; // accBank;
        public String custAccGUID = "00000000-0000-0000-0000-000000000000"; // accCustomers
        public String groupGUID = "00000000-0000-0000-0000-000000000000"; // materialGroup
        public String storeAccGUID = "00000000-0000-0000-0000-000000000000"; // accStore
        public boolean isShowAccountOnly = false;
        public boolean isShowPatternsOnly = true;
        public double maxDiscRate = 100;
    }

    /**
     * Named user record with seven double amounts; each starts at the Java default of 0.0 until
     * assigned.
     */
    public static class AdminUsers {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String name = "";
        public double boxPOS;
        public double bankPOS;
        public double futuresPOS;
        public double bondPOS;
        public double paymentPOS;
        public double box;
        public double bank;
    }

    /**
     * One journal entry line holding account, contra account, debit and credit, cost center,
     * currency, VAT and notes; currencyVal and ratio start at 1.0 rather than 0.
     */
    public static class EntryItems {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String accGUID = "00000000-0000-0000-0000-000000000000";
        public String accName = "";
        public String contraGUID = "00000000-0000-0000-0000-000000000000";
        public double debit;
        public double credit;
        public String costGUID = "00000000-0000-0000-0000-000000000000";
        public String currencyGUID = "00000000-0000-0000-0000-000000000000";
        public String parentVatGUID = "00000000-0000-0000-0000-000000000000";
        public double currencyVal = 1.0;
        public double vat;
        public String notes = "";
        public double ratio = 1.0;
        public String orginalGUID = "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Pairs a GUID with a ratio; ratio starts at 0.0.
     */
    public static class CostItems {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public double ratio;
    }

    /**
     * None is declared first, so its ordinal() is 0; inserting or reordering constants changes
     * every later ordinal and the order values() returns.
     */
    public enum CountryRegister {
        None, Turkey, Saudi, Jordan, Kurdistan, Iraq1, UAE, Malaysia, Lebanon
    }

    /**
     * Minimal bond line: account, contra account, debit, credit and notes.
     */
    public static class BondItems {
        public String accGUID = "00000000-0000-0000-0000-000000000000";
        public String contraGUID = "00000000-0000-0000-0000-000000000000";
        public double debit;
        public double credit;
        public String notes = "";
    }

    /**
     * Bill line with material and tax GUIDs; fact starts at 1 while unity and printer are int
     * indexes that start at 0.
     */
    public static class BillItems {
        public String matGUID = "00000000-0000-0000-0000-000000000000";
        public String taxGUID = "00000000-0000-0000-0000-000000000000";
        public double price;
        public double qty;
        public int unity;
        /**
         * Default of 1 rather than 0 for the per-unit factor.
         */
        public double fact = 1;
        public String notes = "";
        public int printer;
        public double vat;
        public double extra;
        public double disc;
        public double bonusQty;
    }

    /**
     * Editable material row: quantities, pricing, percentage discount and extra, tax settings,
     * stock level and change flags, plus the VAT and stock checks below.
     */
    public static class MaterialItems {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public int number;
        public int numberOrder = 1;
        public String matName = "";
        public String matGUID = "";
        public double fact = 1.0d;
        public double qty;
        public double incQty;
        public double bonusQty;
        public double bonusPrice;
        public double price;
        public double disc;
        public double discCelsius;
        public double extra;
        public double extraCelsius;
        public String notes = "";
        public String unityName = "";
        public String barcode = "";
        public String taxGUID = "00000000-0000-0000-0000-000000000000";
        public String taxName = "";
        public double taxPrice;
        public int taxType;
        public double vat;
        /**
         * Marker value: isCheckBalance skips the stock comparison when warehouse1 equals exactly
         * -9999999, so a row whose stock was never loaded always passes.
         */
        public double warehouse1 = -9999999;
        public String costGUID = "00000000-0000-0000-0000-000000000000";
        public String costText = "";
        public int unityID;
        public int indexOffer;
        public int printer;
        public boolean isNew;
        public boolean isModify;
        public boolean isOpenMaterials;

        // Check - Logic
        public void updateVAT(boolean calVAT) {
            // check if celsius
            if (discCelsius != 0) {
                // A nonzero discCelsius is read as a percentage of qty * price and overwrites
                // disc; e.g. qty 2, price 50, discCelsius 10 gives (100 * 10) / 100 = 10. At zero,
                // disc keeps whatever amount it already held.
                disc = ((qty * price) * discCelsius) / 100;
            }
            if (extraCelsius != 0) {
                // Same rule for extra; e.g. qty 2, price 50, extraCelsius 5 gives 5.
                extra = ((qty * price) * extraCelsius) / 100;
            }
            // update VAT
            if (calVAT) {
                // The VAT base is price * qty + extra - disc, so both percentage steps above must
                // run first. Continuing the example, 100 + 5 - 10 = 95 is passed with taxPrice and
                // taxType to ArbDbGlobal.getTax1.
                vat = ArbDbGlobal.getTax1(((price * qty) + extra) - disc, taxPrice, taxType);
            } else {
                // When VAT is not calculated, vat is reset to 0 instead of keeping an earlier
                // result.
                vat = 0;
            }
        }

        /**
         * Returns false only when isMatWarehouseAuto is on, isMatWarehouseWarning or
         * isMatWarehouseAllow is on, warehouse1 is not the marker value, and qty * fact exceeds
         * warehouse1; every other path returns true.
         */
        public boolean isCheckBalance() {
            if (!ArbDbSetting.isMatWarehouseAuto) {
                return true;
            } else {
                if (ArbDbSetting.isMatWarehouseWarning
                        || ArbDbSetting.isMatWarehouseAllow) {
                    // Compares in base units; e.g. qty 3 and fact 12 give 36, which fails against
                    // warehouse1 30 but passes against 36, since equality is not "greater".
                    if ((qty * fact) > warehouse1 && warehouse1 != -9999999) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }

        /**
         * Only shows the negative-stock message when the check fails; it returns nothing and
         * changes no field, so callers that must stop on low stock have to call isCheckBalance
         * themselves.
         */
        public void checkBalance() {
            if (!isCheckBalance())
                ArbDbGlobal.showMes(R.string.mes_amount_material_warehouses_negative);
        }
    }

    /**
     * Name and value string pair, both starting empty.
     */
    public static class Translation {
        public String Name = "";
        public String Value = "";
    }

    public enum TypeSize {
        Small, Medium, Large
    }

    /**
     * Holds begin, code, qty and price all as strings, with no parsing here.
     */
    public static class BarcodeBalance {
        public String begin = "";
        public String code = "";
        public String qty = "";
        public String price = "";
    }

    /**
     * POS screen settings: default customer, printer and store, payment and bill types, four price
     * field slots, default rates and many visibility switches.
     */
    public static class PosPatterns {
        public String posName = "";
        public String defCustGUID = "00000000-0000-0000-0000-000000000000";
        public String defPrinterGUID = "00000000-0000-0000-0000-000000000000";
        public String defStoreGUID = "00000000-0000-0000-0000-000000000000";

        public int defPayType = 0;
        public int defPayCust = 0;
        public int defTypeBill = 0;
        public int defStateBill = 0;
        /**
         * All four price field slots start with the same name.
         */
        public String priceField0 = "Consumer";
        public String priceField1 = "Consumer";
        public String priceField2 = "Consumer";
        public String priceField3 = "Consumer";

        /**
         * Each index slot starts at 6.
         */
        public int indexPriceField0 = 6;
        public int indexPriceField1 = 6;
        public int indexPriceField2 = 6;
        public int indexPriceField3 = 6;
        public String defInternalVatGUID = "00000000-0000-0000-0000-000000000000";
        public boolean isRateDiscSetting = false; // Fixed - Ratio
        /**
         * Tax defaults to true here while discount and extra default to false.
         */
        public boolean isRateTaxSetting = true; // Fixed - Ratio
        public boolean isRateExtraSetting = false; // Fixed - Ratio
        public boolean isShowDiscTable = false;
        public boolean isShowPaymentCash = false;
        public boolean isShowPaymentFuture = false;
        public boolean isShowPaymentBank = false;

        /**
         * Merge mode as a plain int, starting at 0.
         */
        public int typeMerge = 0;

        /**
         * Default extra, tax and discount amounts all start at 0.
         */
        public double extraDefSetting = 0;
        public double taxDefSetting = 0;
        public double discDefSetting = 0;

        public boolean isShowPayType = true;

        // Switch
        public boolean isFieldVAT = false;
        public boolean isFieldDisc = false;
        public boolean isFieldDiscCelsius = false;
        public boolean isFieldExtra = false;
        public boolean isFieldExtraCelsius = false;
        public boolean isFieldBonusQty = false;

        public boolean isCardPayment = false;
        public boolean isShowDisc = false;
        public boolean isShowTax = false;
        public boolean isShowExtra = false;

        public boolean isTableUsed = false;
        public boolean isShowOrder = false;

        public boolean isShowHoldBills = false;
        public boolean isShowCloseBills = false;
        public boolean isShowDeleteBills = false;

        public boolean isUseQuickPrice = false;
        public boolean isCloseAfterPrint = true;
        public boolean isShowPrint = false;
        public boolean isFieldUnity = false;
        public boolean isFieldBarcode = false;
        public boolean isShowDateDelivery = false;
        public boolean isFieldNotes = false;
        public boolean isMandatoryTable = false;
        public boolean isShowAddress = false;
        public boolean isShowDate = false;
        public boolean isShowLocation = false;
        public boolean isShowBarcode = false;
        public boolean isShowSearch = false;
        public boolean isShowMerge = false;
        public boolean isShowState = false;
        public boolean isShowGift = false;
        public boolean isButDelivery = false;
        public boolean isAllowCancel = false; 
        public boolean isShowTable = false;
        public boolean isShowHost = false;
        public boolean isShowType = false;
        public boolean isNewAfterOrder = false;
        public boolean isDeleteFinal = false;
        public boolean isChangePrice = false;
        public boolean isButPosNotes = true;
        public boolean isShowEditor = false;
        /**
         * Off by default, the same as in BillsPatterns and BondsPatterns.
         */
        public boolean isCalVAT = false;

        /**
         * No initializer, so it starts false.
         */
        public boolean isShowUserOnlyBills;
    }

    /**
     * Bill type settings: default row, bill and pay types, field visibility, cost center rules,
     * default account GUIDs and discount, extra and tax defaults.
     */
    public static class BillsPatterns {
        public int defTypeRow = 0;
        public int defTypeBill = 0;
        public int defPayType = 0;

        /**
         * Both color fields start at -1.
         */
        public int color1 = -1;
        public int color2 = -1;

        public boolean isInput = false;
        public boolean isFieldUnity = true;
        public boolean isFieldPrice = true;
        public boolean isFieldNotes = true;

        public String billName = "";
        public boolean isAutoEntry = true;
        public boolean isMandatoryNumberRegester = false;
        public boolean isShowNumberRegester = false;
        // Default
        public boolean isTableAdditional = false;
        public boolean isShowEditor = false;
        // Cost Center
        public boolean isCostCenter = false;
        public boolean isForceCostCenter = false;
        // Default
        public boolean isFieldDisc = false;
        public boolean isFieldCost = false;
        public boolean isFieldDiscCelsius = false;
        public boolean isFieldExtra = false;
        public boolean isFieldExtraCelsius = false;
        public boolean isFieldBonusQty = false;
        public boolean isFieldVAT = false;

        /**
         * Starts true, unlike most switches in this class.
         */
        public boolean isAutoWarehouses = true;
        public boolean isCalVAT = false;

        public String priceFieldBill = "PriceNull";
        public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defBankAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defStoreGUID = "00000000-0000-0000-0000-000000000000";
        public String defDiscAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defExtraAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defGroupGUID = "00000000-0000-0000-0000-000000000000";
        public String defTaxAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defVatAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defCardAccGUID = "00000000-0000-0000-0000-000000000000";
        public String defCostGUID = "00000000-0000-0000-0000-000000000000";
        public boolean isRateDiscSetting = false; // Fixed - Ratio
        public boolean isRateTaxSetting = true; // Fixed - Ratio
        public boolean isRateExtraSetting = false; // Fixed - Ratio
        public boolean isShowDiscTable = false;
        public boolean isShowDisc = false;
        public boolean isShowExtra = false;
        public boolean isShowTax = false;

        public boolean isShowPaymentCash = false;
        public boolean isShowPaymentBank = false;
        public boolean isShowPaymentFuture = false;

        public double extraDefSetting = 0;
        public double taxDefSetting = 0;
        public double discDefSetting = 0;
    }

    /**
     * Bond type settings: default and face accounts, field visibility, currency, cost center and
     * VAT switches, and two color ints.
     */
    public static class BondsPatterns {
        public String bondName = "";
        public String accountDef = "00000000-0000-0000-0000-000000000000";
        public String accFaceGUID = "00000000-0000-0000-0000-000000000000";
        public boolean isFieldDebit = true;
        public boolean isFieldCredit = true;
        public boolean isFieldNotes = true;
        // Check
        public boolean isFieldCurrency = false;
        public boolean isFieldTie = false;
        public boolean isFieldEquivalent = false;
        public boolean isCostCenter = false;
        public boolean isCostAccBoth = false;
        public boolean isEntryEachItem = false;
        public boolean isMandatoryNumberRegester = false;
        public boolean isFieldVATValue = false;
        public boolean isFieldVATRate = false;
        public boolean isCalVAT = false;
        public boolean isShowNumberRegester = false;
        public String defVatAccGUID = "00000000-0000-0000-0000-000000000000";

        public int color1 = -1;
        public int color2 = -1;

    }

    /**
     * Account tree row; levelParent is an int depth that starts at 0 and isParent marks nodes that
     * have children.
     */
    public static class AccTree {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String custGUID = "00000000-0000-0000-0000-000000000000";
        public String code = "";
        public String name = "";
        public String latin = "";
        public boolean isParent = false;
        public int levelParent = 0;
    }

    /**
     * day is an int count, with full and subscription flags both starting false.
     */
    public static class BuyApp {
        public int day;
        public boolean isFull = false;
        public boolean isSubscription = false;
    }

    /**
     * activeID, activeKey and four block or contact flags, all starting at zero, empty or false.
     */
    public static class ActiveWeb {
        public int activeID;
        public String activeKey = "";
        public boolean isBlockFull = false;
        public boolean isBlock = false;
        public boolean isContact = false;
        public boolean isNotSerial = false;
    }

    /**
     * enable starts true and count starts at 0.
     */
    public static class ReturnSync {
        public boolean enable = true;
        public int count;
    }

    /**
     * ratio starts at -1, unlike the other numeric fields in these classes, which start at 0 or 1.
     */
    public static class TaxField {
        public double ratio = -1;
        public double vat;
        public double price;
        public String name = "";
        public String guid = "00000000-0000-0000-0000-000000000000";
    }

    public static class OrderRow {
        /**
         * No initializer, so guid is null until assigned, while the other strings here start
         * empty.
         */
        public String guid;
        public int numberDay;
        public String date = "";
        public String time = "";
        public String table = "";
        public String notes = "";
        public boolean isNew;
    }

    /**
     * Two color ints resolved once from resource ids at construction; each stays 0 when its id is
     * 0 or when resolving fails.
     */
    public static class ColorLayout {
        public int colorSource = 0;
        public int colorTarget = 0;

        /**
         * Each id is checked separately, so passing 0 for one side still resolves the other.
         */
        public ColorLayout(ArbCompatActivity activity, int idColorSource,
                           int idColorTarget) {
            // Any exception from resolving the resources is logged through ArbLangGlobal.addError
            // and not rethrown, so construction always finishes, possibly with 0 in one or both
            // fields.
            try {
                if (idColorSource != 0) {
                    this.colorSource = activity.getResources().getColor(
                            idColorSource);
                }

                if (idColorTarget != 0) {
                    this.colorTarget = activity.getResources().getColor(
                            idColorTarget);
                }
            } catch (Exception e) {
                ArbLangGlobal.addError("ArbActivity 005",
                        e);
            }
        }
    }

    // Ar-Row
    public static class ArRow {
        /**
         * Generic list row. Price, qty, fact and unityID are held as strings, so callers parse
         * them; bmp is null until assigned.
         */
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String extra0GUID = "00000000-0000-0000-0000-000000000000";
        public String extra1GUID = "00000000-0000-0000-0000-000000000000";
        public String extra2GUID = "00000000-0000-0000-0000-000000000000";
        public int number = 0;
        public String code = "";
        public String name = "";
        public String notes1 = "";
        public String notes2 = "";
        public String hold1 = "";
        public String hold2 = "";
        public String hold3 = "";
        public String price = "";
        public String qty = "";
        public String fact = "";
        public String unityID = "";
        public String unityName = "";
        public String date = "";
        public String time = "";
        public String addition1 = "";
        public String addition2 = "";
        public int imageID = 0;
        public int color = 0;
        public Bitmap bmp = null;

        /**
         * Sets only the four identity fields; every other field keeps its previous value, so a
         * reused row carries old notes, prices and images unless they are cleared.
         */
        public void setRow(int number, String code, String name, String guid) {
            this.number = number;
            this.code = code;
            this.name = name;
            this.guid = guid;
        }
    }

    /**
     * Branch GUID with two free-text fields, both starting empty.
     */
    public static class BranchsInfo {
        public String guid = "00000000-0000-0000-0000-000000000000";
        public String CompanyInfo = "";
        public String PrintInfo = "";

    }

    /**
     * Tree node with layout data; id starts at -1, while rect and ico are null until assigned, so
     * drawing code must set them before use.
     */
    public static class TTreeNode {
        public int id = -1;
        public String guid = "";
        public String code = "";
        public String name = "";
        public int level = 0;

        public boolean isParent = false;

        public Rect rect;
        public Rect ico;

        public int x = 0;
        public int y = 0;
    }

    /**
     * Button record: guid, number and name.
     */
    public static class TButton {
        public String guid = "";
        public int num = 0;
        public String name = "";
    }

    /**
     * Parallel arrays, all null until assigned. count is a separate field that starts at 0 and is
     * not tied to the arrays' lengths.
     */
    public static class ButtonPart {
        public String[] guid;
        public String[] name;
        public int[] icon;

        public int count = 0;
    }
}
