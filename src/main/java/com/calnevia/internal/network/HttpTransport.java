/*
 * Transport that always sends a POST request. It builds an HttpRequest from the arguments, waits
 * for HttpRequestTask to produce a response, and routes that response to the success or failure
 * callback. Thrown exceptions are turned into synthetic failure responses, so exactly one callback
 * runs for each send.
 */
package com.calnevia.internal.network;

import com.calnevia.internal.models.config.PureConfig;

import java.util.Map;
import java.util.concurrent.ExecutionException;

final class HttpTransport implements Transport {

    @Override
    public void send(String url, String body, Map<String, String> headers, PureConfig config,
                     ResponseCallback onResponse, ResponseCallback onFailure) {
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(url)
                .setMethod(HttpMethod.POST)
                .setBody(body)
                .setHeaders(headers)
                .setConfig(config)
                .setOnSuccess(onResponse)
                .setOnFailure(onFailure)
                .build();

        dispatch(request);
    }

    /**
     * Blocks the calling thread until the task's result is available. Both callbacks are invoked
     * without a null check, which is fine here because send always sets them from its arguments.
     */
    private void dispatch(HttpRequest request) {
        HttpRequestTask task = new HttpRequestTask();
        HttpResponse response;

        try {
            response = task.execute(request).get();

            if (response.isSuccessful()) {
                request.getOnSuccess().onResult(request, response);
            } else {
                request.getOnFailure().onResult(request, response);
            }
        } catch (ExecutionException e) {
            // An exception from inside the task is reported as status 500, carrying the exception
            // message as the Error.
            response = new HttpResponse.Builder()
                    .setError(new Error(e.getMessage()))
                    .setStatusCode(500)
                    .build();
            request.getOnFailure().onResult(request, response);
        } catch (InterruptedException e) {
            // An interrupted wait is reported as status 501.
            response = new HttpResponse.Builder()
                    .setError(new Error(e.getMessage()))
                    .setStatusCode(501)
                    .build();
            request.getOnFailure().onResult(request, response);
        } catch (Exception e) {
            response = new HttpResponse.Builder()
                    .setError(new Error(e.getMessage()))
                    .setStatusCode(500)
                    .build();
            request.getOnFailure().onResult(request, response);
        }
    }


}
