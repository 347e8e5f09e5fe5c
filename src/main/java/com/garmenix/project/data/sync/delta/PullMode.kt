package com.garmenix.project.data.sync.delta

import kotlin.time.Instant

/** What a single table's remote read should do. */
sealed interface PullMode {
    /** Read the whole scope. Used when there is no baseline yet and as the periodic
     *  reconciliation pass. */
    data object Full : PullMode

    /** Read only rows changed since [since] (the cursor's server time minus the overlap
     *  window). */
    data class Delta(val since: Instant) : PullMode
}
