package io.vallelin.locs.xdk.gdpr

/**
 * The outcome of an opt-in or opt-out request; ERROR comes with the throwable that caused it.
 */
class RequestResult(val result: Result) {
    /**
     * Null until set; the constructor leaves it unset.
     */
    var throwable: Throwable? = null
}
