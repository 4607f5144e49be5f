package com.calnevia.internal.storage;

import java.util.List;

/**
 * Rows of one entry type: added as entries, read back as stored events.
 */
public interface EventStore {
    void addEntries(List<Identifiable> entries);

    void addEntry(Identifiable entry);

    /**
     * Returns at most size rows; SendScheduler passes the policy's max.
     */
    List<StoredEvent> getEvents(int size);

    /**
     * Takes back the events that were sent.
     */
    void deleteSentEvents(StoredEvent[] events);

    void removeEvents(List<StoredEvent> events);

    void clear();

    void trimTo(int size);

    boolean isPurgeDue();

    long getSize();
}
