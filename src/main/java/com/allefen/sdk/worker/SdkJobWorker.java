package com.allefen.sdk.worker;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;

public class SdkJobWorker extends Worker {
    private static String LOG_TAG = SdkJobWorker.class.getName();

    @NonNull
    @Override
    public Result doWork() {
        // Does no work and always reports success.
        Log.d(LOG_TAG, "###doWork");

        return Result.SUCCESS;
    }
}
