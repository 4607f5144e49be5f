package com.calnevia.internal.scheduler;

import android.content.Context;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.PureInternalCallback;
import com.calnevia.internal.PureLogger;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.network.HttpResponse;
import com.calnevia.internal.scan.Scanner;
import com.calnevia.internal.storage.PureManager;

/**
 * Runs the config update: posts the device info to the config endpoint and applies the config it
 * answers. It keeps running while tracking is off, so a remote config change can still arrive.
 */
public class ConfigUpdateScheduler implements Scanner {
    /**
     * Also the long task's key, so start and stop act on the same task.
     */
    private static final String TAG = ConfigUpdateScheduler.class.getName();

    @Override
    public void init(Context context) {
    }

    @Override
    public void start(ScanIntervalConfig config, TaskCallback callback) {
        TaskExecutor.executeLongTask(TAG, new Runnable() {
            @Override
            public void run() {
                // the send blocks until the answer is handled, so the task completes after it
                PureManager.getInstance().getEventApiClient().sendDeviceInfo(DeviceStateManager.getInstance().getDeviceInfo(),
                        new PureInternalCallback<HttpResponse>() {
                            @Override
                            public void onCallback(HttpResponse response) {
                                // A missing or empty body changes nothing; the current config
                                // stays.
                                if (response == null || response.getBody() == null || response.getBody().isEmpty()) {
                                    PureLogger.info(TAG, "No config received");
                                    return;
                                }
                                try {
                                    // Caught so an unreadable body is logged instead of escaping
                                    // the callback.
                                    PureConfigManager.getInstance().applyConfig(response.getBody());
                                } catch (RuntimeException ex) {
                                    PureLogger.warnWithCause(TAG, "Received config is unreadable", ex);
                                }
                            }
                        });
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
        // Always enabled, so it keeps running while tracking is off.
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Only needs the internet permission.
        return PermissionChecker.getInstance().hasInternet();
    }
}
