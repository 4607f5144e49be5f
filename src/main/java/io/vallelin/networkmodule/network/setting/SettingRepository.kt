package io.vallelin.networkmodule.network.setting

import android.content.SharedPreferences
import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Built by the graph; no code calls a method of it yet.
 */
@Singleton
class SettingRepository @Inject constructor(
    val settingsApi: SettingsApi,
    val sharedPreferences: SharedPreferences,
    val gson: Gson
)
