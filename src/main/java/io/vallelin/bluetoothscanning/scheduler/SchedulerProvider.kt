package io.vallelin.bluetoothscanning.scheduler

/**
 * The BaseSchedulerProvider that AppModule hands out.
 */
class SchedulerProvider : BaseSchedulerProvider
