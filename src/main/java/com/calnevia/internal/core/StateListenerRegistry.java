package com.calnevia.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds StateListeners and tells each of them a state change.
 */
public class StateListenerRegistry {
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    protected void notifyStateChanged(boolean foreground) {
        // Iterates a snapshot; a listener that throws ends the loop, and later listeners miss this
        // change.
        for (StateListener listener : listeners) {
            listener.onStateChanged(foreground);
        }
    }
}
