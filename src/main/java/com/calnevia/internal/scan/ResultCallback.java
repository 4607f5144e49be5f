package com.calnevia.internal.scan;

/**
 * Told one result, which may be null.
 */
public interface ResultCallback<T> {
    /**
     * Results may be null; implementations must check before use.
     */
    void onResult(T result);
}
