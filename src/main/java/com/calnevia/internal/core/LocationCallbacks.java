package com.calnevia.internal.core;

import com.calnevia.internal.models.PureLocation;
import com.calnevia.internal.models.PurePlace;
import com.calnevia.internal.scan.ResultCallback;

/**
 * Requests for the detected activity, the location and the place.
 */
public interface LocationCallbacks {
    /**
     * Answers come through the callbacks, not return values; a caller needing one must wait.
     */
    void requestActivity(ResultCallback<Integer> callback);

    void requestLocation(String tag, ResultCallback<PureLocation> callback);

    void requestPlace(ResultCallback<PurePlace> callback);
}
