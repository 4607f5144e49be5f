package io.vallelin.bluetoothscanning.dagger.module

import android.content.Context

import dagger.Module
import dagger.Provides

import io.vallelin.bluetoothscanning.ble.BleScanner
import io.vallelin.bluetoothscanning.scheduler.BaseSchedulerProvider
import io.vallelin.bluetoothscanning.scheduler.SchedulerProvider

import javax.inject.Singleton

/**
 * Holds the Context passed in at construction, the only source of Context for the Bluetooth graph.
 */
@Module
class AppModule(private val context: Context) {

    @Provides @Singleton fun provideContext(): Context = context
    /**
     * Singleton per component: one BleScanner with the module's Context, so every BleRepository
     * scans through the same one.
     */
    @Provides @Singleton fun provideBleScanner(): BleScanner = BleScanner(context)
    @Provides @Singleton fun provideBaseScheduleProvider(): BaseSchedulerProvider =
        SchedulerProvider()
}
