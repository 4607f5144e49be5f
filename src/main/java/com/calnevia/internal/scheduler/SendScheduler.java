package com.calnevia.internal.scheduler;

import android.content.Context;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.PureConfigManager;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.models.config.ScanIntervalConfig;
import com.calnevia.internal.models.config.SendPolicy;
import com.calnevia.internal.scan.Scanner;
import com.calnevia.internal.storage.EventStore;
import com.calnevia.internal.storage.PureManager;
import com.calnevia.internal.storage.StoredEvent;

import java.util.List;

/**
 * Sends the stored log and interaction rows, once a store holds the send policy's minimum for the
 * network the device is on, at most its maximum at a time. Sent rows leave the table.
 */
public class SendScheduler implements Scanner {
    private static final String TAG = SendScheduler.class.getName();

    @Override
    public void init(Context context) {
    }

    @Override
    public void start(ScanIntervalConfig config, TaskCallback callback) {
        // Queued under TAG, the same name stop() cancels by, so a running send can be cut off
        // between the two stores.
        TaskExecutor.executeLongTask(TAG, new Runnable() {
            @Override
            public void run() {
                // Policy and network are read on every run, so a policy change or a switch between
                // Wi-Fi and cellular applies from the next start.
                SendPolicy policy = PureConfigManager.getInstance().getConfig().getSendPolicy();
                boolean wifi = DeviceStateManager.getInstance().isWifiConnected();
                // Example: on Wi-Fi with min 10 and max 50, a store of 7 rows sends nothing and a
                // store of 120 sends 50.
                int min = wifi ? policy.getMinEventsOnWifi() : policy.getMinEventsOnCellular();
                int max = wifi ? policy.getMaxEventsOnWifi() : policy.getMaxEventsOnCellular();
                PureManager manager = PureManager.getInstance();
                List<StoredEvent> logs = due(manager.getLogEntryStore(), min, max);
                if (logs != null) {
                    manager.getEventApiClient().sendLogs(logs, null);
                }
                // Each store is checked against min on its own, so logs reaching it does not send
                // interactions.
                List<StoredEvent> interactions = due(manager.getInteractionStore(), min, max);
                if (interactions != null) {
                    manager.getEventApiClient().sendEvents(interactions, null);
                }
            }
        }, callback);
    }

    /**
     * The oldest rows, up to max, once the store holds at least min (and one); else null.
     */
    private static List<StoredEvent> due(EventStore store, int min, int max) {
        // A min of 0 or below counts as 1, so an empty store never sends an empty list.
        return store.getSize() >= Math.max(min, 1) ? store.getEvents(max) : null;
    }

    @Override
    public void stop() {
        TaskExecutor.cancelLongTask(TAG);
    }

    @Override
    public void halt() {
        // Halting does the same as stopping here.
        stop();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEnabled() {
        return PureConfigManager.getInstance().getConfig().getSendPolicy().getIsEnabled();
    }

    @Override
    public boolean isAvailable() {
        return PermissionChecker.getInstance().hasInternet();
    }
}
