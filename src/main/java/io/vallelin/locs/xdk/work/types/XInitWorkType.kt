package io.vallelin.locs.xdk.work.types

/**
 * The two kinds of init work; the names are the work tags and the rate-limit keys.
 */
enum class XInitWorkType {
    INIT,

    /**
     * Work already enqueued keeps the old name as its tag, so a rename leaves it unmatched.
     */
    DEACTIVATE
}
