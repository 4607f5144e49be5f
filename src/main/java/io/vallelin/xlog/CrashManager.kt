/*
 * Installs XLogExceptionHandler as the default uncaught exception handler, wrapping the injected
 * handler so that it can still receive the crashes passed on to it.
 */
package io.vallelin.xlog

import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.data.LogRepository
import javax.inject.Inject

class CrashManager @Inject constructor(
        private val logRepository: LogRepository,
        private val remoteConfig: RemoteConfig,
        private val currentExceptionHandler: Thread.UncaughtExceptionHandler?) {

    fun register() {

        if (currentExceptionHandler != null) {

            // An existing XLogExceptionHandler is left in place rather than wrapped in itself;
            // getInstance keeps one shared instance, so only its first call's arguments take
            // effect.
            if (currentExceptionHandler !is XLogExceptionHandler) {
                Thread.setDefaultUncaughtExceptionHandler(XLogExceptionHandler.getInstance(currentExceptionHandler,
                        logRepository, remoteConfig.configSettings))
            }

        } else {
            Thread.setDefaultUncaughtExceptionHandler(XLogExceptionHandler.getInstance(currentExceptionHandler,
                    logRepository, remoteConfig.configSettings))
        }

    }

}
