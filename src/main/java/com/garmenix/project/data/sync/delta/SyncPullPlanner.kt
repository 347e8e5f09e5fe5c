package com.garmenix.project.data.sync.delta

import com.garmenix.project.domain.models.SyncCursorDomain
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

/**
 * Decides how each table is pulled and how its delta-pull cursor advances.
 *
 * The cursor advances to the server time passed in as `serverNow`, not the local
 * wall clock.
 */
object SyncPullPlanner {

    /** Rewind every delta baseline by this much. Rows up to this old get refetched next
     *  run. */
    val CURSOR_OVERLAP: Duration = 2.minutes

    /** Time since the last Full pass after which a Full reconciliation pass is forced
     *  again. */
    val FULL_RECONCILE_INTERVAL: Duration = 24.hours

    /** A Full pass when there is no baseline for the scope, when [serverNow] is
     *  null, or when the reconcile interval is due. */
    fun modeFor(cursor: SyncCursorDomain?, serverNow: Instant?, nowEpochMs: Long): PullMode {
        // A cursor with no serverUpdatedAt counts as no baseline. A non-null since also proves
        // cursor non-null for the interval check.
        val since = cursor?.serverUpdatedAt
        // Example: last Full at 0 ms and now at 86,400,000 ms (24 h) forces Full again.
        return if (serverNow == null || since == null ||
            nowEpochMs - cursor.lastFullSyncAtMs >= FULL_RECONCILE_INTERVAL.inWholeMilliseconds) {
            PullMode.Full
        } else {
            // Example: cursor at 10:00:00 gives since 09:58:00, so rows near the cursor are read
            // twice.
            PullMode.Delta(since = since - CURSOR_OVERLAP)
        }
    }

    /**
     * Cursor to persist after a successful pull of (business, table). Full passes refresh
     * [SyncCursorDomain.lastFullSyncAtMs]; deltas keep the previous one.
     */
    fun advance(previous: SyncCursorDomain?, businessId: String, tableName: String,
                mode: PullMode, serverNow: Instant, nowEpochMs: Long): SyncCursorDomain =
        SyncCursorDomain(
            businessId,
            tableName,
            serverNow,
            if (mode is PullMode.Full) nowEpochMs
            else (previous?.lastFullSyncAtMs ?: nowEpochMs),
        )
}
