package io.vallelin.bluetoothscanning.utils

import android.bluetooth.BluetoothAdapter

/**
 * getDefaultAdapter is deprecated but still returns null on devices without Bluetooth.
 */
object BluetoothUtils {

    /**
     * True when the device has no Bluetooth adapter or its adapter is off.
     */
    @Suppress("DEPRECATION")
    fun isNotEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled != true
}
