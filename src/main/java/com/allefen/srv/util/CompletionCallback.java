package com.allefen.srv.util;

/**
 * Receives the answer of an asynchronous call.
 */
public interface CompletionCallback<T> {
    /**
     * Receives the answer of the call it was passed to.
     */
    void execute(T result);
}
