package com.allefen.sdk.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * The application context that PeelSdk.init keeps, and the app's activity in the foreground.
 */
public class Statics {
    private static volatile Context appContext;
    /**
     * Weak, so a stopped activity can still be collected; it starts as an empty reference, so
     * get() never meets a null field.
     */
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static Context appContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /** The resumed activity, or null when none is in the foreground. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        // Passing null clears the foreground activity.
        currentActivity = new WeakReference<>(activity);
    }
}
