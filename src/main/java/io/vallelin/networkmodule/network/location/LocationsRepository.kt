/*
 * Wraps LocationsApi in two ways: a call that subscribes itself and reports to a NetworkListener
 * on the main scheduler, or the bare Observable for callers to compose and subscribe to.
 */
package io.vallelin.networkmodule.network.location

import androidx.annotation.MainThread
import io.vallelin.common.models.EncEventBody
import io.vallelin.networkmodule.data.LocationResponse
import io.vallelin.networkmodule.data.NetworkListener
import io.vallelin.networkmodule.scheduler.BaseSchedulerProvider
import io.reactivex.Observable
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LocationsRepository @Inject constructor(
    private val schedulerProvider: BaseSchedulerProvider,
    private val locationsApi: LocationsApi
) {

    @MainThread
    fun sendLocations(eventBody: EncEventBody,
                      listener: NetworkListener<Boolean>) {
        // Subscribing here starts the request, and results switch to the main scheduler before
        // reaching the consumers built from the listener.
        locationsApi.sendLocations(eventBody)
                .observeOn(schedulerProvider.main())
                .subscribe(
                    sendLocationsSuccessConsumer(listener),
                    sendLocationsErrorConsumer(listener))
    }

    /**
     * Nothing is sent until the caller subscribes to the returned Observable.
     */
    fun sendLocationsObservable(eventBody: EncEventBody)
            : Observable<LocationResponse> {

        return locationsApi.sendLocations(
            eventBody
        )
    }
}
