/*
 * Injectable source of wall-clock time that also converts seconds to milliseconds.
 */
package io.vallelin.xlog.utils

import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class TimeHelper @Inject constructor() {

    val currentTimeInMillis: Long get() =
            Date().time

    /**
     * For example, 5 becomes 5000. Overflow saturates at Long.MAX_VALUE.
     */
    fun convertSecondsToMillis(time: Long): Long =
            TimeUnit.SECONDS.toMillis(time)

}
