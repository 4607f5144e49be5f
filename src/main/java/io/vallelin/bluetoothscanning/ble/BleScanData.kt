/*
 * One scan sighting: a device, its signal strength, the raw record bytes, and an optional JSON
 * form of the record.
 */
package io.vallelin.bluetoothscanning.ble

import android.bluetooth.BluetoothDevice
import com.google.gson.JsonObject

data class BleScanData(
    val device: BluetoothDevice?,
    val rssi: Int = -90,
    val scanRecordByteArray: ByteArray?,
    val scanRecordJsonObject: JsonObject?
)
