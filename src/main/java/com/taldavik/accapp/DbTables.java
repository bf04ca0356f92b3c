package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbTables;

/**
 * The app's name for ArbDbTables: the table names of the main database.
 */
public class DbTables extends ArbDbTables {
}
