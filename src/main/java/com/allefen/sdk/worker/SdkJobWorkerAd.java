package com.allefen.sdk.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.allefen.sdk.AdUtil;
import com.allefen.sdk.ads.AdPrime;
import com.allefen.sdk.powerwall.PowerWallUtil;

public class SdkJobWorkerAd extends Worker {
    private static String LOG_TAG = SdkJobWorkerAd.class.getName();

    public SdkJobWorkerAd(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(LOG_TAG, "###doWork, started load ads on background");
        // for checking powerwall show
        PowerWallUtil.canShowPowerwall(System.currentTimeMillis(), AdPrime.isAdPrimeWithWaitTimeCheck(System.currentTimeMillis()));
        // Always reports success regardless of the load outcome, so WorkManager never retries this
        // job.
        AdUtil.checkForInterstitialAdQueueAndLoadFromBatch(getApplicationContext());

        return Result.success();
    }
}
