package io.vallelin.bluetoothscanning.utils

import android.os.Build

/**
 * API level checks that pick the BLE scanner for the running device.
 */
object AndroidApiUtils {

    /**
     * API 18 to 20 inclusive: BLE exists, but the Lollipop scanner API does not.
     */
    fun is18Through20(): Boolean =
        Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN_MR2..Build.VERSION_CODES.KITKAT_WATCH

    fun is21AndAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
