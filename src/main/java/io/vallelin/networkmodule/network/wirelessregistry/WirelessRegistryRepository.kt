package io.vallelin.networkmodule.network.wirelessregistry

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Built by the graph; no code calls a method of it yet.
 */
@Singleton
class WirelessRegistryRepository @Inject constructor(val wirelessRegistryApi: WirelessRegistryApi)
