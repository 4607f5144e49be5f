package io.vallelin.xlog.data

/**
 * ExceptionApi posts this as its body, with exceptions as one string field.
 */
data class ExceptionBody(val exceptions: String)
