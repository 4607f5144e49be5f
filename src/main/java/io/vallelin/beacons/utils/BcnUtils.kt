@file:JvmName("BcnUtils")

package io.vallelin.beacons.utils

import android.content.Context

import io.vallelin.common.config.BcnConfig
import io.vallelin.common.config.MainConfig
import io.vallelin.common.utils.MainConfigFetch

/**
 * Reads the stored config on every call, so a prefs change shows on the next read.
 */
fun provideMainConfig(context: Context): MainConfig = MainConfigFetch.getConfig(context)

/**
 * The beacon settings are the "beacon" section of the config's android part.
 */
fun bcnSettings(mainConfig: MainConfig): BcnConfig = mainConfig.android.bcnConfig
