package io.vallelin.networkmodule.network.mainconfig

import android.content.Context
import io.vallelin.common.config.MainConfig
import io.vallelin.common.utils.MainConfigFetch
import javax.inject.Inject

/**
 * Hands on to common's MainConfigFetch: the stored main config, or the defaults.
 */
class MainConfigProvider @Inject constructor(private val context: Context) {

    /**
     * Fetched on each call rather than held, so callers always see the config as stored at that
     * moment.
     */
    fun getMainConfig(): MainConfig = MainConfigFetch.getConfig(context)
}
