package io.vallelin.networkmodule.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class SchedulerProvider : BaseSchedulerProvider {
    /**
     * Anything observed on this scheduler runs on the Android main looper thread.
     */
    override fun main(): Scheduler = AndroidSchedulers.mainThread()
}
