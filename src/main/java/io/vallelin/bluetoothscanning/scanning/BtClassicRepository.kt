package io.vallelin.bluetoothscanning.scanning

import io.vallelin.bluetoothscanning.classic.BtClassicScanner

import javax.inject.Inject

/**
 * Gives access to the graph's classic Bluetooth scanner.
 */
class BtClassicRepository @Inject constructor(val btClassicScanner: BtClassicScanner)
