package io.vallelin.bluetoothscanning.classic

import android.content.Context

import javax.inject.Inject

/**
 * The classic (BR/EDR) Bluetooth scanner; the graph builds it, nothing scans with it yet.
 */
class BtClassicScanner @Inject constructor(private val context: Context)
