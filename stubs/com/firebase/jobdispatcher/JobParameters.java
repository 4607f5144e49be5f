/*
 * Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): the
 * members this project calls. Scheduling is handed on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

/** The running job, known by its tag. */
public class JobParameters {
    /**
     * Only the tag is kept; the library's parameters also give the service, trigger and extras.
     */
    private final String tag;

    public JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
