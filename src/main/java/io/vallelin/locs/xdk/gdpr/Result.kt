/*
 * Names the three outcomes that a consent opt-in or opt-out request reports.
 */
package io.vallelin.locs.xdk.gdpr

enum class Result{
    /**
     * The backend's true or false answer gives SUCCESS or FAILED; a thrown error or missing
     * advertising ID gives ERROR.
     */
    SUCCESS, FAILED, ERROR
}
