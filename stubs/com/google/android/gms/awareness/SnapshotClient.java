/*
 * Stand-in for the Awareness snapshot client (see Awareness): answers from the device's state.
 */
package com.google.android.gms.awareness;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.awareness.snapshot.DetectedActivityResponse;
import com.google.android.gms.awareness.snapshot.LocationResponse;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotClient {
    private static volatile int sensedActivity = DetectedActivity.STILL;

    private final Context context;

    SnapshotClient(Context context) {
        this.context = context;
    }

    /** The activity the device's sensors report (a device lying still until told otherwise). */
    public static void setSensedActivity(int type) {
        sensedActivity = type;
    }

    static ActivityRecognitionResult sensed() {
        // Always the one activity last set, at confidence 100; the library's snapshot comes from
        // sensor readings.
        return new ActivityRecognitionResult(new DetectedActivity(sensedActivity, 100), System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    /** The newest last-known fix of the location manager's providers, or null when it has none. */
    static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
        }
        return best;
    }

    public Task<DetectedActivityResponse> getDetectedActivity() {
        return Tasks.forResult(new DetectedActivityResponse(sensed()));
    }

    public Task<LocationResponse> getLocation() {
        try {
            return Tasks.forResult(new LocationResponse(lastLocation(context)));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
