package com.allefen.srv.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts work to the UI thread or to one background thread, which starts on first use. Tasks run
 * in the order posted; a failing task is logged under its tag and name.
 */
public class AppThread {
    private static ExecutorService bgnd;

    public static void uiPost(String tag, String name, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(logged(tag, name, runnable));
    }

    /**
     * Synchronized, so two first posts never create two threads; every task shares one thread, in
     * post order.
     */
    public static synchronized void bgndPost(String tag, String name, Runnable runnable) {
        if (bgnd == null) {
            bgnd = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "srv-bgnd");
                thread.setDaemon(true);
                return thread;
            });
        }
        bgnd.execute(logged(tag, name, runnable));
    }

    /**
     * Only RuntimeExceptions are caught and logged, and later tasks keep running.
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
