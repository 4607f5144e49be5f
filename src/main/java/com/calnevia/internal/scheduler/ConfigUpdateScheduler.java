package com.calnevia.internal.scheduler;

import android.content.Context;

import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.scan.Scanner;

/**
 * Runs the config update; it keeps running while tracking is off, so a remote config change can
 * still arrive.
 */
public class ConfigUpdateScheduler implements Scanner {
    private static final String TAG = ConfigUpdateScheduler.class.getName();

    @Override
    public void init(Context context) {
    }

    @Override
    public void start(ScanIntervalConfig config, TaskCallback callback) {
        TaskExecutor.executeLongTask(TAG, new Runnable() {
            @Override
            public void run() {
            }
        }, callback);
    }

    @Override
    public void stop() {
        TaskExecutor.cancelLongTask(TAG);
    }

    @Override
    public void halt() {
        stop();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return PermissionChecker.getInstance().hasInternet();
    }
}
