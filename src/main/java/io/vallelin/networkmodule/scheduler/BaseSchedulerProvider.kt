package io.vallelin.networkmodule.scheduler

import io.reactivex.Scheduler

/**
 * Callers depend on this interface, so a scheduler other than the Android main thread can be
 * passed in.
 */
interface BaseSchedulerProvider {
    fun main(): Scheduler
}
