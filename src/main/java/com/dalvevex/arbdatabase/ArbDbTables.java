/*
 * Collects table names as string constants, one value per table, and tablesAll gathers every
 * constant declared here into one array for code that must visit all tables. Code that uses these
 * constants stays in step with the names, while literal strings elsewhere, such as the Fav queries
 * in ArbDbStyleActivity, must be kept matching by hand.
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables
{
  //!!!!!!هر جدولی اضافه انجام شد حتما یکجا دیگر هم باید اضافه شود tableAll
  public final static String users = "Users";
  public final static String accounts = "Accounts";
  public final static String customers = "Customers";
  public final static String hosts = "Hosts";
  /**
   * tables names a single table called Tables; the list of all tables is tablesAll.
   */
  public final static String tables = "Tables";
  public final static String showrooms = "Showrooms";
  public final static String printers = "Printers";
  public final static String prices = "Prices";

  public final static String parts = "Parts";
  public final static String groups = "Groups";
  public final static String materials = "Materials";
  public final static String cost = "Cost";
  public final static String stores = "Stores";
  public final static String notes = "Notes";
  public final static String notesCancel = "NotesCancel";
  public final static String gallery = "Gallery";

  public final static String taxes = "Taxes";
  public final static String serial = "Serial";
  public final static String billsPatterns = "BillsPatterns";
  public final static String bondsPatterns = "BondsPatterns";
  public final static String posPatterns = "PosPatterns";
  public final static String posBondsPatterns = "PosBondsPatterns";
  public final static String entryBonds = "EntryBonds";
  public final static String entryBondsItems = "EntryBondsItems";
  public final static String bills = "Bills";
  public final static String billItems = "BillItems";
  public final static String pos = "Pos";
  public final static String posItems = "PosItems";
  public final static String posBonds = "PosBonds";
  public final static String bonds = "Bonds";
  public final static String transferPatterns = "TransferPatterns";
  public final static String transferOperation = "TransferOperation";
  public final static String manufactureOperation = "ManufactureOperation";
  public final static String manufactureForm = "ManufactureForm";
  public final static String manufactureFormItems = "ManufactureFormItems";

  public final static String userOptions = "UserOptions";

  /**
   * orders/orderItems and ordersWeb/ordersItemsWeb differ in how the item name is pluralised, so
   * retyping these strings by hand easily produces a different name.
   */
  public final static String orders = "Orders";
  public final static String orderItems = "OrderItems";

  public final static String patients = "Patients";
  public final static String appointments = "Appointments";
  public final static String typeApp = "TypeApp";
  public final static String reviews = "Reviews";

  public final static String salarySystems = "SalarySystems";
  public final static String shifts = "Shifts";
  public final static String jobs = "Jobs";
  public final static String hrParts = "HrParts";
  public final static String employees = "Employees";
  public final static String permanences = "Permanences";

  public final static String ordersWeb = "OrdersWeb";
  public final static String ordersItemsWeb = "OrdersItemsWeb";
  public final static String paymentsWeb = "PaymentsWeb";
  public final static String currency = "Currency";
  public final static String currencyBulletin = "CurrencyBulletin";
  public final static String userStatus = "UserStatus";

  public final static String options = "Options";
  public final static String userAcc = "UserAcc";
  public final static String network = "Network";
  public final static String storesInventory = "StoresInventory";
  public final static String locationUser = "LocationUser";

  public final static String offersForm = "OffersForm";
  public final static String offersFormItems = "OffersFormItems";
  public final static String offersFormWithout = "OffersFormWithout";
  /**
   * The value is spelled Branchs, and code matching on it needs that exact spelling.
   */
  public final static String branchs = "Branchs";

  public final static String assemblePatterns = "AssemblePatterns";
  public final static String assembleMaterial = "AssembleMaterial";
  public final static String assembleOperation = "AssembleOperation";

  /**
   * Its value must stay identical to the literal Fav table name used in the favourites queries of
   * ArbDbStyleActivity.
   */
  public final static String fav = "Fav";
  public final static String priceBranch = "PriceBranch";
  public final static String addy = "Addy";
  public final static String reservations = "Reservations";
  public final static String billExtra = "BillExtra";

  public final static String subscriptions = "Subscriptions";
  public final static String subscriptionBonds = "SubscriptionBonds";
  public final static String subscriptionBondItems = "SubscriptionBondItems";
  public final static String subscriptionSystem = "SubscriptionSystem";

  public final static String posSeparate = "PosSeparate";
  public final static String barcodeMat = "BarcodeMat";
  public final static String banknotes = "Banknotes";
  public final static String costItems = "CostItems";
  public final static String balanceReconciliation = "BalanceReconciliation";
  public final static String roleSystem = "RoleSystem";
  public final static String paymentTerms = "PaymentTerms";

  public final static String listOptions = "ListOptions";
  public final static String translation = "Translation";

  /**
   * Order differs from the declarations: assemblePatterns, assembleMaterial and assembleOperation
   * are split apart, with fav, priceBranch, addy and others between them, so code walking the
   * array sees this order. Each constant above appears here exactly once, and the comma after
   * translation adds no element.
   */
  public static String tablesAll[] =
          {
                  users,
                  accounts,
                  customers,
                  hosts,
                  tables,
                  showrooms,
                  printers,

                  prices,
                  parts,
                  groups,
                  materials,
                  cost,
                  stores,
                  notes,
                  notesCancel,
                  gallery,
                  taxes,
                  serial,
                  billsPatterns,
                  bondsPatterns,
                  posPatterns,
                  posBondsPatterns,
                  entryBonds,
                  entryBondsItems,
                  bills,
                  billItems,
                  pos,
                  posItems,
                  posBonds,
                  bonds,
                  transferPatterns,

                  transferOperation,
                  manufactureOperation,
                  manufactureForm,
                  manufactureFormItems,

                  userOptions,
                  orders,
                  orderItems,
                  patients,
                  appointments,
                  typeApp,
                  reviews,

                  salarySystems,
                  shifts,
                  jobs,
                  hrParts,
                  employees,
                  permanences,

                  ordersWeb,
                  ordersItemsWeb,
                  paymentsWeb,
                  currency,
                  currencyBulletin,
                  userStatus,

                  options,
                  userAcc,
                  network,
                  storesInventory,
                  locationUser,

                  offersForm,
                  offersFormItems,
                  offersFormWithout,
                  branchs,

                  assemblePatterns,

                  fav,
                  priceBranch,
                  addy,

                  assembleMaterial,
                  reservations,

                  billExtra,
                  subscriptions,
                  subscriptionBonds,

                  subscriptionBondItems,
                  subscriptionSystem,

                  posSeparate,
                  assembleOperation,

                  barcodeMat,
                  banknotes,

                  costItems,
                  balanceReconciliation,
                  roleSystem,

                  paymentTerms,
                  listOptions,
                  translation,
          };
}
