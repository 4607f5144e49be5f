package io.vallelin.locs.xdk.gdpr

/**
 * Receives the answer of an AndroidXDK GDPR request.
 */
interface ConsentCallback {
    /**
     * Gets the consent type, or ERROR with the throwable set.
     */
    fun onResult(consentResult: ConsentResult)
}
