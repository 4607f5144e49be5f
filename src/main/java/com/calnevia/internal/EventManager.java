package com.calnevia.internal;

import com.calnevia.internal.core.EventCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of the events the SDK publishes.
 */
public class EventManager {
    private static final EventManager instance = new EventManager();
    /**
     * Copy-on-write, so a listener can be added while publish iterates; that publish works on the
     * list as it was when it began.
     */
    private final List<EventCallback> listeners = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return instance;
    }

    public void addListener(EventCallback callback) {
        listeners.add(callback);
    }

    /**
     * Tells every listener the event.
     */
    public void publish(Object data) {
        for (EventCallback listener : listeners) {
            // A listener that throws stops the remaining listeners from receiving this event.
            listener.onEvent(data);
        }
    }
}
