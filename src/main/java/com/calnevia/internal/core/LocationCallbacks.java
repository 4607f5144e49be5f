package com.calnevia.internal.core;

import com.calnevia.internal.models.PureLocation;
import com.calnevia.internal.models.PurePlace;
import com.calnevia.internal.scan.ResultCallback2;

/**
 * Requests for the detected activity, the location and the place.
 */
public interface LocationCallbacks {
    void requestCount(ResultCallback2<Integer> callback);

    void requestLocation(String tag, ResultCallback2<PureLocation> callback);

    void requestPlace(ResultCallback2<PurePlace> callback);
}
