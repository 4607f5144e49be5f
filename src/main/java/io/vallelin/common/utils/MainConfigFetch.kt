package io.vallelin.common.utils

import android.content.Context
import com.google.gson.Gson
import io.vallelin.common.config.MainConfig

/**
 * The SDK's main config: the one stored as JSON under [MAIN_CONFIG_KEY] in the [PREFS_NAME]
 * preferences (a setting the app, its host or a test may write), or the defaults.
 */
object MainConfigFetch {

    const val PREFS_NAME = "xm.mainConfigPrefs"

    const val MAIN_CONFIG_KEY = "xm.mainConfig"

    @JvmStatic
    fun getConfig(context: Context): MainConfig {
        val stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(MAIN_CONFIG_KEY, null)
        // Parsed on every call, so a prefs write shows on the next read; nothing stored gives
        // MainConfig().
        return stored?.let { Gson().fromJson(it, MainConfig::class.java) } ?: MainConfig()
    }
}
