/*
 * Sends stored events and generic JSON bodies through a Transport and reports the outcome to a
 * caller callback. For events, the stored payloads are joined into one JSON envelope. On success
 * or a 400 response the events are deleted from the store; other failures are retried until a
 * RetryCounter built from the config's retry limit runs out. Generic requests report the response
 * on success and null on failure.
 */
package com.calnevia.internal.network;

import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.models.config.PureConfig;
import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.encoding.json.JsonWrapper;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.internal.storage.StoredEvent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventSender {
    private static final String TAG = "a";

    /**
     * Holds the retry state of one sendEvents call; each call creates its own counter, and that
     * counter is shared across every retry of the call.
     */
    class RetryCounter {
        int attempts = 0;
        int maxRetries = 0;

        RetryCounter(PureConfig config) {
            maxRetries = config.getSendPolicy().getRetryLimit();
        }

        void increment() {
            attempts++;
        }

        /**
         * With a retry limit of 3, failures move attempts to 1, 2 and then 3, so the events are
         * sent three times in total. With a limit of 0 or 1 they are sent only once.
         */
        Boolean canRetry() {
            if (attempts < maxRetries) {
                return true;
            } else {
                return false;
            }

        }
    }

    void sendEvents(final Transport transport, final String url, final HashMap<String, String> headers, final StoredEvent[] events, final PureInternalCallback<HttpResponse> responseCallback, final PureConfig config) {
        final RetryCounter retryCounter = new RetryCounter(config);
        sendEventsWithRetry(transport, url, headers, events, responseCallback, config, retryCounter);
    }

    void sendEventsWithRetry(final Transport transport, final String url, final HashMap<String, String> headers, final StoredEvent[] events, final PureInternalCallback<HttpResponse> responseCallback, final PureConfig config, final RetryCounter retryCounter) {
        // The body is rebuilt on every retry from the same events array.
        final String body = buildEventsJson(events);
        transport.send(url, body, headers, config,
            new ResponseCallback() {
                @Override
                public void onResult(HttpRequest request, HttpResponse response) {
                    PureLogger.info(TAG, String.format("Successful request to %s", url));
                    // A null events array was sent as a null body, so there is nothing to delete.
                    if (events != null) {
                        // The sent events leave the store.
                        PureManager.getInstance().deleteSentEvents(events);
                    }
					if (responseCallback != null) {
						responseCallback.onCallback(response);
					}
                }
            },
            new ResponseCallback() {
                @Override
                public void onResult(HttpRequest request, HttpResponse response) {
                    PureLogger.warnWithCause(TAG, String.format("Failed to request %s", url), new RuntimeException(response.getBody(), response.getError()));

                    // A 400 is treated as final: no retry, and the events leave the store just as on
                    // success.
                    if (response.getStatusCode() == HttpResponse.STATUS_CLIENT_ERROR) {
                        if (events != null) {
                            PureManager.getInstance().deleteSentEvents(events);
                        }
                        if (responseCallback != null) {
                            responseCallback.onCallback(response);
                        }
                    } else {
                        // The counter is incremented before it is checked, so the retry limit
                        // counts total sends and not extra retries.
                        retryCounter.increment();
                        if (retryCounter.canRetry()) {
							// With a transport that waits for the result, such as HttpTransport,
							// each retry runs nested inside the previous failure callback.
							sendEventsWithRetry(transport, url, headers, events, responseCallback, config, retryCounter);
                        } else {
                            if (responseCallback != null) {
                                responseCallback.onCallback(response);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Builds a RetryCounter in the same way as sendEvents and hands it on to sendRequestWithRetry.
     */
    void sendRequest(final Transport transport, final String url, final HashMap<String, String> headers, final Object body, final PureInternalCallback<HttpResponse> responseCallback, final PureConfig config) {
        final RetryCounter retryCounter = new RetryCounter(config);
        sendRequestWithRetry(transport, url, headers, body, responseCallback, config, retryCounter);
    }

    /**
     * Objects of these four types are sent as their toString() output. Anything else is turned
     * into JSON by JsonSerializer.toJson first.
     */
    private String toJsonBody(Object body) {
        if (body instanceof JsonSerializer
            || body instanceof JsonWrapper
            || body instanceof JSONObject
            || body instanceof JSONArray) {
            return body.toString();
        } else {
            return JsonSerializer.toJson(body).toString();
        }
    }

    void sendRequestWithRetry(final Transport transport, final String url, final HashMap<String, String> headers, final Object body, final PureInternalCallback<HttpResponse> responseCallback, final PureConfig config, final RetryCounter retryCounter) {
        transport.send(url, toJsonBody(body), headers, config,
            new ResponseCallback() {
                @Override
                public void onResult(HttpRequest request, HttpResponse response) {
                    PureLogger.info(TAG, String.format("Successful request to %s", url));
                    if (responseCallback != null) {
                        responseCallback.onCallback(response);
                    }
                }
            },
            new ResponseCallback() {
                @Override
                public void onResult(HttpRequest request, HttpResponse response) {
                    PureLogger.warnWithCause(TAG, String.format("Failed to request %s", url), new RuntimeException(response.getBody(), response.getError()));

                    if (responseCallback != null) {
                        // Callers receive null on failure rather than the failed response, so they
                        // cannot read its status code.
                        responseCallback.onCallback(null);
                    }
                }
            });
    }

    /**
     * Payloads are inserted verbatim, so each must already be a JSON value. Null entries are
     * skipped, and commas go only between the kept entries. For payloads {"a":1} and {"b":2} the
     * result is { "events": [{"a":1},{"b":2}]}, and an empty array gives { "events": []}.
     */
    private String buildEventsJson(final StoredEvent[] storedEvents) {
        if (storedEvents == null) {
            return null;
        }

        final StringBuilder jsonArray = new StringBuilder();
        for (StoredEvent storedEvent : storedEvents) {
            if (storedEvent != null) {
                if (jsonArray.length() > 0) {
                    jsonArray.append(",");
                }
                jsonArray.append(storedEvent.getPayload());
            }
        }
        jsonArray.insert(0, "{ \"events\": [");
        jsonArray.append("]}");
        return jsonArray.toString();
    }
}
