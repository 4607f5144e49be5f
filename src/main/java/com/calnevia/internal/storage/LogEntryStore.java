package com.calnevia.internal.storage;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calnevia.internal.PureLogger;

import java.util.List;

/**
 * Event store over the "logentry" type in the shared table.
 */
public final class LogEntryStore implements EventStore {

    private static String TAG = "com.calnevia.internal.d.h";

    private DataEntryTable table;

    Object lock = new Object();

    private SQLiteOpenHelper helper;

    public LogEntryStore(SQLiteOpenHelper helper) {
        super();
        this.helper = helper;
        this.table = new DataEntryTable("logentry");
    }

    @Override
    public void addEntries(List<Identifiable> entries) {
        try {
            this.table.insertEntries(this.helper.getWritableDatabase(), entries.toArray(new Identifiable[entries.size()]));
        } catch (SQLiteDiskIOException disk) {
            Log.e(TAG, "Exception during add", disk);
        } catch (Exception ex) {
            Log.e(TAG, "Unhandled exception during add", ex);
        }
    }

    @Override
    public void addEntry(Identifiable entry) {
        // Trimming calls removeEvents, which does nothing here, so log rows are never purged by
        // trimTo.
        synchronized (lock) {
            trimTo(10000);
        }
        try {
            this.table.insertEntry(this.helper.getWritableDatabase(), entry);
        } catch (SQLiteDiskIOException disk) {
            Log.e(TAG, "Exception during add", disk);
        } catch (Exception ex) {
            Log.e(TAG, "Unhandled exception during add", ex);
        }
    }

    @Override
    public List<StoredEvent> getEvents(int size) {
        return this.table.queryEntries(this.helper.getWritableDatabase(), size);
    }

    @Override
    public void deleteSentEvents(StoredEvent[] events) {
        this.table.deleteEntries(this.helper.getWritableDatabase(), events);
    }

    /**
     * Zero lets the first trimTo run immediately.
     */
    private long lastPurgeTime = 0;

    // Does nothing for log entries.
    @Override
    public void removeEvents(List<StoredEvent> events) {
    }

    @Override
    public void trimTo(int size) {
        if (isPurgeDue()) {
            long currentSize = getSize();
            // Example: 10400 rows queries the 400 oldest, but removeEvents discards them.
            if (currentSize > size) {
                removeEvents(getEvents((int) currentSize - size));
                PureLogger.debug(TAG, "Purged: " + Long.toString(currentSize - size));
            }
            lastPurgeTime = System.currentTimeMillis();
        }
    }

    // True once more than ten minutes have passed since the last purge.
    @Override
    public boolean isPurgeDue() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastPurgeTime > 600000L);
    }

    @Override
    public void clear() {
        this.table.deleteEntries(this.helper.getWritableDatabase(), (StoredEvent[])null);
    }

    @Override
    public long getSize() {
        return this.table.countEntries(this.helper.getReadableDatabase());
    }
}
