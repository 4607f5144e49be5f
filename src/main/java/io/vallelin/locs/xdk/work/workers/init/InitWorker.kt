package io.vallelin.locs.xdk.work.workers.init

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.vallelin.common.BuildConfig
import io.vallelin.locs.xdk.utils.ReflectionHelper
import io.vallelin.locs.xdk.work.types.XInitWorkType

/**
 * Runs the SDK's init work: work tagged DEACTIVATE stops the beacons, any other (INIT, one-time or
 * periodic) starts them; both through reflection, so a build without beacons runs on.
 */
class InitWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        // Tags decide the branch, so DEACTIVATE wins over any other tag on the same work.
        if (tags.contains(XInitWorkType.DEACTIVATE.name)) {
            ReflectionHelper.deactivate(null, "${BuildConfig.bcnClassPath}.init.BeaconInitializationHelper#deactivateBeacons")
        } else {
            ReflectionHelper.initialize(applicationContext, "${BuildConfig.bcnClassPath}.init.BeaconInitializationHelper#initializeBeacons")
        }
        // Success once the reflective call returns, so WorkManager does not retry this work.
        return Result.success()
    }
}
