package com.dalvevex.arbsqlserver;

/**
 * What each connection type does for ArbDbSQL.
 */
abstract class ArbSQLDriver {

    abstract void open() throws Exception;

    abstract void close();

    // Answers whether the connection still works
    abstract boolean isConnect();

    // args: values of the ? marks (1-based, in order), null for none
    abstract ArbDbCursor query(String sql, Object[] args) throws Exception;

    // Answers the new row id (insert) or the changed row count
    abstract long exec(String sql, Object[] args, boolean isInsert) throws Exception;

    abstract void begin() throws Exception;

    abstract void commit() throws Exception;

    abstract void rollback() throws Exception;
}
