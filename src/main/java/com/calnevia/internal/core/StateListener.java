package com.calnevia.internal.core;

/**
 * Told when the app goes to the foreground or the background.
 */
public interface StateListener {
    void onStateChanged(boolean foreground);
}
