package io.vallelin.bluetoothscanning.scheduler

/**
 * The schedulers the Bluetooth graph provides; nothing in this part asks it for one yet.
 */
interface BaseSchedulerProvider
