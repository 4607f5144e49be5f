package io.vallelin.bluetoothscanning.dagger.component

import dagger.Component

import io.vallelin.bluetoothscanning.BluetoothService
import io.vallelin.bluetoothscanning.dagger.module.AppModule

import javax.inject.Singleton

/**
 * The Bluetooth graph; DaggerBluetoothComponent fills BluetoothService's repositories from it.
 */
@Singleton
@Component(modules = [AppModule::class])
interface BluetoothComponent {
    fun inject(bluetoothService: BluetoothService)
}
