package com.allefen.sdk.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SdkJobWorker extends Worker {
    private static String LOG_TAG = SdkJobWorker.class.getName();

    public SdkJobWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Does no work and always reports success.
        Log.d(LOG_TAG, "###doWork");

        return Result.success();
    }
}
