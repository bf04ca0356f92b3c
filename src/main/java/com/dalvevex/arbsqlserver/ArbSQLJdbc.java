/*
 * Runs SQL on a MariaDB/MySQL or SQL Server connection and copies each result fully into an
 * ArbDbCursor through readResult and toValue. open must succeed before query, exec or the
 * transaction calls, which all use the jdbc field. Calls with arguments reuse a prepared statement
 * per SQL text from a cache limited to maxStatements, while calls without arguments use a
 * short-lived statement. Transactions nest through the depth counter, and every overridden method
 * is synchronized on the instance.
 */
package com.dalvevex.arbsqlserver;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * TypeSQL.MySQL (MariaDB Connector/J) and TypeSQL.MSSQL (jTDS) over JDBC.
 */
class ArbSQLJdbc extends ArbSQLDriver {

    /**
     * Limit of the statement cache; putting the 33rd distinct SQL text closes and drops the least
     * recently used statement.
     */
    private static final int maxStatements = 32;

    private final ArbSQLClass.TConnection connection;
    private final String password;
    private final boolean isMSSQL;
    private Connection jdbc;
    private int depth = 0;
    /**
     * The true flag orders entries by access, so get in prepare refreshes an entry and the eldest
     * entry is the least recently used one.
     */
    private final LinkedHashMap<String, PreparedStatement> statements = new LinkedHashMap<String, PreparedStatement>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PreparedStatement> eldest) {
            if (size() <= maxStatements)
                return false;
            try {
                eldest.getValue().close();
            } catch (Exception e) {
                // already closed with its connection
            }
            return true;
        }
    };

    ArbSQLJdbc(ArbSQLClass.TConnection connection, String password, boolean isMSSQL) {
        this.connection = connection;
        this.password = password;
        this.isMSSQL = isMSSQL;
    }

    @Override
    synchronized void open() throws Exception {
        // A port of 0 or less falls back to the server's standard port (1433 or 3306), and a
        // negative timeout becomes 0.
        String host = connection.server.trim();
        int port = connection.port > 0 ? connection.port : (isMSSQL ? 1433 : 3306);
        int timeout = connection.timeout < 0 ? 0 : connection.timeout;
        Properties properties = new Properties();
        properties.setProperty("user", connection.username);
        properties.setProperty("password", password);
        if (isMSSQL) {
            String url = "jdbc:jtds:sqlserver://";
            // A host written as "server\\instance" is split so that jTDS gets the named instance
            // as a separate property.
            int slash = host.indexOf('\\');
            if (slash >= 0) {
                properties.setProperty("instance", host.substring(slash + 1));
                host = host.substring(0, slash);
            }
            url += host + ":" + port + "/" + connection.database;
            // jTDS takes these timeouts in seconds, whereas MariaDB takes milliseconds, hence the
            // *1000 below (15 becomes "15000").
            properties.setProperty("loginTimeout", Integer.toString(timeout));
            properties.setProperty("socketTimeout", Integer.toString(timeout));
            jdbc = new net.sourceforge.jtds.jdbc.Driver().connect(url, properties);
        } else {
            String url = "jdbc:mariadb://" + host + ":" + port + "/" + connection.database;
            properties.setProperty("connectTimeout", Integer.toString(timeout * 1000));
            properties.setProperty("socketTimeout", Integer.toString(timeout * 1000));
            jdbc = new org.mariadb.jdbc.Driver().connect(url, properties);
        }
        // Driver.connect answers null when it does not accept the URL.
        if (jdbc == null)
            throw new java.sql.SQLException("No JDBC connection to " + host);
        // A fresh connection starts in auto-commit, so no transaction level carries over.
        depth = 0;
    }

    @Override
    synchronized void close() {
        // Cached statements belong to the old connection; clearing the cache makes prepare create
        // new ones after the next open.
        statements.clear();
        try {
            if (jdbc != null)
                jdbc.close();
        } catch (Exception e) {
            // nothing left to release
        }
        // With jdbc null, isConnect answers false and rollback does nothing.
        jdbc = null;
    }

    @Override
    synchronized boolean isConnect() {
        if (jdbc == null)
            return false;
        try {
            // Any failure of a trivial round trip to the server counts as a lost connection.
            query("select 1", null).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    synchronized ArbDbCursor query(String sql, Object[] args) throws Exception {
        // Without arguments a plain statement is used and closed in the finally block; with
        // arguments the cached prepared statement stays open for reuse.
        boolean isArgs = args != null && args.length > 0;
        // A prepared statement stays open in the cache
        Statement st = isArgs ? prepare(sql, args) : jdbc.createStatement();
        try {
            boolean isResult = isArgs ? ((PreparedStatement) st).execute() : st.execute(sql);
            // Skips leading update counts until a result set appears or getUpdateCount answers -1,
            // which marks the end of all results.
            while (!isResult && st.getUpdateCount() != -1)
                isResult = st.getMoreResults();
            if (!isResult)
                return new ArbDbCursor(new String[0], new String[0], new ArrayList<Object[]>(), isMSSQL);
            return readResult(st.getResultSet(), isMSSQL);
        } finally {
            if (!isArgs)
                st.close();
        }
    }

    /**
     * Reads every row into memory using 1-based JDBC column indexes, then closes the result set;
     * query passes isMSSQL as isUpperGuid.
     */
    static ArbDbCursor readResult(ResultSet rs, boolean isUpperGuid) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        int count = meta.getColumnCount();
        String[] columns = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            columns[i] = meta.getColumnLabel(i + 1);
            // String.valueOf turns a missing type name into the text "null".
            types[i] = String.valueOf(meta.getColumnTypeName(i + 1));
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++)
                row[i] = toValue(rs.getObject(i + 1));
            rows.add(row);
        }
        rs.close();
        return new ArbDbCursor(columns, types, rows, isUpperGuid);
    }

    // JDBC values as the cursor keeps them: Long, Double, String, byte[] or null
    static Object toValue(Object val) throws Exception {
        if (val == null)
            return null;
        if (val instanceof Boolean)
            return ((Boolean) val) ? 1L : 0L;
        if (val instanceof Byte || val instanceof Short || val instanceof Integer || val instanceof Long || val instanceof BigInteger)
            return ((Number) val).longValue();
        if (val instanceof BigDecimal) {
            BigDecimal dec = (BigDecimal) val;
            // A scale of 0 or less keeps the value whole: 1200 becomes 1200L, while 12.50 (scale
            // 2) becomes 12.5.
            if (dec.scale() <= 0)
                return dec.longValue();
            return dec.doubleValue();
        }
        if (val instanceof Number)
            return ((Number) val).doubleValue();
        // Date and time values become text in the same layout that getDateTimeNow uses, and a date
        // alone gets " 00:00:00".
        if (val instanceof java.sql.Timestamp)
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(val);
        if (val instanceof java.sql.Date)
            return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(val);
        if (val instanceof java.sql.Time)
            return new SimpleDateFormat("HH:mm:ss", Locale.US).format(val);
        if (val instanceof LocalDateTime)
            return ((LocalDateTime) val).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (val instanceof LocalDate)
            return ((LocalDate) val).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + " 00:00:00";
        if (val instanceof LocalTime)
            return ((LocalTime) val).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        if (val instanceof byte[])
            return val;
        if (val instanceof Blob) {
            Blob blob = (Blob) val;
            // The blob length is cast to int before the whole content is read.
            return blob.getBytes(1, (int) blob.length());
        }
        if (val instanceof Clob) {
            Clob clob = (Clob) val;
            return clob.getSubString(1, (int) clob.length());
        }
        return val.toString();
    }

    @Override
    synchronized long exec(String sql, Object[] args, boolean isInsert) throws Exception {
        // Without arguments the update count is read from the statement; it is -1 when the SQL
        // produced a result set, which Math.max turns into 0.
        if (args == null || args.length == 0) {
            Statement st = jdbc.createStatement();
            try {
                st.execute(sql);
                if (isInsert)
                    return lastId();
                return Math.max(st.getUpdateCount(), 0);
            } finally {
                st.close();
            }
        }
        // With arguments, executeUpdate on the cached statement gives the changed row count.
        long count = prepare(sql, args).executeUpdate();
        return isInsert ? lastId() : count;
    }

    // The id of the row last inserted on this connection
    private long lastId() throws Exception {
        Statement st = jdbc.createStatement();
        try {
            // Runs on the same connection right after the insert; when no row comes back the
            // answer is 0.
            ResultSet rs = st.executeQuery(isMSSQL ? "select @@identity" : "select last_insert_id()");
            return rs.next() ? rs.getLong(1) : 0;
        } finally {
            st.close();
        }
    }

    // The cached statement of the sql with the values bound
    private PreparedStatement prepare(String sql, Object[] args) throws Exception {
        // Looks up the statement by the exact SQL text, so texts that differ only in spacing get
        // separate entries.
        PreparedStatement st = statements.get(sql);
        if (st == null) {
            st = jdbc.prepareStatement(sql);
            statements.put(sql, st);
        }
        for (int i = 0; i < args.length; i++) {
            Object val = args[i];
            // Binds each argument by its Java type: a null binds as VARCHAR, and types other than
            // Long, Double and byte[] bind as text (Integer 5 binds as "5").
            if (val == null)
                st.setNull(i + 1, Types.VARCHAR);
            else if (val instanceof Long)
                st.setLong(i + 1, (Long) val);
            else if (val instanceof Double)
                st.setDouble(i + 1, (Double) val);
            else if (val instanceof byte[])
                st.setBytes(i + 1, (byte[]) val);
            else
                st.setString(i + 1, val.toString());
        }
        return st;
    }

    @Override
    synchronized void begin() throws Exception {
        // Only the outermost begin turns off auto-commit: after begin, begin, commit, commit, only
        // the second commit commits.
        if (depth == 0)
            jdbc.setAutoCommit(false);
        depth++;
    }

    @Override
    synchronized void commit() throws Exception {
        // A commit without a matching begin is ignored.
        if (depth == 0)
            return;
        if (depth == 1) {
            jdbc.commit();
            jdbc.setAutoCommit(true);
        }
        depth--;
    }

    @Override
    synchronized void rollback() throws Exception {
        // A rollback at any level undoes the whole outer transaction and resets depth to 0, so any
        // later commit of the outer levels does nothing.
        if (depth == 0 || jdbc == null)
            return;
        depth = 0;
        jdbc.rollback();
        jdbc.setAutoCommit(true);
    }
}
