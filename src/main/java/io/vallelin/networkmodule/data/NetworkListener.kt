package io.vallelin.networkmodule.data

interface NetworkListener<T> {
    /**
     * Receives each state of a call wrapped in a NetworkResource.
     */
    fun onUpdate(resource: NetworkResource<T>)
}
