/**
 * Utility functions to check the Android API (device) currently running on.
 */
@file:JvmName("AndroidApiHelper")

package io.vallelin.locs.xdk.utils

import android.os.Build

/**
 * The level defaults to the running device, so tests can pass any API level to check either
 * branch.
 */
fun isBelowOreo(currentApi: Int = Build.VERSION.SDK_INT): Boolean = when {
    currentApi < Build.VERSION_CODES.O -> true
    else -> false
}

fun isOreoAndAbove(currentApi: Int = Build.VERSION.SDK_INT): Boolean = when {
    currentApi >= Build.VERSION_CODES.O -> true
    else -> false
}

fun isApiLevel18AndAbove(currentApi: Int = Build.VERSION.SDK_INT): Boolean = when {
    currentApi >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> true
    else -> false
}
