package com.calnevia.internal.scan;

import android.content.Context;

import com.calnevia.internal.DeviceStateManager;
import com.calnevia.internal.PermissionChecker;
import com.calnevia.internal.TaskCallback;
import com.calnevia.internal.TaskExecutor;
import com.calnevia.internal.models.config.ScanIntervalConfig;

import java.util.concurrent.Semaphore;

/**
 * Scanner whose task only waits for one result from the device-state source.
 */
public class ActivityScanner implements Scanner {
    private static final String TAG = "com.calnevia.internal.f.a";

    private Context context;

    @Override
    public void init(Context ctx) {
        context = ctx;
    }

    DeviceStateManager scanSource;

    public ActivityScanner() {
        // Uses the shared DeviceStateManager; the other constructor takes any source.
        this.scanSource = DeviceStateManager.getInstance();
    }

    public ActivityScanner(DeviceStateManager scanSource) {
        this.scanSource = scanSource;
    }

    // Blocks until the scan source reports a result.
    private void scanAndWait()
    {
        // Zero permits, so acquire blocks until the callback releases one.
        final Semaphore semaphore = new Semaphore(0);
        // With no source, the task ends at once without waiting.
        if (scanSource != null) {
            // Each scan asks for the activity once; its answer releases the wait.
            scanSource.requestActivity(new ResultCallback<Integer>() {
                @Override
                public void onResult(Integer activityType) {
                    // The activity value is not used; only the answer's arrival counts.
                    semaphore.release();
                }
            });
            // An answer that came before this point left its permit, so acquire returns at once.
            try {
                // Blocks the task thread indefinitely if no result arrives; interruption ends the
                // wait silently.
                semaphore.acquire();
            }
            catch (InterruptedException e) {
                //Discard exception
            }
        }
    }

    @Override
    public void stop()
    {
        // Cancels by class name, the same key used to start the task.
        TaskExecutor.cancelLongTask(this.getClass().getName());
    }

    @Override
    public void start(ScanIntervalConfig config, TaskCallback callback) {
        // Keyed by class name, so all ActivityScanner instances share one task key; the interval
        // config is not used.
        TaskExecutor.executeLongTask(this.getClass().getName(), new Runnable() {
            @Override
            public void run()
            {
                scanAndWait();
            }
        }, callback);
    }

    //Check if Android device can do scan
    @Override
    public boolean isEnabled()
    {
        // Depends only on the activity-recognition permission.
        return PermissionChecker.getInstance().hasActivityRecognition();
    }

    @Override
    public void halt() {
        stop();
    }

    @Override
    public boolean isAvailable() {
        // Always available; only isEnabled depends on a permission.
        return true;
    }

    /**
     * Holds nothing to free.
     */
    @Override
    public void release() {

    }
}
