/*
 * Stand-in for the Awareness location snapshot (see com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.snapshot;

import android.location.Location;

public class LocationResponse {
    private final Location location;

    public LocationResponse(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
