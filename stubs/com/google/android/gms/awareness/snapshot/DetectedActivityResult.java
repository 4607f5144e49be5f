/*
 * Stand-in for the Awareness activity snapshot result of a GoogleApiClient (see
 * com.google.android.gms.awareness.Awareness).
 */
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionResult;

public class DetectedActivityResult implements Result {
    private final ActivityRecognitionResult result;

    public DetectedActivityResult(ActivityRecognitionResult result) {
        this.result = result;
    }

    @Override
    public Status getStatus() {
        return Status.RESULT_SUCCESS;
    }

    public ActivityRecognitionResult getActivityRecognitionResult() {
        return result;
    }
}
