package com.calnevia.internal;

import android.util.Log;

import com.calnevia.internal.errors.PureException;

/**
 * Uncaught exception handler that logs the exception, marking those thrown
 * as PureException.
 */
public class PureExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final static String TAG = "com.calnevia.internal.p";

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // PureException is logged under its own message; neither branch rethrows or calls a
        // previous handler.
        if (throwable instanceof PureException) {
            Log.e(TAG, "ProxException", throwable);
            return;
        }

        // Every other throwable is logged too and then dropped.
        Log.e(TAG, "Unhandled exception in PureSDK", throwable);
    }
}
