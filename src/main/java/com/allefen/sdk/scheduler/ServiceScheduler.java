/*
 * Schedules two periodic background jobs and picks the API by permission. With WAKE_LOCK granted
 * it uses WorkManager, and otherwise FirebaseJobDispatcher. The general job, every 5 minutes, is
 * set up only when Util.isSdk26AndAbove is true. The ad job, every 30 minutes, is set up whenever
 * a scheduler is reached. cancel uses the same permission check and tags, so it reaches the
 * scheduler that schedule used.
 */
package com.allefen.sdk.scheduler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.allefen.sdk.service.SdkJobService;
import com.allefen.sdk.service.SdkJobServiceAd;
import com.allefen.sdk.util.Util;
import com.allefen.sdk.worker.SdkJobWorker;
import com.allefen.sdk.worker.SdkJobWorkerAd;

import java.util.concurrent.TimeUnit;

public class ServiceScheduler {

    private static String LOG_TAG = ServiceScheduler.class.getName();
    /**
     * Dispatcher tags, also used by cancel to find the jobs again.
     */
    private static String JOB_TAG = "Service_Schedule";
    private static String JOB_TAG_AD = "Service_ScheduleAd";

    /**
     * Older WorkManager tag; work under it is cancelled each time the general job is scheduled.
     */
    private static String WM_JOB_TAG_OLD = "WMSrvScheduler";
    private static String WM_JOB_TAG_NEW = "WMSrvSchedulerNew";
    private static String WM_JOB_TAG_NEW_AD = "WMSrvSchedulerNewAd";

    /**
     * Minutes. WorkManager raises periodic intervals below its 15-minute minimum, while the
     * dispatcher path uses the value as given.
     */
    private static long backgroundTriggerIntervalInMin = 5;
    private static long backgroundTriggerIntervalInMinAd = 30;
    /**
     * Flex in minutes: the window at the end of each period in which WorkManager may run the job,
     * or the extra width of the dispatcher window.
     */
    private static long FLEX_TIME_INTERVAL = 5;
    private static long FLEX_TIME_INTERVAL_AD = 5;

    public static void schedule(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
            WorkManager instance = WorkManager.getInstance();
            Log.d(LOG_TAG, "use WorkManager:" + (instance != null));
            // With no WorkManager instance, nothing is scheduled and there is no fallback to the
            // dispatcher.
            if (instance != null) {
                Log.d(LOG_TAG, "schedule background work with workManager at every(minutes):" + backgroundTriggerIntervalInMin);

                if (Util.isSdk26AndAbove(context)) {
                    instance.cancelAllWorkByTag(WM_JOB_TAG_OLD);
                    // Period 5 and flex 5. Retries back off linearly in steps of 5 minutes, so the
                    // delay grows by 5 minutes with each attempt.
                    PeriodicWorkRequest.Builder builder =
                            new PeriodicWorkRequest.Builder(SdkJobWorker.class, backgroundTriggerIntervalInMin, TimeUnit.MINUTES,
                                    FLEX_TIME_INTERVAL, TimeUnit.MINUTES)
                                    .addTag(WM_JOB_TAG_NEW)
                                    .setBackoffCriteria(
                                            BackoffPolicy.LINEAR,
                                            backgroundTriggerIntervalInMin,
                                            TimeUnit.MINUTES);
                    // KEEP leaves an existing unique work of this name untouched. Repeated
                    // schedule calls neither restart its timer nor add a copy, and a changed
                    // interval only takes effect after the work is cancelled.
                    instance.enqueueUniquePeriodicWork(WM_JOB_TAG_NEW, ExistingPeriodicWorkPolicy.KEEP, builder.build());
                }

                Log.d(LOG_TAG, "schedule ad background work at every(minutes):" + backgroundTriggerIntervalInMinAd);
                // Period 30 and flex 5, so the ad job runs somewhere in the last 5 minutes of each
                // 30-minute period.
                PeriodicWorkRequest.Builder builder =
                        new PeriodicWorkRequest.Builder(SdkJobWorkerAd.class, backgroundTriggerIntervalInMinAd, TimeUnit.MINUTES,
                                FLEX_TIME_INTERVAL_AD, TimeUnit.MINUTES)
                                .addTag(WM_JOB_TAG_NEW_AD)
                                .setBackoffCriteria(
                                        BackoffPolicy.LINEAR,
                                        backgroundTriggerIntervalInMinAd,
                                        TimeUnit.MINUTES);

                // Also KEEP, so repeated scheduling keeps the first ad work request.
                instance.enqueueUniquePeriodicWork(WM_JOB_TAG_NEW_AD, ExistingPeriodicWorkPolicy.KEEP, builder.build());
            }
        } else {
            Log.d(LOG_TAG, "schedule background work with FirebaseJobDispatcher at every(minutes):" + backgroundTriggerIntervalInMin);
            if (Util.isSdk26AndAbove(context)) {
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

                // Cancelling first means the new job replaces any earlier one, even though
                // setReplaceCurrent is false.
                dispatcher.cancel(JOB_TAG);
                Job job = dispatcher.newJobBuilder()
                        .setService(SdkJobService.class) // the JobService that will be called
                        .setTag(JOB_TAG)
                        .setLifetime(Lifetime.FOREVER)
                        .setRecurring(true)
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setTrigger(Trigger.executionWindow((int) (backgroundTriggerIntervalInMin * 60), (int) (backgroundTriggerIntervalInMin * 60 + FLEX_TIME_INTERVAL * 60)))
                        .setReplaceCurrent(false)
                        .build();

                dispatcher.schedule(job);
            }

            Log.d(LOG_TAG, "schedule background work with FirebaseJobDispatcher at every(minutes):" + backgroundTriggerIntervalInMinAd);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            // As above, the ad job is cancelled before it is rebuilt, so its new settings take
            // effect.
            dispatcher.cancel(JOB_TAG_AD);
            Job job = dispatcher.newJobBuilder()
                    .setService(SdkJobServiceAd.class) // the JobService that will be called
                    .setTag(JOB_TAG_AD)
                    .setLifetime(Lifetime.FOREVER)
                    .setRecurring(true)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setTrigger(periodicTriggerInMinutes((int) backgroundTriggerIntervalInMinAd, (int) FLEX_TIME_INTERVAL_AD))
                    .setReplaceCurrent(false)
                    .build();
            dispatcher.schedule(job);
        }
    }

    /**
     * Both tags are cancelled on either path, whatever the API level, although schedule creates
     * the general job only from API 26. The old WorkManager tag is not touched here.
     */
    public static void cancel(Context context) {
        Log.d(LOG_TAG, "cancel");
        // The same path as schedule: WorkManager when WAKE_LOCK is granted, else the dispatcher.
        if (context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
            WorkManager instance = WorkManager.getInstance();
            Log.d(LOG_TAG, "cancel - WorkManager:" + (instance != null));
            if (instance != null) {
                instance.cancelAllWorkByTag(WM_JOB_TAG_NEW);
                instance.cancelAllWorkByTag(WM_JOB_TAG_NEW_AD);
            }
        } else {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            dispatcher.cancel(JOB_TAG);
            dispatcher.cancel(JOB_TAG_AD);
        }
    }

    // execute every xx minutes plus flex xx..
    public static JobTrigger periodicTriggerInMinutes(int periodInMinutes, int flexInMinutes) {
        // Converts minutes to seconds for the window start and end; for example (30, 5) gives 1800
        // to 2100. The int arithmetic overflows once the period plus flex exceeds about 35.79
        // million minutes.
        return Trigger.executionWindow(periodInMinutes * 60, (periodInMinutes + flexInMinutes) * 60);
    }

}
