@file:JvmName("InitializationUtils")

package io.vallelin.locs.xdk.utils

import android.content.Context
import android.content.SharedPreferences

import io.vallelin.common.storage.CustomPreferenceManager
import io.vallelin.common.utils.MainConfigFetch
import io.vallelin.common.work.WorkFrequencyEnforcer
import io.vallelin.locs.xdk.work.types.XInitWorkType

import java.util.concurrent.TimeUnit

const val INIT_ENABLED_KEY = "xm.initEnabledKey"

fun provideInitFrequencyEnforcer(context: Context): WorkFrequencyEnforcer {
    return WorkFrequencyEnforcer(
        XInitWorkType.INIT.name,
        provideSharedPrefs(context),
        MainConfigFetch.getConfig(context).android.minutesBetweenSDKInit.toLong(),
        TimeUnit.MINUTES
    )
}

/**
 * Deactivation is held to a fixed once per minute, unlike init, whose spacing comes from the
 * config.
 */
fun provideDeactivationFrequencyEnforcer(context: Context): WorkFrequencyEnforcer {
    return WorkFrequencyEnforcer(
        XInitWorkType.DEACTIVATE.name,
        provideSharedPrefs(context),
        1,
        TimeUnit.MINUTES
    )
}

/**
 * commit writes synchronously and returns whether the write succeeded.
 */
fun enableSDK(context: Context): Boolean =
    sharedPrefsInit(context).edit().putBoolean(INIT_ENABLED_KEY, true).commit()

fun disableSDK(context: Context): Boolean =
    sharedPrefsInit(context).edit().putBoolean(INIT_ENABLED_KEY, false).commit()

/**
 * Defaults to false, so the SDK counts as disabled until enableSDK has stored true.
 */
fun sdkEnabled(context: Context): Boolean =
    sharedPrefsInit(context).getBoolean(INIT_ENABLED_KEY, false)

fun sharedPrefsInit(context: Context): SharedPreferences =
        CustomPreferenceManager.getSharedPreferencesInitState(context)
