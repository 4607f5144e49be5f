/*
 * Exposes platform BLE scanning as an RxJava Observable of BleScanData, choosing BleScanner18 or
 * BleScanner21 through the AndroidApiUtils checks. Each subscription builds its own
 * BleScanCallback, which forwards every item in a delivered batch to onNext and turns failures
 * into error signals. After building the callback, it starts the matching scanner unless
 * BluetoothUtils reports Bluetooth as not enabled. Disposing the subscription repeats the same API
 * checks to stop whichever scanner was chosen.
 */
package io.vallelin.bluetoothscanning.ble

import android.content.Context
import androidx.annotation.RequiresApi
import io.vallelin.bluetoothscanning.utils.AndroidApiUtils
import io.vallelin.bluetoothscanning.utils.BluetoothUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposables

open class BleScanner(val context: Context) {

    @RequiresApi(18)
    open fun observeBleScanData(): Observable<BleScanData> = Observable.defer {
        Observable.create { emitter: ObservableEmitter<BleScanData> ->

            val bleScanCallback = object : BleScanCallback {

                override fun onBleScanDataCollected(bleScanCallbackData: List<BleScanData>) {
                    bleScanCallbackData.forEach { bleScanData -> emitter.onNext(bleScanData) }
                }

                override fun onError() {
                    // tryOnError drops an error that arrives after disposal instead of passing it
                    // to the global RxJava error handler.
                    emitter.tryOnError(Throwable("There was an error..."))
                }

                override fun bleNotSupported() {
                    emitter.tryOnError(BleNotSupported())
                }
            }

            // It is built before any branch so that the dispose action can refer to it, but it is
            // started only in the 18-through-20 branch.
            val bleScanner18 = BleScanner18(bleScanCallback)
            var bleScanner21: BleScanner21? = null

            when {
                AndroidApiUtils.is18Through20() -> {
                    when {
                        BluetoothUtils.isNotEnabled() ->
                            emitter.tryOnError(BleNotEnabled())

                        else ->
                            bleScanner18.startScanForBleScanData()
                    }
                }
                AndroidApiUtils.is21AndAbove() -> {
                    // It is assigned only on this path, so it stays null otherwise, which is why
                    // the stop call below uses a safe call.
                    bleScanner21 = BleScanner21(context, bleScanCallback)

                    when {
                        BluetoothUtils.isNotEnabled() ->
                            emitter.tryOnError(BleNotEnabled())

                        else ->
                            bleScanner21.startScanForBleScanData()
                    }
                }
                else -> emitter.tryOnError(BleNotSupported())
            }

            // Stops the scanner matching the API level once the subscription is disposed
            emitter.setDisposable(
                Disposables.fromAction {
                    when {
                        AndroidApiUtils.is18Through20() ->
                            bleScanner18.stopScan()

                        AndroidApiUtils.is21AndAbove() ->
                            bleScanner21?.stopScan()

                        else ->
                            emitter.tryOnError(BleNotSupported())
                    }
                })
        }
    }
}
