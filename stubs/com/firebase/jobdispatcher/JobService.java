/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): the
 * members this project calls. Scheduling is handed on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/**
 * A service that runs a dispatched job: Android's JobScheduler starts it and the job's tag is
 * handed on to the dispatcher-style callbacks.
 */
public abstract class JobService extends android.app.job.JobService {
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * This runs as Android's JobService here; the library's JobService is a plain Service that its
     * driver binds.
     */
    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params.getExtras().getString(EXTRA_TAG)));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params.getExtras().getString(EXTRA_TAG)));
    }
}
