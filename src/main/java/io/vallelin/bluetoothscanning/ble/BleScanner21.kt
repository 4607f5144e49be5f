/*
 * Scans through the Lollipop BluetoothLeScanner and converts each ScanResult into BleScanData,
 * including a Gson-built JSON form of the scan record. Single and batched results both pass
 * through convertToBleScanData and reach the BleScanCallback as a list. A scan failure becomes
 * onError, and its error code is discarded. Start and stop look up the scanner again on each call
 * and pass the same scanCallback, which the platform uses to identify the scan.
 */
package io.vallelin.bluetoothscanning.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.gson.Gson
import io.vallelin.bluetoothscanning.utils.toJsonObjectOrNull

@Suppress("PLUGIN_IS_NOT_ENABLED", "MoveLambdaOutsideParentheses")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal class BleScanner21 constructor(
    private val context: Context,
    bleScanCallback: BleScanCallback,
    val gson: Gson = Gson()
) {

    val TAG = this::class.java.simpleName

    val scanCallback = object : ScanCallback() {

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            bleScanCallback.onError()
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            result ?: return
            bleScanCallback.onBleScanDataCollected(convertToBleScanData(listOf(result)))
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
            results ?: return
            bleScanCallback.onBleScanDataCollected(convertToBleScanData(results))
        }
    }

    @SuppressLint("MissingPermission")
    fun startScanForBleScanData(): BleScanner21 {
        // Each safe call skips the scan without notice if the service, adapter, or LE scanner is
        // missing, and no error reaches the callback in that case.
        context.getSystemService(Context.BLUETOOTH_SERVICE)
            ?.let { it as BluetoothManager }
            ?.adapter
            ?.bluetoothLeScanner
            ?.startScan(scanCallback)
        return this
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        context.getSystemService(Context.BLUETOOTH_SERVICE)
            ?.let { it as BluetoothManager }
            ?.adapter
            ?.bluetoothLeScanner
            ?.stopScan(scanCallback)
    }

    /**
     * A null list gives an empty list. When a result carries no scan record, its byte field comes
     * out null.
     */
    fun convertToBleScanData(scanResults: List<ScanResult>?): List<BleScanData> {
        return when (scanResults) {
            null -> emptyList()
            else -> scanResults.map { scanResult: ScanResult ->
                BleScanData(
                    scanResult.device,
                    scanResult.rssi,
                    scanRecordJsonObject = scanResult.scanRecord.toJsonObjectOrNull(gson),
                    scanRecordByteArray = scanResult.scanRecord?.bytes
                )
            }
        }
    }
}
