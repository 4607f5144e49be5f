package com.calnevia.internal.core;

/**
 * Told when the state it depends on has changed.
 */
public interface RefreshListener {
    /**
     * No argument is passed; listeners read the current state themselves.
     */
    void onRefresh();
}
