package io.vallelin.common.utils

import android.content.Context
import io.vallelin.common.BuildConfig
import java.util.UUID

object InstallationIdUtils {

    /**
     * The id of this installation: made once, on first use, and kept in the app's preferences.
     */
    @JvmStatic
    @Synchronized
    fun currentInstallIdAndGenerateIfNeeded(context: Context): String {
        val prefs = context.getSharedPreferences(BuildConfig.installIdKey, Context.MODE_PRIVATE)
        // The object lock makes two first callers agree on one id; commit() writes the id to disk
        // before returning.
        return prefs.getString(BuildConfig.installIdKey, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(BuildConfig.installIdKey, it).commit()
        }
    }
}
