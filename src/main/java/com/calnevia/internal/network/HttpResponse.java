/*
 * Holds the result of one HTTP exchange: the status code, an optional body and an optional Error.
 * It is created through the nested Builder.
 */
package com.calnevia.internal.network;

public final class HttpResponse {

    public final static int STATUS_OK = 200;
    public final static int STATUS_REDIRECT = 300;
    public final static int STATUS_CLIENT_ERROR = 400;

    private int statusCode;
    private Error error;
    private String body;


    private HttpResponse(int statusCode, String body, Error error) {
        this.statusCode = statusCode;
        this.error = error;
        this.body = body;
    }

    public String getBody() {
        return this.body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Only 2xx codes count as success: 200 and 204 return true, while 300 and 400 return false.
     */
    public boolean isSuccessful() {
        return statusCode >= STATUS_OK && statusCode < STATUS_REDIRECT;
    }

    public Error getError() {
        return error;
    }

    /**
     * A status code left unset stays 0, so isSuccessful() on such a response returns false.
     */
    static class Builder {
        private int statusCode;
        private Error error;
        private String body;

        Builder() {}

        Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        Builder setError(Error error) {
            this.error = error;
            return this;
        }

        Builder setBody(String body) {
            this.body = body;
            return this;
        }

        HttpResponse build() {
            return new HttpResponse(statusCode, body, error);
        }
    }
}
