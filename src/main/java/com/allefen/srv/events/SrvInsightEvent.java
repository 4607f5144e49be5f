package com.allefen.srv.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One insight event: its id and the params set on it, in the order set. Plugins read both.
 */
public class SrvInsightEvent {
    private final String eventId;
    /**
     * Insertion order is kept for the plugins; setting a key again replaces its value but keeps
     * its first place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public SrvInsightEvent(String eventId) {
        this.eventId = eventId;
    }

    public SrvInsightEvent set(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The event's own map is returned, so changes made through it change the event.
     */
    public Map<String, Object> getParams() {
        return params;
    }
}
