package io.vallelin.xlog.data

/**
 * logs is one String, so Gson writes it as a single JSON string value.
 */
data class BatchedLogRequest(val logs: String)
