/*
 * Consent states whose positions Policy stores as integer codes, from NO_RECORD at 0 to ERROR at
 * 3.
 */
package io.vallelin.networkmodule.data

enum class ConsentType {
    NO_RECORD, NON_CONSENT, CONSENTED, ERROR
}
