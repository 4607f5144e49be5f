package com.calnevia.internal.scheduler;

import android.content.Context;

import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.scan.ScanManager2;
import com.calnevia.internal.scan.Scanner;

/**
 * Runs the activity scan: waits for the detected activity to reach DeviceStateManager.
 */
public class ActivityScanScheduler implements Scanner {

    private Scanner scanner() {
        return ScanManager2.getInstance().getActivityScanner();
    }

    @Override
    public void init(Context context) {
        scanner().init(context);
    }

    @Override
    public void start(ScanIntervalConfig config, TaskCallback callback) {
        scanner().start(config, callback);
    }

    @Override
    public void stop() {
        scanner().stop();
    }

    @Override
    public void halt() {
        scanner().halt();
    }

    @Override
    public void release() {
        scanner().release();
    }

    @Override
    public boolean isEnabled() {
        return scanner().isEnabled();
    }

    @Override
    public boolean isAvailable() {
        return scanner().isAvailable();
    }
}
