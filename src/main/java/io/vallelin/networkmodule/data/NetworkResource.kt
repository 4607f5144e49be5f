package io.vallelin.networkmodule.data

/**
 * The states a network call reports to its [NetworkListener].
 */
sealed class NetworkResource<T> {

    /**
     * Not a data class, so two Loading instances are never equal; test for it with `is`.
     */
    class Loading<T> : NetworkResource<T>()

    data class Success<T>(val data: T) : NetworkResource<T>()

    data class Error<T>(val throwable: Throwable) : NetworkResource<T>()
}
