package io.vallelin.locs.xdk.work.workers

import androidx.work.ListenableWorker
import java.util.concurrent.TimeUnit

/**
 * Periodic work: its unique name (also its tag), its interval and the worker that runs it.
 */
data class XWorkSchedule(
    val workName: String,
    val interval: Int,
    val timeUnit: TimeUnit,
    val workerClass: Class<out ListenableWorker>
)
