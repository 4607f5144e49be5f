package com.calnevia.internal;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task the executor refuses (it is shut down) is dropped and logged.
 */
class RejectionPolicy implements RejectedExecutionHandler {
    private static final String TAG = RejectionPolicy.class.getName();

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        // The rejection is only logged, so the code that submitted the task gets no exception.
        PureLogger.warn(TAG, "Task rejected by the executor: " + runnable);
    }
}
