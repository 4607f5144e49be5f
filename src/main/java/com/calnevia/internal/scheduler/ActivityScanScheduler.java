package com.calnevia.internal.scheduler;

import com.calnevia.internal.scan.ScanManager;

/**
 * Runs the activity scan: waits for the detected activity to reach DeviceStateManager.
 */
public class ActivityScanScheduler extends ScanManager {
}
