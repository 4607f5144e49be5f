package com.calnevia.internal.scan;

/**
 * Told one result, which may be null.
 */
public interface ResultCallback2<T> {
    void onResult(T result);
}
