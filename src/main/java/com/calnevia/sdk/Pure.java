package com.calnevia.sdk;

import android.content.Context;
import android.util.Log;

import com.calnevia.internal.EventManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureInternalResult;
import com.calnevia.internal.core.EventCallback;
import com.calnevia.internal.models.BleEntry;

import org.json.JSONObject;

/**
 * <p>This api is used to access Pure functions</p>
 */
public class Pure {
    
    /**
     * Tag used for the default logging callbacks of startTracking() and stopTracking().
     */
    private static String TAG = Pure.class.getName();
    
    /**
     * Must be called before any other methods will work.
     * It will initialize the library
     * @param context - Context of your app
     * @param callback - Callback function
     */
    public static void init(Context context, final PureCallback<PureResult> callback)
    {
        // Every internal result is copied into a public PureResult so callers never see internal
        // types; a null callback is allowed and the result is then dropped.
        PureInternal.initialize(context, new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(new PureResult(internalResult.isSuccess(), internalResult.getMessage(), internalResult.getResultCode()));
            }
        });
    }

    /**
     * Is the library currently tracking
     * @return True or False
     */
    public static boolean getIsTracking()
    {
        // Reads the enabled flag directly, with no callback and no wait for a pending enable or
        // disable to finish.
        return PureInternal.getInternalIsEnabled();
    }

    /**
     * Start tracking without a callback; the result message is logged.
     */
    public static void startTracking()
    {
        // Passes a logging callback, so the result message still goes to the debug log when the
        // caller gives no callback.
        Pure.startTracking(new PureCallback<PureResult>() {
            @Override
            public void onCallback(PureResult data) {
                Log.d(TAG, data.getMessage());
            }
        });
    }

    /**
     * Start tracking with a callback
     * @param callback - Callback function
     */
    public static void startTracking(final PureCallback<PureResult> callback)
    {
        // Result codes come from the internal result unchanged and are meant to match the
        // constants in PureResult.
        PureInternal.enable(new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(new PureResult(internalResult.isSuccess(), internalResult.getMessage(), internalResult.getResultCode()));
            }
        });
    }
    
    /**
     * Stop tracking without a callback; the result message is logged.
     */
    public static void stopTracking()
    {
        // Same logging fallback as startTracking(): the stop result is only written to the debug
        // log.
        Pure.stopTracking(new PureCallback<PureResult>() {
            @Override
            public void onCallback(PureResult data) {
                Log.d(TAG, data.getMessage());
            }
        });
    }

    /**
     * Stop tracking with a callback
     * @param callback - Callback function
     */
    public static void stopTracking(final PureCallback<PureResult> callback)
    {
        PureInternal.disable(new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(new PureResult(internalResult.isSuccess(), internalResult.getMessage(), internalResult.getResultCode()));
            }
        });
    }
    
    /**
     * Send data to the Pure service without uploading the results to the server.
     * @param eventName - A string name identifying an event
     * @param data - A JSONObject
     * @param callback - Callback function
     */
    public static void createEvent(String eventName, JSONObject data, final PureCallback<PureResult> callback)
    {
        // false goes in as the upload argument, so events created here are never uploaded.
        Pure.createEvent(eventName, data, false, callback);
    }
    
    /**
     * Send data to the Pure service.
     * @param eventName - A string name identifying an event
     * @param data - A JSONObject
     * @param upload - True if the system should attempt to upload results, otherwise false
     * @param callback - Callback function
     */
    public static void createEvent(String eventName, JSONObject data, boolean upload, final PureCallback<PureResult> callback)
    {
        PureInternal.createEvent(eventName, data, upload, new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(new PureResult(internalResult.isSuccess(), internalResult.getMessage(), internalResult.getResultCode()));
            }
        });
    }

    /**
     * Associate a JSON object to a specific item (e.g. Associate user info to a clientId)
     * @param path - A string name identifying the entity
     * @param data - A JSONObject
     * @param callback - Callback function
     */
    public static void associateMetadata(String path, JSONObject data, final PureCallback<PureResult> callback)
    {
        // As in createEvent, false goes in as the upload argument, so the metadata is kept locally
        // and not uploaded.
        Pure.associateMetadata(path, data, false, callback);
    }
    
    /**
     * Associate a JSON object to a specific item (e.g. Associate user info to a clientId)
     * @param path - A string name identifying the entity
     * @param metadata - A JSONObject
     * @param upload - True if the system should attempt to upload results, otherwise false
     * @param callback - Callback function
     */
    public static void associateMetadata(String path, JSONObject metadata, boolean upload, final PureCallback<PureResult> callback)
    {
        PureInternal.associateMetadata(path, metadata, upload, new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(new PureResult(internalResult.isSuccess(), internalResult.getMessage(), internalResult.getResultCode()));
            }
        });
    }

    /**
     * Get the unique client id associated to this device
     * @param callback - Callback function
     */
    public static void getClientId(final PureCallback<String> callback)
    {
        // The client id comes back in the message field of the internal result; success and result
        // code are dropped here.
        PureInternal.getClientId(new PureInternalCallback<PureInternalResult>() {
            @Override
            public void onCallback(PureInternalResult internalResult) {
                if(callback != null) callback.onCallback(internalResult.getMessage());
            }
        });
    }

    /**
     * Add a listener that will be called every time a beacon signal is found
     * @param callback - Callback function
     */
    public static void addBeaconEventListener(final PureCallback<PureBeaconEvent> callback)
    {
        // Each call registers a new listener and none is ever removed, so calling this twice
        // delivers every beacon twice.
        EventManager.getInstance().addListener(new EventCallback() {
            @Override
            public void onEvent(Object data) {
                // Only BleEntry events are forwarded; other event types from EventManager are
                // ignored.
                if(data instanceof BleEntry) {
                    BleEntry bEvent = (BleEntry)data;
                    // Argument order must match the PureBeaconEvent constructor exactly, since
                    // several neighbouring parameters share a type.
                    if(callback != null) callback.onCallback(new PureBeaconEvent(bEvent.getType(), bEvent.getUuid(), bEvent.getMajor(), bEvent.getMinor(), bEvent.getRssi(), bEvent.getUid(), bEvent.getEid(), bEvent.getUrl(), bEvent.getTemperature(), bEvent.getVoltage(), bEvent.getMac()));
                }
            }
        });
    }
}
