/*
 * Scans through the older BluetoothAdapter.startLeScan API and hands each sighting to a
 * BleScanCallback as a one-element list. The same leScanCallback instance is passed to both
 * startLeScan and stopLeScan, because the adapter uses that callback to identify which scan to
 * end.
 */
package io.vallelin.bluetoothscanning.ble

import android.Manifest.permission.BLUETOOTH_ADMIN
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

@Suppress("DEPRECATION")
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal class BleScanner18 constructor(bleScanCallback: BleScanCallback) {

    private val leScanCallback = object : BluetoothAdapter.LeScanCallback {
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            // A sighting without a device or a record is dropped. The JSON field is left null here
            // because the record is not parsed on this path.
            if (device == null || scanRecord == null) return

            bleScanCallback.onBleScanDataCollected(
                listOf(
                    BleScanData(
                        device,
                        rssi,
                        scanRecord,
                        scanRecordJsonObject = null
                    )
                )
            )
        }
    }

    @RequiresPermission(BLUETOOTH_ADMIN)
    fun startScanForBleScanData(): Boolean {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        // Returns false when there is no default adapter.
        return bluetoothAdapter?.startLeScan(leScanCallback) ?: false
    }

    @RequiresPermission(BLUETOOTH_ADMIN)
    fun stopScan() {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        bluetoothAdapter?.stopLeScan(leScanCallback)
    }
}
