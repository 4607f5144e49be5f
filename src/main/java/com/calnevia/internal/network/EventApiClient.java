/*
 * Sends SDK payloads to the endpoints named in the current config by handing a fresh
 * HttpTransport, a header map and the payload to the shared EventSender. Single objects go through
 * sendObject, and lists of stored events go through sendBatch, which first splits them into chunks
 * and sends each chunk separately. Both paths, and sendDeviceInfo, hand the callback null and send
 * nothing when the endpoint is missing; sendObject and sendBatch do the same when the client id is
 * missing. updateMetadata and sendCustomEvent wrap a name and payload as {"type", "payload"} and
 * turn the HTTP outcome into a PureInternalResult. The config field is replaced whenever
 * onConfigLoaded fires, and endpoints are read from it at call time.
 */
package com.calnevia.internal.network;

import android.text.TextUtils;

import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureInternalResult;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.core.ConfigListener;
import com.calnevia.internal.models.DeviceInfo;
import com.calnevia.internal.models.config.PureConfig;
import com.calnevia.internal.encoding.json.JsonSerializer;
import com.calnevia.internal.storage.StoredEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventApiClient implements ConfigListener {

    private static String API_VERSION = "v1";
    private static String TAG = "com.calnevia.internal.a.k";

    private final EventSender sender;
    /**
     * Supplies every endpoint and the batch send policy; it is swapped wholesale by
     * onConfigLoaded, so later sends pick up the new endpoints.
     */
    private PureConfig config;

    public EventApiClient(EventSender sender, PureConfig config) {
        this.sender = sender;
        this.config = config;
    }

    /**
     * Cuts the array into consecutive chunks of at most partitionSize, keeping order, with only
     * the last chunk possibly shorter: 7 events with size 3 give chunks of 3, 3 and 1.
     * partitionSize must be positive, since zero makes the capacity division throw
     * ArithmeticException.
     */
    private static List<StoredEvent []> partition(StoredEvent [] arrayToSplit, int partitionSize) {
        // The floor of 1 only feeds the capacity estimate; the loop still uses the real length, so
        // an empty array yields an empty list.
        final int length = arrayToSplit.length == 0 ? 1 : arrayToSplit.length;
        // Capacity is 1 + length / size, e.g. 7 / 3 gives room for 3 chunks.
        final List<StoredEvent []> parts = new ArrayList<>(1 + (length / partitionSize));
        for (int i = 0; i < arrayToSplit.length; i += partitionSize) {
            // The end index is clamped so the last chunk stops at the array end instead of running
            // past it.
            final StoredEvent [] part = Arrays.copyOfRange(arrayToSplit, i, Math.min(i + partitionSize, arrayToSplit.length));
            parts.add(part);
        }
        return parts;
    }

    /**
     * Unlike sendObject, this skips the client-id check, adds platform and OS headers, and passes
     * the config held by the PureConfigManager singleton rather than this client's field.
     */
    public void sendDeviceInfo(DeviceInfo deviceInfo, PureInternalCallback<HttpResponse> callback) {
        String endPoint = config.getConfigEndpoint();
        if (endPoint == null) {
            PureLogger.warn(TAG, "Endpoint not configured");
            if (callback != null) {
                callback.onCallback(null);
            }
            return;
        }
        HttpTransport client = new HttpTransport();
        HashMap<String,String> headers = new HashMap<>();
        headers.put("app_id", PureInternal.getPackageName());
        headers.put("client_id",PureInternal.getClientIdValue());
        headers.put("device_platform", "android");
        // A null deviceInfo still produces a request, with "Unknown" as the OS version and an
        // empty JSON object as the body.
        headers.put("os_version", deviceInfo != null ? deviceInfo.getOsSdkVersion() : "Unknown");

        sender.sendRequest(client, endPoint, headers, deviceInfo != null ? deviceInfo.toPrivateObject() : new JSONObject(), callback, PureConfigManager.getInstance().getConfig());
    }

    public void sendLiveEvent(Object object,PureInternalCallback<HttpResponse> callback){
        sendObject(object,config.getLiveEventEndpoint(), callback);
    }

    public void sendEvents(List<StoredEvent> events, PureInternalCallback<HttpResponse> callback){
        sendBatch(events,config.getEventsEndpoint(), callback);
    }

    public void sendLogs(List<StoredEvent> logs, PureInternalCallback<HttpResponse> callback){
        sendBatch(logs,config.getLogsEndpoint(), callback);
    }

    /**
     * The DeviceInfo object itself is what reaches the device-info endpoint through sendObject.
     */
    public void reportDeviceInfo(DeviceInfo info,PureInternalCallback<HttpResponse> callback){
        StoredEvent event = new StoredEvent();
        String payload = JsonSerializer.toJson(info).toString();
        event.setPayload(payload);
        sendObject(info,config.getDeviceInfoEndpoint(), callback);
    }

    public void updateMetadata(String name, JSONObject metadata,
                               final PureInternalCallback<PureInternalResult> callback){
        // A null or empty name is rejected with PURE_DATA_MISSING_TYPE before any JSON is built or
        // anything is sent.
        if (name == null || TextUtils.equals(name, "")){
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Missing type", PureInternalResult.PURE_DATA_MISSING_TYPE));
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", name);
        } catch (JSONException e) {
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Error adding type to JSON", PureInternalResult.PURE_DATA_INVALID_JSON));
            }
        }
        try {
            object.put("payload", metadata);
        } catch (JSONException e) {
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Error adding payload to JSON", PureInternalResult.PURE_DATA_INVALID_JSON));
            }
        }
        // The wrapper callback maps a non-null successful response to PURE_METADATA_REGISTERED; a
        // null response (endpoint or client id missing) or an unsuccessful one maps to
        // PURE_METADATA_FAILED.
        sendObject(object,config.getAssociateMetadataEndpoint(),new PureInternalCallback() {
            @Override
            public void onCallback(Object value) {
                handleResponse((HttpResponse) value);
            }

            public void handleResponse(HttpResponse response){
                if(response!=null && response.isSuccessful()){
                    if(callback!=null) {
                        callback.onCallback(new PureInternalResult(true, "Metadata updated",
                                PureInternalResult.PURE_METADATA_REGISTERED));
                    }
                } else {
                    if(callback!=null) {
                        callback.onCallback(new PureInternalResult(false, "Couldn't update metadata. Check "
                                + "connection.", PureInternalResult.PURE_METADATA_FAILED));
                    }
                }
            }

        });
    }

    /**
     * Same flow as updateMetadata, but with the event codes for success and failure.
     */
    public void sendCustomEvent(String name, JSONObject eventData,
                                final PureInternalCallback<PureInternalResult> callback) {
        if (name == null || TextUtils.equals(name, "")){
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Missing type", PureInternalResult.PURE_DATA_MISSING_TYPE));
            }
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("type", name);
        } catch (JSONException e) {
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Error adding type to JSON", PureInternalResult.PURE_DATA_INVALID_JSON));
            }
        }
        try {
            object.put("payload", eventData);
        } catch (JSONException e) {
            if(callback!=null){
                callback.onCallback(new PureInternalResult(false, "Error adding payload to JSON", PureInternalResult.PURE_DATA_INVALID_JSON));
            }
        }
        // Same mapping as updateMetadata, but success gives PURE_EVENT_REGISTERED and null or
        // failure gives PURE_EVENT_FAILED.
        sendObject(object,config.getCustomeventEndPoint(),new PureInternalCallback() {
            @Override
            public void onCallback(Object value) {
                handleResponse((HttpResponse) value);
            }

            public void handleResponse(HttpResponse response){
                if(response!=null && response.isSuccessful()){
                    if(callback!=null) {
                        callback.onCallback(new PureInternalResult(true, "Event added",
                                PureInternalResult.PURE_EVENT_REGISTERED));
                    }
                } else {
                    if(callback!=null) {
                        callback.onCallback(new PureInternalResult(false, "Couldn't send event. Check "
                                + "connection.", PureInternalResult.PURE_EVENT_FAILED));
                    }
                }
            }

        });
    }

    /**
     * The checks run in order, endpoint first, then client id, and each answers the callback with
     * null and stops.
     */
    private void sendBatch(List<StoredEvent> events, String endPoint, final PureInternalCallback<HttpResponse> callback){
        if (endPoint == null) {
            PureLogger.warn(TAG, "Endpoint not configured");
            if (callback != null)
                callback.onCallback(null);
            return;
        }
        // With no client id the callback gets null and nothing is sent.
        if(PureInternal.getClientIdValue()==null) {
            if (callback != null)
                callback.onCallback(null);
            return;
        }
        HashMap<String,String> headers = new HashMap<>();
        headers.put("app_id", PureInternal.getPackageName());
        headers.put("client_id", PureInternal.getClientIdValue());
        // The chunk size comes from the send policy's wifi maximum. An empty list gives no chunks,
        // so nothing is sent and the callback is never invoked.
        List<StoredEvent []> parts = partition(events.toArray(new StoredEvent[events.size()]), config.getSendPolicy().getMaxEventsOnWifi());
        for (StoredEvent[] part : parts) {
            if (part != null && part.length > 0) {
                HttpTransport client = new HttpTransport();
                // Every chunk gets its own transport but shares the same header map and the same
                // callback.
                sender.sendEvents(client, endPoint, headers, part, callback, config);
            }
        }
    }

    /**
     * Guards endpoint and client id like sendBatch; a null data object passes both checks but then
     * sends nothing and leaves the callback uncalled.
     */
    private void sendObject(Object data, String endPoint, final PureInternalCallback<HttpResponse> callback){
        if (endPoint == null) {
            PureLogger.warn(TAG, "Endpoint not configured");
            if(callback!=null)
                callback.onCallback(null);
            return;
        }
        // As in sendBatch, nothing is sent without a client id.
        if(PureInternal.getClientIdValue()==null) {
            if(callback!=null)
                callback.onCallback(null);
            return;
        }
        HashMap<String,String> headers = new HashMap<>();
        headers.put("app_id", PureInternal.getPackageName());
        headers.put("client_id",PureInternal.getClientIdValue());
        if(data!=null) {
            HttpTransport client = new HttpTransport();
            sender.sendRequest(client, endPoint, headers, data, callback, config);
        }
    }

    @Override
    public void onConfigLoaded(PureConfig c) { this.config = c; }

    @Override
    public void onConfigChanged(PureConfig c) {}
}
