-- Company database: the tables of ArbDbTables.tablesAll (84).
-- Run by ArbDbSQL.executeFile when a new company database is created (then start_setting).
-- Format: statements end with a line holding only GO; lines starting with -- are comments.
-- Column names are the same in tables_sqlite, tables_mysql and tables_mssql: the sync and the
-- year-end copy move rows between them with select *.
-- Types: int, double, tinyint(1) (0/1), varchar(36) GUIDs, varchar(30) dates (text 'yyyy-MM-dd HH:mm:ss'), varchar(250)/text.
-- GUID columns default to the zero GUID (none), numbers and flags to 0 (IsView* 1, colours -1),
-- texts to an empty string; each table has GUID, Number, ModifiedDate and UserGUID.
-- MySQL / MariaDB (also the Web connection).
CREATE TABLE Users (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Password varchar(250) DEFAULT '',
  Address text DEFAULT '',
  MaxDiscRate double DEFAULT 0,
  PrinterGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BranchGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Mac text DEFAULT '',
  IsAdmin tinyint(1) DEFAULT 0,
  IsDistribution tinyint(1) DEFAULT 0,
  PosPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Accounts (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  FinalGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Type int DEFAULT 0,
  TypeBalance int DEFAULT 0,
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsForceCostCenter tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Customers (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  AccountGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Password varchar(250) DEFAULT '',
  Phone varchar(250) DEFAULT '',
  Mobile varchar(250) DEFAULT '',
  Address text DEFAULT '',
  Address2 text DEFAULT '',
  Email varchar(250) DEFAULT '',
  Latitude varchar(250) DEFAULT '',
  Longitude varchar(250) DEFAULT '',
  Fingerprint text DEFAULT '',
  DefPrice int DEFAULT 0,
  IsViewPos tinyint(1) DEFAULT 1,
  IsWeb tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Hosts (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Password varchar(250) DEFAULT '',
  IsClose tinyint(1) DEFAULT 0,
  IsDelivery tinyint(1) DEFAULT 0,
  IsPrint tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Tables (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  HostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ShowroomGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Persons int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Showrooms (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Printers (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Server varchar(250) DEFAULT '',
  Company int DEFAULT 0,
  Model int DEFAULT 0,
  Size int DEFAULT 0,
  Contact int DEFAULT 0,
  Footer int DEFAULT 0,
  IsBuzzer tinyint(1) DEFAULT 0,
  IsOpenDrawer tinyint(1) DEFAULT 0,
  IsPrintImage tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Prices (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Price0 double DEFAULT 0,
  Price1 double DEFAULT 0,
  Price2 double DEFAULT 0,
  Price3 double DEFAULT 0,
  Price4 double DEFAULT 0,
  Price5 double DEFAULT 0,
  Price6 double DEFAULT 0,
  Price7 double DEFAULT 0,
  Price8 double DEFAULT 0,
  Price9 double DEFAULT 0,
  Price10 double DEFAULT 0,
  Price11 double DEFAULT 0,
  Price12 double DEFAULT 0,
  Price13 double DEFAULT 0,
  Price14 double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Parts (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BranchGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PrinterGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ClientIP varchar(250) DEFAULT '',
  IsMaster tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Groups (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsViewPos tinyint(1) DEFAULT 1,
  IsViewWaiters tinyint(1) DEFAULT 1,
  IsWeb tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Materials (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  GroupGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PartGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  TaxGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PriceGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Type int DEFAULT 0,
  Barcode varchar(250) DEFAULT '',
  Barcode2 varchar(250) DEFAULT '',
  Barcode3 varchar(250) DEFAULT '',
  Barcode4 varchar(250) DEFAULT '',
  Barcode5 varchar(250) DEFAULT '',
  Unity varchar(250) DEFAULT '',
  Unit2 varchar(250) DEFAULT '',
  Unit3 varchar(250) DEFAULT '',
  Unit4 varchar(250) DEFAULT '',
  Unit5 varchar(250) DEFAULT '',
  Unit2Fact double DEFAULT 0,
  Unit3Fact double DEFAULT 0,
  Unit4Fact double DEFAULT 0,
  Unit5Fact double DEFAULT 0,
  DefUnit int DEFAULT 0,
  Wholesale double DEFAULT 0,
  Wholesale2 double DEFAULT 0,
  Wholesale3 double DEFAULT 0,
  Wholesale4 double DEFAULT 0,
  Wholesale5 double DEFAULT 0,
  WholesaleHalf double DEFAULT 0,
  WholesaleHalf2 double DEFAULT 0,
  WholesaleHalf3 double DEFAULT 0,
  WholesaleHalf4 double DEFAULT 0,
  WholesaleHalf5 double DEFAULT 0,
  Distributor double DEFAULT 0,
  Distributor2 double DEFAULT 0,
  Distributor3 double DEFAULT 0,
  Distributor4 double DEFAULT 0,
  Distributor5 double DEFAULT 0,
  Export double DEFAULT 0,
  Export2 double DEFAULT 0,
  Export3 double DEFAULT 0,
  Export4 double DEFAULT 0,
  Export5 double DEFAULT 0,
  Mafraq double DEFAULT 0,
  Mafraq2 double DEFAULT 0,
  Mafraq3 double DEFAULT 0,
  Mafraq4 double DEFAULT 0,
  Mafraq5 double DEFAULT 0,
  Consumer double DEFAULT 0,
  Consumer2 double DEFAULT 0,
  Consumer3 double DEFAULT 0,
  Consumer4 double DEFAULT 0,
  Consumer5 double DEFAULT 0,
  Offer double DEFAULT 0,
  Offer2 double DEFAULT 0,
  Offer3 double DEFAULT 0,
  Offer4 double DEFAULT 0,
  Offer5 double DEFAULT 0,
  Last double DEFAULT 0,
  Last2 double DEFAULT 0,
  Last3 double DEFAULT 0,
  Last4 double DEFAULT 0,
  Last5 double DEFAULT 0,
  LastCustom double DEFAULT 0,
  LastCustom2 double DEFAULT 0,
  LastCustom3 double DEFAULT 0,
  LastCustom4 double DEFAULT 0,
  LastCustom5 double DEFAULT 0,
  Price double DEFAULT 0,
  PriceNull double DEFAULT 0,
  PriceNull2 double DEFAULT 0,
  PriceNull3 double DEFAULT 0,
  PriceNull4 double DEFAULT 0,
  PriceNull5 double DEFAULT 0,
  Qty double DEFAULT 0,
  QtyPos double DEFAULT 0,
  IncQty double DEFAULT 0,
  Size varchar(250) DEFAULT '',
  IsViewPos tinyint(1) DEFAULT 1,
  IsViewWaiters tinyint(1) DEFAULT 1,
  IsWeb tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Materials_GroupGUID ON Materials (GroupGUID)
GO
CREATE INDEX IX_Materials_Barcode ON Materials (Barcode)
GO
CREATE TABLE Cost (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Type int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Stores (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Notes (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  GroupGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Price double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE NotesCancel (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  GroupGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Gallery (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Taxes (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Price double DEFAULT 0,
  Type int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Serial (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Serial_GUID ON Serial (GUID)
GO
CREATE TABLE BillsPatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Type int DEFAULT 0,
  BillType int DEFAULT 0,
  Color1 int DEFAULT -1,
  Color2 int DEFAULT -1,
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefBankAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefBillAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefBonusAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefBonusContraAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefBonusPrice int DEFAULT 0,
  DefCardAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefCashAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefDisc double DEFAULT 0,
  DefDiscAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefExtra double DEFAULT 0,
  DefExtraAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefGroupGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefPayType int DEFAULT 0,
  DefPrice int DEFAULT 0,
  DefStoreGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefTax double DEFAULT 0,
  DefTaxAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefVatAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsAffectCostPrice tinyint(1) DEFAULT 0,
  IsAffectCustPrice tinyint(1) DEFAULT 0,
  IsAffectLastPrice tinyint(1) DEFAULT 0,
  IsAutoEntry tinyint(1) DEFAULT 0,
  IsAutoWarehouses tinyint(1) DEFAULT 0,
  IsCalVAT tinyint(1) DEFAULT 0,
  IsCostBelongsAccTotal tinyint(1) DEFAULT 0,
  IsCostBelongsAccTotalContra tinyint(1) DEFAULT 0,
  IsCostBelongsCustomer tinyint(1) DEFAULT 0,
  IsCostBelongsItems tinyint(1) DEFAULT 0,
  IsCostCenter tinyint(1) DEFAULT 0,
  IsCostCenterItems tinyint(1) DEFAULT 0,
  IsDiscRate tinyint(1) DEFAULT 0,
  IsDiscValue tinyint(1) DEFAULT 0,
  IsExtraRate tinyint(1) DEFAULT 0,
  IsExtraValue tinyint(1) DEFAULT 0,
  IsFieldBonusQty tinyint(1) DEFAULT 0,
  IsForceCostCenter tinyint(1) DEFAULT 0,
  IsIncludeCustCashEntry tinyint(1) DEFAULT 0,
  IsInput tinyint(1) DEFAULT 0,
  IsMandatoryNumberRegester tinyint(1) DEFAULT 0,
  IsNotes tinyint(1) DEFAULT 0,
  IsPrice tinyint(1) DEFAULT 0,
  IsShowDisc tinyint(1) DEFAULT 0,
  IsShowDiscTable tinyint(1) DEFAULT 0,
  IsShowEditor tinyint(1) DEFAULT 0,
  IsShowExtra tinyint(1) DEFAULT 0,
  IsShowNumberRegester tinyint(1) DEFAULT 0,
  IsShowPayFirst tinyint(1) DEFAULT 0,
  IsShowTax tinyint(1) DEFAULT 0,
  IsTableAdditional tinyint(1) DEFAULT 0,
  IsUnity tinyint(1) DEFAULT 0,
  IsUseDiscRatio tinyint(1) DEFAULT 0,
  IsUseExtraRatio tinyint(1) DEFAULT 0,
  IsUseTaxRatio tinyint(1) DEFAULT 0,
  IsVAT tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE BondsPatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Type int DEFAULT 0,
  Color1 int DEFAULT -1,
  Color2 int DEFAULT -1,
  DefAccFaceGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefVatAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsCalVAT tinyint(1) DEFAULT 0,
  IsCostAccBoth tinyint(1) DEFAULT 0,
  IsCostCenter tinyint(1) DEFAULT 0,
  IsEntryEachItem tinyint(1) DEFAULT 0,
  IsFieldAccount tinyint(1) DEFAULT 0,
  IsFieldCredit tinyint(1) DEFAULT 0,
  IsFieldCurrency tinyint(1) DEFAULT 0,
  IsFieldDebit tinyint(1) DEFAULT 0,
  IsFieldEquivalent tinyint(1) DEFAULT 0,
  IsFieldNotes tinyint(1) DEFAULT 0,
  IsFieldTie tinyint(1) DEFAULT 0,
  IsFieldVATRate tinyint(1) DEFAULT 0,
  IsFieldVATValue tinyint(1) DEFAULT 0,
  IsMandatoryNumberRegester tinyint(1) DEFAULT 0,
  IsShowNumberRegester tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE PosPatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Type int DEFAULT 0,
  TypeMerge int DEFAULT 0,
  BillsPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefCustGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PrinterGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  InternalVatGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefDisc double DEFAULT 0,
  DefExtra double DEFAULT 0,
  DefTax double DEFAULT 0,
  DefPayCust int DEFAULT 0,
  DefPayType int DEFAULT 0,
  DefPrice0 int DEFAULT 0,
  DefPrice1 int DEFAULT 0,
  DefPrice2 int DEFAULT 0,
  DefPrice3 int DEFAULT 0,
  DefStateBill int DEFAULT 0,
  DefTypeBill int DEFAULT 0,
  DefTypeBillHost int DEFAULT 0,
  IsAddress tinyint(1) DEFAULT 0,
  IsAllowCancel tinyint(1) DEFAULT 0,
  IsBarcode tinyint(1) DEFAULT 0,
  IsButDelivery tinyint(1) DEFAULT 0,
  IsCalVAT tinyint(1) DEFAULT 0,
  IsChangePrice tinyint(1) DEFAULT 0,
  IsCloseAfterPrint tinyint(1) DEFAULT 0,
  IsDeleteFinal tinyint(1) DEFAULT 0,
  IsDiscRate tinyint(1) DEFAULT 0,
  IsDiscValue tinyint(1) DEFAULT 0,
  IsExtraRate tinyint(1) DEFAULT 0,
  IsExtraValue tinyint(1) DEFAULT 0,
  IsFieldBonusQty tinyint(1) DEFAULT 0,
  IsNewAfterOrder tinyint(1) DEFAULT 0,
  IsNotes tinyint(1) DEFAULT 0,
  IsShowBarcode tinyint(1) DEFAULT 0,
  IsShowCloseBills tinyint(1) DEFAULT 0,
  IsShowDate tinyint(1) DEFAULT 0,
  IsShowDeleteBills tinyint(1) DEFAULT 0,
  IsShowDelivery tinyint(1) DEFAULT 0,
  IsShowDisc tinyint(1) DEFAULT 0,
  IsShowDiscTable tinyint(1) DEFAULT 0,
  IsShowEditor tinyint(1) DEFAULT 0,
  IsShowExtra tinyint(1) DEFAULT 0,
  IsShowGift tinyint(1) DEFAULT 0,
  IsShowGroupMaster tinyint(1) DEFAULT 0,
  IsShowHoldBills tinyint(1) DEFAULT 0,
  IsShowHost tinyint(1) DEFAULT 0,
  IsShowLocation tinyint(1) DEFAULT 0,
  IsShowMerge tinyint(1) DEFAULT 0,
  IsShowOrder tinyint(1) DEFAULT 0,
  IsShowPayFirst tinyint(1) DEFAULT 0,
  IsShowPayType tinyint(1) DEFAULT 0,
  IsShowPrint tinyint(1) DEFAULT 0,
  IsShowSearch tinyint(1) DEFAULT 0,
  IsShowState tinyint(1) DEFAULT 0,
  IsShowTable tinyint(1) DEFAULT 0,
  IsShowTax tinyint(1) DEFAULT 0,
  IsShowType tinyint(1) DEFAULT 0,
  IsShowUserOnlyBills tinyint(1) DEFAULT 0,
  IsTable tinyint(1) DEFAULT 0,
  IsTableUsed tinyint(1) DEFAULT 0,
  IsUnity tinyint(1) DEFAULT 0,
  IsUseDiscRatio tinyint(1) DEFAULT 0,
  IsUseExtraRatio tinyint(1) DEFAULT 0,
  IsUseQuickPrice tinyint(1) DEFAULT 0,
  IsUseTaxRatio tinyint(1) DEFAULT 0,
  IsVAT tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE PosBondsPatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Type int DEFAULT 0,
  DefAccFaceGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DefVatAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsCalVAT tinyint(1) DEFAULT 0,
  IsFieldAccount tinyint(1) DEFAULT 0,
  IsFieldCredit tinyint(1) DEFAULT 0,
  IsFieldDebit tinyint(1) DEFAULT 0,
  IsFieldNotes tinyint(1) DEFAULT 0,
  IsFieldVATRate tinyint(1) DEFAULT 0,
  IsFieldVATValue tinyint(1) DEFAULT 0,
  IsShowEditor tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE EntryBonds (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  CurrencyGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyVal double DEFAULT 0,
  IsEntryStart tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_EntryBonds_Date ON EntryBonds (Date)
GO
CREATE TABLE EntryBondsItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AccountGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ContraAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Debit double DEFAULT 0,
  Credit double DEFAULT 0,
  CurrencyGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyVal double DEFAULT 0,
  Notes text DEFAULT '',
  ParentVatGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_EntryBondsItems_ParentGUID ON EntryBondsItems (ParentGUID)
GO
CREATE INDEX IX_EntryBondsItems_AccountGUID ON EntryBondsItems (AccountGUID)
GO
CREATE TABLE Bills (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  BillsPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PayType int DEFAULT 0,
  CustAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CustGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  NumberRegester varchar(250) DEFAULT '',
  StoreGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Total double DEFAULT 0,
  TotalNet double DEFAULT 0,
  Disc double DEFAULT 0,
  DiscCelsius double DEFAULT 0,
  Extra double DEFAULT 0,
  ExtraCelsius double DEFAULT 0,
  Tax double DEFAULT 0,
  TaxCelsius double DEFAULT 0,
  Payment double DEFAULT 0,
  PaymentID int DEFAULT 0,
  IsPrinted tinyint(1) DEFAULT 0,
  IsImport tinyint(1) DEFAULT 0,
  Color int DEFAULT -1,
  EntryGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyVal double DEFAULT 0,
  DeviceSave int DEFAULT 0,
  EditorGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Bills_Date ON Bills (Date)
GO
CREATE TABLE BillItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Unity int DEFAULT 0,
  Qty double DEFAULT 0,
  Price double DEFAULT 0,
  VAT double DEFAULT 0,
  VatGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BonusQty double DEFAULT 0,
  Disc double DEFAULT 0,
  DiscCelsius double DEFAULT 0,
  Extra double DEFAULT 0,
  ExtraCelsius double DEFAULT 0,
  Notes text DEFAULT '',
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Printer int DEFAULT 0,
  ExpireDate varchar(30),
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_BillItems_ParentGUID ON BillItems (ParentGUID)
GO
CREATE INDEX IX_BillItems_MaterialGUID ON BillItems (MaterialGUID)
GO
CREATE TABLE Pos (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  DateTime varchar(30),
  DeliveryDate varchar(30),
  PosPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CustomerGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  HostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  TableGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  UserCreateGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  EditorGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ExportGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  WebGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AddressID int DEFAULT 0,
  CloseType int DEFAULT 0,
  DeviceSave int DEFAULT 0,
  NumberDay int DEFAULT 0,
  PayType int DEFAULT 0,
  StateBill int DEFAULT 0,
  TypeBill int DEFAULT 0,
  TaxID int DEFAULT 0,
  Printer int DEFAULT 0,
  IsExport tinyint(1) DEFAULT 0,
  Total double DEFAULT 0,
  TotalNet double DEFAULT 0,
  Paid double DEFAULT 0,
  Payment double DEFAULT 0,
  Disc double DEFAULT 0,
  DiscCelsius double DEFAULT 0,
  Extra double DEFAULT 0,
  ExtraCelsius double DEFAULT 0,
  Tax double DEFAULT 0,
  TaxCelsius double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Pos_Date ON Pos (Date)
GO
CREATE TABLE PosItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Unity int DEFAULT 0,
  Qty double DEFAULT 0,
  Price double DEFAULT 0,
  VAT double DEFAULT 0,
  VatGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BonusQty double DEFAULT 0,
  Disc double DEFAULT 0,
  DiscCelsius double DEFAULT 0,
  Extra double DEFAULT 0,
  ExtraCelsius double DEFAULT 0,
  Notes text DEFAULT '',
  Printer int DEFAULT 0,
  NumberOrder int DEFAULT 0,
  IndexOffer int DEFAULT 0,
  ExportGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PosItems_ParentGUID ON PosItems (ParentGUID)
GO
CREATE INDEX IX_PosItems_MaterialGUID ON PosItems (MaterialGUID)
GO
CREATE TABLE PosBonds (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  BondsPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AccountGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ContraAccGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Debit double DEFAULT 0,
  Credit double DEFAULT 0,
  DeviceSave int DEFAULT 0,
  EditorGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ExportGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsExport tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PosBonds_Date ON PosBonds (Date)
GO
CREATE TABLE Bonds (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  BondsPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AccountGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyVal double DEFAULT 0,
  DeviceSave int DEFAULT 0,
  EditorGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  EntryGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsEntryStart tinyint(1) DEFAULT 0,
  NumberRegester varchar(250) DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Bonds_Date ON Bonds (Date)
GO
CREATE TABLE TransferPatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  PatternsInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PatternsOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsShowSuppliers tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE TransferOperation (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  TransferPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BillInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BillOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_TransferOperation_Date ON TransferOperation (Date)
GO
CREATE TABLE ManufactureOperation (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  AccountInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AccountOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BillInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BillOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_ManufactureOperation_Date ON ManufactureOperation (Date)
GO
CREATE TABLE ManufactureForm (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreFromGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreToGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE ManufactureFormItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Unity int DEFAULT 0,
  Qty double DEFAULT 0,
  Price double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_ManufactureFormItems_ParentGUID ON ManufactureFormItems (ParentGUID)
GO
CREATE TABLE UserOptions (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  KeyName varchar(250) DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  IsAdd tinyint(1) DEFAULT 0,
  IsModified tinyint(1) DEFAULT 0,
  IsDelete tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_UserOptions_ParentGUID ON UserOptions (ParentGUID)
GO
CREATE INDEX IX_UserOptions_ParentGUID_KeyName ON UserOptions (ParentGUID, KeyName)
GO
CREATE TABLE Orders (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Orders_Date ON Orders (Date)
GO
CREATE TABLE OrderItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_OrderItems_ParentGUID ON OrderItems (ParentGUID)
GO
CREATE TABLE Patients (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Appointments (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Date varchar(30),
  StartTime varchar(30),
  EndTime varchar(30),
  State int DEFAULT 0,
  TypeGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PatientGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Price double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE TypeApp (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Reviews (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Date varchar(30),
  Malady text DEFAULT '',
  Treatment text DEFAULT '',
  Drug text DEFAULT '',
  Price double DEFAULT 0,
  PatientGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE SalarySystems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Shifts (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Jobs (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE HrParts (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Employees (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  AccountGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  HrPartGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  JobGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  SalarySystemGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ShiftGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Permanences (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Permanences_Date ON Permanences (Date)
GO
CREATE TABLE OrdersWeb (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  DateTime varchar(30),
  CustomerGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BillGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  AddressID int DEFAULT 0,
  PayType int DEFAULT 0,
  WebID int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_OrdersWeb_Date ON OrdersWeb (Date)
GO
CREATE TABLE OrdersItemsWeb (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Unity int DEFAULT 0,
  Qty double DEFAULT 0,
  Price double DEFAULT 0,
  VAT double DEFAULT 0,
  Printer int DEFAULT 0,
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_OrdersItemsWeb_ParentGUID ON OrdersItemsWeb (ParentGUID)
GO
CREATE TABLE PaymentsWeb (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  Amount double DEFAULT 0,
  BillGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CustomerGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Reference varchar(250) DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PaymentsWeb_Date ON PaymentsWeb (Date)
GO
CREATE TABLE Currency (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  CurrencyVal double DEFAULT 0,
  IsDef tinyint(1) DEFAULT 0,
  PartName varchar(250) DEFAULT '',
  PartLatinName varchar(250) DEFAULT '',
  PartPrecision int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE CurrencyBulletin (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CurrencyGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Date varchar(30),
  CurrencyVal double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_CurrencyBulletin_GUID ON CurrencyBulletin (GUID)
GO
CREATE TABLE UserStatus (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  TableName varchar(250) DEFAULT '',
  RecordGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  RecordNumber int DEFAULT 0,
  Type int DEFAULT 0,
  Total double DEFAULT 0,
  RowCount int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_UserStatus_GUID ON UserStatus (GUID)
GO
CREATE TABLE Options (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  KeyName varchar(250) DEFAULT '',
  Name text DEFAULT '',
  Date varchar(30),
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Options_KeyName_UserGUID ON Options (KeyName, UserGUID)
GO
CREATE TABLE UserAcc (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_UserAcc_GUID ON UserAcc (GUID)
GO
CREATE TABLE Network (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Type varchar(250) DEFAULT '',
  RecordGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PrinterGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  IsLatin tinyint DEFAULT 0,
  IsDone tinyint DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Network_GUID ON Network (GUID)
GO
CREATE TABLE StoresInventory (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  StoreGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Qty double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_StoresInventory_GUID ON StoresInventory (GUID)
GO
CREATE INDEX IX_StoresInventory_StoreGUID_MaterialGUID ON StoresInventory (StoreGUID, MaterialGUID)
GO
CREATE TABLE LocationUser (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_LocationUser_GUID ON LocationUser (GUID)
GO
CREATE TABLE OffersForm (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Type int DEFAULT 0,
  GroupGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Qty double DEFAULT 0,
  BillPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PosPatternsGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  DiscOffer double DEFAULT 0,
  FromDate varchar(30),
  ToDate varchar(30),
  IsDiscRate tinyint(1) DEFAULT 0,
  IsFullDate tinyint(1) DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE OffersFormItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Unity int DEFAULT 0,
  Qty double DEFAULT 0,
  Price double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_OffersFormItems_ParentGUID ON OffersFormItems (ParentGUID)
GO
CREATE TABLE OffersFormWithout (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_OffersFormWithout_ParentGUID ON OffersFormWithout (ParentGUID)
GO
CREATE TABLE Branchs (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  Address text DEFAULT '',
  Email varchar(250) DEFAULT '',
  Mobile varchar(250) DEFAULT '',
  Phone varchar(250) DEFAULT '',
  CompanyInfo text DEFAULT '',
  PrintInfo text DEFAULT '',
  ScreenGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE AssemblePatterns (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  PatternsInGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PatternsOutGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Fav (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Name varchar(250) DEFAULT '',
  ButGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Fav_GUID ON Fav (GUID)
GO
CREATE TABLE PriceBranch (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BranchGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  PriceID int DEFAULT 0,
  PriceUnit1 double DEFAULT 0,
  PriceUnit2 double DEFAULT 0,
  PriceUnit3 double DEFAULT 0,
  PriceUnit4 double DEFAULT 0,
  PriceUnit5 double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PriceBranch_GUID ON PriceBranch (GUID)
GO
CREATE TABLE Addy (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  BranchGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE AssembleMaterial (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_AssembleMaterial_ParentGUID ON AssembleMaterial (ParentGUID)
GO
CREATE TABLE Reservations (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Reservations_Date ON Reservations (Date)
GO
CREATE TABLE BillExtra (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_BillExtra_ParentGUID ON BillExtra (ParentGUID)
GO
CREATE TABLE Subscriptions (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE SubscriptionBonds (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_SubscriptionBonds_Date ON SubscriptionBonds (Date)
GO
CREATE TABLE SubscriptionBondItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_SubscriptionBondItems_ParentGUID ON SubscriptionBondItems (ParentGUID)
GO
CREATE TABLE SubscriptionSystem (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE PosSeparate (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PosSeparate_ParentGUID ON PosSeparate (ParentGUID)
GO
CREATE TABLE AssembleOperation (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_AssembleOperation_Date ON AssembleOperation (Date)
GO
CREATE TABLE BarcodeMat (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  MaterialGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Barcode varchar(250) DEFAULT '',
  DefUnit int DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_BarcodeMat_GUID ON BarcodeMat (GUID)
GO
CREATE TABLE Banknotes (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE CostItems (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  CostGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Rate double DEFAULT 0,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_CostItems_ParentGUID ON CostItems (ParentGUID)
GO
CREATE TABLE BalanceReconciliation (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Date varchar(30),
  Notes text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_BalanceReconciliation_Date ON BalanceReconciliation (Date)
GO
CREATE TABLE RoleSystem (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE PaymentTerms (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  ParentGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  RefGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_PaymentTerms_ParentGUID ON PaymentTerms (ParentGUID)
GO
CREATE TABLE ListOptions (
  Number int DEFAULT 0,
  GUID varchar(36) NOT NULL PRIMARY KEY,
  Code varchar(250) DEFAULT '',
  Name varchar(250) DEFAULT '',
  LatinName varchar(250) DEFAULT '',
  Notes text DEFAULT '',
  IsView tinyint(1) DEFAULT 1,
  Ord int DEFAULT 0,
  Color int DEFAULT -1,
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE TABLE Translation (
  Number int DEFAULT 0,
  GUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000',
  Name text DEFAULT '',
  Value text DEFAULT '',
  ModifiedDate varchar(30),
  UserGUID varchar(36) DEFAULT '00000000-0000-0000-0000-000000000000'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
GO
CREATE INDEX IX_Translation_GUID ON Translation (GUID)
GO
