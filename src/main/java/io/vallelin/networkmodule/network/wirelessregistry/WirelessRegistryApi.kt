package io.vallelin.networkmodule.network.wirelessregistry

/**
 * Retrofit declaration of this backend; no code calls an endpoint of it yet.
 */
interface WirelessRegistryApi
