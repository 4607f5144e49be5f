package io.vallelin.locs.xdk.gdpr

import io.vallelin.networkmodule.data.ConsentType

/**
 * The device's consent type; ERROR comes with the throwable that caused it.
 */
class ConsentResult(val consentType: ConsentType) {
    /**
     * Null until set; the constructor leaves it unset.
     */
    var throwable: Throwable? = null
}
