package com.calnevia.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.calnevia.internal.scan.ScanManager;
import com.calnevia.internal.scheduler.SchedulerManager;
import com.calnevia.internal.storage.PureManager;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.SnapshotClient;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.location.DetectedActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the SDK's process-wide state made new for each test (Robolectric keeps statics
 * from one test to the next), the stored config, init, and waiting while the main looper runs.
 */
public final class PureHarness {
    /**
     * Granted by start before init, including the Play services activity-recognition permission.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION"};

    private PureHarness() {}

    /**
     * Forgets the SDK state, schedules and tasks of the test before; run when a test ends too, so
     * that none of its tasks or fences outlives it (a fence that fires while Robolectric takes the
     * app down kills the stand-in's timer, and a task that runs on logs into the next test).
     */
    public static void reset() throws Exception {
        // The SDK's own long and repeating tasks are cancelled before their pools are stopped
        // below.
        TaskExecutor.cancelAllLongTasks();
        TaskExecutor.cancelAllRepeatingTasks();
        // the SDK's pools stopped, their running tasks ended and their delayed ones dropped; new
        // pools are made on next use
        for (String pool : new String[]{"executor", "longRunningExecutor", "scheduledExecutor"}) {
            // A null field means the pool was never made during this test, so there is nothing to
            // stop.
            ExecutorService executor = (ExecutorService) get(TaskExecutor.class, pool);
            if (executor != null) {
                executor.shutdownNow();
                // shutdownNow interrupts running tasks. A task that ignores the interrupt fails
                // the test here instead of running on into the next one.
                if (!executor.awaitTermination(10, TimeUnit.SECONDS)) throw new AssertionError("SDK tasks still running");
                set(TaskExecutor.class, pool, null);
            }
        }
        // All registered fences go in one removal request.
        FenceUpdateRequest.Builder removals = new FenceUpdateRequest.Builder();
        for (String key : FenceClient.registeredKeys()) {
            removals.removeFence(key);
        }
        Awareness.getFenceClient(app()).updateFences(removals.build());
        // and a fence that was firing has fired
        CountDownLatch fired = new CountDownLatch(1);
        ((Timer) get(FenceClient.class, "TIMER")).schedule(new TimerTask() {
            @Override
            public void run() {
                fired.countDown();
            }
        }, 0);
        // java.util.Timer runs its tasks one after another on a single thread, so this task can
        // only run once a fence callback already in progress has returned.
        if (!fired.await(10, TimeUnit.SECONDS)) throw new AssertionError("a fence still firing");
        // STILL is the sensed activity every test starts from.
        SnapshotClient.setSensedActivity(DetectedActivity.STILL);
        set(PureInternal.class, "appContext", null);
        set(PureInternal.class, "initialized", false);
        set(PureInternal.class, "enabled", false);
        set(PureInternal.class, "pendingEnabledState", null);
        ((Queue<?>) get(PureInternal.class, "pendingEvents")).clear();
        PureInternal.enableCallbacks.clear();
        PureInternal.disableCallbacks.clear();
        PureInternal.clientIdCallbacks.clear();
        // Singletons are cleared only after the pools stopped and the fences were removed, so
        // nothing still running can recreate one from the old state.
        for (Class<?> singleton : new Class<?>[]{BackgroundDetector.class, DeviceStateManager.class, CompatLocationManager.class,
                PermissionChecker.class, PureConfigManager.class, PureManager.class, SchedulerManager.class, ScanManager.class}) {
            set(singleton, "instance", null);
        }
        set(PureLogger.class, "logWriter", null);
        PureLogger.logPolicy = null;
        PureLogger.flushed = false;
        PureLogger.pendingEntries.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the permissions, stores the config (none when null) and inits; returns init's code. */
    public static int start(String configJson) throws Exception {
        // Granted before initialize, so its permission checks pass.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        if (configJson != null) {
            // commit writes synchronously, so the config is stored before initialize reads it.
            app().getSharedPreferences(PureManager.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("config", configJson).commit();
        }
        // Capacity 1: a second result from initialize would make add throw.
        BlockingQueue<PureInternalResult> result = new ArrayBlockingQueue<>(1);
        PureInternal.initialize(app(), result::add);
        return take(result).getResultCode();
    }

    /** The next item of the queue, running the main looper while it waits (10 s at most). */
    public static <T> T take(BlockingQueue<T> queue) throws Exception {
        // 1000 rounds of 10 ms is about 10 s. Each round first runs the messages queued on the
        // main looper, where SDK callbacks may be posted.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) return item;
        }
        throw new AssertionError("nothing arrived");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked on the test thread, after the looper has been idled.
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Reads static fields only; the owner instance passed is null.
     */
    private static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
