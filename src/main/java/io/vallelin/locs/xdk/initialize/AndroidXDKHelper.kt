package io.vallelin.locs.xdk.initialize

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.vallelin.common.work.WorkFrequencyEnforcer
import io.vallelin.locs.xdk.work.workers.XWorkSchedule

/**
 * Hands AndroidXDK's work to WorkManager (the app's WorkManager, initialised by its start-up).
 */
object AndroidXDKHelper {

    /**
     * Enqueues [worker] once, tagged with the enforcer's tag, when the enforcer allows a run now,
     * and saves the time of this run.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun enqueueOneTimeWorkIfShouldRun(enforcer: WorkFrequencyEnforcer, worker: Class<out ListenableWorker>) {
        if (enforcer.shouldRun()) {
            // The tag is the enforcer's, so the work can be found or cancelled by it.
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(worker).addTag(enforcer.workTag).build())
            // Saved only after enqueueing, so a refused run keeps the old time; the time marks the
            // enqueue, not when the work runs.
            enforcer.saveTimeOfRun()
        }
    }

    /**
     * Enqueues the schedule's worker as unique periodic work named and tagged by the schedule; a
     * schedule already enqueued under that name is kept.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun scheduleWork(workSchedule: XWorkSchedule) {
        // KEEP: while work of this name is enqueued, a new interval or worker class has no effect
        // until it is cancelled. Intervals under 15 minutes are raised to 15.
        WorkManager.getInstance().enqueueUniquePeriodicWork(
            workSchedule.workName,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(workSchedule.workerClass, workSchedule.interval.toLong(), workSchedule.timeUnit)
                .addTag(workSchedule.workName)
                .build()
        )
    }
}
