package io.vallelin.xlog.scheduler

import io.reactivex.Scheduler

/**
 * Lets callers receive a Scheduler other than the shared IO one.
 */
interface BaseSchedulerProvider {
    fun io(): Scheduler
}
