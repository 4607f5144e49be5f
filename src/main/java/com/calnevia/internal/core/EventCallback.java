package com.calnevia.internal.core;

/**
 * Told each event that EventManager publishes.
 */
public interface EventCallback {
    /**
     * The data's type varies by event, so receivers check before casting.
     */
    void onEvent(Object data);
}
