/*
 * Stand-in for the Awareness fence API of a GoogleApiClient (see Awareness).
 */
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class FenceApi {
    FenceApi() {}

    /**
     * Applies the update at once and always reports success, whatever the request holds.
     */
    public PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
        new FenceClient(client.getContext()).updateFences(request);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
