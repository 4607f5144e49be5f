package io.vallelin.networkmodule.network.optant

import io.reactivex.functions.Consumer
import io.vallelin.networkmodule.data.NetworkListener
import io.vallelin.networkmodule.data.NetworkResource
import io.vallelin.networkmodule.data.Policy

/**
 * Public and top-level, so anything in this package can use it; it is separate from the private
 * tag in the location consumers.
 */
const val TAG = "OptantsRepository"

/**
 * All three error consumers pass the throwable on unchanged as an Error state.
 */
fun countryCodesErrorConsumer(listener: NetworkListener<Set<String>>) = Consumer<Throwable> {
    listener.onUpdate(NetworkResource.Error(it))
}

fun policyErrorConsumer(listener: NetworkListener<Policy>) = Consumer<Throwable> {
    listener.onUpdate(NetworkResource.Error(it))
}

fun sendOptInChoiceErrorConsumer(listener: NetworkListener<Boolean>) = Consumer<Throwable> {
    listener.onUpdate(NetworkResource.Error(it))
}
