/*
 * Contract for posting a body to a URL and reporting the result through one of two callbacks.
 */
package com.calnevia.internal.network;

import com.calnevia.internal.models.config.PureConfig;

import java.util.Map;

public interface Transport {

    void send(String url, String postBody, Map<String, String> headers, PureConfig config,
              ResponseCallback onResponse, ResponseCallback onFailure);
}
