// Stand-in for the web server (PHP pages on MySQL) that TypeSQL.Web connections talk to: it runs the posted SQL on a MariaDB database.
package com.dalvevex.webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Pages (any path ending in the name, e.g. /shop/sql.php):
 * sql.php      op=ping | query | exec | insert | batch, sql (repeated for batch), arg (repeated)
 * version.php  the version given at start
 * ip.php       the caller's address
 * upload.php   ?name=file, body = the file; kept in folder/images
 * update_images.php  table, reset: IsImage = 1 for rows whose GUID has an uploaded image
 * Replies: "OK" or "ERR" on the first line, then the answer (format in ArbSQLWeb).
 * Start: java -cp <classes>:<mariadb-java-client.jar> com.dalvevex.webstub.WebSqlServer database [port] [folder] [version]
 */
public class WebSqlServer {

    private static final String mariaDB = "jdbc:mariadb://127.0.0.1:3306/";

    private final String database;
    private final int port;
    private final File folder;
    private final int version;
    private HttpServer server;
    private Connection jdbc;

    public WebSqlServer(String database, int port, File folder, int version) {
        this.database = database;
        this.port = port;
        this.folder = folder;
        this.version = version;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("WebSqlServer database [port=8080] [folder=web_stub] [version=0]");
            return;
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        File folder = new File(args.length > 2 ? args[2] : "web_stub");
        int version = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        WebSqlServer web = new WebSqlServer(args[0], port, folder, version);
        port = web.start();
        System.out.println("Web stand-in on http://127.0.0.1:" + port + "/ database " + args[0]);
    }

    // Answers the port it listens on (port 0 = any free one)
    public int start() throws Exception {
        connect();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        try {
            if (jdbc != null)
                jdbc.close();
        } catch (Exception e) {
            // closing anyway
        }
    }

    private Connection open(String db) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("user", "root");
        properties.setProperty("password", "root");
        return new org.mariadb.jdbc.Driver().connect(mariaDB + db, properties);
    }

    private void connect() throws Exception {
        if (!database.matches("[A-Za-z0-9_]+"))
            throw new IllegalArgumentException("Database name: " + database);
        Connection admin = open("");
        try {
            admin.createStatement().execute("create database if not exists `" + database + "`");
        } finally {
            admin.close();
        }
        jdbc = open(database);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String page = path.substring(path.lastIndexOf('/') + 1);
            Map<String, List<String>> form = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), form);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            if (jdbc == null || !jdbc.isValid(2))
                jdbc = open(database);
            if (page.equals("sql.php"))
                answer = sql(form);
            else if (page.equals("version.php"))
                answer = Integer.toString(version);
            else if (page.equals("ip.php"))
                answer = exchange.getRemoteAddress().getAddress().getHostAddress();
            else if (page.equals("upload.php"))
                answer = upload(first(form, "name"), body);
            else if (page.equals("update_images.php"))
                answer = updateImages(first(form, "table"), first(form, "reset").equals("1"));
            else
                throw new IllegalArgumentException("No page " + path);
            answer = "OK\n" + answer;
        } catch (Exception e) {
            answer = "ERR\n" + e.getMessage();
        }
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0)
            out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, List<String>> form) throws IOException {
        if (text == null)
            return;
        for (String pair : text.split("&")) {
            if (pair.equals(""))
                continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(val);
        }
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> list = form.get(name);
        return list == null || list.isEmpty() ? "" : list.get(0);
    }

    // ====================   sql.php  =========================

    private String sql(Map<String, List<String>> form) throws Exception {
        String op = first(form, "op");
        List<String> sql = form.getOrDefault("sql", new ArrayList<>());
        List<String> args = form.getOrDefault("arg", new ArrayList<>());
        if (op.equals("ping"))
            return "";
        if (op.equals("query"))
            return query(sql.get(0), args);
        if (op.equals("exec") || op.equals("insert"))
            return Long.toString(exec(sql.get(0), args, op.equals("insert")));
        if (op.equals("batch")) {
            jdbc.setAutoCommit(false);
            try {
                for (String s : sql)
                    exec(s, new ArrayList<>(), false);
                jdbc.commit();
            } catch (Exception e) {
                jdbc.rollback();
                throw e;
            } finally {
                jdbc.setAutoCommit(true);
            }
            return "";
        }
        throw new IllegalArgumentException("No op " + op);
    }

    private Statement prepare(String sql, List<String> args, boolean isKeys) throws Exception {
        if (args.isEmpty())
            return jdbc.createStatement();
        PreparedStatement st = isKeys ? jdbc.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : jdbc.prepareStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            String field = args.get(i);
            char type = field.isEmpty() ? 'N' : field.charAt(0);
            String val = field.isEmpty() ? "" : field.substring(1);
            if (type == 'I')
                st.setLong(i + 1, Long.parseLong(val));
            else if (type == 'D')
                st.setDouble(i + 1, Double.parseDouble(val));
            else if (type == 'S')
                st.setString(i + 1, val);
            else if (type == 'B')
                st.setBytes(i + 1, Base64.getDecoder().decode(val));
            else
                st.setNull(i + 1, Types.VARCHAR);
        }
        return st;
    }

    private boolean run(Statement st, String sql, boolean isKeys) throws Exception {
        if (st instanceof PreparedStatement)
            return ((PreparedStatement) st).execute();
        if (isKeys)
            return st.execute(sql, Statement.RETURN_GENERATED_KEYS);
        return st.execute(sql);
    }

    private long exec(String sql, List<String> args, boolean isInsert) throws Exception {
        Statement st = prepare(sql, args, isInsert);
        try {
            run(st, sql, isInsert);
            if (isInsert) {
                ResultSet keys = st.getGeneratedKeys();
                if (keys != null && keys.next())
                    return keys.getLong(1);
            }
            return Math.max(st.getUpdateCount(), 0);
        } finally {
            st.close();
        }
    }

    private String query(String sql, List<String> args) throws Exception {
        Statement st = prepare(sql, args, false);
        try {
            boolean isResult = run(st, sql, false);
            while (!isResult && st.getUpdateCount() != -1)
                isResult = st.getMoreResults();
            if (!isResult)
                return "\n\n";
            ResultSet rs = st.getResultSet();
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            StringBuilder out = new StringBuilder();
            for (int i = 1; i <= count; i++)
                out.append(i > 1 ? "\t" : "").append(escape(meta.getColumnLabel(i)));
            out.append('\n');
            for (int i = 1; i <= count; i++)
                out.append(i > 1 ? "\t" : "").append(escape(String.valueOf(meta.getColumnTypeName(i))));
            out.append('\n');
            while (rs.next()) {
                for (int i = 1; i <= count; i++)
                    out.append(i > 1 ? "\t" : "").append(field(rs.getObject(i)));
                out.append('\n');
            }
            rs.close();
            return out.toString();
        } finally {
            st.close();
        }
    }

    private static String escape(String val) {
        return val.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String field(Object val) throws Exception {
        if (val == null)
            return "N";
        if (val instanceof Boolean)
            return ((Boolean) val) ? "I1" : "I0";
        if (val instanceof Byte || val instanceof Short || val instanceof Integer || val instanceof Long || val instanceof BigInteger)
            return "I" + ((Number) val).longValue();
        if (val instanceof BigDecimal) {
            BigDecimal dec = (BigDecimal) val;
            return dec.scale() <= 0 ? "I" + dec.longValue() : "D" + dec.doubleValue();
        }
        if (val instanceof Number)
            return "D" + ((Number) val).doubleValue();
        if (val instanceof byte[])
            return "B" + Base64.getEncoder().encodeToString((byte[]) val);
        if (val instanceof Blob) {
            Blob blob = (Blob) val;
            return "B" + Base64.getEncoder().encodeToString(blob.getBytes(1, (int) blob.length()));
        }
        String text;
        if (val instanceof java.sql.Timestamp)
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(val);
        else if (val instanceof java.sql.Date)
            text = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(val);
        else if (val instanceof java.sql.Time)
            text = new SimpleDateFormat("HH:mm:ss", Locale.US).format(val);
        else if (val instanceof LocalDateTime)
            text = ((LocalDateTime) val).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        else if (val instanceof LocalDate)
            text = ((LocalDate) val).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")) + " 00:00:00";
        else if (val instanceof LocalTime)
            text = ((LocalTime) val).format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        else if (val instanceof Clob)
            text = ((Clob) val).getSubString(1, (int) ((Clob) val).length());
        else
            text = val.toString();
        return "S" + escape(text);
    }

    // ====================   Images  =========================

    private File getImages() {
        File images = new File(folder, "images");
        images.mkdirs();
        return images;
    }

    private String upload(String name, byte[] body) throws Exception {
        name = new File(name).getName();
        if (name.equals(""))
            throw new IllegalArgumentException("No file name");
        FileOutputStream out = new FileOutputStream(new File(getImages(), name));
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return "";
    }

    // An image belongs to the row whose GUID is its file name up to the first dot
    private String updateImages(String table, boolean isReset) throws Exception {
        if (!table.matches("[A-Za-z0-9_]+"))
            throw new IllegalArgumentException("Table name: " + table);
        List<String> found = new ArrayList<>();
        String[] files = getImages().list();
        if (files != null)
            for (String file : files)
                found.add((file.indexOf('.') < 0 ? file : file.substring(0, file.indexOf('.'))).toUpperCase(Locale.US));
        List<String> guids = new ArrayList<>();
        Statement select = jdbc.createStatement();
        try {
            ResultSet rs = select.executeQuery("select GUID from " + table);
            while (rs.next())
                guids.add(rs.getString(1));
        } finally {
            select.close();
        }
        int count = 0;
        PreparedStatement update = jdbc.prepareStatement("update " + table + " set IsImage = ? where GUID = ?");
        try {
            for (String guid : guids) {
                boolean isImage = guid != null && found.contains(guid.toUpperCase(Locale.US));
                if (!isImage && !isReset)
                    continue;
                update.setInt(1, isImage ? 1 : 0);
                update.setString(2, guid);
                count += update.executeUpdate();
            }
        } finally {
            update.close();
        }
        return Integer.toString(count);
    }
}
