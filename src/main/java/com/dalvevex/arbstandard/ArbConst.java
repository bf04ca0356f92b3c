package com.dalvevex.arbstandard;

public class ArbConst {
    // Longest message log (in characters) kept in memory, e.g. a connection's mesSQL.
    public static int maxMessage = 10000;
}
