package io.vallelin.common.utils

import java.util.concurrent.TimeUnit

/**
 * True once at least [maxTime] [timeUnit]s have passed since [lastTime] (epoch milliseconds).
 */
fun isOverMaxTime(lastTime: Long, maxTime: Long, timeUnit: TimeUnit): Boolean =
        System.currentTimeMillis() - lastTime >= timeUnit.toMillis(maxTime)
