package io.vallelin.locs.xdk.initialize

/**
 * Built from a message alone, so it carries no cause.
 */
class ReflectionException(message: String) : Exception(message)
