/*
 * Answers one-off queries for the device's location and most probable activity, and registers or
 * removes awareness fences, all through the task-based Awareness snapshot and fence clients. Each
 * method starts an asynchronous task and reports back only through the callbacks it receives: the
 * success callback gets the result or null, and the error callback gets an exception. A null
 * callback is skipped. Every client lookup reads the context stored by initialize, so initialize
 * must run before any other call. A location fence takes two steps: a snapshot location fetch,
 * then a fence update centred on the fetched point.
 */
package com.calnevia.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.awareness.fence.TimeFence;
import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.calnevia.internal.models.PurePlace;

import java.util.Date;

/**
 * Implements the LocationProvider interface to provide static fetches and fence creation
 * through the task-based awareness clients.
 * This class is only used if the play services version code is at least 11717000.
 */
public class AwarenessManager implements LocationProvider {
    /**
     * Set only by initialize and read each time a snapshot or fence client is requested, so a call
     * made before initialize passes a null context to Awareness.
     */
    private Context context;

    /**
     * Returns at once; the activity type or the failure arrives later on one of the two listeners
     * attached to the snapshot task.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void getDetectedActivity(final PureInternalCallback<Integer> callback, final PureInternalCallback<Exception> errorCallback) {
        Awareness.getSnapshotClient(context).getDetectedActivity()
            .addOnSuccessListener(new OnSuccessListener<DetectedActivityResponse>() {
            @Override
            public void onSuccess(DetectedActivityResponse response) {
                handleResponse(response);
            }

            public void handleResponse(DetectedActivityResponse response) {
                // The caller's callback runs inside this try, so an exception from reading the
                // response, or one thrown by the callback itself, is reported to errorCallback
                // instead of escaping the listener.
                try {
                    ActivityRecognitionResult ar = response.getActivityRecognitionResult();
                    // Only the single most probable activity is passed on; its int type is boxed
                    // to the Integer the callback expects.
                    DetectedActivity probableActivity = ar.getMostProbableActivity();

                    if (callback != null) {
                        callback.onCallback(probableActivity.getType());
                    }
                } catch (Exception e) {
                    if (errorCallback != null) {
                        errorCallback.onCallback(e);
                    }
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            // A failure of the snapshot task itself reaches errorCallback with the task's
            // exception unchanged; the same pattern is used by every listener in this class.
            @Override
            public void onFailure(@NonNull Exception e) {
                if (errorCallback != null) {
                    errorCallback.onCallback(e);
                }
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    public void getLocation(final PureInternalCallback<Location> callback, final PureInternalCallback<Exception> errorCallback) {
        Awareness.getSnapshotClient(context).getLocation()
                .addOnSuccessListener(new OnSuccessListener<LocationResponse>() {
                    @Override
                    public void onSuccess(LocationResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(LocationResponse response) {
                        // As in getDetectedActivity, the callback runs inside the try, so an
                        // exception it throws is handed to errorCallback.
                        try {
                            Location loc = response.getLocation();

                            if (callback != null) {
                                callback.onCallback(loc);
                            }
                        } catch (Exception e) {
                            if (errorCallback != null) {
                                errorCallback.onCallback(e);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(e);
                        }
                    }
                });
    }

    @Override
    public void getCurrentPlace(PureInternalCallback<PurePlace> callback, PureInternalCallback<Exception> errorCallback) {
        // Not supported by this implementation.
    }

    /**
     * Updates (or registers) a fence around the current location
     * with the given radius, and registers it using the provided identifier.
     * <p>
     * Calling again with the same identifier will cause that fence to be removed and
     * replaced.
     *
     * @param identifier        Unique identifier, used for registering/removing fences.
     * @param pendingIntent Pending intent fired when the fence triggers.
     * @param successCallback           Optional callback, called with null once the fence is registered.
     * @param errorCallback     Optional callback, called with the error if registering fails.
     */
    @Override
    public void updateLocationFence(final String identifier, final PendingIntent pendingIntent, final long radius, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        // The fence is requested only inside the location success path, so nothing is registered
        // if the fetch fails. Because handleLocation runs inside getLocation's try block, a null
        // location or an exception while building the request lands in the error handler below and
        // from there in errorCallback.
        getLocation(new PureInternalCallback<Location>() {
            @Override
            public void onCallback(Location eventData) {
                handleLocation(eventData);
            }

            public void handleLocation(Location loc) {
                final double latitude = loc.getLatitude();
                final double longitude = loc.getLongitude();

                // The fence is centred on the fetched coordinates, and the long radius is widened
                // to the double the builder takes. The last argument, 0, is the dwell time, so the
                // fence is true as soon as the device is inside the radius.
                AwarenessFence fence = LocationFence.in(latitude, longitude, radius, 0);

                FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                        .addFence(identifier, fence, pendingIntent).build();

                // Registration is a second asynchronous task, so successCallback fires only after
                // the fence update succeeds, not after the location fetch.
                Awareness.getFenceClient(context).updateFences(request)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        handleSuccess(aVoid);
                    }

                    public void handleSuccess(Void result) {
                        if (successCallback != null) {
                            // The success callback always receives null, because the update task
                            // yields no value to pass on.
                            successCallback.onCallback(null);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(e);
                        }
                    }
                });
            }
        }, new PureInternalCallback<Exception>() {
            @Override
            public void onCallback(Exception eventData) {
                handleError(eventData);
            }

            // A failed location fetch, or none, goes to errorCallback.
            public void handleError(Exception e) {
                if (errorCallback != null) {
                    errorCallback.onCallback(e);
                }
            }
        });
    }

    /**
     * Updates (or registers) a time fence that starts after the given delay.
     *
     * @param identifier        Unique identifier, used for registering/removing fences.
     * @param pendingIntent Pending intent fired when the fence triggers.
     * @param successCallback           Optional callback, called with null once the fence is registered.
     * @param errorCallback     Optional callback, called with the error if registering fails.
     */
    @Override
    public void updateTimeFence(final String identifier, final PendingIntent pendingIntent, final int delaySeconds, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        // Multiplying by the long 1000L keeps the product in long. In int arithmetic, 3,000,000
        // seconds would give 3,000,000,000, which is past the int maximum of 2,147,483,647 and
        // would wrap negative.
        long delay = delaySeconds * 1000L;
        Date now = new Date();

        // Start is an absolute epoch-millisecond time taken when this method is called. For
        // example, with now at T and delaySeconds 60, start is T + 60000.
        long start = now.getTime() + delay;
        // The interval ends a fixed number of milliseconds after start, so the fence is true only
        // between start and end and turns false again afterwards.
        long end = start + 1471228928L;

        AwarenessFence fence = TimeFence.inInterval(start, end);

        FenceUpdateRequest request = new FenceUpdateRequest.Builder()
                .addFence(identifier, fence, pendingIntent).build();

        Awareness.getFenceClient(context).updateFences(request)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handleSuccess(aVoid);
            }

            public void handleSuccess(Void result) {
                if (successCallback != null) {
                    successCallback.onCallback(null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (errorCallback != null) {
                    errorCallback.onCallback(e);
                }
            }
        });
    }

    /**
     * Removal is keyed only by the identifier. It uses the same updateFences call as registration,
     * but the request removes a fence instead of adding one, and success again reports null.
     */
    @Override
    public void removeFence(final String identifier, final PureInternalCallback<Void> successCallback, final PureInternalCallback<Exception> errorCallback) {
        Awareness.getFenceClient(context).updateFences(
                new FenceUpdateRequest.Builder()
                        .removeFence(identifier)
                        .build())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                handleSuccess(aVoid);
                            }

                            public void handleSuccess(Void result) {
                                if (successCallback != null) {
                                    successCallback.onCallback(null);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (errorCallback != null) {
                            errorCallback.onCallback(e);
                        }
                    }
                });
    }

    /**
     * No null check is made: the context is stored as given and is used by every later client
     * lookup.
     */
    @Override
    public void initialize(Context context) {
        this.context = context;
    }
}
