package com.calnevia.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds RefreshListeners and tells each of them to refresh.
 */
public class RefreshListenerRegistry {
    /**
     * Copy-on-write: a listener added during a notify is not told that round, and nothing throws.
     */
    private final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    protected void notifyRefresh() {
        for (RefreshListener listener : listeners) {
            listener.onRefresh();
        }
    }
}
