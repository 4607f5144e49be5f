package io.vallelin.xlog

import android.os.Looper
import android.util.Log
import androidx.annotation.VisibleForTesting
import io.vallelin.xlog.data.ConfigSettings
import io.vallelin.xlog.data.LogRepository

open class XLogExceptionHandler(
        private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?,
        private val logRepository: LogRepository,
        private val configSettings: ConfigSettings) : Thread.UncaughtExceptionHandler {


    /**
     * Matching exceptions are recorded; on the main thread, whose loop a crash ends, as fatal and
     * passed on to the previous handler too. All others go only to that handler.
     */
    override fun uncaughtException(thread: Thread, exception: Throwable?) {

        if (exception != null) {

            Log.i(EXCEPTION_TAG, "defaultHandler = $defaultExceptionHandler")
            Log.i(EXCEPTION_TAG, "thread = $thread, exception = $exception")

            // Matches by substring anywhere in the full stack trace text, including causes, so an
            // empty crashPackage matches every exception.
            if (isXmodeException(exception, configSettings.crashPackage)) {
                val mainThread = thread == Looper.getMainLooper().thread
                logAndFlushException(exception, fatal = mainThread, uncaught = true)
                if (mainThread) defaultExceptionHandler?.uncaughtException(thread, exception)
            }
            else defaultExceptionHandler?.uncaughtException(thread, exception)

        }

    }


    /**
     * Ensure that the Exception was triggered via xLog.
     *
     * @param throwable - The Exception.
     * @param targetPackage - Where to search in the stacktrace for the "target Package".
     * @return true if we are able to find the "target package" occurrence in the stacktrace.
     */
    @VisibleForTesting
    fun isXmodeException(throwable: Throwable, targetPackage: String): Boolean =
            Log.getStackTraceString(throwable).contains(targetPackage)


    @VisibleForTesting
    fun logAndFlushException(exception: Throwable, fatal: Boolean, uncaught: Boolean) {
        // Records the exception as uncaught, ending the failed transaction in the repository.
        logRepository.endFailedTransaction(exception, fatal, uncaught)
    }


    companion object {

        @Volatile
        private var INSTANCE: XLogExceptionHandler? = null

        private const val EXCEPTION_TAG = "XLogExceptionHandler"


        /**
         * Double-checked locking: the first call's arguments win, and later calls return that same
         * instance regardless of the handler, repository or settings passed.
         */
        @JvmStatic
        fun getInstance(rootHandler: Thread.UncaughtExceptionHandler?,
                        logRepository: LogRepository,
                        configSettings: ConfigSettings): XLogExceptionHandler {

            if (INSTANCE == null) {

                synchronized(this) {

                    if (INSTANCE == null) {
                        INSTANCE = XLogExceptionHandler(rootHandler,
                                logRepository, configSettings)
                    }

                }

            }

            // Non-null here because the synchronized block assigns INSTANCE whenever it was null.
            return INSTANCE!!
        }

    }

}
