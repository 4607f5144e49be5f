package com.calnevia.internal.scan;

import android.content.Context;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.PureInternal;

/**
 * Holds the scanners that the schedulers run.
 */
public class ScanManager2 {
    private static volatile ScanManager2 instance;

    private final ScanManager activityScanner;

    public static ScanManager2 getInstance() {
        if (instance == null) {
            // the context is taken before the lock: init holds PureInternal's lock while it gets here
            Context context = PureInternal.getContext();
            synchronized (ScanManager2.class) {
                if (instance == null) {
                    instance = new ScanManager2(context);
                }
            }
        }
        return instance;
    }

    ScanManager2(Context context) {
        this.activityScanner = new ScanManager(DeviceStateManager.getInstance());
        this.activityScanner.init(context);
    }

    public Scanner getActivityScanner() {
        return activityScanner;
    }
}
