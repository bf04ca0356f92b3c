/*
 * Wraps one database connection behind a common driver chosen from typeSQL: JDBC for MySQL and
 * MSSQL, a web service, a device server, or a local SQLite file. open must succeed first, because
 * every operation goes through getDriver, which throws while no driver is set. Queries return an
 * ArbDbCursor and statements run through exec. Failures pass through error, which writes the
 * message and the SQL to mesSQL. Helpers read single values, build dialect-specific SQL, run
 * versioned scripts, back up SQLite, and batch collected statements.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.SQLException;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbstandard.ArbConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One database connection of any TypeSQL. Errors are thrown as android.database.SQLException
 * (unchecked), except by execute, which answers false.
 */
public class ArbDbSQL {

    public interface OnGetOperation {
        String onGetOperation(String operation, String selectOperation);
    }

    /**
     * typeSQL picks the driver in newDriver and the SQL dialect in the helpers. It is copied from
     * connection.type at construction, so changing connection.type later changes neither.
     */
    public ArbSQLClass.TypeSQL typeSQL;
    public ArbSQLClass.TConnection connection;
    // Set around a bulk copy: a lost connection is then not reopened halfway through it
    public boolean isTransaction = false;
    // false: errors are only written to mesSQL and the log, never shown
    public boolean isMesError = true;
    /**
     * Holds the newest part of the log, at most ArbConst.maxMessage characters (see addMesSQL).
     */
    public String mesSQL = "";

    private final Context context;
    // true: every statement run is written to mesSQL
    private final boolean isDebug;
    /**
     * null while closed or after a failed open.
     */
    private ArbSQLDriver driver = null;
    private OnGetOperation onGetOperation = null;
    /**
     * Statements queued by addHistorySql until executeHistorySql runs them.
     */
    private final List<String> historySql = new ArrayList<>();

    public ArbDbSQL(Context context, ArbSQLClass.TConnection connection, boolean isDebug) {
        this.context = context;
        this.connection = connection;
        this.typeSQL = connection.type;
        this.isDebug = isDebug;
    }

    // A local SQLite database file
    public ArbDbSQL(Context context, String name, boolean isDebug) {
        this.context = context;
        this.connection = new ArbSQLClass.TConnection(0);
        this.connection.type = ArbSQLClass.TypeSQL.SQLite2;
        this.connection.database = name;
        this.connection.text = name;
        this.typeSQL = ArbSQLClass.TypeSQL.SQLite2;
        this.isDebug = isDebug;
    }

    private ArbSQLDriver newDriver() {
        switch (typeSQL) {
            case MySQL:
                // The stored password is decrypted before the driver gets it. MySQL and MSSQL
                // share ArbSQLJdbc and differ only in its last argument.
                return new ArbSQLJdbc(connection, ArbDbGlobal.decrypt(connection.password), false);
            case MSSQL:
                return new ArbSQLJdbc(connection, ArbDbGlobal.decrypt(connection.password), true);
            case Web:
                return new ArbSQLWeb(connection, ArbDbGlobal.decrypt(connection.password));
            case ClientSQL:
                return new ArbSQLClient(connection);
            default:
                // A SQLite connection without a database name is named by its text (as the list of
                // databases opens it), else by its key: Data, Data1, ...
                String name = connection.database.trim();
                if (name.equals(""))
                    name = connection.text.trim();
                if (name.equals(""))
                    name = "Data" + (connection.key > 0 ? Integer.toString(connection.key) : "");
                return new ArbSQLite(context, name);
        }
    }

    public boolean open() {
        // The current driver is closed first, so after a failed open the connection stays closed
        // instead of keeping the old driver.
        close();
        try {
            ArbSQLDriver newDriver = newDriver();
            newDriver.open();
            // The field is set only after open succeeds, so getDriver never hands out a driver
            // that failed to open.
            driver = newDriver;
            return true;
        } catch (Exception e) {
            addMesSQL("open " + typeSQL + " " + connection.server + " " + connection.database + ": " + e);
            ArbSQLGlobal.addError("SQL001", e, isMesError, connection.database);
        }
        return false;
    }

    public void close() {
        if (driver != null)
            driver.close();
        driver = null;
    }

    public boolean checkConnect() {
        if (driver != null && driver.isConnect())
            return true;
        // While isTransaction is set, a dead connection only answers false. Otherwise checkConnect
        // reopens through open, which also answers false, and logs, when that fails.
        if (isTransaction)
            return false;
        return open();
    }

    public boolean checkOptionsExists() {
        try {
            // Any failure answers false, including no open driver or no Options table. The count
            // itself is thrown away.
            getDriver().query("select count(*) as CountRow from Options", null).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void addMesSQL(String mes) {
        ArbSQLGlobal.addMes(mes);
        String all = mesSQL + mes + "\n";
        // Only the newest maxMessage characters are kept, cut from the front, so the oldest lines
        // are lost first.
        if (all.length() > ArbConst.maxMessage)
            all = all.substring(all.length() - ArbConst.maxMessage);
        mesSQL = all;
    }

    public void setOnGetOperation(OnGetOperation onGetOperation) {
        this.onGetOperation = onGetOperation;
    }

    private ArbSQLDriver getDriver() {
        // The field is read once, so the null check and the returned driver are the same object.
        ArbSQLDriver now = driver;
        if (now == null)
            throw new SQLException("Database is not open: " + connection.database);
        return now;
    }

    private SQLException error(String sql, Exception e) {
        // Returns the exception instead of throwing it, so callers write throw error(...) and the
        // compiler sees the method end. An SQLException is passed on as it is; anything else is
        // wrapped, with the original as its cause.
        addMesSQL("Error: " + e.getMessage() + "\n" + sql);
        if (e instanceof SQLException)
            return (SQLException) e;
        return new SQLException(e.getMessage(), e);
    }

    // ====================   SQL  =========================

    // args are bound to the ? marks, 1-based, in order
    public ArbDbCursor rawQuery(String sql, Object... args) {
        if (isDebug)
            addMesSQL(sql);
        try {
            return getDriver().query(sql, toArgs(args));
        } catch (Exception e) {
            throw error(sql, e);
        }
    }

    // Values as the statements bind them: Long, Double, String, byte[] or null
    private static Object[] toArgs(Object[] args) {
        // For example, rawQuery(sql, 5, true, 2.5f) binds 5L, 1L and 2.5. Long, Double, String,
        // byte[], null and any other type pass unchanged. No arguments become null.
        if (args == null || args.length == 0)
            return null;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object val = args[i];
            if (val instanceof Boolean)
                val = ((Boolean) val) ? 1L : 0L;
            else if (val instanceof Integer || val instanceof Short || val instanceof Byte)
                val = ((Number) val).longValue();
            else if (val instanceof Float)
                val = ((Number) val).doubleValue();
            values[i] = val;
        }
        return values;
    }

    long exec(String sql, Object[] args, boolean isInsert) {
        if (isDebug)
            addMesSQL(sql);
        try {
            // The driver's result is returned unchanged; execSQL and execute discard it.
            return getDriver().exec(sql, args, isInsert);
        } catch (Exception e) {
            throw error(sql, e);
        }
    }

    public void execSQL(String sql) {
        exec(sql, null, false);
    }

    public boolean execute(String sql) {
        try {
            // Errors are logged under SQL002 with the SQL and shown only when isMesError is set.
            // The caller gets false and no exception.
            exec(sql, null, false);
            return true;
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL002", e, isMesError, sql);
        }
        return false;
    }

    public ArbDbStatement compileStatement(String sql) {
        return new ArbDbStatement(this, sql);
    }

    public void transactionBegin() {
        try {
            getDriver().begin();
        } catch (Exception e) {
            throw error("begin transaction", e);
        }
    }

    public void transactionSuccess() {
        try {
            getDriver().commit();
        } catch (Exception e) {
            throw error("commit", e);
        }
    }

    public void transactionRollback() {
        try {
            // Rollback never throws. Without a driver it does nothing, and a failure is only noted
            // in mesSQL, so it can be called from a catch block without replacing the error being
            // handled.
            if (driver != null)
                driver.rollback();
        } catch (Exception e) {
            addMesSQL("rollback: " + e);
        }
    }

    // ====================   Values  =========================

    private static String where(String where) {
        // where("ID = 1") gives " where ID = 1". null or blank gives "", so the query has no
        // filter.
        if (where == null || where.trim().equals(""))
            return "";
        return " where " + where;
    }

    public int getCount(String table) {
        return getCount(table, "");
    }

    public int getCount(String table, String where) {
        // getCount("Items", "Qty > 0") runs "select count(*) as CountRow from Items where Qty >
        // 0".
        return getIntSQL("select count(*) as CountRow from " + table + where(where), "CountRow", 0);
    }

    public int getValueMax(String table, String field, String where) {
        // MAX over no matching rows yields one row holding NULL, which gives 0.
        return getIntSQL("select MAX(" + field + ") as ValueMax from " + table + where(where), "ValueMax", 0);
    }

    // The first row only: top 1 on MSSQL, LIMIT 1 elsewhere
    private ArbDbCursor queryFirst(String table, String field, String where) {
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return rawQuery("select top 1 " + field + " from " + table + where(where));
        // queryFirst("Items", "Name", "ID = 2") on MySQL runs "select Name from Items where ID = 2
        // LIMIT 1".
        return rawQuery("select " + field + " from " + table + where(where) + " LIMIT 1");
    }

    // The value of the first row, or null when there is no row
    private Object getFirst(ArbDbCursor cur, int index) {
        try {
            // The cursor starts on row 0, so this reads the first row. A missing row and a NULL
            // value both give null, and the finally closes the cursor on every path.
            if (cur.isAfterLast())
                return null;
            return cur.value(index);
        } finally {
            cur.close();
        }
    }

    public String getValueGuid(String table, String field, String where) {
        Object val = getFirst(queryFirst(table, field, where), 0);
        // No row, NULL or blank gives the zero GUID. MSSQL values are upper-cased, as the cursor
        // does when isUpperGuid is set.
        if (val == null || val.toString().trim().equals(""))
            return ArbDbCursor.zeroGUID;
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return val.toString().trim().toUpperCase(Locale.US);
        return val.toString().trim();
    }

    public String getValueStr(String table, String field, String where, String def) {
        Object val = getFirst(queryFirst(table, field, where), 0);
        // Only a missing row or NULL gives def; an empty string is returned as it is.
        return val == null ? def : val.toString();
    }

    public String getValue(String table, String field, String where, String def) {
        return getValueStr(table, field, where, def);
    }

    public int getValueInt(String table, String field, String where, int def) {
        Object val = getFirst(queryFirst(table, field, where), 0);
        // Text that is not a number gives 0, not def, since def is used only for null.
        return val == null ? def : (int) ArbDbCursor.toLong(val);
    }

    public boolean getValueBool(String table, String field, String where, boolean def) {
        Object val = getFirst(queryFirst(table, field, where), 0);
        // A nonzero number or numeric text is true. Unlike ArbDbCursor.getBool, the text true
        // reads as 0 here and gives false.
        return val == null ? def : ArbDbCursor.toDouble(val) != 0;
    }

    public double getValueDouble(String table, String field, String where, double def) {
        Object val = getFirst(queryFirst(table, field, where), 0);
        return val == null ? def : ArbDbCursor.toDouble(val);
    }

    private Object getFirstSQL(String sql, String column) {
        ArbDbCursor cur = rawQuery(sql);
        // The column is found by name or alias, with case ignored.
        int index = cur.getColumnIndex(column);
        if (index < 0) {
            // The cursor is closed before throwing, and error records the SQL in mesSQL.
            cur.close();
            throw error(sql, new SQLException("No column " + column));
        }
        return getFirst(cur, index);
    }

    public String getValueSQL(String sql, String column, String def) {
        Object val = getFirstSQL(sql, column);
        return val == null ? def : val.toString();
    }

    public double getDoubleSQL(String sql, String column, double def) {
        Object val = getFirstSQL(sql, column);
        return val == null ? def : ArbDbCursor.toDouble(val);
    }

    public int getIntSQL(String sql, String column, int def) {
        Object val = getFirstSQL(sql, column);
        return val == null ? def : (int) ArbDbCursor.toLong(val);
    }

    // a + sep + b as an SQL text expression of this dialect (sep already quoted)
    public String sumFieldString(String a, String sep, String b) {
        // With a = Code, sep = ' - ' and b = Name: MSSQL gives Code + ' - ' + Name, MySQL and Web
        // give CONCAT(Code, ' - ', Name), and the others give Code || ' - ' || Name.
        if (typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            return a + " + " + sep + " + " + b;
        if (typeSQL == ArbSQLClass.TypeSQL.MySQL || typeSQL == ArbSQLClass.TypeSQL.Web)
            return "CONCAT(" + a + ", " + sep + ", " + b + ")";
        return a + " || " + sep + " || " + b;
    }

    public ArbSQLClass.FieldTable[] getFieldTable(String table) {
        List<ArbSQLClass.FieldTable> list = new ArrayList<>();
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2 || typeSQL == ArbSQLClass.TypeSQL.ClientSQL) {
            ArbDbCursor cur = rawQuery("PRAGMA table_info(" + table + ")");
            while (!cur.isAfterLast()) {
                list.add(new ArbSQLClass.FieldTable(cur.getStr("name"), getTypeField(cur.getStr("type"))));
                cur.moveToNext();
            }
            cur.close();
        } else {
            ArbDbCursor cur = rawQuery("select * from " + table + " where 1 = 0");
            for (int i = 0; i < cur.getColumnCount(); i++)
                list.add(new ArbSQLClass.FieldTable(cur.getColumnName(i), getTypeField(cur.types[i])));
            cur.close();
        }
        return list.toArray(new ArbSQLClass.FieldTable[0]);
    }

    static ArbSQLClass.TypeField getTypeField(String type) {
        // The checks run in this order, and the first match decides: UNIQUEIDENTIFIER gives GUID,
        // DATETIME gives DateTime, BIGINT gives Integer, DECIMAL(18,2) gives Double, and
        // VARCHAR(50) or "" gives Text. BIT counts only as the whole type name.
        String t = type.toUpperCase(Locale.US);
        if (t.contains("GUID") || t.contains("UNIQUEIDENTIFIER"))
            return ArbSQLClass.TypeField.GUID;
        if (t.contains("BOOL") || t.equals("BIT"))
            return ArbSQLClass.TypeField.Boolean;
        if (t.contains("DATE") || t.contains("TIME"))
            return ArbSQLClass.TypeField.DateTime;
        if (t.contains("INT"))
            return ArbSQLClass.TypeField.Integer;
        if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB") || t.contains("DEC") || t.contains("NUM") || t.contains("MONEY"))
            return ArbSQLClass.TypeField.Double;
        return ArbSQLClass.TypeField.Text;
    }

    // ====================   Scripts  =========================

    private static final Pattern versionLine = Pattern.compile("^\\s*--\\s*VERSION\\s+(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);

    private String readRaw(int rawId) throws Exception {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0)
                out.write(buffer, 0, len);
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // A leading byte-order mark would otherwise stick to the first statement.
            if (text.startsWith("\uFEFF"))
                text = text.substring(1);
            return text;
        } finally {
            in.close();
        }
    }

    // Statements are split by lines holding only GO; comment lines are dropped
    static List<String> splitScript(String text) {
        List<String> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        // GO is added at the end so the last statement is flushed even when the text does not end
        // with GO. For example, "create table A(x int)\nGO\n-- note\ninsert into A values(1)"
        // gives two statements.
        for (String line : (text + "\nGO").split("\r?\n")) {
            String trim = line.trim();
            if (trim.equalsIgnoreCase("GO")) {
                if (!sql.toString().trim().equals(""))
                    list.add(sql.toString().trim());
                sql.setLength(0);
            } else if (!trim.startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        return list;
    }

    private static boolean isExists(Exception e) {
        String mes = String.valueOf(e.getMessage()).toLowerCase(Locale.US);
        // String.valueOf turns a null message into "null", so the checks still run. The texts
        // matched are those for creating something that already exists, so a rerun script passes
        // over them without logging.
        return mes.contains("already exists") || mes.contains("already an object named") || mes.contains("duplicate column") || mes.contains("duplicate key name");
    }

    // Runs every statement; one that fails is logged and the next runs
    private void runScript(List<String> list) {
        boolean isBegin = false;
        // On SQLite2 all statements run in one transaction, committed in the finally. The other
        // types run each statement on its own.
        if (typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            transactionBegin();
            isBegin = true;
        }
        try {
            for (String sql : list) {
                try {
                    exec(sql, null, false);
                } catch (Exception e) {
                    // Other failures are logged under SQL003 with their SQL, and the loop goes on
                    // to the next statement.
                    if (!isExists(e))
                        ArbSQLGlobal.addError("SQL003", e, isMesError, sql);
                }
            }
        } finally {
            if (isBegin)
                transactionSuccess();
        }
    }

    public void executeFile(int rawId) {
        try {
            runScript(splitScript(readRaw(rawId)));
        } catch (SQLException e) {
            // An SQLException was already recorded by error, so it is rethrown as it is. Other
            // failures, such as a failed read of the resource, are recorded and wrapped.
            throw e;
        } catch (Exception e) {
            throw error("executeFile", e);
        }
    }

    // Runs, in order, the sections "-- VERSION n" with n greater than fromVersionCode
    public void updateFile(int rawId, int fromVersionCode) {
        String text;
        try {
            text = readRaw(rawId);
        } catch (Exception e) {
            throw error("updateFile", e);
        }
        StringBuilder section = new StringBuilder();
        boolean isRun = false;
        // The added "-- VERSION 0" closes the last section. Text before the first VERSION line
        // never runs. With fromVersionCode 3 and sections 2, 3, 4 and 5, sections 4 and 5 run,
        // each as its own script. Sections run in file order, not sorted by number.
        for (String line : (text + "\n-- VERSION 0").split("\r?\n")) {
            Matcher m = versionLine.matcher(line);
            if (m.matches()) {
                if (isRun)
                    runScript(splitScript(section.toString()));
                section.setLength(0);
                // VERSION lines are used up here and never reach splitScript. Each one decides
                // whether the lines after it, up to the next one, will run.
                isRun = Long.parseLong(m.group(1)) > fromVersionCode;
            } else {
                section.append(line).append('\n');
            }
        }
    }

    // ====================   Backup  =========================

    // Copies the SQLite file to target, or into target's name with .zip instead when zip
    public void backupDB(File target, String okMessage, boolean zip) {
        try {
            if (!(getDriver() instanceof ArbSQLite))
                throw new SQLException("backupDB: not a SQLite database");
            ArbSQLite sqlite = (ArbSQLite) getDriver();
            // A full WAL checkpoint writes pending write-ahead log pages into the main file, so
            // the plain file copy below includes recent changes.
            sqlite.query("PRAGMA wal_checkpoint(FULL)", null).close();
            InputStream in = new FileInputStream(sqlite.file);
            try {
                OutputStream out;
                if (zip) {
                    // Target shop.db writes shop.zip beside it, holding one entry named shop.db. A
                    // name with no dot, or with only a leading one as in .db, is kept whole, so
                    // data becomes data.zip.
                    String name = target.getName();
                    if (name.lastIndexOf('.') > 0)
                        name = name.substring(0, name.lastIndexOf('.'));
                    ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(new File(target.getParentFile(), name + ".zip")));
                    zipOut.putNextEntry(new ZipEntry(target.getName()));
                    out = zipOut;
                } else {
                    out = new FileOutputStream(target);
                }
                try {
                    byte[] buffer = new byte[65536];
                    int len;
                    while ((len = in.read(buffer)) > 0)
                        out.write(buffer, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The message is shown only after the whole copy has been written.
            ArbDbGlobal.showMes(okMessage);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw error("backupDB", e);
        }
    }

    // ====================   Device server (ClientSQL)  =========================

    // Answer of the server's OnGetOperation: "o@k", a number, or "err@r"
    public String sendOperation(String method, String value) {
        // Other connection types answer "err@r" without contacting anything. Driver failures are
        // thrown.
        if (!(getDriver() instanceof ArbSQLClient))
            return "err@r";
        try {
            return ((ArbSQLClient) getDriver()).sendOperation(method, value);
        } catch (Exception e) {
            throw error("sendOperation " + method, e);
        }
    }

    // Base64 JPEG of the image from the server, "" when it has none
    public String getImage(String guid) {
        if (!(getDriver() instanceof ArbSQLClient))
            return "";
        try {
            String image = ((ArbSQLClient) getDriver()).getImage(guid);
            // A null answer and "err@r" both become "".
            if (image == null || image.equals("err@r"))
                return "";
            return image;
        } catch (Exception e) {
            throw error("getImage " + guid, e);
        }
    }

    // ====================   Web  =========================

    private ArbSQLWeb getWeb() {
        // Every Web call fails here for any other connection type. The callers rethrow this
        // SQLException unchanged.
        if (!(getDriver() instanceof ArbSQLWeb))
            throw new SQLException("Only a Web connection: " + typeSQL);
        return (ArbSQLWeb) getDriver();
    }

    public int getVersion() {
        try {
            return getWeb().getVersion();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw error("getVersion", e);
        }
    }

    public String getIP() {
        try {
            return getWeb().getIP();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw error("getIP", e);
        }
    }

    public boolean uploadFile(String path) {
        try {
            getWeb().uploadFile(new File(path));
            return true;
        } catch (Exception e) {
            addMesSQL("uploadFile " + path + ": " + e);
            // Failures are logged under SQL004 and answered with false instead of an exception.
            ArbSQLGlobal.addError("SQL004", e, isMesError, path);
        }
        return false;
    }

    // Sets IsImage of the table's rows from the images uploaded to the server; isReset also
    // clears it on rows that have none there
    public void updateImages(String table, boolean isReset) {
        try {
            getWeb().updateImages(table, isReset);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw error("updateImages " + table, e);
        }
    }

    public void clearHistorySql() {
        historySql.clear();
    }

    public void addHistorySql(String sql) {
        historySql.add(sql);
    }

    // Runs the collected statements together: one request and one transaction on Web
    public void executeHistorySql() {
        // The queue is copied and emptied before anything runs, so after a failure its statements
        // are gone and must be added again.
        List<String> list = new ArrayList<>(historySql);
        historySql.clear();
        if (isDebug)
            addMesSQL(list.toString());
        // On Web the whole list goes in one execBatch call, even when it is empty.
        if (getDriver() instanceof ArbSQLWeb) {
            try {
                ((ArbSQLWeb) getDriver()).execBatch(list);
            } catch (Exception e) {
                throw error(list.toString(), e);
            }
            return;
        }
        // The other types run the list in one transaction. The commit runs only after every
        // statement succeeds; any RuntimeException rolls back and is rethrown.
        transactionBegin();
        try {
            for (String sql : list)
                execSQL(sql);
            transactionSuccess();
        } catch (RuntimeException e) {
            transactionRollback();
            throw e;
        }
    }
}
