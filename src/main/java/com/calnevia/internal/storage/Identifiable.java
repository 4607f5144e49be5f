package com.calnevia.internal.storage;

/**
 * An entry with a row id.
 */
public interface Identifiable {
    /**
     * The row id; StoredEvent carries it along with its payload.
     */
    long getId();

    void setId(long id);
}
