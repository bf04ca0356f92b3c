-- Tables of the web shop that the web stand-in (WebSqlServer) serves, in MySQL/MariaDB: the
-- columns the app writes and reads through Global.conShop (ExportWeb, ImportOrdersWeb,
-- ImportPaymentWeb, ImportCustomersWeb, POS). Tables the app only empties keep just an ID.
-- mysql -uroot -proot shop < stubs/com/dalvevex/webstub/shop.sql
create table if not exists customers (Number int, GUID varchar(36) primary key, Name varchar(250), LatinName varchar(250), IsActive int, Password varchar(250), Address varchar(250), Address2 varchar(250), Email varchar(250), Phone varchar(50), Mobile varchar(50), WebSite varchar(250), Notes text, Fingerprint varchar(250), Flag int default 0);
create table if not exists groups (Number int, GUID varchar(36) primary key, Name varchar(250), LatinName varchar(250), ParentGUID varchar(36), IsImage int, IsView int, ord int);
create table if not exists mats (Number int, GUID varchar(36) primary key, Name varchar(250), LatinName varchar(250), Notes text, DefUnit int, Unity varchar(50), Unit2 varchar(50), Unit3 varchar(50), Unit4 varchar(50), Unit5 varchar(50), Barcode varchar(100), Barcode2 varchar(100), Barcode3 varchar(100), Barcode4 varchar(100), Barcode5 varchar(100), Unit2Fact double, Unit3Fact double, Unit4Fact double, Unit5Fact double, Price double, Price2 double, Price3 double, Price4 double, Price5 double, Offer double, Offer2 double, Offer3 double, Offer4 double, Offer5 double, Size varchar(50), Qty double, GroupGUID varchar(36), IsImage int, IsView int, ord int);
create table if not exists gallery (Number int, GUID varchar(36) primary key, Name varchar(250), LatinName varchar(250), MaterialGUID varchar(36), IsImage int, IsView int, ord int);
create table if not exists options (KeyName varchar(100) primary key, Name text);
create table if not exists orders (ID int auto_increment primary key, CustGUID varchar(36), PayType int, BillGUID varchar(36), Date datetime, Notes text, AddressID int default 0, IsEnable int default 1);
create table if not exists orderitems (ID int auto_increment primary key, OrderID int, MatGUID varchar(36), Qty double, Price double, Unity int default 0, Notes text);
create table if not exists payments (ID int auto_increment primary key, CustGUID varchar(36), BillGUID varchar(36), Reference varchar(250), Money double);
create table if not exists statebill (BillGUID varchar(36) primary key, State int, Notes text);
create table if not exists register (ID int auto_increment primary key);
create table if not exists requests (ID int auto_increment primary key);
create table if not exists branches (ID int auto_increment primary key);
create table if not exists last_order (ID int auto_increment primary key);
create table if not exists last_orderitems (ID int auto_increment primary key);
