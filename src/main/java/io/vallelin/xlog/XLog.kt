package io.vallelin.xlog

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Static logging facade: each line goes to every planted [Tree].
 */
object XLog {

    private const val TAG = "XLog"

    /**
     * Copy-on-write lets logging iterate without a lock while other threads plant or uproot. Each
     * change copies the list.
     */
    private val trees = CopyOnWriteArrayList<Tree>()

    @JvmStatic
    fun plant(tree: Tree) {
        // addIfAbsent stops a tree being planted twice, which would send it every line twice.
        trees.addIfAbsent(tree)
    }

    @JvmStatic
    fun uproot(tree: Tree) {
        trees.remove(tree)
    }

    @JvmStatic
    fun i(message: String?) = log(Log.INFO, TAG, message, null)

    @JvmStatic
    fun w(message: String?) = log(Log.WARN, TAG, message, null)

    @JvmStatic
    fun w(throwable: Throwable) = log(Log.WARN, TAG, throwable.localizedMessage, throwable)

    @JvmStatic
    fun e(throwable: Throwable) = log(Log.ERROR, TAG, throwable.localizedMessage, throwable)

    @JvmStatic
    fun e(tag: String, message: String?) = log(Log.ERROR, tag, message, null)

    private fun log(priority: Int, tag: String, message: String?, throwable: Throwable?) {
        // A null message, including a throwable's null localizedMessage, is passed on as "",
        // because Tree.log takes a non-null String.
        trees.forEach { it.log(priority, tag, message ?: "", throwable) }
    }

    /**
     * Receives every line logged through [XLog] while planted.
     */
    abstract class Tree {
        abstract fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
    }

    /**
     * Hands each line to XLogger's [io.vallelin.xlog.data.LogRepository] once XLogger is initialised.
     */
    class DefaultLogTree : Tree() {
        override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
            if (XLogger.isInitialized()) {
                XLogger.getInstance().logRepository.log(priority, tag, message, throwable)
            }
        }
    }
}
