package io.vallelin.networkmodule.network.beacon

/**
 * Retrofit declaration of this backend; no code calls an endpoint of it yet.
 */
interface BeaconsApi
