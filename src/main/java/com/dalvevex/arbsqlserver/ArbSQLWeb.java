/*
 * Runs the driver operations as HTTP POST requests to PHP pages on a server named in the
 * connection. Each call builds a URL-encoded form with the op, database, username, password, any
 * SQL texts and typed arguments, posts it, and takes the reply text after an "OK" first line, or
 * throws for "ERR" and for any other reply. query parses the answer into column names, types and
 * typed rows for an ArbDbCursor, and exec parses a number. open and isConnect send a ping, close
 * and the transaction methods do nothing, and further calls fetch a version, the client IP, upload
 * a file or trigger an image update.
 */
package com.dalvevex.arbsqlserver;

import android.database.SQLException;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * TypeSQL.Web: the SQL is posted to http://<server>/sql.php, or to https:// where the server
 * starts with it (server = host[:port]/path), and the rows come back as text. Every request
 * stands alone, so a transaction is not held between requests; statements that must run
 * together go through execBatch (the history batch).
 *
 * Request: form fields op, sql (repeated for a batch), arg (repeated, typed value), database,
 * username, password. Reply: "OK" or "ERR" on the first line, then the answer. Rows: a line of
 * column names, a line of column types, then a line a row; fields are split by tabs, and a typed
 * value is N (null), I<long>, D<double>, S<text> or B<base64>, with \\, \t, \n, \r escaped.
 */
class ArbSQLWeb extends ArbSQLDriver {

    /**
     * Server, database, username and timeout come from here on every request; the password is held
     * apart and sent with each form.
     */
    private final ArbSQLClass.TConnection connection;
    private final String password;

    ArbSQLWeb(ArbSQLClass.TConnection connection, String password) {
        this.connection = connection;
        this.password = password;
    }

    private String getUrl(String page) {
        String server = connection.server.trim();
        String scheme = "http://";
        if (server.startsWith("https://")) {
            scheme = "https://";
            server = server.substring(8);
        } else if (server.startsWith("http://"))
            server = server.substring(7);
        while (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);
        return scheme + server + "/" + page;
    }

    /**
     * Form-encodes the text as UTF-8, so a space becomes "+" and "&" or "=" cannot split the form.
     */
    private static String encode(String val) throws IOException {
        return URLEncoder.encode(val, "UTF-8");
    }

    // Posts the body and answers the reply after its "OK" line
    private String post(String page, String contentType, byte[] body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(getUrl(page)).openConnection();
        try {
            // The timeout is in seconds; a negative value, or a big sync in progress, gives 0,
            // which HttpURLConnection treats as no limit.
            int timeout = connection.timeout < 0 ? 0 : connection.timeout * 1000;
            if (ArbSQLClient.isBigSync)
                timeout = 0;
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", contentType);
            // Sends a Content-Length header and streams the body instead of buffering it a second
            // time.
            http.setFixedLengthStreamingMode(body.length);
            OutputStream out = http.getOutputStream();
            out.write(body);
            out.close();
            int code = http.getResponseCode();
            // For a 4xx or 5xx status the error stream holds the body; it may be null, which
            // leaves the text empty.
            InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0)
                    data.write(buffer, 0, len);
                in.close();
            }
            String text = new String(data.toByteArray(), StandardCharsets.UTF_8);
            // Example: "OK\n5" answers "5"; "ERR\nno such table" throws SQLException "no such
            // table"; any other first line, such as an HTML error page, throws IOException with
            // the HTTP code.
            int end = text.indexOf('\n');
            String status = end < 0 ? text : text.substring(0, end);
            String answer = end < 0 ? "" : text.substring(end + 1);
            if (status.trim().equals("OK"))
                return answer;
            if (status.trim().equals("ERR"))
                throw new SQLException(answer.trim());
            throw new IOException("HTTP " + code + " from " + getUrl(page));
        } finally {
            // Disconnects on every path, including when writing or reading throws.
            http.disconnect();
        }
    }

    private String postForm(String page, String op, List<String> sql, Object[] args) throws IOException {
        return postForm(page, op, sql, args, "");
    }

    /**
     * extra carries page-specific fields ahead of the common ones; each common field is prefixed
     * with "&", so extra must not end with one.
     */
    private String postForm(String page, String op, List<String> sql, Object[] args, String extra) throws IOException {
        StringBuilder form = new StringBuilder(extra);
        form.append("&op=").append(encode(op));
        form.append("&database=").append(encode(connection.database));
        form.append("&username=").append(encode(connection.username));
        form.append("&password=").append(encode(password));
        // Repeated sql fields keep their order, which is how a batch sends several statements in
        // one request.
        if (sql != null)
            for (String s : sql)
                form.append("&sql=").append(encode(s));
        if (args != null)
            for (Object val : args)
                form.append("&arg=").append(encode(toField(val)));
        return post(page, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> one(String sql) {
        List<String> list = new ArrayList<>();
        list.add(sql);
        return list;
    }

    /**
     * Only Long and Double get numeric tags; other objects go as text, so Integer 5 becomes "S5"
     * and 2.5 becomes "D2.5".
     */
    static String toField(Object val) {
        if (val == null)
            return "N";
        if (val instanceof Long)
            return "I" + val;
        if (val instanceof Double)
            return "D" + val;
        if (val instanceof byte[])
            return "B" + Base64.encodeToString((byte[]) val, Base64.NO_WRAP);
        return "S" + val;
    }

    /**
     * Reads the tag from the first character; "N", an empty field or any other tag gives null, and
     * a bare "S" gives the empty string.
     */
    static Object fromField(String field) {
        if (field.startsWith("I"))
            return Long.parseLong(field.substring(1));
        if (field.startsWith("D"))
            return Double.parseDouble(field.substring(1));
        if (field.startsWith("S"))
            return field.substring(1);
        if (field.startsWith("B"))
            return Base64.decode(field.substring(1), Base64.DEFAULT);
        return null;
    }

    /**
     * Example: "a\tb" written with a backslash and t becomes a real tab between a and b; a doubled
     * backslash becomes one, any other escaped character stands for itself, and a lone trailing
     * backslash is kept.
     */
    static String unescape(String val) {
        if (val.indexOf('\\') < 0)
            return val;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            if (c == '\\' && i + 1 < val.length()) {
                char n = val.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * An empty line yields no fields instead of one empty field; the -1 limit keeps trailing empty
     * fields, so "a<tab>" gives two.
     */
    private static String[] splitLine(String line) {
        if (line.equals(""))
            return new String[0];
        // Splitting comes before unescaping, so a tab escaped inside a value never splits it.
        String[] fields = line.split("\t", -1);
        for (int i = 0; i < fields.length; i++)
            fields[i] = unescape(fields[i]);
        return fields;
    }

    @Override
    void open() throws IOException {
        // Only checks that the server answers "OK" to a ping with these credentials; a failure
        // throws from here.
        postForm("sql.php", "ping", null, null);
    }

    /**
     * Nothing stays open between requests, so there is nothing to release.
     */
    @Override
    void close() {
    }

    @Override
    boolean isConnect() {
        // Any failure, an ERR reply included, is reported as not connected.
        try {
            postForm("sql.php", "ping", null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    ArbDbCursor query(String sql, Object[] args) throws IOException {
        String[] lines = postForm("sql.php", "query", one(sql), args).split("\n", -1);
        String[] columns = splitLine(lines.length > 0 ? lines[0] : "");
        String[] types = splitLine(lines.length > 1 ? lines[1] : "");
        // A type line that does not match the columns is replaced by empty types; for example
        // three columns and a blank type line give three "".
        if (types.length != columns.length)
            types = new String[columns.length];
        for (int i = 0; i < types.length; i++)
            if (types[i] == null)
                types[i] = "";
        List<Object[]> rows = new ArrayList<>();
        // Blank row lines, such as the one after a final newline, are skipped.
        for (int r = 2; r < lines.length; r++) {
            if (lines[r].equals(""))
                continue;
            String[] fields = splitLine(lines[r]);
            Object[] row = new Object[columns.length];
            // A short row leaves its last columns null, and fields beyond the column count are
            // dropped.
            for (int i = 0; i < columns.length && i < fields.length; i++)
                row[i] = fromField(fields[i]);
            rows.add(row);
        }
        return new ArbDbCursor(columns, types, rows, false);
    }

    @Override
    long exec(String sql, Object[] args, boolean isInsert) throws IOException {
        // An empty answer counts as 0; a non-numeric answer throws NumberFormatException.
        String answer = postForm("sql.php", isInsert ? "insert" : "exec", one(sql), args).trim();
        return answer.equals("") ? 0 : Long.parseLong(answer);
    }

    /**
     * Sends every statement in one request, and the reply is checked for OK or ERR but otherwise
     * ignored.
     */
    void execBatch(List<String> sql) throws IOException {
        postForm("sql.php", "batch", sql, null);
    }

    // No transaction spans requests
    @Override
    void begin() {
    }

    @Override
    void commit() {
    }

    @Override
    void rollback() {
    }

    /**
     * The trimmed answer must be an integer, or NumberFormatException is thrown.
     */
    int getVersion() throws IOException {
        return Integer.parseInt(postForm("version.php", "version", null, null).trim());
    }

    String getIP() throws IOException {
        return postForm("ip.php", "ip", null, null).trim();
    }

    /**
     * Reads the whole file into memory, looping because read may return fewer bytes than asked,
     * and stopping early if the file ends sooner.
     */
    void uploadFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int pos = 0;
            while (pos < data.length) {
                int len = in.read(data, pos, data.length - pos);
                if (len < 0)
                    break;
                pos += len;
            }
        } finally {
            in.close();
        }
        // The file name travels in the query string and the body is the raw bytes; the reply still
        // has to start with "OK".
        post("upload.php?name=" + encode(file.getName()), "application/octet-stream", data);
    }

    void updateImages(String table, boolean isReset) throws IOException {
        // Table and reset flag ride in extra, ahead of the common fields; reset goes as "1" or
        // "0".
        postForm("update_images.php", "update_images", null, null, "table=" + encode(table) + "&reset=" + (isReset ? "1" : "0"));
    }
}
