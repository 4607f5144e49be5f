package com.calnevia.internal.network;

/**
 * Told the outcome of one request.
 */
public interface ResponseCallback {
    /**
     * Gets the request too, so one callback can serve several.
     */
    void onResult(HttpRequest request, HttpResponse response);
}
