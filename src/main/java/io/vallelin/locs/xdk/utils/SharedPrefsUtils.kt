@file:JvmName("SharedPrefsUtils")

package io.vallelin.locs.xdk.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the times of the SDK's rate-limited work.
 */
fun provideSharedPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences("xm.locsPrefs", Context.MODE_PRIVATE)
