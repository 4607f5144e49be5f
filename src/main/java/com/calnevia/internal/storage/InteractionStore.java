package com.calnevia.internal.storage;

import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calnevia.internal.PureLogger;

import java.util.List;

/**
 * Event store over the "locationentry" type in the shared table, capped near 10000 rows.
 */
public final class InteractionStore implements EventStore {

    private static String TAG = "com.calnevia.internal.d.g";

    private DataEntryTable table;

    Object lock = new Object();
    private long lastPurgeTime = 0;

    private SQLiteOpenHelper helper;

    public InteractionStore(SQLiteOpenHelper helper) {
        super();
        this.helper = helper;
        this.table = new DataEntryTable("locationentry");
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
        // The trim runs under the lock, but the insert after it does not.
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

    @Override
    public void removeEvents(List<StoredEvent> events) {
        this.table.deleteEntries(this.helper.getWritableDatabase(), events.toArray(new StoredEvent[events.size()]));
    }

    @Override
    public void clear() {
        this.table.deleteEntries(this.helper.getWritableDatabase(), (StoredEvent[])null);
    }

    /**
     * Trims at most once per ten minutes. Example: 10250 rows with size 10000 removes the 250
     * oldest rows.
     */
    @Override
    public void trimTo(int size) {
        if (isPurgeDue()) {
            long currentSize = getSize();
            if (currentSize > size) {
                // If getEvents returns null, removeEvents throws on events.size().
                removeEvents(getEvents((int) currentSize - size));
                PureLogger.debug(TAG, "Purged: " + Long.toString(currentSize - size));
            }
            // Updated even when nothing was removed, so the ten-minute wait restarts on every
            // check.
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
    public long getSize() {
        return this.table.countEntries(this.helper.getReadableDatabase());
    }
}
