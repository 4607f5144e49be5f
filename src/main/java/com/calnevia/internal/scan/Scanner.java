package com.calnevia.internal.scan;

import android.content.Context;

import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.models.config.ScanIntervalConfig;

/**
 * A task that the schedulers start on an interval and stop.
 */
public interface Scanner {
    /**
     * Called when registered and again after each reset, following stop.
     */
    void init(Context context);

    void start(ScanIntervalConfig config, TaskCallback callback);

    void stop();

    void halt();

    void release();

    boolean isEnabled();

    boolean isAvailable();
}
