/*
 * Stand-in for the Awareness snapshot API of a GoogleApiClient (see Awareness).
 */
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.DetectedActivityResult;
import com.google.android.gms.awareness.snapshot.LocationResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;

public class SnapshotApi {
    SnapshotApi() {}

    public PendingResult<DetectedActivityResult> getDetectedActivity(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new DetectedActivityResult(SnapshotClient.sensed()), client);
    }

    /**
     * A SecurityException from the location manager is thrown to the caller here, not carried in a
     * result as with the library.
     */
    public PendingResult<LocationResult> getLocation(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(new LocationResult(SnapshotClient.lastLocation(client.getContext())), client);
    }
}
