-- Default rows of a new company database, run by ArbDbSQL.executeFile right after
-- tables_sqlite / tables_mysql / tables_mssql on every database type, so only plain INSERTs with
-- quoted texts, 0/1 flags and 'yyyy-MM-dd HH:mm:ss' dates. The GUIDs the code uses as defaults
-- are fixed here (Setting/ArbDbSetting defaults, Const, AppBills, RecyclingDatabase, CardUsers).
-- Options rows are not seeded: every setting has its default in the code, and Version /
-- VersionCode are written by ArbDbGlobal.openConnection after this script.
-- Format: statements end with a line holding only GO; lines starting with -- are comments.
-- Users
-- Admin user (CardUsers keeps its IsAdmin locked). Password is left empty here: ArbDbGlobal.openConnection stores Global.encrypt("") (ArbAES) after this script, as the users card stores passwords.
INSERT INTO Users (Number, GUID, Code, Name, LatinName, Notes, IsView, Password, IsAdmin, IsDistribution, MaxDiscRate, StoreGUID, CostGUID, BranchGUID, PrinterGUID, Address, Mac, ModifiedDate, UserGUID)
VALUES (1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '1', 'admin', 'admin', '', 1, '', 1, 0, 100, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '', '', '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Currency
-- Default currency (IsDef = 1), as ArbDbRepairDatabase writes it
INSERT INTO Currency (Number, GUID, Code, Name, LatinName, Notes, IsView, PartName, PartLatinName, CurrencyVal, PartPrecision, IsDef, ModifiedDate, UserGUID)
VALUES (1, '9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9', 'USD', 'US Dollar', 'دولار أمريكي', '', 1, 'Cent', 'سنت', 1, 100, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Accounts
-- Final account: balance sheet (RecyclingDatabase accBudget)
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (1, '57CD48F6-B213-4717-A425-90068E56EFCD', '6', 'Balance sheet', 'الميزانية', '', 1, '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Final account: profit and loss
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (2, '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', '7', 'Profit and loss', 'الأرباح والخسائر', '', 1, '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 2, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (3, '7D84BAF3-478F-44EA-825C-7BCBFD83BE33', '1', 'Assets', 'الأصول', '', 1, '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (4, '91079B9B-EDB9-449F-9320-97CC22E5412C', '11', 'Current assets', 'الأصول المتداولة', '', 1, '7D84BAF3-478F-44EA-825C-7BCBFD83BE33', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Cash box: default accountBox (Setting.accBox)
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (5, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '111', 'Cash box', 'الصندوق', '', 1, '91079B9B-EDB9-449F-9320-97CC22E5412C', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Bank: default accountBank (Setting.accBank)
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (6, '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '112', 'Bank', 'البنك', '', 1, '91079B9B-EDB9-449F-9320-97CC22E5412C', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Customers parent: parentCustomerDef / parentCustomerSupplierDef
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (7, 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '113', 'Customers', 'العملاء', '', 1, '91079B9B-EDB9-449F-9320-97CC22E5412C', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 1, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Account of the cash customer
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (8, 'A8710CE7-990D-42D5-9E0F-F9A8A5B2C1FF', '1131', 'Cash customer', 'عميل نقدي', '', 1, 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 1, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (9, '98A78501-696A-4257-9C9D-3EDEF244213D', '2', 'Liabilities', 'الخصوم', '', 1, '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Current liabilities: parent of the net profit account (RecyclingDatabase)
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (10, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '21', 'Current liabilities', 'الخصوم المتداولة', '', 1, '98A78501-696A-4257-9C9D-3EDEF244213D', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Suppliers parent: parentSupplierDef
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (11, '1A1C59D1-7CED-409A-87F6-FA7580CADADB', '211', 'Suppliers', 'الموردون', '', 1, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 2, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Employees parent: parentEmployeeDef
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (12, 'EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48', '212', 'Employees', 'الموظفون', '', 1, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Tax and VAT account of the bill patterns
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (13, 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', '213', 'Taxes', 'الضرائب', '', 1, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Net profit: profit account of the year-end recycling
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (14, 'F8AF61AE-62EA-4569-9E28-9E677CCD9AC9', '214', 'Net profit', 'صافي الربح', '', 1, 'F82E60AD-62EF-4069-9E28-9E576CCD9AC9', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (15, 'EDC49A9C-B9A3-49BF-85B2-6E8D350B8ACE', '3', 'Equity', 'حقوق الملكية', '', 1, '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (16, 'F668EED0-F96C-4487-B604-CDFC9FFEA6BC', '31', 'Capital', 'رأس المال', '', 1, 'EDC49A9C-B9A3-49BF-85B2-6E8D350B8ACE', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Opening balances: first-period account of the year-end recycling
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (17, '7A6A6172-8912-405D-92A5-7059E5464F4F', '32', 'Opening balances', 'رصيد أول المدة', '', 1, 'EDC49A9C-B9A3-49BF-85B2-6E8D350B8ACE', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (18, '5586F240-4D79-46C6-9156-8219D1C651B7', '4', 'Revenues', 'الإيرادات', '', 1, '00000000-0000-0000-0000-000000000000', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (19, 'D9B68331-E2E9-45C6-9BD5-C8591A918441', '41', 'Sales', 'المبيعات', '', 1, '5586F240-4D79-46C6-9156-8219D1C651B7', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (20, 'E485F85C-CDCF-467B-BFFC-1E6D6C0BCD22', '42', 'Sales returns', 'مردودات المبيعات', '', 1, '5586F240-4D79-46C6-9156-8219D1C651B7', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (21, '69144EF6-D381-4DD8-8B55-794FA65C5D74', '43', 'Earned discount', 'الحسم المكتسب', '', 1, '5586F240-4D79-46C6-9156-8219D1C651B7', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (22, '5C0B553A-059D-4541-B83A-76FA68249DFC', '5', 'Expenses', 'المصاريف', '', 1, '00000000-0000-0000-0000-000000000000', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (23, 'FEEF65B4-0AB6-480E-993F-91DC4333AC75', '51', 'Purchases', 'المشتريات', '', 1, '5C0B553A-059D-4541-B83A-76FA68249DFC', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (24, '0F7B3C96-2940-41AA-B08E-E3DA007EFA38', '52', 'Purchases returns', 'مردودات المشتريات', '', 1, '5C0B553A-059D-4541-B83A-76FA68249DFC', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, FinalGUID, Type, TypeBalance, CostGUID, IsForceCostCenter, ModifiedDate, UserGUID)
VALUES (25, '63257873-BCEA-45EE-BC39-779CF540F55F', '53', 'Granted discount', 'الحسم الممنوح', '', 1, '5C0B553A-059D-4541-B83A-76FA68249DFC', '43EF81C9-89E8-4FA7-952A-4C11CF2D8C09', 1, 0, '00000000-0000-0000-0000-000000000000', 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Customers
-- Cash customer (treated as "no customer" by ArbDbSearchEdit and PaperBillPrint)
INSERT INTO Customers (Number, GUID, Code, Name, LatinName, Notes, IsView, AccountGUID, IsViewPos, IsWeb, ModifiedDate, UserGUID)
VALUES (1, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '1', 'Cash customer', 'عميل نقدي', '', 1, 'A8710CE7-990D-42D5-9E0F-F9A8A5B2C1FF', 1, 0, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Stores
-- Default store (AppBills, ManufactureForm)
INSERT INTO Stores (Number, GUID, Code, Name, LatinName, Notes, IsView, ParentGUID, Ord, ModifiedDate, UserGUID)
VALUES (1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '1', 'Main store', 'المستودع الرئيسي', '', 1, '00000000-0000-0000-0000-000000000000', 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Printers
-- Default printer: printersDef, printerLatinBillsDef, printerReportsDef (A4 / system printing)
INSERT INTO Printers (Number, GUID, Code, Name, LatinName, Notes, IsView, Company, Model, Size, Contact, Footer, Server, IsBuzzer, IsOpenDrawer, IsPrintImage, ModifiedDate, UserGUID)
VALUES (1, '8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2', '1', 'Printer', 'الطابعة', '', 1, 0, 0, 2, 1, 3, '', 0, 0, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- BillsPatterns
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, IsAffectCostPrice, IsAffectLastPrice, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (1, '6FEC28CF-9075-4DE4-BF27-E125E62E5F88', '1', 'Purchases', 'فاتورة مشتريات', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 'FEEF65B4-0AB6-480E-993F-91DC4333AC75', '69144EF6-D381-4DD8-8B55-794FA65C5D74', 'FEEF65B4-0AB6-480E-993F-91DC4333AC75', 1, 1, 8, 0, 1, 1, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Sales: billPatternsWeb and the bills of the default POS pattern
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, IsAffectCustPrice, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (2, '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2', '2', 'Sales', 'فاتورة مبيعات', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 'D9B68331-E2E9-45C6-9BD5-C8591A918441', '63257873-BCEA-45EE-BC39-779CF540F55F', 'D9B68331-E2E9-45C6-9BD5-C8591A918441', 1, 6, 1, 0, 1, 2, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, IsAffectCostPrice, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (3, '2F4F2071-FF44-40BD-943A-BB09929769E1', '3', 'Purchases returns', 'مرتجع مشتريات', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, '0F7B3C96-2940-41AA-B08E-E3DA007EFA38', '69144EF6-D381-4DD8-8B55-794FA65C5D74', '0F7B3C96-2940-41AA-B08E-E3DA007EFA38', 1, 8, 2, 0, 1, 3, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefBillAccGUID, DefDiscAccGUID, DefExtraAccGUID, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (4, '5ED240CC-EAF2-422B-B9AA-9E797C6F10F5', '4', 'Sales returns', 'مرتجع مبيعات', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 'E485F85C-CDCF-467B-BFFC-1E6D6C0BCD22', '63257873-BCEA-45EE-BC39-779CF540F55F', 'E485F85C-CDCF-467B-BFFC-1E6D6C0BCD22', 6, 3, 1, 1, 4, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- First period goods: default pattern of the year-end recycling
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefBillAccGUID, IsAffectCostPrice, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (5, '8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2', '5', 'First period goods', 'بضاعة أول المدة', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '7A6A6172-8912-405D-92A5-7059E5464F4F', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, '7A6A6172-8912-405D-92A5-7059E5464F4F', 1, 8, 4, 1, 0, 5, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Settlement in: patternsStoreIn
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (6, '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2', '6', 'Inventory settlement in', 'تسوية مخزون إدخال', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 4, 1, 0, 6, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Settlement out: patternsStoreOut
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (7, '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2', '7', 'Inventory settlement out', 'تسوية مخزون إخراج', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 5, 0, 0, 7, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Manufacture in: patternsReadyProductIn
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, IsAffectCostPrice, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (8, '8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2', '8', 'Manufactured products in', 'إدخال منتجات مصنعة', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 4, 1, 0, 8, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Manufacture out: patternsRawProductsOut
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (9, '8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2', '9', 'Raw materials out', 'إخراج مواد أولية', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 5, 0, 0, 9, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Stores transfer, input side
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (10, '8D9DD7F7-6908-41F7-8D75-8EA4B452BEE2', '10', 'Transfer in', 'إدخال مناقلة', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 4, 1, 0, 10, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Stores transfer, output side
INSERT INTO BillsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, Color1, Color2, DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefTaxAccGUID, DefVatAccGUID, IsAutoWarehouses, IsUnity, IsPrice, IsNotes, IsShowDisc, IsShowExtra, IsShowTax, IsDiscValue, IsDiscRate, IsExtraValue, IsExtraRate, IsShowNumberRegester, DefPayType, DefPrice, BillType, IsInput, IsAutoEntry, Ord, ModifiedDate, UserGUID)
VALUES (11, '07B5A781-5AC3-490B-A956-E31F17C532CA', '11', 'Transfer out', 'إخراج مناقلة', '', 1, 1, -1, -1, '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '35FEBB40-3C8C-4128-B25F-57DA55DB125A', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 'B0778D59-6CDE-4583-B15F-EA9C6B5164BF', 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 5, 0, 0, 11, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- TransferPatterns
-- Stores transfer pattern
INSERT INTO TransferPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, PatternsInGUID, PatternsOutGUID, IsShowSuppliers, Ord, ModifiedDate, UserGUID)
VALUES (1, '1FF6C8C4-15E6-4AEA-BE67-2FAFE4ADE906', '1', 'Stores transfer', 'مناقلة مستودعات', '', 1, '8D9DD7F7-6908-41F7-8D75-8EA4B452BEE2', '07B5A781-5AC3-490B-A956-E31F17C532CA', 0, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- BondsPatterns
-- Opening voucher (Const.bondPatternsOpening)
INSERT INTO BondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, IsFieldDebit, IsFieldCredit, Ord, Color1, Color2, IsFieldAccount, IsFieldNotes, DefAccFaceGUID, ModifiedDate, UserGUID)
VALUES (1, '8DD7CE8C-6299-6CD1-B2DD-99FD4D713CF2', '1', 'Opening voucher', 'القيد الافتتاحي', '', 1, 1, '00000000-0000-0000-0000-000000000000', 1, 1, 1, -1, -1, 1, 1, '00000000-0000-0000-0000-000000000000', '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO BondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, IsFieldDebit, IsFieldCredit, Ord, Color1, Color2, IsFieldAccount, IsFieldNotes, DefAccFaceGUID, ModifiedDate, UserGUID)
VALUES (2, '8892866B-5480-4F9B-8454-A3689BAF0025', '2', 'Journal voucher', 'قيد يومية', '', 1, 1, '00000000-0000-0000-0000-000000000000', 1, 1, 2, -1, -1, 1, 1, '00000000-0000-0000-0000-000000000000', '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Receipt: the face account is credited, the cash box debited
INSERT INTO BondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, IsFieldDebit, IsFieldCredit, Ord, Color1, Color2, IsFieldAccount, IsFieldNotes, DefAccFaceGUID, ModifiedDate, UserGUID)
VALUES (3, '8CB6CFBD-2193-41A2-92BF-5828FD5420FF', '3', 'Receipt voucher', 'سند قبض', '', 1, 2, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', 0, 1, 3, -1, -1, 1, 1, '00000000-0000-0000-0000-000000000000', '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- Payment: the face account is debited, the cash box credited
INSERT INTO BondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, IsFieldDebit, IsFieldCredit, Ord, Color1, Color2, IsFieldAccount, IsFieldNotes, DefAccFaceGUID, ModifiedDate, UserGUID)
VALUES (4, 'CE822C47-583B-42DE-BFA2-0C75C7EDB327', '4', 'Payment voucher', 'سند دفع', '', 1, 2, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', 1, 0, 4, -1, -1, 1, 1, '00000000-0000-0000-0000-000000000000', '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- PosBondsPatterns
INSERT INTO PosBondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Ord, ModifiedDate, UserGUID)
VALUES (1, 'F5A91130-B0DC-4E96-8E9B-2DB374AE0F20', '1', 'POS receipt', 'قبض نقطة البيع', '', 1, 4, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '00000000-0000-0000-0000-000000000000', 1, 0, 1, 1, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
INSERT INTO PosBondsPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, DefAccGUID, DefAccFaceGUID, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, Ord, ModifiedDate, UserGUID)
VALUES (2, '6B041ED8-6487-4750-938C-C070A2077D39', '2', 'POS payment', 'دفع نقطة البيع', '', 1, 4, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '00000000-0000-0000-0000-000000000000', 1, 1, 0, 1, 2, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
-- PosPatterns
-- Default POS pattern: posPatternsDef / posPatternsWeb; the table shows where the restaurant setting is on
INSERT INTO PosPatterns (Number, GUID, Code, Name, LatinName, Notes, IsView, Type, TypeMerge, BillsPatternsGUID, DefCustGUID, StoreGUID, PrinterGUID, InternalVatGUID, DefPrice0, DefPrice1, DefPrice2, DefPrice3, DefPayType, DefPayCust, DefTypeBill, DefTypeBillHost, DefStateBill, DefDisc, DefExtra, DefTax, IsUseTaxRatio, IsShowBarcode, IsShowSearch, IsShowPrint, IsShowPayType, IsShowDisc, IsShowHoldBills, IsShowCloseBills, IsShowDate, IsShowGroupMaster, IsAllowCancel, IsChangePrice, IsUnity, IsBarcode, IsNotes, IsShowTable, Ord, ModifiedDate, UserGUID)
VALUES (1, '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2', '1', 'Point of sale', 'نقطة البيع', '', 1, 0, 0, '8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2', 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '8DC7CF8C-527C-5CD9-C2DD-E9FD4D713CF2', '8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2', '00000000-0000-0000-0000-000000000000', 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, '2015-10-06 16:21:02', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2')
GO
