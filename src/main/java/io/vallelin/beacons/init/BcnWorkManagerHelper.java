package io.vallelin.beacons.init;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import io.vallelin.beacons.work.BcnScanWorker;
import io.vallelin.common.config.BcnConfig;
import io.vallelin.common.config.MainConfig;

import java.util.concurrent.TimeUnit;

/**
 * Schedules and cancels the beacon work through WorkManager.
 */
public class BcnWorkManagerHelper {

    public static final String BCN_WORK_TAG = "xm.bcn";
    public static final String BCN_SCAN_WORK = "xm.bcn.scan";

    /**
     * Enqueues the beacon scan every minutesScan minutes; a scan already scheduled is kept.
     */
    public static void initialize(Context context, MainConfig mainConfig, BcnConfig bcnConfig) {
        // WorkManager raises an interval below its 15-minute minimum to 15 minutes, so a smaller
        // minutesScan still runs every 15.
        PeriodicWorkRequest scan = new PeriodicWorkRequest.Builder(BcnScanWorker.class, bcnConfig.getMinutesScan(), TimeUnit.MINUTES)
                .addTag(BCN_WORK_TAG)
                .build();
        // KEEP leaves an enqueued scan as it is, so a new minutesScan has no effect until the work
        // is cancelled.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(BCN_SCAN_WORK, ExistingPeriodicWorkPolicy.KEEP, scan);
    }

    @SuppressWarnings("deprecation")
    public static void cancelAllJobs() {
        // The deprecated no-argument getInstance needs WorkManager already initialised; everything
        // tagged BCN_WORK_TAG goes, the scan included.
        WorkManager.getInstance().cancelAllWorkByTag(BCN_WORK_TAG);
    }
}
