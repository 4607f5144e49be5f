package io.vallelin.bluetoothscanning.scanning

import io.vallelin.bluetoothscanning.ble.BleScanner

import javax.inject.Inject

/**
 * Gives access to the graph's BLE scanner; callers scan through [bleScanner].observeBleScanData().
 */
class BleRepository @Inject constructor(val bleScanner: BleScanner)
