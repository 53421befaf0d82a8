/*
 * Opens the SQLite database named in a DatabaseConfig at its schema version and turns on
 * foreign-key enforcement each time a connection opens. Subclasses still supply onCreate and
 * onUpgrade.
 */
package com.example.sdkgeneral.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    DatabaseConfig config;

    public DatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config.name, null, config.version);
        this.config = config;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign_keys off by default and per connection, so it is set on every open.
        db.execSQL("PRAGMA foreign_keys=ON;");
    }
}
