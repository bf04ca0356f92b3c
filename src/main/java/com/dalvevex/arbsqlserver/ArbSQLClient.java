package com.dalvevex.arbsqlserver;

import android.database.SQLException;
import android.os.Build;

import com.dalvevex.arbdatabase.ArbDbSetting;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TypeSQL.ClientSQL: every call is sent to the ArbSQLServer of another device (server = its IP,
 * port = its port, 0 for the mode's default) and runs on that device's database.
 */
public class ArbSQLClient extends ArbSQLDriver {

    // Set during a full sync: replies are big and slow, so reads wait without a time limit
    public static boolean isBigSync = false;

    private final ArbSQLClass.TConnection connection;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    ArbSQLClient(ArbSQLClass.TConnection connection) {
        this.connection = connection;
    }

    private int getTimeout() {
        return connection.timeout < 0 ? 0 : connection.timeout * 1000;
    }

    @Override
    synchronized void open() throws IOException {
        close();
        int port = connection.port > 0 ? connection.port : ArbDbSetting.getPortAppDef();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(connection.server.trim(), port), getTimeout());
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
        in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        send(ArbSQLWire.opHello);
        try {
            ArbSQLWire.writeStr(out, Build.MODEL);
            ArbSQLWire.writeStr(out, connection.database);
            reply();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    synchronized void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // already closed
        }
        socket = null;
    }

    private void send(byte op) throws IOException {
        if (socket == null)
            throw new IOException("Not connected to " + connection.server);
        socket.setSoTimeout(isBigSync ? 0 : getTimeout());
        out.writeByte(op);
    }

    // Reads the status of the reply; a server error becomes an SQLException
    private void reply() throws IOException {
        out.flush();
        if (in.readByte() == ArbSQLWire.replyError)
            throw new SQLException(ArbSQLWire.readStr(in));
    }

    @Override
    synchronized boolean isConnect() {
        try {
            send(ArbSQLWire.opPing);
            reply();
            return true;
        } catch (Exception e) {
            close();
            return false;
        }
    }

    @Override
    synchronized ArbDbCursor query(String sql, Object[] args) throws IOException {
        try {
            send(ArbSQLWire.opQuery);
            ArbSQLWire.writeStr(out, sql);
            ArbSQLWire.writeValues(out, args);
            reply();
            return ArbSQLWire.readCursor(in, false);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    synchronized long exec(String sql, Object[] args, boolean isInsert) throws IOException {
        try {
            send(ArbSQLWire.opExec);
            ArbSQLWire.writeStr(out, sql);
            out.writeBoolean(isInsert);
            ArbSQLWire.writeValues(out, args);
            reply();
            return in.readLong();
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    private synchronized String request(byte op, String val1, String val2) throws IOException {
        try {
            send(op);
            if (val1 != null)
                ArbSQLWire.writeStr(out, val1);
            if (val2 != null)
                ArbSQLWire.writeStr(out, val2);
            reply();
            if (op == ArbSQLWire.opOperation || op == ArbSQLWire.opImage)
                return ArbSQLWire.readStr(in);
            return "";
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    void begin() throws IOException {
        request(ArbSQLWire.opBegin, null, null);
    }

    @Override
    void commit() throws IOException {
        request(ArbSQLWire.opCommit, null, null);
    }

    @Override
    void rollback() throws IOException {
        request(ArbSQLWire.opRollback, null, null);
    }

    String sendOperation(String method, String value) throws IOException {
        return request(ArbSQLWire.opOperation, method, value == null ? "" : value);
    }

    String getImage(String guid) throws IOException {
        return request(ArbSQLWire.opImage, guid, null);
    }
}
