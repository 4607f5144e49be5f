package io.vallelin.xlog.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recorded exception in table `exception_log`, keyed by its error text (top frame class and
 * message), so a REPLACE of a repeat updates the row.
 */
@Entity(tableName = "exception_log")
data class ExceptionLog(@PrimaryKey val error: String,
                        val fatal: Boolean,
                        val uncaught: Boolean,
                        val sdkVersion: String,
                        val model: String,
                        val manufacturer: String,
                        val lastTime: Long,
                        val count: Int,
                        val firstTime: Long,
                        val className: String,
                        val lineNumber: Int,
                        val appVersion: String,
                        val os: String,
                        val stackTrace: String,
                        val install_id: String) {

    /**
     * Keeps every other field, including the error key and firstTime. It sets lastTime and adds
     * one to count, so count 3 becomes 4.
     */
    fun copyAndIncrement(currentDate: Long): ExceptionLog = copy(lastTime = currentDate, count = count + 1)
}
