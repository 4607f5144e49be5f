/*
 * Stand-in for the Awareness location snapshot result of a GoogleApiClient (see
 * com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationResult implements Result {
    private final Location location;

    public LocationResult(Location location) {
        this.location = location;
    }

    /**
     * Always success, even when no fix is known and the location is null.
     */
    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public Location getLocation() {
        return location;
    }
}
