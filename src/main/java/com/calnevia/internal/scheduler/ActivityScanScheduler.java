package com.calnevia.internal.scheduler;

import com.calnevia.internal.scan.ActivityScanner;

/**
 * Runs the activity scan: waits for the detected activity to reach DeviceStateManager.
 */
public class ActivityScanScheduler extends ActivityScanner {
}
