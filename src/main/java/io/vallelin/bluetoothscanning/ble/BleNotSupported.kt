package io.vallelin.bluetoothscanning.ble

/**
 * Ends a BLE scan stream on a device whose API level has no BLE scanning.
 */
class BleNotSupported : Exception("BLE is not supported on this device")
