/*
 * Declares the contract that both awareness managers and the version-picking wrapper implement:
 * initialize once with a context, then use the one-shot fetches and the fence operations. Every
 * operation is asynchronous and returns void, and results and errors come back only through
 * PureInternalCallback arguments. Fences are addressed by a string identifier shared by the add
 * and remove calls.
 */
package com.calnevia.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.calnevia.internal.models.PurePlace;

/**
 * Interface to provide geo-related static fetches, device related static fetches and
 * fence management, implemented by the legacy and the task-based awareness managers.
 */
public interface LocationProvider {
    void initialize(Context context);

    void getDetectedActivity(PureInternalCallback<Integer> callback, PureInternalCallback<Exception> errorCallback);
    void updateTimeFence(String identifier, PendingIntent pendingIntent, int delaySeconds, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback);
    void updateLocationFence(String identifier, PendingIntent pendingIntent, long radius, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback);
    void removeFence(String identifier, PureInternalCallback<Void> successCallback, PureInternalCallback<Exception> errorCallback);
    void getLocation(PureInternalCallback<Location> callback, PureInternalCallback<Exception> errorCallback);
    void getCurrentPlace(PureInternalCallback<PurePlace> callback, PureInternalCallback<Exception> errorCallback);
}
