package com.calnevia.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the shared database file and delegates schema work to DataEntryTable.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this version triggers onUpgrade, which erases all stored entries.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "ProxSDK.db";

    public DatabaseHelper(Context context) {
        super(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        DataEntryTable.createDatabaseSchema(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        DataEntryTable.upgradeSchema(database, oldVersion, newVersion);
    }
}
