/*
 * Keeps a SQLite file in the app's database folder open for any number of connections by sharing
 * one SQLiteDatabase for each absolute path in a static, reference-counted map. open reuses the
 * mapped database, or opens a new one when none is open or the file on disk has changed; close
 * decrements the count and closes the database when it reaches zero. query binds typed values
 * through a cursor factory and copies every row into an ArbDbCursor, exec runs a compiled
 * statement, and begin, commit and rollback map onto the SQLiteDatabase transaction calls.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TypeSQL.SQLite2: a database file in the app's database folder. Connections to one file share
 * one SQLiteDatabase (it is thread safe and keeps each thread's transaction apart).
 */
class ArbSQLite extends ArbSQLDriver {

    // One open database a file; a file replaced on disk gets a new one
    private static class Shared {
        /**
         * The database is open while count is above zero; fileKey identifies the file that was
         * opened.
         */
        SQLiteDatabase db;
        Object fileKey;
        int count = 0;
    }

    /**
     * Keyed by absolute path; every read or change is made while synchronized on the map itself.
     */
    private static final Map<String, Shared> openFiles = new HashMap<>();

    private final Context context;
    private final String name;
    /**
     * Set by open; close uses it to find this connection's map entry.
     */
    File file;
    private Shared shared;
    private SQLiteDatabase db;

    ArbSQLite(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Returns the file system's identity for the file, or null when the file system gives none or
     * the attributes cannot be read.
     */
    private static Object getFileKey(File file) {
        try {
            return Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    void open() {
        file = context.getDatabasePath(name);
        File folder = file.getParentFile();
        // Creates a missing folder first, since openOrCreateDatabase does not create folders.
        if (folder != null && !folder.exists())
            folder.mkdirs();
        String path = file.getAbsolutePath();
        synchronized (openFiles) {
            Shared now = openFiles.get(path);
            // A new database opens when there is no entry, it is closed, no file key is known, or
            // the key differs; a replaced entry stays with the connections still holding it, and
            // they close it through their own reference.
            if (now == null || !now.db.isOpen() || now.fileKey == null || !now.fileKey.equals(getFileKey(file))) {
                now = new Shared();
                now.db = SQLiteDatabase.openOrCreateDatabase(file, null);
                now.fileKey = getFileKey(file);
                openFiles.put(path, now);
            }
            // Each open adds one, so each open needs its own close.
            now.count++;
            shared = now;
            db = now.db;
        }
    }

    @Override
    void close() {
        // Returns when not open, so a second close does nothing.
        if (shared == null)
            return;
        synchronized (openFiles) {
            shared.count--;
            if (shared.count <= 0) {
                // The entry is removed only if the map still points to it, since a newer entry for
                // a replaced file may have taken its place.
                if (openFiles.get(file.getAbsolutePath()) == shared)
                    openFiles.remove(file.getAbsolutePath());
                shared.db.close();
            }
        }
        shared = null;
        db = null;
    }

    @Override
    boolean isConnect() {
        return db != null && db.isOpen();
    }

    @Override
    ArbDbCursor query(String sql, final Object[] args) {
        // The factory binds the values with their types (selection args would all be text)
        Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // Binds the typed values on the compiled query before this cursor reads any row;
                // no selection args are passed, so these are the only bindings.
                bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        try {
            String[] columns = c.getColumnNames();
            // The declared column types are not read; every type is left as "".
            String[] types = new String[columns.length];
            for (int i = 0; i < types.length; i++)
                types[i] = "";
            List<Object[]> rows = new ArrayList<>();
            while (c.moveToNext()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each cell keeps its stored type: integer as Long, real as Double, text as
                    // String, blob as byte[] and NULL as null.
                    switch (c.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = c.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = c.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = c.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = c.getBlob(i);
                            break;
                        default:
                            row[i] = null;
                    }
                }
                rows.add(row);
            }
            // All rows are copied first, so the cursor can be closed before the result is used.
            return new ArbDbCursor(columns, types, rows, false);
        } finally {
            c.close();
        }
    }

    /**
     * Parameters are numbered from 1; for example {5L, null, "x"} binds 5 to the first, NULL to
     * the second and "x" to the third, while an Integer is bound as text.
     */
    private static void bind(SQLiteProgram st, Object[] args) {
        if (args == null)
            return;
        for (int i = 0; i < args.length; i++) {
            Object val = args[i];
            if (val == null)
                st.bindNull(i + 1);
            else if (val instanceof Long)
                st.bindLong(i + 1, (Long) val);
            else if (val instanceof Double)
                st.bindDouble(i + 1, (Double) val);
            else if (val instanceof byte[])
                st.bindBlob(i + 1, (byte[]) val);
            else
                st.bindString(i + 1, val.toString());
        }
    }

    @Override
    long exec(String sql, Object[] args, boolean isInsert) {
        // Compiled anew on each call and always closed in finally.
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bind(st, args);
            // executeInsert answers the new row id, or -1 when nothing was inserted;
            // executeUpdateDelete answers the number of rows changed.
            if (isInsert)
                return st.executeInsert();
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    @Override
    void begin() {
        // Each begin must be ended by commit or rollback on the same thread, since SQLiteDatabase
        // ties the transaction to the calling thread.
        db.beginTransaction();
    }

    @Override
    void commit() {
        // With no transaction open, commit does nothing instead of throwing.
        if (!db.inTransaction())
            return;
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    void rollback() {
        // Ending without setTransactionSuccessful undoes the transaction's changes; the null check
        // lets rollback run after close.
        if (db != null && db.inTransaction())
            db.endTransaction();
    }
}
