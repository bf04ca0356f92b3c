/*
 * Serves a database to remote clients over TCP, one daemon thread a connected socket. open binds
 * the port and starts an accept thread; each accepted socket goes to serveClient, which opens its
 * own ArbDbSQL connection, registers a ClientSQL in the client array and then answers one request
 * after another until the peer disconnects or the stream fails. answer reads a whole request, runs
 * it against that client's connection or a callback, and writes the reply through ArbSQLWire.
 * close shuts the listening socket, waits briefly for the accept thread, then closes every client
 * socket so each serving thread ends and releases its connection.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves this device's database over TCP to ArbSQLClient connections (TypeSQL.ClientSQL). Each
 * connected device gets a ClientSQL in client, with its own connection (con) to the database.
 */
public class ArbSQLServer {

    /**
     * Answers opImage requests with the image text for a guid; when it is unset or returns null,
     * the reply carries the text "err@r".
     */
    public interface OnGetImage {
        String onGetImage(String guid);
    }

    /**
     * Runs on the client's serving thread with the method and value from an opOperation request; a
     * null answer, or no listener at all, is sent back as "err@r".
     */
    public interface OnGetOperation {
        String onGetOperation(ArbSQLClass.ClientSQL client, String method, String value);
    }

    /**
     * Copy-on-write: addClient and removeClient build a new array under the lock and swap it in,
     * so a loop over a snapshot (as in close) never sees it change, and volatile makes the new
     * array visible to other threads.
     */
    public volatile ArbSQLClass.ClientSQL[] client = new ArbSQLClass.ClientSQL[0];

    private final Context context;
    private final ArbSQLClass.TConnection connection;
    private final int port;
    /**
     * Set by open once binding succeeds, and cleared by close.
     */
    private ServerSocket serverSocket = null;
    private Thread acceptThread = null;
    private OnGetImage onGetImage = null;
    private OnGetOperation onGetOperation = null;

    public ArbSQLServer(Context context, ArbSQLClass.TConnection connection, int port) {
        this.context = context;
        this.connection = connection;
        this.port = port;
    }

    public void setOnGetImage(OnGetImage onGetImage) {
        this.onGetImage = onGetImage;
    }

    public void setOnGetOperation(OnGetOperation onGetOperation) {
        this.onGetOperation = onGetOperation;
    }

    public void open() {
        try {
            // Created unbound so that address reuse is set before bind, which lets a reopened
            // server take the port while old connections on it are still closing.
            final ServerSocket server = new ServerSocket();
            try {
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                server.close();
                throw e;
            }
            serverSocket = server;
            Thread accept = new Thread("ArbSQLServer " + port) {
                public void run() {
                    // The loop ends once close has closed the socket: accept throws, isClosed is
                    // true, and the thread falls out.
                    while (!server.isClosed()) {
                        try {
                            final Socket socket = server.accept();
                            // A thread for each client, so a client blocked reading or running a
                            // long query holds up no other.
                            Thread serve = new Thread("ArbSQLServer client " + socket.getInetAddress().getHostAddress()) {
                                public void run() {
                                    serveClient(socket);
                                }
                            };
                            // Daemon threads do not keep the process alive on their own.
                            serve.setDaemon(true);
                            serve.start();
                        } catch (IOException e) {
                            // An accept failure after close is expected and is not logged.
                            if (!server.isClosed())
                                ArbSQLGlobal.addError("SQL010", e, false, "accept " + port);
                        }
                    }
                }
            };
            accept.setDaemon(true);
            accept.start();
            acceptThread = accept;
            ArbSQLGlobal.addMes("ArbSQLServer open: " + port);
        } catch (Exception e) {
            ArbSQLGlobal.addError("SQL011", e, true, "port " + port);
        }
    }

    public void close() {
        try {
            // Closing the listening socket makes the blocked accept() throw, which ends the accept
            // loop.
            if (serverSocket != null)
                serverSocket.close();
            // The port is free once the accept thread has left accept()
            if (acceptThread != null)
                acceptThread.join(2000);
        } catch (IOException | InterruptedException e) {
            ArbSQLGlobal.addError("SQL012", e, false, "port " + port);
        }
        serverSocket = null;
        acceptThread = null;
        // Iterates the array as it stands now; removeClient calls from the ending threads replace
        // the field but not this snapshot.
        for (ArbSQLClass.ClientSQL c : client) {
            try {
                c.socket.close();
            } catch (IOException e) {
                // the client thread ends and releases its connection
            }
        }
    }

    /**
     * Example: with two clients the copy has length 3 and the new client goes to index 2.
     */
    private synchronized void addClient(ArbSQLClass.ClientSQL c) {
        ArbSQLClass.ClientSQL[] list = Arrays.copyOf(client, client.length + 1);
        list[client.length] = c;
        client = list;
    }

    /**
     * Removes the first element equal to c; when c was never added (its connection failed to
     * open), the contents stay the same.
     */
    private synchronized void removeClient(ArbSQLClass.ClientSQL c) {
        List<ArbSQLClass.ClientSQL> list = new ArrayList<>(Arrays.asList(client));
        list.remove(c);
        client = list.toArray(new ArbSQLClass.ClientSQL[0]);
    }

    private void serveClient(Socket socket) {
        ArbSQLClass.ClientSQL c = new ArbSQLClass.ClientSQL();
        c.socket = socket;
        c.ip = socket.getInetAddress().getHostAddress();
        c.date = ArbSQLGlobal.getDateTimeNow();
        // Each client gets a connection of its own, so its transaction state is kept apart from
        // other clients'.
        c.con = new ArbDbSQL(context, connection, false);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // Disables Nagle's delay, so each small reply leaves as soon as it is flushed after
            // its request.
            socket.setTcpNoDelay(true);
            // When the connection fails to open the thread returns at once; finally still runs,
            // and removeClient then finds nothing to remove.
            if (!c.con.open())
                return;
            addClient(c);
            // Strictly one reply for each request, in order; the client must wait for a reply
            // before sending its next request.
            while (true) {
                byte op;
                try {
                    // EOF before an op byte is a clean disconnect; EOF in the middle of a request
                    // surfaces as an IOException from answer and is logged below.
                    op = in.readByte();
                } catch (EOFException e) {
                    break;
                }
                answer(c, op, in, out);
                out.flush();
            }
        } catch (IOException e) {
            ArbSQLGlobal.addMes("ArbSQLServer client " + c.ip + ": " + e);
        } finally {
            // Unregisters first, then rolls back whatever transaction the client left open before
            // closing its connection.
            removeClient(c);
            // a transaction the client left open ends with it
            c.con.transactionRollback();
            c.con.close();
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /**
     * Works in two phases: the first reads every field the op carries, and the second runs it and
     * writes replyOK with the answer, or replyError with a message.
     */
    private void answer(ArbSQLClass.ClientSQL c, byte op, DataInputStream in, DataOutputStream out) throws IOException {
        // Read the whole request first, so that an error reply leaves the stream in step
        String text1 = null, text2 = null;
        boolean isInsert = false;
        Object[] args = null;
        if (op == ArbSQLWire.opHello || op == ArbSQLWire.opOperation) {
            text1 = ArbSQLWire.readStr(in);
            text2 = ArbSQLWire.readStr(in);
        } else if (op == ArbSQLWire.opImage) {
            text1 = ArbSQLWire.readStr(in);
        } else if (op == ArbSQLWire.opQuery) {
            text1 = ArbSQLWire.readStr(in);
            args = ArbSQLWire.readValues(in);
        } else if (op == ArbSQLWire.opExec) {
            text1 = ArbSQLWire.readStr(in);
            isInsert = in.readBoolean();
            args = ArbSQLWire.readValues(in);
        } else if (op != ArbSQLWire.opBegin && op != ArbSQLWire.opCommit && op != ArbSQLWire.opRollback && op != ArbSQLWire.opPing) {
            // An unknown op cannot be skipped, since its length is unknown, so the IOException
            // ends the connection.
            throw new IOException("Unknown operation " + op);
        }
        // Only RuntimeExceptions, from the database or a callback, become a replyError; an
        // IOException passes up and ends the connection.
        try {
            if (op == ArbSQLWire.opHello) {
                c.name = text1;
                c.database = text2;
                out.writeByte(ArbSQLWire.replyOK);
            } else if (op == ArbSQLWire.opQuery) {
                ArbDbCursor cur = c.con.rawQuery(text1, args);
                out.writeByte(ArbSQLWire.replyOK);
                ArbSQLWire.writeCursor(out, cur);
            } else if (op == ArbSQLWire.opExec) {
                long result = c.con.exec(text1, args, isInsert);
                out.writeByte(ArbSQLWire.replyOK);
                out.writeLong(result);
            } else if (op == ArbSQLWire.opBegin) {
                c.con.transactionBegin();
                out.writeByte(ArbSQLWire.replyOK);
            } else if (op == ArbSQLWire.opCommit) {
                c.con.transactionSuccess();
                out.writeByte(ArbSQLWire.replyOK);
            } else if (op == ArbSQLWire.opRollback) {
                c.con.transactionRollback();
                out.writeByte(ArbSQLWire.replyOK);
            } else if (op == ArbSQLWire.opPing) {
                out.writeByte(ArbSQLWire.replyOK);
            } else if (op == ArbSQLWire.opOperation) {
                // Both the callback and a null result are turned into a reply; the client is
                // always answered.
                String result = onGetOperation == null ? null : onGetOperation.onGetOperation(c, text1, text2);
                out.writeByte(ArbSQLWire.replyOK);
                ArbSQLWire.writeStr(out, result == null ? "err@r" : result);
            } else {
                // This branch handles opImage, the one op left once the others are handled and
                // unknown ones rejected.
                String result = onGetImage == null ? null : onGetImage.onGetImage(text1);
                out.writeByte(ArbSQLWire.replyOK);
                ArbSQLWire.writeStr(out, result == null ? "err@r" : result);
            }
        } catch (RuntimeException e) {
            out.writeByte(ArbSQLWire.replyError);
            // String.valueOf sends a null message as the text "null" rather than a null string.
            ArbSQLWire.writeStr(out, String.valueOf(e.getMessage()));
        }
    }
}
