/*
 * Stores app log lines and exceptions in local tables and sends them to a remote endpoint in
 * batches. Log lines go through log, then persistLog on the executor, then flushLogsIfNecessary
 * and pushLogs. Exceptions go through endFailedTransaction, which either bumps the count of a
 * stored row or saves a new one, then through a flush for each of the four fatal/uncaught
 * categories. inFlight and askedAgain are guarded by the instance monitor; they keep one send per
 * key running and rerun a flush that was asked for meanwhile. Each exception category also keeps
 * its last flush time in SharedPreferences, which decides with the batch minimum when it is sent.
 */
package io.vallelin.xlog.data

import android.content.SharedPreferences
import android.os.Process
import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import io.vallelin.xlog.XLog
import io.vallelin.xlog.config.RemoteConfig
import io.vallelin.xlog.network.LogDataSource
import io.vallelin.xlog.network.exception.ObjectEncoder
import io.vallelin.xlog.persistence.exceptionlog.ExceptionLogDao
import io.vallelin.xlog.persistence.log.LogDao
import io.vallelin.xlog.scheduler.BaseSchedulerProvider
import io.vallelin.xlog.utils.ExceptionHelper
import io.vallelin.xlog.utils.TimeHelper
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import java.util.concurrent.ExecutorService
import javax.inject.Inject

/**
 * Tag for the XLog errors raised while flushing log lines.
 */
private const val TAG = "LogRepository"
/**
 * Key of the log-line flush in inFlight and askedAgain; it cannot clash with exception keys, which
 * all start with "key:last_saved".
 */
private const val LOGS = "logs"

/**
 * The class is open, as are printLn and endFailedTransaction, so those members can be overridden.
 */
open class LogRepository @Inject internal constructor(private val exceptionHelper: ExceptionHelper,
                                             @VisibleForTesting val objectEncoder: ObjectEncoder,
                                             private val remoteConfig: RemoteConfig,
                                             private val exceptionDao: ExceptionLogDao,
                                             private val logDao: LogDao,
                                             private val executor: ExecutorService,
                                             private val sharedPreferences: SharedPreferences,
                                             @VisibleForTesting val logRemoteSource: LogDataSource,
                                             private val timeHelper: TimeHelper,
                                             private val schedulerProvider: BaseSchedulerProvider,
                                             private val device: Device) {

    /**
     * Holds each Rx subscription only while it is pending, because subscribeKept deletes it again
     * once it ends.
     */
    private val disposables = CompositeDisposable()

    // Keys ("logs", or an exception category's key) of the flushes in flight, and of those asked
    // for meanwhile: rows still being sent are not read and sent again, and a flush asked for
    // during one runs once it ends.
    private val inFlight = HashSet<String>()
    private val askedAgain = HashSet<String>()

    @JvmOverloads
    fun log(priority: Int,
            tag: String,
            message: String,
            throwable: Throwable? = null) {

        // Logcat output happens on the caller's thread whatever the remote settings are; only the
        // stored copy is filtered.
        printLn(priority, tag, message)

        if (remoteConfig.configSettings.remoteLogEnabled) {
            // Example: with logLevel 5 (Log.WARN), WARN and ERROR (6) are stored, while INFO (4)
            // is only printed.
            if (priority >= remoteConfig.configSettings.logLevel) {
                executor.execute {
                    // Lowers the worker's thread priority so database writes compete less with the
                    // UI thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    persistLog(priority, tag, message, throwable)
                }
            }
        }
    }

    @WorkerThread
    fun persistLog(priority: Int,
                   tag: String?,
                   message: String,
                   throwable: Throwable? = null) {
        // Row id 0L; the stack trace is empty text when throwable is null. Every insert is
        // followed by a flush check.
        logDao.insertLog(LogBody(
                0L,
                priority,
                tag,
                message,
                timeHelper.currentTimeInMillis,
                remoteConfig.configSettings.install_id,
                throwable?.let { exceptionHelper.getStackTrace(it) } ?: ""
        ))
        flushLogsIfNecessary()
    }

    fun flushLogsIfNecessary() {
        if (!startFlush(LOGS)) return
        // Reads up to logBatchMax rows; a batch smaller than logBatchMin stays in the table and
        // the flush ends without sending.
        logDao.getLogs(remoteConfig.configSettings.logBatchMax)
                .observeOn(schedulerProvider.io())
                .subscribeKept({
                    if (it.size >= remoteConfig.configSettings.logBatchMin) {
                        pushLogs(it)
                    } else endFlush(LOGS) { flushLogsIfNecessary() }
                }, {
                    // The key is released on a read error too; otherwise every later flush of log
                    // lines would be refused.
                    endFlush(LOGS) { flushLogsIfNecessary() }
                    XLog.e(TAG, it.localizedMessage)
                })
    }

    fun pushLogs(logBodies: List<LogBody>) {
        // Only the rows that were sent are deleted, and only on a successful response, so failed
        // batches are read again later. The LOGS key taken in flushLogsIfNecessary is released
        // only in the done callback here.
        logRemoteSource.sendLogs(objectEncoder.encode(logBodies))
                .subscribeOn(schedulerProvider.io()).subscribeKept({
                    if (it.isSuccessful) logDao.deleteLogs(logBodies)
                }, {
                    XLog.e(TAG, it.localizedMessage)
                }, { endFlush(LOGS) { flushLogsIfNecessary() } })
    }

    /** False, with the flush asked for again, while one for the key is in flight. */
    @Synchronized
    private fun startFlush(key: String): Boolean {
        // HashSet.add returns false when the key is already present, which means a flush is
        // running.
        if (inFlight.add(key)) return true
        askedAgain.add(key)
        return false
    }

    @Synchronized
    private fun endFlush(key: String, flushAgain: () -> Unit) {
        inFlight.remove(key)
        // flushAgain runs while the monitor is held; Java monitors are reentrant, so the nested
        // startFlush on the same thread does not block. Any number of requests during one flush
        // give a single rerun, because askedAgain is a set.
        if (askedAgain.remove(key)) flushAgain()
    }

    /** Subscribes, keeping the subscription in disposables only until it ends; then runs done. */
    private fun <T : Any> Single<T>.subscribeKept(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit, done: () -> Unit = {}) {
        // delete removes the observer without disposing it, and done runs in finally, so a flush
        // key is released even if a handler throws.
        val observer = object : DisposableSingleObserver<T>() {
            override fun onSuccess(t: T) = end { onSuccess(t) }
            override fun onError(e: Throwable) = end { onError(e) }
            private fun end(handle: () -> Unit) {
                disposables.delete(this)
                try {
                    handle()
                } finally {
                    done()
                }
            }
        }
        // The observer is added before subscribing, so a Single that ends at once is deleted after
        // the add and is not left in the set.
        disposables.add(observer)
        subscribe(observer)
    }


    @VisibleForTesting open fun printLn(priority: Int, tag: String?, message: String?) {
        if (remoteConfig.configSettings.logcatEnabled) {
            // A null message is printed as empty text.
            Log.println(priority, tag, message ?: "")
        }
    }

    open fun endFailedTransaction(exception: Throwable,
                                  fatal: Boolean,
                                  uncaught: Boolean) {

        executor.execute {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)

            // An already stored exception only gets its occurrence count bumped
            val exceptionLog = getException(exception)
            if (exceptionLog != null) {
                updateExceptionInfoCount(exceptionLog, timeHelper.currentTimeInMillis)
                return@execute
            }
            saveException(exception, fatal, uncaught)
        }
    }

    fun saveException(exception: Throwable, fatal: Boolean, uncaught: Boolean) {
        val log = mapToExceptionLog(exception, fatal, uncaught)
        exceptionDao.insert(log)
        flushExceptionsIfReady()
    }

    @VisibleForTesting
    fun updateExceptionInfoCount(exceptionLog: ExceptionLog, currentDate: Long) {
        // copyAndIncrement gets currentDate, and the returned copy is written back through insert.
        val log = exceptionLog.copyAndIncrement(currentDate)
        exceptionDao.insert(log)
        flushExceptionsIfReady()
    }

    @VisibleForTesting
    @Synchronized
    fun flushExceptionsIfReady() {
        // Runs the four categories in turn: non-fatal uncaught, non-fatal caught, fatal caught,
        // fatal uncaught. Each category has its own key and timing.
        flushExceptionsIfReady(false, true)
        flushExceptionsIfReady(false, false)
        flushExceptionsIfReady(true, false)
        flushExceptionsIfReady(true, true)
    }


    @VisibleForTesting
    @Synchronized
    fun flushExceptionsIfReady(fatal: Boolean, uncaught: Boolean) {
        val key = getKeyLastTimeSaved(fatal, uncaught)
        // Does the same as startFlush, inline; the whole method holds the monitor.
        if (key in inFlight) {
            askedAgain.add(key)
            return
        }
        val exceptions = exceptionDao.getExceptionLogs(remoteConfig.configSettings.batchMax, fatal, uncaught)
        // 0 means that no flush time has been recorded yet for this category.
        val lastSaved = sharedPreferences.getLong(key, 0)

        if (exceptions.isNotEmpty()){
            val timeToFlush = isTimeToFlush(lastSaved,
                    exceptions.size,
                    remoteConfig.configSettings.batchMin,
                    remoteConfig.configSettings.flushInterval)

            if(timeToFlush){
                // The key stays in flight until the done callback in pushPacketAndExceptions
                // releases it.
                inFlight.add(key)
                pushPacketAndExceptions(exceptions, fatal, uncaught)
            }
        }

        // The first pass for a category only starts its clock: isTimeToFlush is false while
        // lastSaved is 0, and saving the time now gives later passes a time to compare with.
        if (lastSaved == 0L) {
            saveCurrentFlushTime(fatal, uncaught)
        }
    }

    @VisibleForTesting
    fun getKeyLastTimeSaved(fatal: Boolean, uncaught: Boolean): String {
        // Key is the prefix plus both flags as text, e.g. fatal=true, uncaught=false gives
        // "key:last_savedtruefalse".
        return "key:last_saved".plus(fatal).plus(uncaught)
    }

    fun pushPacketAndExceptions(exceptions: List<ExceptionLog>, fatal: Boolean, uncaught: Boolean) {
        val encoded = objectEncoder.encode(exceptions)
        // On success the rows are deleted and the clock restarts; on failure the old time stays,
        // so the interval check still holds for the next pass. The done callback always releases
        // the key and reruns the category if it was asked for again.
        logRemoteSource.sendExceptions(encoded)
                .subscribeOn(schedulerProvider.io()).subscribeKept({
                    if (it.isSuccessful) {
                        exceptionDao.deleteExceptionLogs(exceptions)
                        saveCurrentFlushTime(fatal, uncaught)
                    }
                }, { error ->
                    printLn(Log.ERROR, LogRepository::class.java.simpleName, error.localizedMessage)
                }, { endFlush(getKeyLastTimeSaved(fatal, uncaught)) { flushExceptionsIfReady(fatal, uncaught) } })
    }

    fun getException(exception: Throwable): ExceptionLog? {
        val stackTrace = exception.stackTrace
        val firstElement = stackTrace.first()
        // Precondition: the exception needs at least one stack frame, because first() throws
        // NoSuchElementException on an empty array.
        return exceptionDao.getExceptionLog(firstElement.className + ":" + exception.localizedMessage)
    }

    @VisibleForTesting
    @JvmOverloads
    fun saveCurrentFlushTime(fatal: Boolean,
                             uncaught: Boolean,
                             keyLastTimeSaved: String = getKeyLastTimeSaved(fatal, uncaught)) {
        // apply writes to disk in the background, but the new value is visible to the next getLong
        // at once.
        sharedPreferences.edit().putLong(keyLastTimeSaved, timeHelper.currentTimeInMillis).apply()
    }

    @VisibleForTesting
    fun isTimeToFlush(lastTimeSaved: Long, rowCount: Int, batchMinimum: Int, maxTime: Long): Boolean {
        // Example: flushInterval 60 s, lastTimeSaved 1000, now 61000 gives 60000 >= 60000, so it
        // is true; with 5 rows and batchMinimum 5 it is true at any time.
        return lastTimeSaved != 0L &&
                (timeHelper.currentTimeInMillis.minus(lastTimeSaved) >= timeHelper.convertSecondsToMillis(maxTime) ||
                        rowCount >= batchMinimum)
    }

    fun mapToExceptionLog(throwable: Throwable, fatal: Boolean, uncaught: Boolean): ExceptionLog {
        val firstElement = throwable.stackTrace.first()
        // Same format as the lookup key in getException, so later throws from the same class with
        // the same message match this row.
        val error = firstElement.className + ":" + throwable.localizedMessage
        val sdkVersion = remoteConfig.configSettings.sdkVersion
        val model = device.model
        val manufacturer = device.manufacturer
        // firstTime and lastTime come from two clock reads, so they can differ by a few
        // milliseconds.
        val firstTime = timeHelper.currentTimeInMillis
        val lastTime = timeHelper.currentTimeInMillis
        // A new row starts with an occurrence count of 1; a null appVersion is stored as empty
        // text.
        return ExceptionLog(
                error,
                fatal,
                uncaught,
                sdkVersion,
                model,
                manufacturer,
                lastTime,
                1,
                firstTime,
                throwable.stackTrace.first().className,
                throwable.stackTrace.first().lineNumber,
                remoteConfig.appVersion ?: "",
                device.os,
                exceptionHelper.getStackTrace(throwable),
                remoteConfig.configSettings.install_id)
    }
}
