/*
 * Serializable settings the logger reads: the package name matched in crash stack traces, batch
 * bounds, flush interval, and switches for logging and retries.
 */
package io.vallelin.xlog.data

import java.io.Serializable

/**
 * Callers that skip the defaulted batch bounds must pass flushInterval and later arguments by
 * name.
 */
data class ConfigSettings(val crashPackage: String,
                          val sdkVersion: String,
                          val logLevel: Int,
                          val batchMin: Int = 2,
                          val batchMax: Int = 10,
                          val flushInterval: Long,
                          val logcatEnabled: Boolean,
                          val remoteLogEnabled: Boolean,
                          val retryEnabled: Boolean,
                          val install_id: String,
                          val logBatchMin: Int = 20,
                          val logBatchMax: Int = 100): Serializable {

    /**
     * Omits crashPackage, sdkVersion, logLevel, retryEnabled and the log batch bounds.
     */
    override fun toString(): String {
        return "ConfigSettings {" +
                "batchMin=" + batchMin +
                ", batchMax=" + batchMax +
                ", flushInterval=" + flushInterval +
                ", logcatEnabled=" + logcatEnabled +
                ", remoteLogEnabled=" + remoteLogEnabled +
                ", install_id=" + install_id +
                '}'
    }

}
