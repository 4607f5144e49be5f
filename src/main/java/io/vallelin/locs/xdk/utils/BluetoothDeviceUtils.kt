/**
 * Android BluetoothDevice extension functions.
 */
@file:JvmName("BluetoothDeviceUtils")

package io.vallelin.locs.xdk.utils

import android.bluetooth.BluetoothDevice
import androidx.annotation.RequiresApi

/**
 * @return [Boolean] indicating whether or not the device type is `BLE`.
 */
@RequiresApi(18)
fun BluetoothDevice?.isBLE(): Boolean = when (this?.type) {
    // A null device gives a null type, which falls to else, so a null device is never BLE.
    BluetoothDevice.DEVICE_TYPE_LE -> true
    else -> false
}

/**
 * @return [Boolean] indicating whether or not the device type is `BREDR`.
 */
@RequiresApi(18)
fun BluetoothDevice?.isClassic(): Boolean = when (this?.type) {
    BluetoothDevice.DEVICE_TYPE_CLASSIC -> true
    else -> false
}

/**
 * @return [Boolean] indicating whether or not the device type is `DUAL-MODE`.
 */
@RequiresApi(18)
fun BluetoothDevice?.isDual(): Boolean = when (this?.type) {
    // Each check matches one exact type, so a dual-mode device is neither BLE nor classic here.
    BluetoothDevice.DEVICE_TYPE_DUAL -> true
    else -> false
}
