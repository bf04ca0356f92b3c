-- Company database: the tables of ArbDbTables.tablesAll (84) plus Images.
-- Run by ArbDbSQL.executeFile when a new company database is created (then start_setting).
-- Format: statements end with a line holding only GO; lines starting with -- are comments.
-- Column names are the same in tables_sqlite, tables_mysql and tables_mssql: the sync and the
-- year-end copy move rows between them with select *.
-- Types: int, float, bit, uniqueidentifier GUIDs, datetime dates, nvarchar(250)/nvarchar(max).
-- GUID columns default to the zero GUID (none), numbers and flags to 0 (IsView* 1, colours -1),
-- texts to an empty string; each table has GUID, Number, ModifiedDate and UserGUID.
-- Microsoft SQL Server (T-SQL), with the stock triggers and the procedures the app executes
-- on MSSQL (proPosMaterialsAndroid, proBillsProfits, proMaterialsProfits, proInventoryChecklist).
CREATE TABLE [Users] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Password] nvarchar(250) DEFAULT '',
  [Address] nvarchar(max) DEFAULT '',
  [MaxDiscRate] float DEFAULT 0,
  [PrinterGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BranchGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Mac] nvarchar(max) DEFAULT '',
  [IsAdmin] bit DEFAULT 0,
  [IsDistribution] bit DEFAULT 0,
  [PosPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Accounts] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [FinalGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Type] int DEFAULT 0,
  [TypeBalance] int DEFAULT 0,
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsForceCostCenter] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Customers] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [AccountGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Password] nvarchar(250) DEFAULT '',
  [Phone] nvarchar(250) DEFAULT '',
  [Mobile] nvarchar(250) DEFAULT '',
  [Address] nvarchar(max) DEFAULT '',
  [Address2] nvarchar(max) DEFAULT '',
  [Email] nvarchar(250) DEFAULT '',
  [Latitude] nvarchar(250) DEFAULT '',
  [Longitude] nvarchar(250) DEFAULT '',
  [Fingerprint] nvarchar(max) DEFAULT '',
  [DefPrice] int DEFAULT 0,
  [IsViewPos] bit DEFAULT 1,
  [IsWeb] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Hosts] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Password] nvarchar(250) DEFAULT '',
  [IsClose] bit DEFAULT 0,
  [IsDelivery] bit DEFAULT 0,
  [IsPrint] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Tables] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [HostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ShowroomGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Persons] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Showrooms] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Printers] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Server] nvarchar(250) DEFAULT '',
  [Company] int DEFAULT 0,
  [Model] int DEFAULT 0,
  [Size] int DEFAULT 0,
  [Contact] int DEFAULT 0,
  [Footer] int DEFAULT 0,
  [IsBuzzer] bit DEFAULT 0,
  [IsOpenDrawer] bit DEFAULT 0,
  [IsPrintImage] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Prices] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Price0] float DEFAULT 0,
  [Price1] float DEFAULT 0,
  [Price2] float DEFAULT 0,
  [Price3] float DEFAULT 0,
  [Price4] float DEFAULT 0,
  [Price5] float DEFAULT 0,
  [Price6] float DEFAULT 0,
  [Price7] float DEFAULT 0,
  [Price8] float DEFAULT 0,
  [Price9] float DEFAULT 0,
  [Price10] float DEFAULT 0,
  [Price11] float DEFAULT 0,
  [Price12] float DEFAULT 0,
  [Price13] float DEFAULT 0,
  [Price14] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Parts] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BranchGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PrinterGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ClientIP] nvarchar(250) DEFAULT '',
  [IsMaster] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Groups] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsViewPos] bit DEFAULT 1,
  [IsViewWaiters] bit DEFAULT 1,
  [IsWeb] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Materials] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [GroupGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PartGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [TaxGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PriceGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Type] int DEFAULT 0,
  [Barcode] nvarchar(250) DEFAULT '',
  [Barcode2] nvarchar(250) DEFAULT '',
  [Barcode3] nvarchar(250) DEFAULT '',
  [Barcode4] nvarchar(250) DEFAULT '',
  [Barcode5] nvarchar(250) DEFAULT '',
  [Unity] nvarchar(250) DEFAULT '',
  [Unit2] nvarchar(250) DEFAULT '',
  [Unit3] nvarchar(250) DEFAULT '',
  [Unit4] nvarchar(250) DEFAULT '',
  [Unit5] nvarchar(250) DEFAULT '',
  [Unit2Fact] float DEFAULT 0,
  [Unit3Fact] float DEFAULT 0,
  [Unit4Fact] float DEFAULT 0,
  [Unit5Fact] float DEFAULT 0,
  [DefUnit] int DEFAULT 0,
  [Wholesale] float DEFAULT 0,
  [Wholesale2] float DEFAULT 0,
  [Wholesale3] float DEFAULT 0,
  [Wholesale4] float DEFAULT 0,
  [Wholesale5] float DEFAULT 0,
  [WholesaleHalf] float DEFAULT 0,
  [WholesaleHalf2] float DEFAULT 0,
  [WholesaleHalf3] float DEFAULT 0,
  [WholesaleHalf4] float DEFAULT 0,
  [WholesaleHalf5] float DEFAULT 0,
  [Distributor] float DEFAULT 0,
  [Distributor2] float DEFAULT 0,
  [Distributor3] float DEFAULT 0,
  [Distributor4] float DEFAULT 0,
  [Distributor5] float DEFAULT 0,
  [Export] float DEFAULT 0,
  [Export2] float DEFAULT 0,
  [Export3] float DEFAULT 0,
  [Export4] float DEFAULT 0,
  [Export5] float DEFAULT 0,
  [Mafraq] float DEFAULT 0,
  [Mafraq2] float DEFAULT 0,
  [Mafraq3] float DEFAULT 0,
  [Mafraq4] float DEFAULT 0,
  [Mafraq5] float DEFAULT 0,
  [Consumer] float DEFAULT 0,
  [Consumer2] float DEFAULT 0,
  [Consumer3] float DEFAULT 0,
  [Consumer4] float DEFAULT 0,
  [Consumer5] float DEFAULT 0,
  [Offer] float DEFAULT 0,
  [Offer2] float DEFAULT 0,
  [Offer3] float DEFAULT 0,
  [Offer4] float DEFAULT 0,
  [Offer5] float DEFAULT 0,
  [Last] float DEFAULT 0,
  [Last2] float DEFAULT 0,
  [Last3] float DEFAULT 0,
  [Last4] float DEFAULT 0,
  [Last5] float DEFAULT 0,
  [LastCustom] float DEFAULT 0,
  [LastCustom2] float DEFAULT 0,
  [LastCustom3] float DEFAULT 0,
  [LastCustom4] float DEFAULT 0,
  [LastCustom5] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [PriceNull] float DEFAULT 0,
  [PriceNull2] float DEFAULT 0,
  [PriceNull3] float DEFAULT 0,
  [PriceNull4] float DEFAULT 0,
  [PriceNull5] float DEFAULT 0,
  [Qty] float DEFAULT 0,
  [QtyPos] float DEFAULT 0,
  [IncQty] float DEFAULT 0,
  [Size] nvarchar(250) DEFAULT '',
  [IsViewPos] bit DEFAULT 1,
  [IsViewWaiters] bit DEFAULT 1,
  [IsWeb] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Materials_GroupGUID] ON [Materials] ([GroupGUID])
GO
CREATE INDEX [IX_Materials_Barcode] ON [Materials] ([Barcode])
GO
CREATE TABLE [Cost] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Type] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Stores] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Notes] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [GroupGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Price] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [NotesCancel] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [GroupGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Gallery] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Taxes] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Price] float DEFAULT 0,
  [Type] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Serial] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Serial_GUID] ON [Serial] ([GUID])
GO
CREATE TABLE [BillsPatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Type] int DEFAULT 0,
  [BillType] int DEFAULT 0,
  [Color1] int DEFAULT -1,
  [Color2] int DEFAULT -1,
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefBankAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefBillAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefBonusAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefBonusContraAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefBonusPrice] int DEFAULT 0,
  [DefCardAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefCashAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefDisc] float DEFAULT 0,
  [DefDiscAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefExtra] float DEFAULT 0,
  [DefExtraAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefGroupGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefPayType] int DEFAULT 0,
  [DefPrice] int DEFAULT 0,
  [DefStoreGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefTax] float DEFAULT 0,
  [DefTaxAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefVatAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsAffectCostPrice] bit DEFAULT 0,
  [IsAffectCustPrice] bit DEFAULT 0,
  [IsAffectLastPrice] bit DEFAULT 0,
  [IsAutoEntry] bit DEFAULT 0,
  [IsAutoWarehouses] bit DEFAULT 0,
  [IsCalVAT] bit DEFAULT 0,
  [IsCostBelongsAccTotal] bit DEFAULT 0,
  [IsCostBelongsAccTotalContra] bit DEFAULT 0,
  [IsCostBelongsCustomer] bit DEFAULT 0,
  [IsCostBelongsItems] bit DEFAULT 0,
  [IsCostCenter] bit DEFAULT 0,
  [IsCostCenterItems] bit DEFAULT 0,
  [IsDiscRate] bit DEFAULT 0,
  [IsDiscValue] bit DEFAULT 0,
  [IsExtraRate] bit DEFAULT 0,
  [IsExtraValue] bit DEFAULT 0,
  [IsFieldBonusQty] bit DEFAULT 0,
  [IsForceCostCenter] bit DEFAULT 0,
  [IsIncludeCustCashEntry] bit DEFAULT 0,
  [IsInput] bit DEFAULT 0,
  [IsMandatoryNumberRegester] bit DEFAULT 0,
  [IsNotes] bit DEFAULT 0,
  [IsPrice] bit DEFAULT 0,
  [IsShowDisc] bit DEFAULT 0,
  [IsShowDiscTable] bit DEFAULT 0,
  [IsShowEditor] bit DEFAULT 0,
  [IsShowExtra] bit DEFAULT 0,
  [IsShowNumberRegester] bit DEFAULT 0,
  [IsShowPayFirst] bit DEFAULT 0,
  [IsShowTax] bit DEFAULT 0,
  [IsTableAdditional] bit DEFAULT 0,
  [IsUnity] bit DEFAULT 0,
  [IsUseDiscRatio] bit DEFAULT 0,
  [IsUseExtraRatio] bit DEFAULT 0,
  [IsUseTaxRatio] bit DEFAULT 0,
  [IsVAT] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [BondsPatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Type] int DEFAULT 0,
  [Color1] int DEFAULT -1,
  [Color2] int DEFAULT -1,
  [DefAccFaceGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefVatAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsCalVAT] bit DEFAULT 0,
  [IsCostAccBoth] bit DEFAULT 0,
  [IsCostCenter] bit DEFAULT 0,
  [IsEntryEachItem] bit DEFAULT 0,
  [IsFieldAccount] bit DEFAULT 0,
  [IsFieldCredit] bit DEFAULT 0,
  [IsFieldCurrency] bit DEFAULT 0,
  [IsFieldDebit] bit DEFAULT 0,
  [IsFieldEquivalent] bit DEFAULT 0,
  [IsFieldNotes] bit DEFAULT 0,
  [IsFieldTie] bit DEFAULT 0,
  [IsFieldVATRate] bit DEFAULT 0,
  [IsFieldVATValue] bit DEFAULT 0,
  [IsMandatoryNumberRegester] bit DEFAULT 0,
  [IsShowNumberRegester] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [PosPatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Type] int DEFAULT 0,
  [TypeMerge] int DEFAULT 0,
  [BillsPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefCustGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PrinterGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [InternalVatGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefDisc] float DEFAULT 0,
  [DefExtra] float DEFAULT 0,
  [DefTax] float DEFAULT 0,
  [DefPayCust] int DEFAULT 0,
  [DefPayType] int DEFAULT 0,
  [DefPrice0] int DEFAULT 0,
  [DefPrice1] int DEFAULT 0,
  [DefPrice2] int DEFAULT 0,
  [DefPrice3] int DEFAULT 0,
  [DefStateBill] int DEFAULT 0,
  [DefTypeBill] int DEFAULT 0,
  [DefTypeBillHost] int DEFAULT 0,
  [IsAddress] bit DEFAULT 0,
  [IsAllowCancel] bit DEFAULT 0,
  [IsBarcode] bit DEFAULT 0,
  [IsButDelivery] bit DEFAULT 0,
  [IsCalVAT] bit DEFAULT 0,
  [IsChangePrice] bit DEFAULT 0,
  [IsCloseAfterPrint] bit DEFAULT 0,
  [IsDeleteFinal] bit DEFAULT 0,
  [IsDiscRate] bit DEFAULT 0,
  [IsDiscValue] bit DEFAULT 0,
  [IsExtraRate] bit DEFAULT 0,
  [IsExtraValue] bit DEFAULT 0,
  [IsFieldBonusQty] bit DEFAULT 0,
  [IsNewAfterOrder] bit DEFAULT 0,
  [IsNotes] bit DEFAULT 0,
  [IsShowBarcode] bit DEFAULT 0,
  [IsShowCloseBills] bit DEFAULT 0,
  [IsShowDate] bit DEFAULT 0,
  [IsShowDeleteBills] bit DEFAULT 0,
  [IsShowDelivery] bit DEFAULT 0,
  [IsShowDisc] bit DEFAULT 0,
  [IsShowDiscTable] bit DEFAULT 0,
  [IsShowEditor] bit DEFAULT 0,
  [IsShowExtra] bit DEFAULT 0,
  [IsShowGift] bit DEFAULT 0,
  [IsShowGroupMaster] bit DEFAULT 0,
  [IsShowHoldBills] bit DEFAULT 0,
  [IsShowHost] bit DEFAULT 0,
  [IsShowLocation] bit DEFAULT 0,
  [IsShowMerge] bit DEFAULT 0,
  [IsShowOrder] bit DEFAULT 0,
  [IsShowPayFirst] bit DEFAULT 0,
  [IsShowPayType] bit DEFAULT 0,
  [IsShowPrint] bit DEFAULT 0,
  [IsShowSearch] bit DEFAULT 0,
  [IsShowState] bit DEFAULT 0,
  [IsShowTable] bit DEFAULT 0,
  [IsShowTax] bit DEFAULT 0,
  [IsShowType] bit DEFAULT 0,
  [IsShowUserOnlyBills] bit DEFAULT 0,
  [IsTable] bit DEFAULT 0,
  [IsTableUsed] bit DEFAULT 0,
  [IsUnity] bit DEFAULT 0,
  [IsUseDiscRatio] bit DEFAULT 0,
  [IsUseExtraRatio] bit DEFAULT 0,
  [IsUseQuickPrice] bit DEFAULT 0,
  [IsUseTaxRatio] bit DEFAULT 0,
  [IsVAT] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [PosBondsPatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Type] int DEFAULT 0,
  [DefAccFaceGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DefVatAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsCalVAT] bit DEFAULT 0,
  [IsFieldAccount] bit DEFAULT 0,
  [IsFieldCredit] bit DEFAULT 0,
  [IsFieldDebit] bit DEFAULT 0,
  [IsFieldNotes] bit DEFAULT 0,
  [IsFieldVATRate] bit DEFAULT 0,
  [IsFieldVATValue] bit DEFAULT 0,
  [IsShowEditor] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [EntryBonds] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [CurrencyGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float DEFAULT 0,
  [IsEntryStart] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_EntryBonds_Date] ON [EntryBonds] ([Date])
GO
CREATE TABLE [EntryBondsItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Debit] float DEFAULT 0,
  [Credit] float DEFAULT 0,
  [CurrencyGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float DEFAULT 0,
  [Notes] nvarchar(max) DEFAULT '',
  [ParentVatGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_EntryBondsItems_ParentGUID] ON [EntryBondsItems] ([ParentGUID])
GO
CREATE INDEX [IX_EntryBondsItems_AccountGUID] ON [EntryBondsItems] ([AccountGUID])
GO
CREATE TABLE [Bills] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [BillsPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PayType] int DEFAULT 0,
  [CustAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CustGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [NumberRegester] nvarchar(250) DEFAULT '',
  [StoreGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Total] float DEFAULT 0,
  [TotalNet] float DEFAULT 0,
  [Disc] float DEFAULT 0,
  [DiscCelsius] float DEFAULT 0,
  [Extra] float DEFAULT 0,
  [ExtraCelsius] float DEFAULT 0,
  [Tax] float DEFAULT 0,
  [TaxCelsius] float DEFAULT 0,
  [Payment] float DEFAULT 0,
  [PaymentID] int DEFAULT 0,
  [IsPrinted] bit DEFAULT 0,
  [IsImport] bit DEFAULT 0,
  [Color] int DEFAULT -1,
  [EntryGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float DEFAULT 0,
  [DeviceSave] int DEFAULT 0,
  [EditorGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Bills_Date] ON [Bills] ([Date])
GO
CREATE TABLE [BillItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Unity] int DEFAULT 0,
  [Qty] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [VAT] float DEFAULT 0,
  [VatGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BonusQty] float DEFAULT 0,
  [Disc] float DEFAULT 0,
  [DiscCelsius] float DEFAULT 0,
  [Extra] float DEFAULT 0,
  [ExtraCelsius] float DEFAULT 0,
  [Notes] nvarchar(max) DEFAULT '',
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Printer] int DEFAULT 0,
  [ExpireDate] datetime,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_BillItems_ParentGUID] ON [BillItems] ([ParentGUID])
GO
CREATE INDEX [IX_BillItems_MaterialGUID] ON [BillItems] ([MaterialGUID])
GO
CREATE TABLE [Pos] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [DateTime] datetime,
  [DeliveryDate] datetime,
  [PosPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [HostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [TableGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [UserCreateGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [EditorGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ExportGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [WebGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AddressID] int DEFAULT 0,
  [CloseType] int DEFAULT 0,
  [DeviceSave] int DEFAULT 0,
  [NumberDay] int DEFAULT 0,
  [PayType] int DEFAULT 0,
  [StateBill] int DEFAULT 0,
  [TypeBill] int DEFAULT 0,
  [TaxID] int DEFAULT 0,
  [Printer] int DEFAULT 0,
  [IsExport] bit DEFAULT 0,
  [Total] float DEFAULT 0,
  [TotalNet] float DEFAULT 0,
  [Paid] float DEFAULT 0,
  [Payment] float DEFAULT 0,
  [Disc] float DEFAULT 0,
  [DiscCelsius] float DEFAULT 0,
  [Extra] float DEFAULT 0,
  [ExtraCelsius] float DEFAULT 0,
  [Tax] float DEFAULT 0,
  [TaxCelsius] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Pos_Date] ON [Pos] ([Date])
GO
CREATE TABLE [PosItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Unity] int DEFAULT 0,
  [Qty] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [VAT] float DEFAULT 0,
  [VatGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BonusQty] float DEFAULT 0,
  [Disc] float DEFAULT 0,
  [DiscCelsius] float DEFAULT 0,
  [Extra] float DEFAULT 0,
  [ExtraCelsius] float DEFAULT 0,
  [Notes] nvarchar(max) DEFAULT '',
  [Printer] int DEFAULT 0,
  [NumberOrder] int DEFAULT 0,
  [IndexOffer] int DEFAULT 0,
  [ExportGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PosItems_ParentGUID] ON [PosItems] ([ParentGUID])
GO
CREATE INDEX [IX_PosItems_MaterialGUID] ON [PosItems] ([MaterialGUID])
GO
CREATE TABLE [PosBonds] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [BondsPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Debit] float DEFAULT 0,
  [Credit] float DEFAULT 0,
  [DeviceSave] int DEFAULT 0,
  [EditorGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ExportGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsExport] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PosBonds_Date] ON [PosBonds] ([Date])
GO
CREATE TABLE [Bonds] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [BondsPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float DEFAULT 0,
  [DeviceSave] int DEFAULT 0,
  [EditorGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [EntryGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsEntryStart] bit DEFAULT 0,
  [NumberRegester] nvarchar(250) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Bonds_Date] ON [Bonds] ([Date])
GO
CREATE TABLE [TransferPatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [PatternsInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PatternsOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsShowSuppliers] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [TransferOperation] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [TransferPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BillInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BillOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_TransferOperation_Date] ON [TransferOperation] ([Date])
GO
CREATE TABLE [ManufactureOperation] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [AccountInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AccountOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BillInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BillOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_ManufactureOperation_Date] ON [ManufactureOperation] ([Date])
GO
CREATE TABLE [ManufactureForm] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreFromGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreToGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [ManufactureFormItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Unity] int DEFAULT 0,
  [Qty] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_ManufactureFormItems_ParentGUID] ON [ManufactureFormItems] ([ParentGUID])
GO
CREATE TABLE [UserOptions] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [KeyName] nvarchar(250) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [IsAdd] bit DEFAULT 0,
  [IsModified] bit DEFAULT 0,
  [IsDelete] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_UserOptions_ParentGUID] ON [UserOptions] ([ParentGUID])
GO
CREATE INDEX [IX_UserOptions_ParentGUID_KeyName] ON [UserOptions] ([ParentGUID], [KeyName])
GO
CREATE TABLE [Orders] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Orders_Date] ON [Orders] ([Date])
GO
CREATE TABLE [OrderItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_OrderItems_ParentGUID] ON [OrderItems] ([ParentGUID])
GO
CREATE TABLE [Patients] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Appointments] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Date] datetime,
  [StartTime] datetime,
  [EndTime] datetime,
  [State] int DEFAULT 0,
  [TypeGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PatientGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Price] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [TypeApp] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Reviews] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Date] datetime,
  [Malady] nvarchar(max) DEFAULT '',
  [Treatment] nvarchar(max) DEFAULT '',
  [Drug] nvarchar(max) DEFAULT '',
  [Price] float DEFAULT 0,
  [PatientGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [SalarySystems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Shifts] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Jobs] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [HrParts] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Employees] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [AccountGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [HrPartGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [JobGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [SalarySystemGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ShiftGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Permanences] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Permanences_Date] ON [Permanences] ([Date])
GO
CREATE TABLE [OrdersWeb] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [DateTime] datetime,
  [CustomerGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BillGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [AddressID] int DEFAULT 0,
  [PayType] int DEFAULT 0,
  [WebID] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_OrdersWeb_Date] ON [OrdersWeb] ([Date])
GO
CREATE TABLE [OrdersItemsWeb] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Unity] int DEFAULT 0,
  [Qty] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [VAT] float DEFAULT 0,
  [Printer] int DEFAULT 0,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_OrdersItemsWeb_ParentGUID] ON [OrdersItemsWeb] ([ParentGUID])
GO
CREATE TABLE [PaymentsWeb] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [Amount] float DEFAULT 0,
  [BillGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Reference] nvarchar(250) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PaymentsWeb_Date] ON [PaymentsWeb] ([Date])
GO
CREATE TABLE [Currency] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [CurrencyVal] float DEFAULT 0,
  [IsDef] bit DEFAULT 0,
  [PartName] nvarchar(250) DEFAULT '',
  [PartLatinName] nvarchar(250) DEFAULT '',
  [PartPrecision] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [CurrencyBulletin] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [CurrencyVal] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_CurrencyBulletin_GUID] ON [CurrencyBulletin] ([GUID])
GO
CREATE TABLE [UserStatus] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [TableName] nvarchar(250) DEFAULT '',
  [RecordGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [RecordNumber] int DEFAULT 0,
  [Type] int DEFAULT 0,
  [Total] float DEFAULT 0,
  [RowCount] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_UserStatus_GUID] ON [UserStatus] ([GUID])
GO
CREATE TABLE [Options] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [KeyName] nvarchar(250) DEFAULT '',
  [Name] nvarchar(max) DEFAULT '',
  [Date] datetime,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Options_KeyName_UserGUID] ON [Options] ([KeyName], [UserGUID])
GO
CREATE TABLE [UserAcc] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_UserAcc_GUID] ON [UserAcc] ([GUID])
GO
CREATE TABLE [Network] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Type] nvarchar(250) DEFAULT '',
  [RecordGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PrinterGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [IsLatin] bit DEFAULT 0,
  [IsDone] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Network_GUID] ON [Network] ([GUID])
GO
CREATE TABLE [StoresInventory] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [StoreGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Qty] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_StoresInventory_GUID] ON [StoresInventory] ([GUID])
GO
CREATE INDEX [IX_StoresInventory_StoreGUID_MaterialGUID] ON [StoresInventory] ([StoreGUID], [MaterialGUID])
GO
CREATE TABLE [LocationUser] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_LocationUser_GUID] ON [LocationUser] ([GUID])
GO
CREATE TABLE [OffersForm] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Type] int DEFAULT 0,
  [GroupGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Qty] float DEFAULT 0,
  [BillPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PosPatternsGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [DiscOffer] float DEFAULT 0,
  [FromDate] datetime,
  [ToDate] datetime,
  [IsDiscRate] bit DEFAULT 0,
  [IsFullDate] bit DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [OffersFormItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Unity] int DEFAULT 0,
  [Qty] float DEFAULT 0,
  [Price] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_OffersFormItems_ParentGUID] ON [OffersFormItems] ([ParentGUID])
GO
CREATE TABLE [OffersFormWithout] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_OffersFormWithout_ParentGUID] ON [OffersFormWithout] ([ParentGUID])
GO
CREATE TABLE [Branchs] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [Address] nvarchar(max) DEFAULT '',
  [Email] nvarchar(250) DEFAULT '',
  [Mobile] nvarchar(250) DEFAULT '',
  [Phone] nvarchar(250) DEFAULT '',
  [CompanyInfo] nvarchar(max) DEFAULT '',
  [PrintInfo] nvarchar(max) DEFAULT '',
  [ScreenGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [AssemblePatterns] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [PatternsInGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PatternsOutGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Fav] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Name] nvarchar(250) DEFAULT '',
  [ButGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Fav_GUID] ON [Fav] ([GUID])
GO
CREATE TABLE [PriceBranch] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BranchGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [PriceID] int DEFAULT 0,
  [PriceUnit1] float DEFAULT 0,
  [PriceUnit2] float DEFAULT 0,
  [PriceUnit3] float DEFAULT 0,
  [PriceUnit4] float DEFAULT 0,
  [PriceUnit5] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PriceBranch_GUID] ON [PriceBranch] ([GUID])
GO
CREATE TABLE [Addy] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [BranchGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [AssembleMaterial] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_AssembleMaterial_ParentGUID] ON [AssembleMaterial] ([ParentGUID])
GO
CREATE TABLE [Reservations] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Reservations_Date] ON [Reservations] ([Date])
GO
CREATE TABLE [BillExtra] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_BillExtra_ParentGUID] ON [BillExtra] ([ParentGUID])
GO
CREATE TABLE [Subscriptions] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [SubscriptionBonds] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_SubscriptionBonds_Date] ON [SubscriptionBonds] ([Date])
GO
CREATE TABLE [SubscriptionBondItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_SubscriptionBondItems_ParentGUID] ON [SubscriptionBondItems] ([ParentGUID])
GO
CREATE TABLE [SubscriptionSystem] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [PosSeparate] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PosSeparate_ParentGUID] ON [PosSeparate] ([ParentGUID])
GO
CREATE TABLE [AssembleOperation] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_AssembleOperation_Date] ON [AssembleOperation] ([Date])
GO
CREATE TABLE [BarcodeMat] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Barcode] nvarchar(250) DEFAULT '',
  [DefUnit] int DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_BarcodeMat_GUID] ON [BarcodeMat] ([GUID])
GO
CREATE TABLE [Banknotes] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [CostItems] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [CostGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Rate] float DEFAULT 0,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_CostItems_ParentGUID] ON [CostItems] ([ParentGUID])
GO
CREATE TABLE [BalanceReconciliation] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Date] datetime,
  [Notes] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_BalanceReconciliation_Date] ON [BalanceReconciliation] ([Date])
GO
CREATE TABLE [RoleSystem] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [PaymentTerms] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [ParentGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [RefGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_PaymentTerms_ParentGUID] ON [PaymentTerms] ([ParentGUID])
GO
CREATE TABLE [ListOptions] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Code] nvarchar(250) DEFAULT '',
  [Name] nvarchar(250) DEFAULT '',
  [LatinName] nvarchar(250) DEFAULT '',
  [Notes] nvarchar(max) DEFAULT '',
  [IsView] bit DEFAULT 1,
  [Ord] int DEFAULT 0,
  [Color] int DEFAULT -1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE TABLE [Translation] (
  [Number] int DEFAULT 0,
  [GUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000',
  [Name] nvarchar(max) DEFAULT '',
  [Value] nvarchar(max) DEFAULT '',
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier DEFAULT '00000000-0000-0000-0000-000000000000'
)
GO
CREATE INDEX [IX_Translation_GUID] ON [Translation] ([GUID])
GO
-- ============================================================================
-- Pictures: on MSSQL the images are kept in the database (ArbDbSyncOffline reads Images.Data)
-- ============================================================================
CREATE TABLE [Images] (
  [GUID] uniqueidentifier NOT NULL PRIMARY KEY,
  [Data] varbinary(max) NULL
)
GO
-- ============================================================================
-- Helpers used by the triggers and the report procedures
-- ============================================================================
-- Date text of the app ('yyyy-MM-dd' or 'yyyy-MM-dd HH:mm:ss') to datetime, independent of the
-- server language; empty text gives NULL (no bound).
CREATE FUNCTION [dbo].[fnArbDate] (@Text nvarchar(30))
RETURNS datetime
AS
BEGIN
  DECLARE @s nvarchar(30)
  SET @s = LTRIM(RTRIM(COALESCE(@Text, N'')))
  IF @s = N''
    RETURN NULL
  IF LEN(@s) = 10
    SET @s = @s + N' 00:00:00'
  RETURN CONVERT(datetime, LEFT(@s, 19), 120)
END
GO
-- Factor of a unit index: 1..4 = Unit2Fact..Unit5Fact, any other index = 1 (base unit)
CREATE FUNCTION [dbo].[fnUnitFact] (@Unity int, @Fact2 float, @Fact3 float, @Fact4 float, @Fact5 float)
RETURNS float
AS
BEGIN
  RETURN CASE @Unity WHEN 1 THEN @Fact2 WHEN 2 THEN @Fact3 WHEN 3 THEN @Fact4 WHEN 4 THEN @Fact5 ELSE 1 END
END
GO
-- The record and every record below it (ParentGUID tree), as getParentGroup/Store/Cost do
CREATE FUNCTION [dbo].[fnTreeGroups] (@GUID uniqueidentifier)
RETURNS @Tree TABLE ([GUID] uniqueidentifier PRIMARY KEY)
AS
BEGIN
  DECLARE @Before int, @After int
  INSERT INTO @Tree ([GUID]) VALUES (@GUID)
  SET @Before = 0
  SET @After = 1
  WHILE @After > @Before
  BEGIN
    SET @Before = @After
    INSERT INTO @Tree ([GUID])
    SELECT [GUID] FROM [Groups] WHERE [ParentGUID] IN (SELECT [GUID] FROM @Tree) AND [GUID] NOT IN (SELECT [GUID] FROM @Tree)
    SELECT @After = COUNT(*) FROM @Tree
  END
  RETURN
END
GO
CREATE FUNCTION [dbo].[fnTreeStores] (@GUID uniqueidentifier)
RETURNS @Tree TABLE ([GUID] uniqueidentifier PRIMARY KEY)
AS
BEGIN
  DECLARE @Before int, @After int
  INSERT INTO @Tree ([GUID]) VALUES (@GUID)
  SET @Before = 0
  SET @After = 1
  WHILE @After > @Before
  BEGIN
    SET @Before = @After
    INSERT INTO @Tree ([GUID])
    SELECT [GUID] FROM [Stores] WHERE [ParentGUID] IN (SELECT [GUID] FROM @Tree) AND [GUID] NOT IN (SELECT [GUID] FROM @Tree)
    SELECT @After = COUNT(*) FROM @Tree
  END
  RETURN
END
GO
CREATE FUNCTION [dbo].[fnTreeCost] (@GUID uniqueidentifier)
RETURNS @Tree TABLE ([GUID] uniqueidentifier PRIMARY KEY)
AS
BEGIN
  DECLARE @Before int, @After int
  INSERT INTO @Tree ([GUID]) VALUES (@GUID)
  SET @Before = 0
  SET @After = 1
  WHILE @After > @Before
  BEGIN
    SET @Before = @After
    INSERT INTO @Tree ([GUID])
    SELECT [GUID] FROM [Cost] WHERE [ParentGUID] IN (SELECT [GUID] FROM @Tree) AND [GUID] NOT IN (SELECT [GUID] FROM @Tree)
    SELECT @After = COUNT(*) FROM @Tree
  END
  RETURN
END
GO
-- Price of a material by the index of Const.itemsPriceField (1 Wholesale, 2 WholesaleHalf,
-- 3 Distributor, 4 Export, 5 Mafraq, 6 Consumer, 7 Offer, 8 Last; other = 0) for a unit index
-- (0 = first unit, 1..4 = units 2..5)
CREATE FUNCTION [dbo].[fnMaterialPrice] (@MaterialGUID uniqueidentifier, @PriceIndex int, @Unity int)
RETURNS float
AS
BEGIN
  DECLARE @Price float
  SELECT @Price = CASE @PriceIndex
    WHEN 1 THEN CASE @Unity WHEN 1 THEN [Wholesale2] WHEN 2 THEN [Wholesale3] WHEN 3 THEN [Wholesale4] WHEN 4 THEN [Wholesale5] ELSE [Wholesale] END
    WHEN 2 THEN CASE @Unity WHEN 1 THEN [WholesaleHalf2] WHEN 2 THEN [WholesaleHalf3] WHEN 3 THEN [WholesaleHalf4] WHEN 4 THEN [WholesaleHalf5] ELSE [WholesaleHalf] END
    WHEN 3 THEN CASE @Unity WHEN 1 THEN [Distributor2] WHEN 2 THEN [Distributor3] WHEN 3 THEN [Distributor4] WHEN 4 THEN [Distributor5] ELSE [Distributor] END
    WHEN 4 THEN CASE @Unity WHEN 1 THEN [Export2] WHEN 2 THEN [Export3] WHEN 3 THEN [Export4] WHEN 4 THEN [Export5] ELSE [Export] END
    WHEN 5 THEN CASE @Unity WHEN 1 THEN [Mafraq2] WHEN 2 THEN [Mafraq3] WHEN 3 THEN [Mafraq4] WHEN 4 THEN [Mafraq5] ELSE [Mafraq] END
    WHEN 6 THEN CASE @Unity WHEN 1 THEN [Consumer2] WHEN 2 THEN [Consumer3] WHEN 3 THEN [Consumer4] WHEN 4 THEN [Consumer5] ELSE [Consumer] END
    WHEN 7 THEN CASE @Unity WHEN 1 THEN [Offer2] WHEN 2 THEN [Offer3] WHEN 3 THEN [Offer4] WHEN 4 THEN [Offer5] ELSE [Offer] END
    WHEN 8 THEN CASE @Unity WHEN 1 THEN [Last2] WHEN 2 THEN [Last3] WHEN 3 THEN [Last4] WHEN 4 THEN [Last5] ELSE [Last] END
    ELSE 0 END
  FROM [Materials] WHERE [GUID] = @MaterialGUID
  RETURN COALESCE(@Price, 0)
END
GO
-- ============================================================================
-- Cost of one base unit, as ArbDbMaterials computes it on SQLite/MySQL
-- ============================================================================
-- Last purchase (ArbDbMaterials.getCostLastPurchase)
CREATE FUNCTION [dbo].[fnCostLastPurchase] (@MaterialGUID uniqueidentifier, @WithVat bit, @ToDate datetime)
RETURNS float
AS
BEGIN
  DECLARE @Price float
  SELECT TOP 1 @Price =
      CASE WHEN @WithVat = 1 THEN bi.[VAT] / NULLIF(bi.[Qty], 0) ELSE 0 END
      + bi.[Price] / NULLIF([dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]), 0)
      + (bi.[Extra] - bi.[Disc]) / NULLIF(bi.[Qty], 0)
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
  WHERE bi.[MaterialGUID] = @MaterialGUID AND bi.[Qty] <> 0
    AND bp.[IsInput] = 1 AND bp.[IsAffectCostPrice] = 1 AND bp.[IsAutoWarehouses] = 1
    AND (@ToDate IS NULL OR b.[Date] <= @ToDate)
  ORDER BY b.[Date] DESC, b.[Number] DESC
  RETURN COALESCE(@Price, 0)
END
GO
-- Last purchase scaled by its bill's net to total ratio (getCostLastPurchaseDeductions)
CREATE FUNCTION [dbo].[fnCostLastPurchaseDeductions] (@MaterialGUID uniqueidentifier, @WithVat bit, @ToDate datetime)
RETURNS float
AS
BEGIN
  DECLARE @Price float, @Total float, @TotalNet float
  SELECT TOP 1 @Price =
      CASE WHEN @WithVat = 1 THEN bi.[VAT] / NULLIF(bi.[Qty], 0) ELSE 0 END
      + bi.[Price] / NULLIF([dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]), 0)
      + (bi.[Extra] - bi.[Disc]) / NULLIF(bi.[Qty], 0),
      @Total = b.[Total], @TotalNet = b.[TotalNet]
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
  WHERE bi.[MaterialGUID] = @MaterialGUID AND bi.[Qty] <> 0
    AND bp.[IsInput] = 1 AND bp.[IsAffectCostPrice] = 1 AND bp.[IsAutoWarehouses] = 1
    AND (@ToDate IS NULL OR b.[Date] <= @ToDate)
  ORDER BY b.[Date] DESC, b.[Number] DESC
  SET @Price = COALESCE(@Price, 0)
  IF COALESCE(@Total, 0) <> 0
    RETURN (@Price * (COALESCE(@TotalNet, 0) * 100 / @Total)) / 100
  RETURN @Price
END
GO
-- Highest purchase cost (getCostMaximum)
CREATE FUNCTION [dbo].[fnCostMaximum] (@MaterialGUID uniqueidentifier, @WithVat bit, @FromDate datetime, @ToDate datetime)
RETURNS float
AS
BEGIN
  DECLARE @Price float
  SELECT @Price = MAX(
      CASE WHEN @WithVat = 1 THEN bi.[VAT] / NULLIF(bi.[Qty], 0) ELSE 0 END
      + bi.[Price] / NULLIF([dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]), 0)
      + (bi.[Extra] - bi.[Disc]) / NULLIF(bi.[Qty], 0))
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
  WHERE bi.[MaterialGUID] = @MaterialGUID AND bi.[Qty] <> 0
    AND bp.[IsInput] = 1 AND bp.[IsAffectCostPrice] = 1 AND bp.[IsAutoWarehouses] = 1
    AND (@FromDate IS NULL OR b.[Date] >= @FromDate)
    AND (@ToDate IS NULL OR b.[Date] <= @ToDate)
  RETURN COALESCE(@Price, 0)
END
GO
-- Average of all purchases (getCostMiddleAll)
CREATE FUNCTION [dbo].[fnCostMiddleAll] (@MaterialGUID uniqueidentifier, @WithVat bit, @FromDate datetime, @ToDate datetime)
RETURNS float
AS
BEGIN
  DECLARE @Total float, @Qty float
  SELECT @Total = SUM(
        (CASE WHEN @WithVat = 1 THEN bi.[VAT] ELSE 0 END + bi.[Price] * bi.[Qty] + bi.[Extra] - bi.[Disc])
        / NULLIF([dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]), 0)),
      @Qty = SUM(bi.[Qty])
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
  WHERE bi.[MaterialGUID] = @MaterialGUID AND bi.[Qty] <> 0
    AND bp.[IsInput] = 1 AND bp.[IsAffectCostPrice] = 1 AND bp.[IsAutoWarehouses] = 1
    AND (@FromDate IS NULL OR b.[Date] >= @FromDate)
    AND (@ToDate IS NULL OR b.[Date] <= @ToDate)
  IF COALESCE(@Qty, 0) <> 0
    RETURN COALESCE(@Total, 0) / @Qty
  RETURN [dbo].[fnCostLastPurchase](@MaterialGUID, @WithVat, @ToDate)
END
GO
-- Moving average over the bills in date order (getCostMiddle)
CREATE FUNCTION [dbo].[fnCostMiddle] (@MaterialGUID uniqueidentifier, @WithVat bit, @FromDate datetime, @ToDate datetime)
RETURNS float
AS
BEGIN
  DECLARE @QtyValue float, @QtyTotal float, @LastRemindQty float, @Cost float
  DECLARE @Price float, @Qty float, @Extra float, @Disc float, @VAT float
  DECLARE @TotalBill float, @TotalDisc float, @TotalExtra float
  DECLARE @IsInput bit, @BillType int, @IsAffectCostPrice bit
  SET @QtyValue = 0
  SET @QtyTotal = 0
  SET @LastRemindQty = 0
  DECLARE curItems CURSOR LOCAL FAST_FORWARD FOR
    SELECT
      bi.[Price] / CASE bi.[Unity]
          WHEN 1 THEN CASE m.[Unit2Fact] WHEN 0 THEN 1 ELSE m.[Unit2Fact] END
          WHEN 2 THEN CASE m.[Unit3Fact] WHEN 0 THEN 1 ELSE m.[Unit3Fact] END
          WHEN 3 THEN CASE m.[Unit4Fact] WHEN 0 THEN 1 ELSE m.[Unit4Fact] END
          WHEN 4 THEN CASE m.[Unit5Fact] WHEN 0 THEN 1 ELSE m.[Unit5Fact] END
          ELSE 1 END,
      CASE bi.[Unity]
          WHEN 1 THEN bi.[Qty] / CASE m.[Unit2Fact] WHEN 0 THEN 1 ELSE m.[Unit2Fact] END
          WHEN 2 THEN bi.[Qty] / CASE m.[Unit3Fact] WHEN 0 THEN 1 ELSE m.[Unit3Fact] END
          WHEN 3 THEN bi.[Qty] / CASE m.[Unit4Fact] WHEN 0 THEN 1 ELSE m.[Unit4Fact] END
          WHEN 4 THEN bi.[Qty] / CASE m.[Unit5Fact] WHEN 0 THEN 1 ELSE m.[Unit5Fact] END
          ELSE bi.[Qty] END
      * [dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]),
      bi.[Extra], bi.[Disc], bi.[VAT], b.[Total], b.[Disc], b.[Extra],
      bp.[IsInput], bp.[BillType], bp.[IsAffectCostPrice]
    FROM [Bills] b
    INNER JOIN [BillItems] bi ON bi.[ParentGUID] = b.[GUID]
    INNER JOIN [Materials] m ON bi.[MaterialGUID] = m.[GUID]
    INNER JOIN [BillsPatterns] bp ON b.[BillsPatternsGUID] = bp.[GUID]
    WHERE (@FromDate IS NULL OR b.[Date] >= @FromDate) AND (@ToDate IS NULL OR b.[Date] <= @ToDate)
      AND bi.[MaterialGUID] = @MaterialGUID AND bp.[IsAutoWarehouses] = 1
    ORDER BY b.[Date], b.[Number]
  OPEN curItems
  FETCH NEXT FROM curItems INTO @Price, @Qty, @Extra, @Disc, @VAT, @TotalBill, @TotalDisc, @TotalExtra, @IsInput, @BillType, @IsAffectCostPrice
  WHILE @@FETCH_STATUS = 0
  BEGIN
    SET @Price = COALESCE(@Price, 0)
    SET @Qty = COALESCE(@Qty, 0)
    SET @Extra = COALESCE(@Extra, 0)
    SET @Disc = COALESCE(@Disc, 0)
    SET @VAT = COALESCE(@VAT, 0)
    SET @TotalBill = COALESCE(@TotalBill, 0)
    SET @TotalDisc = COALESCE(@TotalDisc, 0)
    SET @TotalExtra = COALESCE(@TotalExtra, 0)
    IF @BillType IN (0, 4, 2) AND @Qty <> 0
    BEGIN
      SET @Cost = @Price
      IF @Extra <> 0
        SET @Cost = @Cost + (@Extra / @Qty)
      IF @Disc <> 0
        SET @Cost = @Cost - (@Disc / @Qty)
      IF @VAT > 0 AND @Cost > 0 AND @WithVat = 1
        SET @Cost = @Cost + (@VAT / @Qty)
      IF @TotalExtra <> 0 AND @TotalBill <> 0
        SET @Cost = @Cost + (((@Price * @Qty) * @TotalExtra / @TotalBill) / @Qty)
      IF @TotalDisc <> 0 AND @TotalBill <> 0
        SET @Cost = @Cost - (((@Price * @Qty) * @TotalDisc / @TotalBill) / @Qty)
      IF @IsAffectCostPrice = 1
      BEGIN
        IF @BillType IN (0, 4)
        BEGIN
          IF @LastRemindQty > 0
          BEGIN
            SET @QtyTotal = @Qty + @LastRemindQty
            IF @QtyTotal <> 0
              SET @QtyValue = (@QtyValue * @LastRemindQty + @Cost * @Qty) / @QtyTotal
          END
          ELSE
            SET @QtyValue = @Cost
        END
        ELSE IF @BillType = 2 AND @LastRemindQty > 0
        BEGIN
          SET @QtyTotal = @LastRemindQty - @Qty
          IF @QtyTotal <> 0
            SET @QtyValue = (@QtyValue * @LastRemindQty - @Cost * @Qty) / @QtyTotal
        END
      END
    END
    IF COALESCE(@IsInput, 0) = 0
      SET @Qty = -@Qty
    SET @LastRemindQty = @LastRemindQty + @Qty
    FETCH NEXT FROM curItems INTO @Price, @Qty, @Extra, @Disc, @VAT, @TotalBill, @TotalDisc, @TotalExtra, @IsInput, @BillType, @IsAffectCostPrice
  END
  CLOSE curItems
  DEALLOCATE curItems
  IF @QtyValue <> 0
    RETURN @QtyValue
  RETURN [dbo].[fnCostLastPurchase](@MaterialGUID, @WithVat, @ToDate)
END
GO
-- Cost by price policy (ArbDbMaterials.getCost): 0 and 4 maximum, 1 average of all purchases,
-- 3 last purchase after deductions, 5 moving average, any other = last purchase
CREATE FUNCTION [dbo].[fnGetCost] (@MaterialGUID uniqueidentifier, @Policy int, @WithVat bit, @FromDate datetime, @ToDate datetime)
RETURNS float
AS
BEGIN
  IF @Policy = 5
    RETURN [dbo].[fnCostMiddle](@MaterialGUID, @WithVat, @FromDate, @ToDate)
  IF @Policy = 1
    RETURN [dbo].[fnCostMiddleAll](@MaterialGUID, @WithVat, @FromDate, @ToDate)
  IF @Policy = 0 OR @Policy = 4
    RETURN [dbo].[fnCostMaximum](@MaterialGUID, @WithVat, @FromDate, @ToDate)
  IF @Policy = 3
    RETURN [dbo].[fnCostLastPurchaseDeductions](@MaterialGUID, @WithVat, @ToDate)
  RETURN [dbo].[fnCostLastPurchase](@MaterialGUID, @WithVat, @ToDate)
END
GO
-- ============================================================================
-- Stock kept by the server: on MSSQL the app leaves Materials.Qty/QtyPos alone
-- (ArbDbGlobal.setMaterialQty) and the sync reads StoresInventory. The triggers keep them as
-- ArbDbRepairDatabase.repairMaterialsQty computes them: Qty = input minus output bill items of
-- patterns with IsAutoWarehouses = 1, QtyPos = minus the items of unexported POS bills that are
-- not deleted (StateBill 3), StoresInventory = Qty per bill store.
-- ============================================================================
CREATE TRIGGER [trBillItemsQty] ON [BillItems] AFTER INSERT, UPDATE, DELETE
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @Materials TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  INSERT INTO @Materials ([GUID])
  SELECT [MaterialGUID] FROM inserted WHERE [MaterialGUID] IS NOT NULL
  UNION SELECT [MaterialGUID] FROM deleted WHERE [MaterialGUID] IS NOT NULL
  UPDATE m SET [Qty] = COALESCE(s.[Qty], 0), [ModifiedDate] = GETDATE()
  FROM [Materials] m
  INNER JOIN @Materials a ON a.[GUID] = m.[GUID]
  OUTER APPLY (SELECT SUM(CASE bp.[IsInput] WHEN 0 THEN -bi.[Qty] ELSE bi.[Qty] END) AS [Qty]
    FROM [BillItems] bi
    INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
    INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
    WHERE bp.[IsAutoWarehouses] = 1 AND bi.[MaterialGUID] = m.[GUID]) s
  DELETE FROM [StoresInventory] WHERE [MaterialGUID] IN (SELECT [GUID] FROM @Materials)
  INSERT INTO [StoresInventory] ([Number], [GUID], [StoreGUID], [MaterialGUID], [Qty], [ModifiedDate], [UserGUID])
  SELECT 0, NEWID(), b.[StoreGUID], bi.[MaterialGUID], SUM(CASE bp.[IsInput] WHEN 0 THEN -bi.[Qty] ELSE bi.[Qty] END),
    GETDATE(), '00000000-0000-0000-0000-000000000000'
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  WHERE bp.[IsAutoWarehouses] = 1 AND bi.[MaterialGUID] IN (SELECT [GUID] FROM @Materials)
  GROUP BY b.[StoreGUID], bi.[MaterialGUID]
END
GO
CREATE TRIGGER [trBillsQty] ON [Bills] AFTER UPDATE, DELETE
AS
BEGIN
  SET NOCOUNT ON
  IF NOT EXISTS (SELECT 1 FROM deleted)
    RETURN
  DECLARE @Materials TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  INSERT INTO @Materials ([GUID])
  SELECT DISTINCT [MaterialGUID] FROM [BillItems]
  WHERE [MaterialGUID] IS NOT NULL AND [ParentGUID] IN (SELECT [GUID] FROM deleted UNION SELECT [GUID] FROM inserted)
  UPDATE m SET [Qty] = COALESCE(s.[Qty], 0), [ModifiedDate] = GETDATE()
  FROM [Materials] m
  INNER JOIN @Materials a ON a.[GUID] = m.[GUID]
  OUTER APPLY (SELECT SUM(CASE bp.[IsInput] WHEN 0 THEN -bi.[Qty] ELSE bi.[Qty] END) AS [Qty]
    FROM [BillItems] bi
    INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
    INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
    WHERE bp.[IsAutoWarehouses] = 1 AND bi.[MaterialGUID] = m.[GUID]) s
  DELETE FROM [StoresInventory] WHERE [MaterialGUID] IN (SELECT [GUID] FROM @Materials)
  INSERT INTO [StoresInventory] ([Number], [GUID], [StoreGUID], [MaterialGUID], [Qty], [ModifiedDate], [UserGUID])
  SELECT 0, NEWID(), b.[StoreGUID], bi.[MaterialGUID], SUM(CASE bp.[IsInput] WHEN 0 THEN -bi.[Qty] ELSE bi.[Qty] END),
    GETDATE(), '00000000-0000-0000-0000-000000000000'
  FROM [BillItems] bi
  INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
  INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
  WHERE bp.[IsAutoWarehouses] = 1 AND bi.[MaterialGUID] IN (SELECT [GUID] FROM @Materials)
  GROUP BY b.[StoreGUID], bi.[MaterialGUID]
END
GO
CREATE TRIGGER [trPosItemsQty] ON [PosItems] AFTER INSERT, UPDATE, DELETE
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @Materials TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  INSERT INTO @Materials ([GUID])
  SELECT [MaterialGUID] FROM inserted WHERE [MaterialGUID] IS NOT NULL
  UNION SELECT [MaterialGUID] FROM deleted WHERE [MaterialGUID] IS NOT NULL
  UPDATE m SET [QtyPos] = -COALESCE(s.[Qty], 0), [ModifiedDate] = GETDATE()
  FROM [Materials] m
  INNER JOIN @Materials a ON a.[GUID] = m.[GUID]
  OUTER APPLY (SELECT SUM(pit.[Qty]) AS [Qty]
    FROM [PosItems] pit
    INNER JOIN [Pos] p ON p.[GUID] = pit.[ParentGUID]
    WHERE p.[IsExport] = 0 AND p.[StateBill] <> 3 AND pit.[MaterialGUID] = m.[GUID]) s
END
GO
CREATE TRIGGER [trPosQty] ON [Pos] AFTER UPDATE, DELETE
AS
BEGIN
  SET NOCOUNT ON
  IF NOT EXISTS (SELECT 1 FROM deleted)
    RETURN
  DECLARE @Materials TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  INSERT INTO @Materials ([GUID])
  SELECT DISTINCT [MaterialGUID] FROM [PosItems]
  WHERE [MaterialGUID] IS NOT NULL AND [ParentGUID] IN (SELECT [GUID] FROM deleted UNION SELECT [GUID] FROM inserted)
  UPDATE m SET [QtyPos] = -COALESCE(s.[Qty], 0), [ModifiedDate] = GETDATE()
  FROM [Materials] m
  INNER JOIN @Materials a ON a.[GUID] = m.[GUID]
  OUTER APPLY (SELECT SUM(pit.[Qty]) AS [Qty]
    FROM [PosItems] pit
    INNER JOIN [Pos] p ON p.[GUID] = pit.[ParentGUID]
    WHERE p.[IsExport] = 0 AND p.[StateBill] <> 3 AND pit.[MaterialGUID] = m.[GUID]) s
END
GO
-- ============================================================================
-- Procedures called by the app on MSSQL
-- ============================================================================
-- Materials of one group for the touch POS (PosTouchBase.reloadMats2): the same rows as its
-- SQLite select, with the stock of the store when one is given and not all stores are shown.
-- @Fields (the " as Price  as Qty " text) and @IsExchangeMaterials are accepted; Price and Qty
-- are always returned.
CREATE PROCEDURE [proPosMaterialsAndroid]
  @GroupGUID uniqueidentifier,
  @StoreGUID uniqueidentifier,
  @IsLatin bit,
  @IsPos int,
  @IsAllStores bit,
  @BranchGUID uniqueidentifier,
  @Reserved int,
  @IsMatWarehouseHide bit,
  @PriceIndex int,
  @IsWaiter bit,
  @Fields nvarchar(200) = N'',
  @IsExchangeMaterials bit = 0
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @IsStore bit
  SET @IsStore = CASE WHEN @IsAllStores = 0 AND @StoreGUID <> '00000000-0000-0000-0000-000000000000' THEN 1 ELSE 0 END
  SELECT m.[GUID], m.[Number], m.[Code],
    CASE WHEN @IsLatin = 1 THEN m.[LatinName] ELSE m.[Name] END AS [Name],
    [dbo].[fnMaterialPrice](m.[GUID], @PriceIndex, 0) AS [Price],
    q.[Qty] AS [Qty],
    m.[Color] AS [Color]
  FROM [Materials] m
  CROSS APPLY (SELECT CASE WHEN @IsStore = 1 THEN
      COALESCE((SELECT SUM(si.[Qty]) FROM [StoresInventory] si WHERE si.[StoreGUID] = @StoreGUID AND si.[MaterialGUID] = m.[GUID]), 0)
      - COALESCE((SELECT SUM(pit.[Qty]) FROM [PosItems] pit
                  INNER JOIN [Pos] p ON p.[GUID] = pit.[ParentGUID]
                  INNER JOIN [PosPatterns] pp ON pp.[GUID] = p.[PosPatternsGUID]
                  WHERE pit.[MaterialGUID] = m.[GUID] AND p.[IsExport] = 0 AND p.[StateBill] <> 3 AND pp.[StoreGUID] = @StoreGUID), 0)
      ELSE COALESCE(m.[Qty], 0) + COALESCE(m.[QtyPos], 0) END AS [Qty]) q
  WHERE m.[GroupGUID] = @GroupGUID AND m.[IsView] = 1 AND m.[IsViewPos] = 1
    AND (@IsWaiter = 0 OR m.[IsViewWaiters] = 1)
    AND (@IsMatWarehouseHide = 0 OR q.[Qty] > 0)
  ORDER BY m.[Ord], CASE WHEN @IsLatin = 1 THEN m.[LatinName] ELSE m.[Name] END
END
GO
-- Bills profits (BillsProfitsReport + BillsProfitsPreview): cost of each bill by the chosen price
-- (@TypePrice 1..7 = price column of Const.itemsPriceField, 8 + n = cost by price policy n up to
-- the end of the bill day), profit = net + first payment - tax (when @IsTaxProfits) - cost.
CREATE PROCEDURE [proBillsProfits]
  @StartDate nvarchar(30),
  @EndDate nvarchar(30),
  @CustGUID uniqueidentifier,
  @UserGUID uniqueidentifier,
  @Number int,
  @PayType int,
  @StoreGUID uniqueidentifier,
  @CostGUID uniqueidentifier,
  @CurrencyGUID uniqueidentifier,
  @TypePrice int,
  @Patterns nvarchar(max),
  @IsLatin bit,
  @TextCash nvarchar(100),
  @TextFutures nvarchar(100),
  @TextBank nvarchar(100),
  @IsTaxProfits bit,
  @TextCard nvarchar(100)
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @Zero uniqueidentifier, @Start datetime, @End datetime, @CostFrom datetime
  SET @Zero = '00000000-0000-0000-0000-000000000000'
  SET @Start = [dbo].[fnArbDate](@StartDate)
  SET @End = [dbo].[fnArbDate](@EndDate)
  SET @CostFrom = [dbo].[fnArbDate](N'2000-01-01')
  SET @Patterns = UPPER(REPLACE(COALESCE(@Patterns, N''), CONVERT(nvarchar(36), @Zero), N''))
  DECLARE @Stores TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  DECLARE @Costs TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  IF @StoreGUID <> @Zero
    INSERT INTO @Stores ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeStores](@StoreGUID)
  IF @CostGUID <> @Zero
    INSERT INTO @Costs ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeCost](@CostGUID)

  SELECT r.[Number], r.[TypeBill], r.[Date], r.[CustomerName], r.[Total], r.[Disc], r.[Extra], r.[Tax],
    r.[Payment], r.[TotalNet], r.[Cash], c.[Cost],
    p.[Profit],
    CASE WHEN c.[Cost] <> 0 THEN p.[Profit] * 100 / c.[Cost] ELSE 0 END AS [ProfitRatio],
    r.[Notes], r.[PayType], r.[IsInput], r.[UserName], r.[BillGUID]
  FROM (
    SELECT b.[Number],
      CASE WHEN @IsLatin = 1 THEN bp.[LatinName] ELSE bp.[Name] END AS [TypeBill],
      b.[Date],
      COALESCE(CASE WHEN @IsLatin = 1 THEN cu.[LatinName] ELSE cu.[Name] END, N'') AS [CustomerName],
      COALESCE(b.[Total], 0) AS [Total], COALESCE(b.[Disc], 0) AS [Disc], COALESCE(b.[Extra], 0) AS [Extra],
      COALESCE(b.[Tax], 0) AS [Tax], COALESCE(b.[Payment], 0) AS [Payment], COALESCE(b.[TotalNet], 0) AS [TotalNet],
      CASE b.[PayType] WHEN 1 THEN b.[Payment] WHEN 2 THEN b.[Payment] ELSE b.[TotalNet] END AS [Cash],
      b.[Notes],
      CASE b.[PayType] WHEN 1 THEN @TextFutures WHEN 2 THEN @TextBank WHEN 3 THEN @TextCard ELSE @TextCash END AS [PayType],
      bp.[IsInput],
      COALESCE(CASE WHEN @IsLatin = 1 THEN u.[LatinName] ELSE u.[Name] END, N'') AS [UserName],
      b.[GUID] AS [BillGUID]
    FROM [Bills] b
    INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
    LEFT JOIN [Customers] cu ON cu.[GUID] = b.[CustGUID]
    LEFT JOIN [Users] u ON u.[GUID] = b.[UserGUID]
    WHERE (@Start IS NULL OR b.[Date] >= @Start) AND (@End IS NULL OR b.[Date] <= @End)
      AND bp.[IsAutoWarehouses] = 1
      AND (@CustGUID = @Zero OR b.[CustGUID] = @CustGUID)
      AND (@CostGUID = @Zero OR b.[CostGUID] IN (SELECT [GUID] FROM @Costs))
      AND (@PayType <= 0 OR b.[PayType] = @PayType - 1)
      AND (@UserGUID = @Zero OR b.[UserGUID] = @UserGUID)
      AND (@Number = 0 OR b.[Number] = @Number OR b.[NumberRegester] = CONVERT(nvarchar(20), @Number))
      AND (@StoreGUID = @Zero OR b.[StoreGUID] IN (SELECT [GUID] FROM @Stores))
      AND (@Patterns = N'' OR CHARINDEX(CONVERT(nvarchar(36), b.[BillsPatternsGUID]), @Patterns) > 0)
  ) r
  CROSS APPLY (
    SELECT COALESCE(SUM(bi.[Qty] *
      CASE WHEN @TypePrice >= 8
        THEN [dbo].[fnGetCost](bi.[MaterialGUID], @TypePrice - 8, @IsTaxProfits, @CostFrom, DATEADD(second, 86399, CONVERT(datetime, CONVERT(date, r.[Date]))))
        ELSE [dbo].[fnMaterialPrice](bi.[MaterialGUID], @TypePrice, 0) END), 0) AS [Cost]
    FROM [BillItems] bi WHERE bi.[ParentGUID] = r.[BillGUID]
  ) c
  CROSS APPLY (
    SELECT r.[TotalNet] + r.[Payment] - CASE WHEN @IsTaxProfits = 1 THEN r.[Tax] ELSE 0 END - c.[Cost] AS [Profit]
  ) p
  ORDER BY r.[Number], r.[Date], r.[TypeBill]
END
GO
-- Materials profits (MaterialsProfitsReport + MaterialsProfitsPreview), per material (and user,
-- store when their columns are shown) in the unit @Unity (-1 = each material's DefUnit):
-- PurchasesCost = unit cost (cost policy @TypePrice - 8 times the unit factor, or the price
-- column), SalesCost = average sale price, Profit = (average sale - unit cost) * sold quantity.
CREATE PROCEDURE [proMaterialsProfits]
  @StartDate nvarchar(30),
  @EndDate nvarchar(30),
  @StoreGUID uniqueidentifier,
  @GroupGUID uniqueidentifier,
  @MaterialGUID uniqueidentifier,
  @UserGUID uniqueidentifier,
  @TypePrice int,
  @Unity int,
  @CostGUID uniqueidentifier,
  @CurrencyGUID uniqueidentifier,
  @IsStore bit,
  @IsUser bit,
  @Patterns nvarchar(max),
  @IsLatin bit,
  @IsEmptyMaterials bit,
  @IsServiceMaterials bit,
  @Reserved bit,
  @PartGUID uniqueidentifier,
  @IsTaxProfits bit
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @Zero uniqueidentifier, @Start datetime, @End datetime
  SET @Zero = '00000000-0000-0000-0000-000000000000'
  SET @Start = [dbo].[fnArbDate](@StartDate)
  SET @End = [dbo].[fnArbDate](@EndDate)
  SET @Patterns = UPPER(REPLACE(COALESCE(@Patterns, N''), CONVERT(nvarchar(36), @Zero), N''))
  DECLARE @Groups TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  DECLARE @Stores TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  DECLARE @Costs TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  IF @GroupGUID <> @Zero
    INSERT INTO @Groups ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeGroups](@GroupGUID)
  IF @StoreGUID <> @Zero
    INSERT INTO @Stores ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeStores](@StoreGUID)
  IF @CostGUID <> @Zero
    INSERT INTO @Costs ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeCost](@CostGUID)

  ;WITH [Lines] AS (
    SELECT bi.[MaterialGUID],
      CASE WHEN @IsUser = 1 THEN bi.[UserGUID] ELSE NULL END AS [UserKey],
      CASE WHEN @IsStore = 1 THEN b.[StoreGUID] ELSE NULL END AS [StoreKey],
      CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END AS [UnitIndex],
      [dbo].[fnUnitFact](CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END, m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]) AS [UnitFact],
      [dbo].[fnUnitFact](bi.[Unity], m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]) AS [ItemFact],
      bp.[IsInput], bi.[Qty], bi.[Price], bi.[Extra], bi.[Disc], bi.[VAT]
    FROM [BillItems] bi
    INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
    INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
    INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
    WHERE (@Start IS NULL OR b.[Date] >= @Start) AND (@End IS NULL OR b.[Date] <= @End)
      AND bp.[IsAutoWarehouses] = 1
      AND (@GroupGUID = @Zero OR m.[GroupGUID] IN (SELECT [GUID] FROM @Groups))
      AND (@MaterialGUID = @Zero OR bi.[MaterialGUID] = @MaterialGUID)
      AND (@UserGUID = @Zero OR b.[UserGUID] = @UserGUID)
      AND (@StoreGUID = @Zero OR b.[StoreGUID] IN (SELECT [GUID] FROM @Stores))
      AND (@CostGUID = @Zero OR b.[CostGUID] IN (SELECT [GUID] FROM @Costs))
      AND (m.[Type] = 0 OR @IsServiceMaterials = 1)
      AND (@PartGUID = @Zero OR m.[PartGUID] = @PartGUID)
      AND [dbo].[fnUnitFact](CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END, m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]) <> 0
      AND (@Patterns = N'' OR CHARINDEX(CONVERT(nvarchar(36), b.[BillsPatternsGUID]), @Patterns) > 0)
  ), [Sums] AS (
    SELECT [MaterialGUID], [UserKey], [StoreKey], [UnitIndex], [UnitFact],
      SUM(CASE [IsInput] WHEN 0 THEN 0 ELSE [Qty] END / NULLIF([UnitFact], 0)) AS [PurchasesQty],
      SUM(CASE [IsInput] WHEN 0 THEN [Qty] ELSE 0 END / NULLIF([UnitFact], 0)) AS [SalesQty],
      SUM(CASE [IsInput] WHEN 0 THEN
          [Qty] / NULLIF([ItemFact], 0) * ([Price]
            + CASE [Qty] WHEN 0 THEN 0 ELSE ([Extra] - [Disc]) / ([Qty] / CASE [ItemFact] WHEN 0 THEN 1 ELSE [ItemFact] END) END
            + CASE WHEN @IsTaxProfits = 1 THEN CASE [Qty] WHEN 0 THEN 0 ELSE [VAT] / ([Qty] / CASE [ItemFact] WHEN 0 THEN 1 ELSE [ItemFact] END) END ELSE 0 END)
        ELSE 0 END) AS [SalesValue]
    FROM [Lines]
    GROUP BY [MaterialGUID], [UserKey], [StoreKey], [UnitIndex], [UnitFact]
  )
  SELECT m.[Code] AS [MaterialCode],
    CASE s.[UnitIndex] WHEN 1 THEN m.[Barcode2] WHEN 2 THEN m.[Barcode3] WHEN 3 THEN m.[Barcode4] WHEN 4 THEN m.[Barcode5] ELSE m.[Barcode] END AS [MaterialBarcode],
    CASE WHEN @IsLatin = 1 THEN m.[LatinName] ELSE m.[Name] END AS [MaterialName],
    CASE s.[UnitIndex] WHEN 1 THEN m.[Unit2] WHEN 2 THEN m.[Unit3] WHEN 3 THEN m.[Unit4] WHEN 4 THEN m.[Unit5] ELSE m.[Unity] END AS [Unity],
    COALESCE(s.[PurchasesQty], 0) - COALESCE(s.[SalesQty], 0) AS [Balance],
    COALESCE(s.[PurchasesQty], 0) AS [PurchasesQty],
    COALESCE(s.[SalesQty], 0) AS [SalesQty],
    c.[PriceCost] AS [PurchasesCost],
    a.[UnityQty] AS [SalesCost],
    a.[UnityQty] * COALESCE(s.[SalesQty], 0) - c.[PriceCost] * COALESCE(s.[SalesQty], 0) AS [Profit],
    CASE WHEN COALESCE(s.[SalesQty], 0) = 0 THEN 0
         WHEN c.[PriceCost] <> 0 THEN (a.[UnityQty] - c.[PriceCost]) * 100 / c.[PriceCost]
         ELSE 100 END AS [ProfitRatio],
    COALESCE(CASE WHEN @IsLatin = 1 THEN u.[LatinName] ELSE u.[Name] END, N'') AS [UserName],
    m.[GUID] AS [MaterialGUID],
    s.[UnitFact] AS [UnitFact],
    COALESCE(CASE WHEN @IsLatin = 1 THEN st.[LatinName] ELSE st.[Name] END, N'') AS [StoreName],
    CASE WHEN @TypePrice >= 8 THEN m.[PriceNull] ELSE [dbo].[fnMaterialPrice](m.[GUID], @TypePrice, 0) END AS [MaterialPrice],
    COALESCE(t.[Price], 0) AS [TaxPrice],
    COALESCE(t.[Type], 0) AS [TaxType]
  FROM [Sums] s
  INNER JOIN [Materials] m ON m.[GUID] = s.[MaterialGUID]
  LEFT JOIN [Users] u ON u.[GUID] = s.[UserKey]
  LEFT JOIN [Stores] st ON st.[GUID] = s.[StoreKey]
  LEFT JOIN [Taxes] t ON t.[GUID] = m.[TaxGUID]
  CROSS APPLY (
    SELECT CASE WHEN @TypePrice >= 8
      THEN [dbo].[fnGetCost](m.[GUID], @TypePrice - 8, @IsTaxProfits, @Start, @End) * s.[UnitFact]
      ELSE [dbo].[fnMaterialPrice](m.[GUID], @TypePrice, 0) END AS [PriceCost]
  ) c
  CROSS APPLY (
    SELECT CASE WHEN COALESCE(s.[SalesQty], 0) <> 0 THEN COALESCE(s.[SalesValue], 0) / s.[SalesQty] ELSE 0 END AS [UnityQty]
  ) a
  WHERE @IsEmptyMaterials = 1 OR COALESCE(s.[PurchasesQty], 0) - COALESCE(s.[SalesQty], 0) <> 0
  ORDER BY CASE WHEN @IsLatin = 1 THEN m.[LatinName] ELSE m.[Name] END
END
GO
-- Materials inventory (MaterialsInventoryReport): quantity of the period per material (and user,
-- store when their columns are shown) in the unit @Unity (-1 = DefUnit), the POS quantity, the
-- price of that unit (@TypePrice 1..7 = price column, 8 + n = cost by price policy n times the
-- unit factor) and Total = Qty * Price. The caption texts are accepted, no total rows are added.
CREATE PROCEDURE [proInventoryChecklist]
  @StartDate nvarchar(30),
  @EndDate nvarchar(30),
  @StoreGUID uniqueidentifier,
  @GroupGUID uniqueidentifier,
  @MaterialGUID uniqueidentifier,
  @UserGUID uniqueidentifier,
  @TypePrice int,
  @Unity int,
  @CostGUID uniqueidentifier,
  @CurrencyGUID uniqueidentifier,
  @IsEmptyMaterials bit,
  @IsStore bit,
  @IsUser bit,
  @IsExpireDate bit,
  @Patterns nvarchar(max),
  @IsLatin bit,
  @TextTotal nvarchar(100),
  @TextTotalNegative nvarchar(100),
  @TextTotalFinal nvarchar(100),
  @Reserved1 bit,
  @IsQtyPos bit,
  @IsQtyPos2 bit,
  @IsStoreMaterials bit,
  @IsServiceMaterials bit,
  @Reserved2 bit,
  @PartGUID uniqueidentifier
AS
BEGIN
  SET NOCOUNT ON
  DECLARE @Zero uniqueidentifier, @Start datetime, @End datetime
  SET @Zero = '00000000-0000-0000-0000-000000000000'
  SET @Start = [dbo].[fnArbDate](@StartDate)
  SET @End = [dbo].[fnArbDate](@EndDate)
  SET @Patterns = UPPER(REPLACE(COALESCE(@Patterns, N''), CONVERT(nvarchar(36), @Zero), N''))
  DECLARE @Groups TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  DECLARE @Stores TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  DECLARE @Costs TABLE ([GUID] uniqueidentifier PRIMARY KEY)
  IF @GroupGUID <> @Zero
    INSERT INTO @Groups ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeGroups](@GroupGUID)
  IF @StoreGUID <> @Zero
    INSERT INTO @Stores ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeStores](@StoreGUID)
  IF @CostGUID <> @Zero
    INSERT INTO @Costs ([GUID]) SELECT [GUID] FROM [dbo].[fnTreeCost](@CostGUID)

  ;WITH [Lines] AS (
    SELECT bi.[MaterialGUID],
      CASE WHEN @IsUser = 1 THEN bi.[UserGUID] ELSE NULL END AS [UserKey],
      CASE WHEN @IsStore = 1 THEN b.[StoreGUID] ELSE NULL END AS [StoreKey],
      CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END AS [UnitIndex],
      [dbo].[fnUnitFact](CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END, m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]) AS [UnitFact],
      CASE bp.[IsInput] WHEN 0 THEN -bi.[Qty] ELSE bi.[Qty] END AS [Qty]
    FROM [BillItems] bi
    INNER JOIN [Bills] b ON b.[GUID] = bi.[ParentGUID]
    INNER JOIN [BillsPatterns] bp ON bp.[GUID] = b.[BillsPatternsGUID]
    INNER JOIN [Materials] m ON m.[GUID] = bi.[MaterialGUID]
    INNER JOIN [Stores] sto ON sto.[GUID] = b.[StoreGUID]
    WHERE (@Start IS NULL OR b.[Date] >= @Start) AND (@End IS NULL OR b.[Date] <= @End)
      AND bp.[IsAutoWarehouses] = 1
      AND (@GroupGUID = @Zero OR m.[GroupGUID] IN (SELECT [GUID] FROM @Groups))
      AND (@MaterialGUID = @Zero OR bi.[MaterialGUID] = @MaterialGUID)
      AND (@UserGUID = @Zero OR b.[UserGUID] = @UserGUID)
      AND (@StoreGUID = @Zero OR b.[StoreGUID] IN (SELECT [GUID] FROM @Stores))
      AND (@CostGUID = @Zero OR b.[CostGUID] IN (SELECT [GUID] FROM @Costs))
      AND (@PartGUID = @Zero OR m.[PartGUID] = @PartGUID)
      AND (m.[Type] = 1 OR @IsStoreMaterials = 1)
      AND (m.[Type] = 0 OR @IsServiceMaterials = 1)
      AND [dbo].[fnUnitFact](CASE WHEN @Unity < 0 THEN m.[DefUnit] ELSE @Unity END, m.[Unit2Fact], m.[Unit3Fact], m.[Unit4Fact], m.[Unit5Fact]) <> 0
      AND (@Patterns = N'' OR CHARINDEX(CONVERT(nvarchar(36), b.[BillsPatternsGUID]), @Patterns) > 0)
  ), [Sums] AS (
    SELECT [MaterialGUID], [UserKey], [StoreKey], [UnitIndex], [UnitFact], SUM([Qty] / NULLIF([UnitFact], 0)) AS [Qty]
    FROM [Lines]
    GROUP BY [MaterialGUID], [UserKey], [StoreKey], [UnitIndex], [UnitFact]
  )
  SELECT m.[Code],
    CASE s.[UnitIndex] WHEN 1 THEN m.[Barcode2] WHEN 2 THEN m.[Barcode3] WHEN 3 THEN m.[Barcode4] WHEN 4 THEN m.[Barcode5] ELSE m.[Barcode] END AS [MatBarcode],
    CASE WHEN @IsLatin = 1 THEN m.[LatinName] ELSE m.[Name] END AS [Name],
    CASE s.[UnitIndex] WHEN 1 THEN m.[Unit2] WHEN 2 THEN m.[Unit3] WHEN 3 THEN m.[Unit4] WHEN 4 THEN m.[Unit5] ELSE m.[Unity] END AS [Unity],
    COALESCE(s.[Qty], 0) AS [Qty],
    COALESCE(m.[QtyPos], 0) AS [QtyPos],
    pr.[Price],
    COALESCE(s.[Qty], 0) * pr.[Price] AS [Total],
    COALESCE(CASE WHEN @IsLatin = 1 THEN u.[LatinName] ELSE u.[Name] END, N'') AS [UserName],
    m.[GUID] AS [MaterialGUID],
    s.[UnitFact] AS [UnitFact],
    COALESCE(CASE WHEN @IsLatin = 1 THEN st.[LatinName] ELSE st.[Name] END, N'') AS [StoreName],
    CONVERT(datetime, NULL) AS [ExpireDate]
  FROM [Sums] s
  INNER JOIN [Materials] m ON m.[GUID] = s.[MaterialGUID]
  LEFT JOIN [Users] u ON u.[GUID] = s.[UserKey]
  LEFT JOIN [Stores] st ON st.[GUID] = s.[StoreKey]
  CROSS APPLY (
    SELECT CASE WHEN @TypePrice >= 8
      THEN [dbo].[fnGetCost](m.[GUID], @TypePrice - 8, 0, @Start, @End) * s.[UnitFact]
      ELSE [dbo].[fnMaterialPrice](m.[GUID], @TypePrice, s.[UnitIndex]) END AS [Price]
  ) pr
  WHERE @IsEmptyMaterials = 1 OR COALESCE(s.[Qty], 0) <> 0
  ORDER BY m.[Code]
END
GO
