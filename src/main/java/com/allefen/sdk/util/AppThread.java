package com.allefen.sdk.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The UI thread and one non-UI thread, started by start(). Non-UI tasks run in the order posted,
 * delayed ones when their delay has passed; a failing task is logged under its tag and name.
 */
public class AppThread {
    /**
     * Made once by start(); every non-UI task shares its single thread, so none run at the same
     * time.
     */
    private static ScheduledExecutorService nonUi;

    /** Receives the result of an asynchronous step. */
    public interface OnComplete<T> {
        void execute(boolean status, T result, String msg);
    }

    public static synchronized void start() {
        if (nonUi == null) {
            // A daemon thread, so pending or delayed tasks never keep the JVM from exiting.
            nonUi = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "sdk-nui");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static synchronized boolean started() {
        return nonUi != null;
    }

    public static void bgndPost(String tag, String name, Runnable runnable) {
        nuiPost(tag, name, runnable, 0);
    }

    public static void nuiPost(String tag, String name, Runnable runnable, long delayMillis) {
        // Starts the thread on first use, so posting before start() still works.
        start();
        nonUi.schedule(logged(tag, name, runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void uiPost(String tag, String name, Runnable runnable) {
        // Each post makes its own Handler on the main looper; tasks still run there in the order
        // posted.
        new Handler(Looper.getMainLooper()).post(logged(tag, name, runnable));
    }

    public static boolean uiThreadCheck() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Only RuntimeExceptions are caught and logged; an Error is not logged here.
     */
    private static Runnable logged(String tag, String name, Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                Log.e(tag, name, e);
            }
        };
    }
}
