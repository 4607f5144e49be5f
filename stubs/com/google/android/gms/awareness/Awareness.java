/*
 * Stand-in for Google's Awareness API (play-services-awareness), which no registry serves: a plain
 * stand-in of the Google service. Snapshots answer from the device's state (its sensed activity and
 * the location manager's last fix); fences are kept, and a time fence fires its PendingIntent with
 * the FenceState extras when it starts. Only the members the project calls.
 */
package com.google.android.gms.awareness;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class Awareness {
    /** The API a GoogleApiClient adds; this stand-in builds no client for it. */
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Awareness.API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {}, new Api.ClientKey<Api.Client>());
    public static final SnapshotApi SnapshotApi = new SnapshotApi();
    public static final FenceApi FenceApi = new FenceApi();

    private Awareness() {}

    public static SnapshotClient getSnapshotClient(Context context) {
        return new SnapshotClient(context);
    }

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient(context);
    }
}
