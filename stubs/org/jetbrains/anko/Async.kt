/*
 * Stand-in for Anko's doAsync (org.jetbrains.anko, not served): a small working replacement that
 * runs the block on a background executor. Members called only.
 */
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * A thrown exception stays in the returned Future and nothing logs it, unlike Anko's default
 * handler.
 */
fun <T> T.doAsync(task: T.() -> Unit): Future<*> = backgroundExecutor.submit { task() }
