/*
 * Groups a DatabaseHelper, its config and a public SQLiteDatabase handle. The constructor opens
 * nothing, so database stays null until a caller assigns it.
 */
package com.example.sdkgeneral.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Custom database manager.
 */
public final class DatabaseManager {
    private final Context context;
    private DatabaseConfig config;
    public SQLiteDatabase database;
    public DatabaseHelper helper;

    public DatabaseManager(Context context, DatabaseHelper helper) {
        this.context = context;
        this.helper = helper;
        this.config = helper.config;
    }
}
