package com.dalvevex.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {

    // The ordinal is the Type code of table db: 0 SQLite, 1 MySQL, 2 MSSQL, 3 Web, 4 client of a device server.
    public enum TypeSQL {
        SQLite2, MySQL, MSSQL, Web, ClientSQL
    }

    public enum TypeField {
        Text, Integer, Double, DateTime, Boolean, GUID
    }

    public static class TConnection {
        public int key;
        public TypeSQL type = TypeSQL.SQLite2;
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        // Stored encrypted (ArbDbGlobal.encrypt)
        public String password = "";
        public int port = 0;
        // Seconds; -1 = no limit
        public int timeout = 30;

        public TConnection(int key) {
            this.key = key;
        }
    }

    // A device connected to an ArbSQLServer
    public static class ClientSQL {
        public String ip = "";
        public String name = "";
        public String database = "";
        public String date = "";
        public ArbDbSQL con = null;
        Socket socket = null;
    }

    public static class FieldTable {
        public String Name;
        public TypeField Type;

        public FieldTable(String name, TypeField type) {
            this.Name = name;
            this.Type = type;
        }
    }
}
