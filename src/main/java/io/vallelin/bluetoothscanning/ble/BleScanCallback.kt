/*
 * Receives batches of scan results, scan failures, and unsupported-hardware notices.
 */
package io.vallelin.bluetoothscanning.ble

interface BleScanCallback {
    fun onBleScanDataCollected(bleScanCallbackData: List<@JvmSuppressWildcards BleScanData>)
    fun onError()
    fun bleNotSupported()
}
