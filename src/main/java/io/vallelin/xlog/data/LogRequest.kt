package io.vallelin.xlog.data

/**
 * Wraps one LogBody, so Gson nests its fields under a "log" key.
 */
data class LogRequest(val log: LogBody)
