-- List of company databases (local SQLite file "Database", ArbDbGlobal.openConnectionDB1).
-- db: one row per connection; Type 0 SQLite, 1 MySQL, 2 MSSQL, 3 Web, 4 device-server client;
-- Password holds ArbDbGlobal.encrypt of the password. Options(key, Name) holds key 'Version'.
-- Format: statements end with a line holding only GO; lines starting with -- are comments.
CREATE TABLE db (
  Number INTEGER DEFAULT 0,
  GUID GUID NOT NULL PRIMARY KEY,
  Text TEXT DEFAULT '',
  Server TEXT DEFAULT '',
  [Database] TEXT DEFAULT '',
  Username TEXT DEFAULT '',
  Password TEXT DEFAULT '',
  Date DATETIME,
  Type INTEGER DEFAULT 0,
  IsView BOOLEAN DEFAULT 1,
  Port INTEGER DEFAULT 0
)
GO
CREATE TABLE Options (
  key TEXT,
  Name TEXT
)
GO
