package io.vallelin.locs.xdk.utils

import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * @see [ThreadPoolExecutor]
 * @see [ThreadPoolExecutor.execute]
 *
 * @param [action] A function of type () -> Unit invoked within
 * [ThreadPoolExecutor.execute].
 */
fun ThreadPoolExecutor.callAndExec(action: () -> Unit) = execute { Callable { action() }.call() }

/**
 * @see [ThreadPoolExecutor]
 *
 * @return [Boolean]
 */
fun ThreadPoolExecutor.isCurrentlyAlive(): Boolean {
    // True only while no shutdown has begun, so a pool still draining tasks after shutdown counts
    // as not alive.
    return !isTerminating && !isShutdown && !isTerminated
}

/**
 * @see [Runtime]
 * @see [LinkedBlockingQueue]
 * @see [TimeUnit]
 * @see [ThreadPoolExecutor]
 *
 * @return [ThreadPoolExecutor]
 */
fun provideThreadPoolExecutor(): ThreadPoolExecutor {
    // Core and maximum sizes are equal, so the pool stays at twice the processor count (8 threads
    // on 4 cores) and the unbounded queue holds the extra tasks. The 5-second keep-alive affects
    // idle core threads only if core timeout is enabled.
    return ThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors() * 2,
        Runtime.getRuntime().availableProcessors() * 2,
        5L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )
}
