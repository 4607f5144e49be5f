/*
 * Tracks whether any of the app's activities is in the foreground by counting resumes against
 * pauses, using activity lifecycle callbacks registered on the Application. Each resume, and each
 * pause that brings the count below one, sets a foreground flag and then schedules a task 200 ms
 * later. That task passes the flag to the inherited registry's notifyStateChanged. The task reads
 * the flag when it runs, not when it was scheduled. One shared instance is created lazily through
 * getInstance.
 */
package com.calnevia.internal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.calnevia.internal.core.StateListenerRegistry;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class BackgroundDetector extends StateListenerRegistry implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BackgroundDetector";
    /**
     * Volatile so the double-checked locking in getInstance(Context) publishes a fully built
     * instance to other threads.
     */
    private static volatile BackgroundDetector instance = null;
    private Boolean isForeground = false;
    /**
     * Resume increments this and pause decrements it, so it can drop below zero; onActivityResumed
     * clamps it back to 1.
     */
    private int activeActivityCount = 0;

    /**
     * Uses PureInternal's context and takes the same class lock as the inner check; Java monitors
     * are reentrant, so the nested lock does not deadlock.
     */
    static BackgroundDetector getInstance() {
        synchronized (BackgroundDetector.class) {
            return getInstance(PureInternal.getContext());
        }
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore their
     * argument.
     */
    static BackgroundDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (BackgroundDetector.class) {
                if (instance == null) {
                    instance = new BackgroundDetector(context);
                }
            }
        }
        return instance;
    }

    /**
     * Below API 14 it returns without registering, so the count stays 0 and the flag stays false.
     */
    BackgroundDetector(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            PureLogger.warn(TAG, "BackgroundDetector requires API 14 or higher.");
            return;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        PureLogger.debug(TAG, "BackgroundDetector initialized.");
    }

    Boolean isForeground() {
        return this.isForeground;
    }

    private void setForeground(Boolean foreground) {
        this.isForeground = foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Moving from activity A to activity B usually pauses A before resuming B, so the count
        // goes 1 → 0 → 1. The flag is briefly false here and true again in onActivityResumed.
        this.activeActivityCount--;
        PureLogger.debug(TAG, String.format("activity paused: %s active activities: %s", activity, this.activeActivityCount));
        if (this.activeActivityCount < 1) {
            setForeground(false);
            TaskExecutor.scheduleDelayed(BackgroundDetector.class.getName(), new Runnable() {
                @Override
                public void run() {
                    BackgroundDetector.this.notifyStateChanged(BackgroundDetector.this.isForeground());
                    PureLogger.debug(TAG, "setting background mode");
                }
            }, 200L, null);
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        this.activeActivityCount++;
        // A count of -1, from a pause with no matching resume, becomes 0 here and is then reset to
        // 1, so one resumed activity always counts as foreground.
        if (this.activeActivityCount < 1) {
            Log.d(TAG, String.format("reset active activity count on resume.  It was %s", this.activeActivityCount));
            this.activeActivityCount = 1;
        }
        setForeground(true);
        TaskExecutor.scheduleDelayed(BackgroundDetector.class.getName(), new Runnable() {
            @Override
            public void run() {
                BackgroundDetector.this.notifyStateChanged(BackgroundDetector.this.isForeground());
                PureLogger.debug(TAG, "setting foreground mode");
            }
        }, 200L, null);
        PureLogger.debug(TAG, String.format("activity resumed: %s active activities: %s", activity, this.activeActivityCount));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
