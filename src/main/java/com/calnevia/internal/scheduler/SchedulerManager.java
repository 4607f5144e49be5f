package com.calnevia.internal.scheduler;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calnevia.internal.CompatLocationManager;
import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternal;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TimeIntervalBroadcastReceiver;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.scan.BleScanner;
import com.calnevia.internal.scan.ScanManager;
import com.calnevia.internal.scan.Scanner;
import com.calnevia.internal.scan.WifiScanner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the schedulers, keyed by class name. Each one's schedule is a time fence whose
 * PendingIntent reaches TimeIntervalBroadcastReceiver with the job id, the key and whether the
 * run needs a network; the receiver then starts the scheduler's task.
 */
public class SchedulerManager {
    private static final String TAG = SchedulerManager.class.getName();
    /**
     * Level of the config update; the schedules that run only while tracking have level 1.
     */
    private static final int CONFIG_LEVEL = 0;
    private static final int TRACKING_LEVEL = 1;
    /**
     * Volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile SchedulerManager instance;

    private final Context context;
    private final Map<String, Schedule> schedules = new LinkedHashMap<>();

    /**
     * One scheduler's task and how its fence is armed.
     */
    private static class Schedule {
        final Scanner task;
        final int jobId;
        final boolean requiresNetwork;
        final int level;

        Schedule(Scanner task, int jobId, boolean requiresNetwork, int level) {
            this.task = task;
            this.jobId = jobId;
            this.requiresNetwork = requiresNetwork;
            this.level = level;
        }
    }

    public static SchedulerManager getInstance() {
        if (instance == null) {
            // the context is taken before the lock: init holds PureInternal's lock while it gets here
            Context context = PureInternal.getContext();
            synchronized (SchedulerManager.class) {
                if (instance == null) {
                    instance = new SchedulerManager(context);
                }
            }
        }
        return instance;
    }

    SchedulerManager(Context context) {
        this.context = context;
        // Insertion order sets the job ids: config update 1, activity 2, send 3, Wi-Fi 4, BLE 5.
        add(ConfigUpdateScheduler.class.getName(), new ConfigUpdateScheduler(), true, CONFIG_LEVEL);
        add(ActivityScanScheduler.class.getName(), new ActivityScanScheduler(), false, TRACKING_LEVEL);
        add(SendScheduler.class.getName(), new SendScheduler(), true, TRACKING_LEVEL);
        // The scanners ScanManager holds, so stopping them here stops those same instances.
        add(WifiScanner.class.getName(), ScanManager.getInstance().getWifiScanner(), false, TRACKING_LEVEL);
        add(BleScanner.class.getName(), ScanManager.getInstance().getBleScanner(), false, TRACKING_LEVEL);
    }

    private void add(String schedulerKey, Scanner task, boolean requiresNetwork, int level) {
        task.init(context);
        // Ids start at 1 and follow insertion order; each is also the PendingIntent request code,
        // so they must stay distinct.
        schedules.put(schedulerKey, new Schedule(task, schedules.size() + 1, requiresNetwork, level));
    }

    /**
     * Arms every scheduler's fence with the intervals for this tracking state.
     */
    public void rescheduleAll(boolean enabled) {
        for (Map.Entry<String, Schedule> entry : schedules.entrySet()) {
            arm(entry.getKey(), entry.getValue(), enabled, entry.getValue().requiresNetwork);
        }
    }

    /**
     * Arms the scheduler's fence again for the current tracking state.
     */
    public void rescheduleScheduler(String schedulerKey) {
        Schedule schedule = schedules.get(schedulerKey);
        if (schedule != null) {
            // Uses the current tracking state, unlike rescheduleAll, which is told it.
            arm(schedulerKey, schedule, PureInternal.isEnabled(), schedule.requiresNetwork);
        }
    }

    /**
     * Arms the fence of the scheduler under this key as for the given tracking state, with
     * requiresNetwork in its extras; runNow also starts its task at once.
     */
    public void scheduleAll(String schedulerKey, boolean enabled, boolean requiresNetwork, boolean runNow) {
        Schedule schedule = schedules.get(schedulerKey);
        if (schedule == null) {
            return;
        }
        // Arms only this key's schedule, with the caller's network flag in place of the schedule's
        // own.
        arm(schedulerKey, schedule, enabled, requiresNetwork);
        if (runNow) {
            // No callback, so the run's completion is not reported.
            startScheduler(schedulerKey, null);
        }
    }

    /**
     * Removes the fences of the schedulers at this level and above, stops their tasks and inits
     * them again for the current state (the Wi-Fi scanner lets its receiver go when tracking is off
     * or kill-switched): 1 removes every scan (and send) schedule and leaves the config update.
     */
    public void resetSchedules(int level) {
        for (Map.Entry<String, Schedule> entry : schedules.entrySet()) {
            // Level 0 takes in every schedule, the config update included.
            if (entry.getValue().level >= level) {
                // The fence goes first, so it no longer fires once the task is stopped.
                remove(entry.getKey());
                entry.getValue().task.stop();
                entry.getValue().task.init(context);
            }
        }
    }

    public void startScheduler(String schedulerKey, TaskCallback callback) {
        Schedule schedule = schedules.get(schedulerKey);
        if (schedule == null) {
            PureLogger.warn(TAG, "No scheduler " + schedulerKey);
            // An unknown key still completes the callback, with false.
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        // Intervals are read at start with the current tracking state, not the one the fence was
        // armed with; the config may be null.
        schedule.task.start(PureConfigManager.getInstance().getScanIntervalConfig(schedulerKey, PureInternal.isEnabled()), callback);
    }

    public void stopScheduler(String schedulerKey) {
        Schedule schedule = schedules.get(schedulerKey);
        if (schedule != null) {
            schedule.task.stop();
        }
    }

    private void arm(String schedulerKey, Schedule schedule, boolean enabled, boolean requiresNetwork) {
        ScanIntervalConfig config = PureConfigManager.getInstance().getScanIntervalConfig(schedulerKey, enabled);
        // A missing or disabled config, or an interval of 0 or less, removes the fence instead of
        // arming it.
        if (config == null || !config.isEnabled() || config.getInterval() <= 0) {
            remove(schedulerKey);
            return;
        }
        Intent intent = new Intent(context, TimeIntervalBroadcastReceiver.class);
        intent.setAction(TimeIntervalBroadcastReceiver.ACTION_TIME_INTERVAL);
        intent.putExtra("JOB_ID", schedule.jobId);
        intent.putExtra("FENCE_KEY", schedulerKey);
        intent.putExtra("REQUIRES_NETWORK", requiresNetwork);
        // Same request code and FLAG_UPDATE_CURRENT: arming again updates the existing intent's
        // extras. Extras don't tell PendingIntents apart, so distinct job ids keep each
        // scheduler's intent its own.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, schedule.jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        CompatLocationManager.getInstance().updateTimeFence(schedulerKey, pendingIntent, config.getInterval(), null, failure("arm", schedulerKey));
    }

    private void remove(String schedulerKey) {
        CompatLocationManager.getInstance().removeFence(schedulerKey, null, failure("remove", schedulerKey));
    }

    private static PureInternalCallback<Exception> failure(final String what, final String schedulerKey) {
        return new PureInternalCallback<Exception>() {
            @Override
            public void onCallback(Exception exception) {
                // Failures are only logged; the caller goes on.
                PureLogger.warnWithCause(TAG, "Unable to " + what + " the schedule of " + schedulerKey, exception);
            }
        };
    }
}
