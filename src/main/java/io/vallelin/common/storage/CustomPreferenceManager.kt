package io.vallelin.common.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Renaming this file would leave the stored on/off state behind.
 */
object CustomPreferenceManager {

    /**
     * Holds the SDK's on/off state.
     */
    @JvmStatic
    fun getSharedPreferencesInitState(context: Context): SharedPreferences =
            context.getSharedPreferences("xm.initStatePrefs", Context.MODE_PRIVATE)
}
