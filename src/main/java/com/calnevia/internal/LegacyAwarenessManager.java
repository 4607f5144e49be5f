/*
 * Gives the same location, activity and fence operations as the task-based manager, but through
 * one GoogleApiClient connected to the Awareness API and through result callbacks on pending
 * results. initialize builds and connects the client. The activity, location and fence operations
 * are each queued with TaskExecutor. When a task runs, it first checks through ensureConnected
 * that the client is connected and reports a PureException otherwise. The connection callbacks
 * retry: a suspension reconnects or rebuilds the client, and a failed connection schedules a
 * reconnect. A location fence chains two queued tasks, one for the fence and one for the location
 * fetch it waits on.
 */
package com.calnevia.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.awareness.fence.TimeFence;
import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.awareness.snapshot.LocationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.calnevia.internal.errors.PureException;
import com.calnevia.internal.models.PurePlace;

import java.util.Date;

/**
 * Implements the LocationProvider interface to provide static fetches and fence creation
 * through a GoogleApiClient.
 * This class is only used if the play services version code is below 11717000.
 */
public class LegacyAwarenessManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationProvider {

    private static final String TAG = "com.calnevia.internal.k";

    /**
     * Keeps its previous value when initialize is given null; onConnectionSuspended also passes it
     * back to initialize to rebuild the client.
     */
    private Context context;
    /**
     * Null until initialize runs. ensureConnected treats null the same as disconnected, so an
     * operation queued before initialize fails with a PureException instead of throwing.
     */
    private GoogleApiClient client;

    @Override
    @SuppressLint("MissingPermission")
    public void getDetectedActivity(final PureInternalCallback<Integer> callback, final PureInternalCallback<Exception> errorCallback) {
        // The snapshot request is not made here. It is queued with TaskExecutor under a fixed name
        // with a delay argument of 1000, so the connection check happens when that task runs, not
        // when this method is called.
        TaskExecutor.scheduleDelayed("getDetectedActivity", new Runnable() {
            @Override
            public void run() {
                // On a disconnected client, ensureConnected has already told errorCallback;
                // returning skips the snapshot request entirely.
                if (!ensureConnected(errorCallback)) {
                    return;
                }

                PendingResult<DetectedActivityResult> result = Awareness.SnapshotApi
                        .getDetectedActivity(client);

                // The callback is registered for the base Result type and cast in onResult; the
                // cast matches the DetectedActivityResult requested just above.
                result.setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        handleResult((DetectedActivityResult) result);
                    }

                    public void handleResult(@NonNull DetectedActivityResult result) {
                        try {
                            // A non-success status becomes a PureException with a fixed message,
                            // and the Status itself is not passed on.
                            if (!result.getStatus().isSuccess()) {
                                if (errorCallback != null) {
                                    errorCallback.onCallback(new PureException("Unable to get detected activity"));
                                }

                                return;
                            }

                            ActivityRecognitionResult ar = result.getActivityRecognitionResult();
                            DetectedActivity probableActivity = ar.getMostProbableActivity();

                            // Because this call sits inside the try, an exception thrown by
                            // callback is also sent to errorCallback.
                            if (callback != null) {
                                callback.onCallback(probableActivity.getType());
                            }
                        } catch (Exception e) {
                            if (errorCallback != null) {
                                errorCallback.onCallback(e);
                            }
                        }
                    }
                });
            }
        }, 1000, null);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void getLocation(final PureInternalCallback<Location> callback, final PureInternalCallback<Exception> errorCallback) {
        TaskExecutor.scheduleDelayed("getLocation", new Runnable() {
            @Override
            public void run() {
                if (!ensureConnected(errorCallback)) {
                    return;
                }

                PendingResult<LocationResult> results = Awareness.SnapshotApi.getLocation(client);
                results.setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(@NonNull Result result) {
                        handleResult((LocationResult) result);
                    }

                    public void handleResult(@NonNull LocationResult result) {
                        // This handler has no try block, so an exception raised here or thrown by
                        // callback is not turned into an errorCallback call.
                        if (!result.getStatus().isSuccess()) {
                            if (errorCallback != null) {
                                errorCallback.onCallback(new PureException("Unable to get location result"));
                            }

                            return;
                        }

                        Location loc = result.getLocation();

                        if (callback != null) {
                            callback.onCallback(loc);
                        }
                    }
                });
            }
        }, 1000, null);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void getCurrentPlace(PureInternalCallback<PurePlace> callback, PureInternalCallback<Exception> errorCallback) {
        if (!ensureConnected(errorCallback)) {
            return;
        }
    }

    /**
     * Returns false and reports a PureException when the client is missing or not connected, and
     * callers must return on false. It never reconnects; reconnection is left to the connection
     * callbacks.
     */
    private Boolean ensureConnected(PureInternalCallback<Exception> errorCallback) {
        if (client == null || !client.isConnected()) {
            if (errorCallback != null) {
                errorCallback.onCallback(new PureException("GoogleApiClient not connected"));
            }

            return false;
        }

        return true;
    }

    /**
     * Updates (or registers) a fence around the current location
     * with the given radius, and registers it using the provided identifier.
     * <p>
     * Calling again with the same identifier will cause that fence to be removed and
     * replaced.
     *
     * @param identifier    Unique identifier, used for registering/removing fences.
     * @param pendingIntent Pending intent fired when the fence triggers.
     * @param successCallback       Optional callback, called with null once the fence is registered.
     */
    @Override
    public void updateLocationFence(final String identifier, final PendingIntent pendingIntent, final long radius, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        // The work takes two queued hops. This task checks the connection, then getLocation queues
        // its own task, which checks again before fetching. The task name includes the identifier.
        TaskExecutor.scheduleDelayed("updateLocationFence_" + identifier, new Runnable() {
            @Override
            public void run() {
                if (!ensureConnected(errorCallback)) {
                    return;
                }

                // Its own callbacks are passed, so the location flows into handleLocation and any
                // fetch error is forwarded unchanged to the caller's errorCallback.
                getLocation(new PureInternalCallback<Location>() {
                    @Override
                    public void onCallback(Location eventData) {
                        handleLocation(eventData);
                    }

                    public void handleLocation(Location loc) {
                        final double latitude = loc.getLatitude();
                        final double longitude = loc.getLongitude();

                        // A dwell time of 0 makes the fence true once the device is inside the
                        // radius around the fetched point.
                        AwarenessFence fence = LocationFence.in(latitude, longitude, radius, 0);

                        // The radius is a long, which the %d conversion accepts; the coordinates
                        // use %f.
                        PureLogger.debug(TAG, String.format("Setting up fence around: %f %f %d", latitude, longitude, radius));

                        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                                .addFence(identifier, fence, pendingIntent).build();

                        // ResultCallbacks splits the Status into onSuccess and onFailure, so
                        // successCallback fires only once the fence update itself succeeds.
                        Awareness.FenceApi.updateFences(client, request).setResultCallback(new ResultCallbacks<Status>() {
                            @Override
                            public void onSuccess(@NonNull Status status) {
                                PureLogger.debug(TAG, String.format("Fence around: %f %f %d was successful", latitude, longitude, radius));
                                if (successCallback != null) {
                                    successCallback.onCallback(null);
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Status status) {
                                PureLogger.debug(TAG, String.format("Fence around: %f %f %d was unsuccessful", latitude, longitude, radius));
                                if (errorCallback != null) {
                                    // On failure, errorCallback receives null rather than an
                                    // exception or the Status, as it does in updateTimeFence and
                                    // removeFence, so handlers must accept a null argument.
                                    errorCallback.onCallback(null);
                                }
                            }
                        });
                    }
                }, new PureInternalCallback<Exception>() {
                    @Override
                    public void onCallback(Exception eventData) {
                        handleError(eventData);
                    }

                    // A failed location fetch goes to errorCallback.
                    public void handleError(Exception ex) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(ex);
                        }
                    }
                });
            }
        }, 1000, null);
    }

    /**
     * Updates (or registers) a time fence that starts after the given delay.
     *
     * @param identifier    Unique identifier, used for registering/removing fences.
     * @param pendingIntent Pending intent fired when the fence triggers.
     * @param successCallback       Optional callback, called with null once the fence is registered.
     */
    @Override
    public void updateTimeFence(final String identifier, final PendingIntent pendingIntent, final int delaySeconds, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        // As with the other queued operations, the connection check and the timestamps below are
        // taken when the task runs, not when this method is called.
        TaskExecutor.scheduleDelayed("updateTimeFence_" + identifier, new Runnable() {
            @Override
            public void run() {
                if (!ensureConnected(errorCallback)) {
                    return;
                }

                // For example 60 seconds gives 60000 ms.
                long delay = delaySeconds * 1000L;
                Date now = new Date();

                // Start is computed in epoch milliseconds at run time, so the delay counts from
                // when the task runs. For example, with now at T and delaySeconds 30, start is T +
                // 30000.
                long start = now.getTime() + delay;
                // End lies a fixed number of milliseconds after start; once that time has passed,
                // the time fence is false again.
                long end = start + 1471228928L;

                AwarenessFence fence = TimeFence.inInterval(start, end);

                FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                        .addFence(identifier, fence, pendingIntent).build();

                Awareness.FenceApi.updateFences(client, request).setResultCallback(new ResultCallbacks<Status>() {
                    @Override
                    public void onSuccess(@NonNull Status status) {
                        if (successCallback != null) {
                            successCallback.onCallback(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(null);
                        }
                    }
                });
            }
        }, 1000, null);
    }

    @Override
    public void removeFence(final String identifier, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        // The task name is keyed by identifier, as for the add operations, and removal also waits
        // for a connected client.
        TaskExecutor.scheduleDelayed("removeFence_" + identifier, new Runnable() {
            @Override
            public void run() {
                if (!ensureConnected(errorCallback)) {
                    return;
                }

                Awareness.FenceApi.updateFences(client,
                        new FenceUpdateRequest.Builder()
                                .removeFence(identifier)
                                .build()).setResultCallback(new ResultCallbacks<Status>() {
                    @Override
                    public void onSuccess(@NonNull Status status) {
                        if (successCallback != null) {
                            successCallback.onCallback(null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Status status) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(null);
                        }
                    }
                });
            }
        }, 1000, null);
    }

    @Override
    public void initialize(Context context) {
        PureLogger.debug(TAG, "Initialized compat manager.");

        // A null argument keeps the context from an earlier call, which is what
        // onConnectionSuspended relies on when it calls initialize with the stored field.
        if (context != null) {
            this.context = context;
        }

        // Every call builds a new client, registers this object for its connection callbacks and
        // replaces the field. connect() is asynchronous, so isConnected() may still be false when
        // initialize returns.
        client = new GoogleApiClient.Builder(this.context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Awareness.API)
                .build();

        client.connect();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A null client means initialize never ran, so the client is built and connected with the
        // stored context. Otherwise the client is reconnected only when it reports itself
        // disconnected.
        if (client == null) {
            initialize(context);
        } else if (!client.isConnected()) {
            client.reconnect();
        }
    }

    /**
     * Nothing happens on connect, because queued operations check isConnected() themselves when
     * they run.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Retries after a delay argument of 10000 rather than at once; if the client has connected
        // in the meantime, the task does nothing.
        TaskExecutor.scheduleDelayed("GoogleApiClient.reconnect", new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    client.reconnect();
                }
            }
        }, 10000, null);
    }
}
