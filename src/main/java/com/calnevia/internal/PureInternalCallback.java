/*
 * Single-method listener that receives one result of type T per call.
 */
package com.calnevia.internal;

public interface PureInternalCallback<T> {
    void onCallback(T result);
}
