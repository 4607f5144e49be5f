/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): the
 * members this project calls. Scheduling is handed on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

/** The driver a dispatcher schedules through; here it only carries the context. */
public class GooglePlayDriver {
    final Context context;

    /**
     * Only the application context is kept; the library's driver schedules through Google Play
     * services instead.
     */
    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
