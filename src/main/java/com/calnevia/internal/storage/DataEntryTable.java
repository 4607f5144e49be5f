package com.calnevia.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores serialized entries in one shared "dataentry" table, partitioned by the type string passed
 * to the constructor; every read, count and delete filters on that type.
 */
public class DataEntryTable {

    private static final String TABLE_NAME = "dataentry";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_DATA = "data";
    private static final String INDEX_NAME = "IX_dataentry_timestamp_type";
    private static final String MAX_ROWS = "500";
    private static final int INT_ZERO = 0;
    private static final int INT_ONE = 1;
    private static final int INT_TWO = 2;
    private static final int INT_THREE = 3;

    /**
     * Rows carry an autoincrement id, insert time in milliseconds, the entry type and the entry's
     * toString() text; all three value columns reject null.
     */
    private static final String CREATE_TABLE_SQL
            = "CREATE TABLE IF NOT EXISTS dataentry (" + DataEntryTable.COLUMN_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + DataEntryTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL, " + DataEntryTable.COLUMN_TYPE
            + " TEXT NOT NULL, " + DataEntryTable.COLUMN_DATA + " TEXT NOT NULL);";
    /**
     * The index leads with type, matching the "type=?" filter used by count and query.
     */
    private static final String CREATE_INDEX_SQL
            = "CREATE INDEX IF NOT EXISTS " + DataEntryTable.INDEX_NAME + " ON dataentry ("
            + DataEntryTable.COLUMN_TYPE + ", " + DataEntryTable.COLUMN_TIMESTAMP + ");";

    private static final String DROP_TABLE_PREFIX = "DROP TABLE IF EXISTS ";
    private static final String DROP_INDEX_PREFIX = "DROP INDEX IF EXISTS ";

    private static final String INSERT_SQL
            = "INSERT INTO dataentry (timestamp, type, data) VALUES (?,?,?);";

    private final String entryType;

    public DataEntryTable(String entryType) {

        this.entryType = entryType;
    }

    private String getEntryType() {
        return entryType;
    }

    static void createDatabaseSchema(SQLiteDatabase database) {
        database.execSQL(DataEntryTable.CREATE_TABLE_SQL);
        database.execSQL(DataEntryTable.CREATE_INDEX_SQL);
    }

    /**
     * Any version change drops the table and index and recreates them, so every stored entry is
     * lost on upgrade; the version numbers are not consulted.
     */
    static void upgradeSchema(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL(DataEntryTable.DROP_TABLE_PREFIX + DataEntryTable.TABLE_NAME);
        database.execSQL(DataEntryTable.DROP_INDEX_PREFIX + DataEntryTable.INDEX_NAME);

        DataEntryTable.createDatabaseSchema(database);
    }

    void createTables(SQLiteDatabase database) {
        database.execSQL(DataEntryTable.CREATE_TABLE_SQL);
        database.execSQL(DataEntryTable.CREATE_INDEX_SQL);
    }

    /**
     * A null database or entry is ignored; the row gets the current time and this table's type.
     */
    void insertEntry(SQLiteDatabase database, Identifiable entry) {
        if (database != null && entry != null) {
            ContentValues values = new ContentValues();
            values.put(DataEntryTable.COLUMN_TIMESTAMP, System.currentTimeMillis());
            values.put(DataEntryTable.COLUMN_TYPE, this.getEntryType());
            values.put(DataEntryTable.COLUMN_DATA, entry.toString());
            database.insert(DataEntryTable.TABLE_NAME, null, values);
        }
    }

    /**
     * All rows go in one transaction with one compiled statement; the timestamp is bound as text
     * and read fresh for each row. A null element throws on toString, and the transaction is
     * ended without its rows.
     */
    void insertEntries(SQLiteDatabase database, Identifiable[] entries) {
        if (database != null && entries != null && entries.length != 0) {
            SQLiteStatement insert = database.compileStatement(DataEntryTable.INSERT_SQL);
            database.beginTransaction();
            try {
                int length = entries.length;

                for (int index = 0; index < length; ++index) {
                    Identifiable e = entries[index];
                    insert.clearBindings();
                    insert.bindString(1, Long.toString(System.currentTimeMillis()));
                    insert.bindString(2, this.getEntryType());
                    insert.bindString(3, e.toString());
                    insert.execute();
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                insert.close();
            }
        }
    }

    /**
     * Counts only rows of this table's type; a null database counts as zero.
     */
    long countEntries(SQLiteDatabase database) {
        if (database == null) {
            return 0L;
        } else {
            String[] args = {this.getEntryType()};
            return DatabaseUtils.queryNumEntries(database, DataEntryTable.TABLE_NAME, "type=?", args);
        }
    }

    /**
     * Returns up to limit rows of this type in id order, oldest first. The result may be null when
     * no row matches, because readEntries returns null for an empty cursor.
     */
    List<StoredEvent> queryEntries(SQLiteDatabase database, int limit) {
        if (database == null) {
            return new ArrayList<>();
        }
        String[] args = {this.getEntryType()};
        Cursor cursor = database.query(DataEntryTable.TABLE_NAME, null, "type=?", args, null, null, DataEntryTable.COLUMN_ID, Integer.toString(limit));
        return cursor != null && !cursor.isClosed() ? this.readEntries(cursor) : new ArrayList<>();
    }

    // A null array deletes every entry of this type; an empty array deletes nothing.
    void deleteEntries(SQLiteDatabase database, StoredEvent[] events) {
        // Null events delete by type, non-empty events delete by id only, across all types.
        String where = "type = ?";
        String[] whereArgs = {this.getEntryType()};
        if (events != null && events.length > 0) {
            StringBuilder idList = new StringBuilder();
            int length = events.length;

            for (int index = 0; index < length; ++index) {
                StoredEvent e = events[index];
                if (e != null) {
                    if (idList.length() > 0) {
                        idList.append(",");
                    }

                    idList.append(e.getId());
                }
            }

            where = "_id in (" + idList + ")";
            whereArgs = null;
        } else if (events != null) {
            return;
        }

        database.delete(DataEntryTable.TABLE_NAME, where, whereArgs);
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, and always closes the cursor.
     * Column 0 is _id and column 3 is data, per the table's column order.
     */
    List<StoredEvent> readEntries(Cursor cursor) {
        List<StoredEvent> entries = null;
        if (cursor.moveToFirst()) {
            entries = new ArrayList<>();

            do {
                if (cursor.isClosed()) {
                    break;
                }

                StoredEvent entry = new StoredEvent();
                entry.setPayload(cursor.getString(DataEntryTable.INT_THREE));
                entry.setId(cursor.getLong(DataEntryTable.INT_ZERO));
                entries.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entries;
    }
}
