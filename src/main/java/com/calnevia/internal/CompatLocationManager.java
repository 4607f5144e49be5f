package com.calnevia.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.calnevia.internal.models.PurePlace;

/**
 * Picks the legacy or the task-based awareness implementation by the play services
 * version and delegates all geo calls to it, so the rest of the internals need no
 * version checks.
 */
public class CompatLocationManager implements LocationProvider {
    /**
     * Volatile so the double-checked locking below publishes a fully built instance.
     */
    private static volatile CompatLocationManager instance = null;

    // Play services version code from which the task-based awareness manager is used
    private static final int MIN_PLAY_SERVICES_VERSION = 11717000;
    // Useful flag if you need to switch back to always pick the legacy manager
    private static final boolean FORCE_LEGACY = false;

    private Context context;

    /**
     * Lazy singleton creator.  Ensures we don't create a second manager and initialize
     * it.
     *
     * @return a single instance of the LocationProvider
     */
    public static CompatLocationManager getInstance() {
        if (instance == null) {
            // Locks on another class's monitor, so it serialises with any code also locking on
            // PureConfigManager.
            synchronized (PureConfigManager.class) {
                if (instance == null) {
                    instance = new CompatLocationManager(PureInternal.getContext());
                }
            }
        }

        return instance;
    }

    LocationProvider delegate;

    public CompatLocationManager(Context context) {
        this.context = context;

        // Logs the play services version this build was compiled against, which is what picks the
        // delegate.
        Log.w("GMSVersion", Integer.toString(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE));

        // The check uses the compile-time constant, not the version installed on the device.
        if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE < MIN_PLAY_SERVICES_VERSION || FORCE_LEGACY) {
            delegate = new LegacyAwarenessManager();
        } else {
            delegate = new AwarenessManager();
        }

        // The delegate is initialized once here; calling initialize on this class later does not
        // reach the delegate.
        delegate.initialize(context);
    }

    @Override
    public void getDetectedActivity(PureInternalCallback<Integer> callback, PureInternalCallback<Exception> errorCallback) {
        delegate.getDetectedActivity(callback, errorCallback);
    }

    @Override
    public void getLocation(PureInternalCallback<Location> callback, PureInternalCallback<Exception> errorCallback) {
        delegate.getLocation(callback, errorCallback);
    }

    @Override
    public void getCurrentPlace(PureInternalCallback<PurePlace> callback, PureInternalCallback<Exception> errorCallback) {
        delegate.getCurrentPlace(callback, errorCallback);
    }

    @Override
    public void updateLocationFence(String identifier, PendingIntent pendingIntent, long radius, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback) {
        delegate.updateLocationFence(identifier, pendingIntent, radius, successCallback, errorCallback);
    }

    @Override
    public void updateTimeFence(String identifier, PendingIntent pendingIntent, int delaySeconds, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback) {
        delegate.updateTimeFence(identifier, pendingIntent, delaySeconds, successCallback, errorCallback);
    }

    @Override
    public void removeFence(String identifier, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback) {
        delegate.removeFence(identifier, successCallback, errorCallback);
    }

    @Override
    public void initialize(Context context) {
        // Updates only this object's context, not the delegate's.
        this.context = context;
    }
}
