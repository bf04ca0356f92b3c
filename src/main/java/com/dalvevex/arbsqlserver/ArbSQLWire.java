/*
 * Encodes and decodes the binary protocol used on the TCP connection between ArbSQLClient and
 * ArbSQLServer, with DataOutputStream and DataInputStream, so numbers are big-endian. Each write
 * method has a matching read method, and both ends must call them in the same order, since nothing
 * but the op byte marks where a field starts. Values carry a one-byte type tag, and a cursor goes
 * as its column count, a name and type for each column, its row count, and then every value row by
 * row.
 */
package com.dalvevex.arbsqlserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The protocol between ArbSQLClient and ArbSQLServer over one TCP connection. A request is an
 * op byte and its fields; the reply is a status byte (replyOK, or replyError and a message)
 * and the op's answer. Texts are an int length (-1 = null) and UTF-8 bytes.
 */
class ArbSQLWire {

    /**
     * Op codes sent as the first byte of a request; the reader rejects any other value.
     */
    static final byte opHello = 1;       // name, database
    static final byte opQuery = 2;       // sql, values -> cursor
    static final byte opExec = 3;        // sql, isInsert, values -> long
    static final byte opBegin = 4;
    static final byte opCommit = 5;
    static final byte opRollback = 6;
    static final byte opPing = 7;
    static final byte opOperation = 8;   // method, value -> text
    static final byte opImage = 9;       // guid -> text

    static final byte replyOK = 0;
    static final byte replyError = 1;

    /**
     * Type tags written before each value; readValue throws on any other tag.
     */
    private static final byte typeNull = 0;
    private static final byte typeLong = 1;
    private static final byte typeDouble = 2;
    private static final byte typeText = 3;
    private static final byte typeBytes = 4;

    /**
     * Example: "ab" is written as the int 2 and then the two bytes; null is the int -1 with no
     * bytes.
     */
    static void writeStr(DataOutputStream out, String val) throws IOException {
        if (val == null) {
            out.writeInt(-1);
            return;
        }
        byte[] data = val.getBytes(StandardCharsets.UTF_8);
        out.writeInt(data.length);
        out.write(data);
    }

    /**
     * Any negative length reads as null; readFully waits for all len bytes and throws EOFException
     * if the stream ends first.
     */
    static String readStr(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0)
            return null;
        byte[] data = new byte[len];
        in.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Only Long and Double keep a numeric type; any other object, such as an Integer 7, is sent as
     * the text "7" and read back as a String.
     */
    static void writeValue(DataOutputStream out, Object val) throws IOException {
        if (val == null) {
            out.writeByte(typeNull);
        } else if (val instanceof Long) {
            out.writeByte(typeLong);
            out.writeLong((Long) val);
        } else if (val instanceof Double) {
            out.writeByte(typeDouble);
            out.writeDouble((Double) val);
        } else if (val instanceof byte[]) {
            out.writeByte(typeBytes);
            out.writeInt(((byte[]) val).length);
            out.write((byte[]) val);
        } else {
            out.writeByte(typeText);
            writeStr(out, val.toString());
        }
    }

    static Object readValue(DataInputStream in) throws IOException {
        byte type = in.readByte();
        switch (type) {
            case typeNull:
                return null;
            case typeLong:
                return in.readLong();
            case typeDouble:
                return in.readDouble();
            case typeBytes:
                // The byte length is read before the array is allocated, then filled completely.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return data;
            case typeText:
                return readStr(in);
            default:
                throw new IOException("Bad value type " + type);
        }
    }

    /**
     * A null array is written as a count of 0 and read back as an empty array, not null.
     */
    static void writeValues(DataOutputStream out, Object[] values) throws IOException {
        if (values == null) {
            out.writeInt(0);
            return;
        }
        out.writeInt(values.length);
        for (Object val : values)
            writeValue(out, val);
    }

    static Object[] readValues(DataInputStream in) throws IOException {
        Object[] values = new Object[in.readInt()];
        for (int i = 0; i < values.length; i++)
            values[i] = readValue(in);
        return values;
    }

    /**
     * Each row must hold exactly columns.length values, since readCursor reads that many per row
     * to stay in step.
     */
    static void writeCursor(DataOutputStream out, ArbDbCursor cur) throws IOException {
        out.writeInt(cur.columns.length);
        for (int i = 0; i < cur.columns.length; i++) {
            writeStr(out, cur.columns[i]);
            writeStr(out, cur.types[i]);
        }
        out.writeInt(cur.rows.size());
        for (Object[] row : cur.rows)
            for (Object val : row)
                writeValue(out, val);
    }

    /**
     * isUpperGuid is not sent on the wire; the reading side supplies it to the ArbDbCursor.
     */
    static ArbDbCursor readCursor(DataInputStream in, boolean isUpperGuid) throws IOException {
        int count = in.readInt();
        String[] columns = new String[count];
        String[] types = new String[count];
        for (int i = 0; i < count; i++) {
            columns[i] = readStr(in);
            types[i] = readStr(in);
        }
        int rowCount = in.readInt();
        // The row count also sizes the list up front.
        List<Object[]> rows = new ArrayList<>(rowCount);
        for (int r = 0; r < rowCount; r++) {
            Object[] row = new Object[count];
            for (int i = 0; i < count; i++)
                row[i] = readValue(in);
            rows.add(row);
        }
        return new ArbDbCursor(columns, types, rows, isUpperGuid);
    }
}
