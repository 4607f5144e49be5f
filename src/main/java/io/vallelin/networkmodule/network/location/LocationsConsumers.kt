package io.vallelin.networkmodule.network.location

import android.util.Log
import io.reactivex.functions.Consumer
import io.vallelin.networkmodule.data.LocationResponse
import io.vallelin.networkmodule.data.NetworkListener
import io.vallelin.networkmodule.data.NetworkResource

/**
 * Private to this file and named after the repository, so its logs group with LocationsRepository.
 */
private const val TAG = "LocationsRepository"

/**
 * Logs how many locations the backend took and reports the send as done.
 */
fun sendLocationsSuccessConsumer(listener: NetworkListener<Boolean>) = Consumer<LocationResponse> {
    // Logs the count the backend reports, not the number of locations that were sent.
    Log.i(TAG, "Locations sent: ${it.count}")
    listener.onUpdate(NetworkResource.Success(true))
}

fun sendLocationsErrorConsumer(listener: NetworkListener<Boolean>) = Consumer<Throwable> {
    // The throwable is passed on unchanged as the Error state.
    listener.onUpdate(NetworkResource.Error(it))
}
