/*
 * Holds one outgoing HTTP request, namely method, URL, body, headers and config, together with the
 * callbacks for success and failure. Instances are made only through the nested Builder, since the
 * constructor is private. The transport later reads the fields back through package-private
 * getters.
 */
package com.calnevia.internal.network;

import com.calnevia.internal.models.config.PureConfig;

import java.util.Map;

public final class HttpRequest {

    private HttpMethod method;
    private String url;
    private String body;
    private PureConfig config;
    private Map<String, String> headers;
    private ResponseCallback onSuccess;
    private ResponseCallback onFailure;

    /**
     * Stores the given references as they are, without validation, so any of them may be null.
     */
    private HttpRequest(HttpMethod method, String url, String body, Map<String, String> headers, PureConfig config,
                        ResponseCallback onSuccess, ResponseCallback onFailure) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.config = config;
        this.headers = headers;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    HttpMethod getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    PureConfig getConfig() {
        return config;
    }

    String getBody() {
        return body;
    }

    ResponseCallback getOnSuccess() {
        return onSuccess;
    }

    ResponseCallback getOnFailure() {
        return onFailure;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A body counts only for POST. A GET that carries a body string reports false, and so does a
     * POST with a null body.
     */
    boolean hasBody() {
        return getMethod() == HttpMethod.POST && getBody() != null;
    }

    /**
     * Fields left unset stay null in the built request. A transport that calls the callbacks needs
     * both of them to be set.
     */
    static class Builder {
        private HttpMethod method;
        private String url;
        private String body;
        private ResponseCallback onSuccess;
        private ResponseCallback onFailure;
        private Map<String, String> headers;
        private PureConfig config;


        Builder() {}

        Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setBody(String body) {
            this.body = body;
            return this;
        }

        Builder setOnSuccess(ResponseCallback onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        Builder setOnFailure(ResponseCallback onFailure) {
            this.onFailure = onFailure;
            return this;
        }

        Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        Builder setConfig(PureConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        HttpRequest build() {
            return new HttpRequest(method, url, body, headers, config, onSuccess, onFailure);
        }


    }

}
