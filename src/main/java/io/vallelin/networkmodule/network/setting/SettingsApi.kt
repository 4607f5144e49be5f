package io.vallelin.networkmodule.network.setting

/**
 * Retrofit declaration of this backend; no code calls an endpoint of it yet.
 */
interface SettingsApi
