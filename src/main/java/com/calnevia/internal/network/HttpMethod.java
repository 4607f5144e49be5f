package com.calnevia.internal.network;

/**
 * Request methods; the name is what the connection is given.
 */
public enum HttpMethod {
    /**
     * Constant names must be exact uppercase HTTP method names.
     */
    POST
}
