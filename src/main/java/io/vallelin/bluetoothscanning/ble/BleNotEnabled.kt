package io.vallelin.bluetoothscanning.ble

/**
 * Ends a BLE scan stream when the Bluetooth adapter is off or missing.
 */
class BleNotEnabled : Exception("Bluetooth is not enabled")
