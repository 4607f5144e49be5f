package io.vallelin.xlog.scheduler

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class SchedulerProvider : BaseSchedulerProvider {
    /**
     * Schedulers.io() reuses cached threads and grows as needed, which suits blocking DAO calls.
     */
    override fun io(): Scheduler = Schedulers.io()
}
