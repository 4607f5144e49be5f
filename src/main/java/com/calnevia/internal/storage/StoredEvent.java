package com.calnevia.internal.storage;

/**
 * One stored row: its id and its JSON text.
 */
public class StoredEvent implements Identifiable {
    private long id;
    private String payload;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Gives the bare payload, so a list of events prints as its JSON rows.
     */
    public String toString() {
        return payload;
    }
}
