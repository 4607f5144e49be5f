package io.vallelin.networkmodule.network.beacon

import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Built by the graph; no code calls a method of it yet.
 */
@Singleton
class BeaconRepository @Inject constructor(
    val schedulerProvider: BaseSchedulerProvider,
    val beaconsApi: BeaconsApi
)
