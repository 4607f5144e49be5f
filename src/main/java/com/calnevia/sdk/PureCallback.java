/*
 * Single-method callback through which Pure delivers results, client ids and beacon events.
 */
package com.calnevia.sdk;

public interface PureCallback<T> {
    void onCallback(T data);
}
