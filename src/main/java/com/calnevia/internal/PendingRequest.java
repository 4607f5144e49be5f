/*
 * Plain holder, filled by its constructor, for one request: whether it is an event, its name, its
 * JSON data, a persistence flag and the callback for its result. The boolean arguments are boxed
 * into Boolean fields, so those fields start non-null.
 */
package com.calnevia.internal;

import org.json.JSONObject;

/**
 * Holds the data of a pending request.
 */
class PendingRequest {
    String eventName;
    Boolean isEvent;
    JSONObject data;
    Boolean persistent;
    PureInternalCallback<PureInternalResult> callback;

    public PendingRequest(boolean isEvent, String eventName, JSONObject data, boolean persistent, PureInternalCallback<PureInternalResult> callback) {
        this.isEvent = isEvent;
        this.eventName = eventName;
        this.data = data;
        this.persistent = persistent;
        this.callback = callback;
    }
}
