/*
 * Lists the fixed set of tags that identify kinds of work.
 */
package io.vallelin.common.work

enum class WorkTag {
    LOC_SCHED_REQ,

    LOC_STARTUP,

    LOC_DEACTIVATE,

    WR_SEND,

    TECH_SIGNAL_COLLECT,
}
