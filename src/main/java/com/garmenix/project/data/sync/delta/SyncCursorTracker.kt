package com.garmenix.project.data.sync.delta

import com.garmenix.project.Logger
import com.garmenix.project.domain.models.SyncCursorDomain
import com.garmenix.project.domain.repositories.sqldelight.SyncCursorLocalRepository
import com.garmenix.project.domain.repositories.supabase.SyncChangeRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Log tag for this file; private, so invisible outside it.
 */
private const val TAG = "SyncCursorTracker"

/**
 * Runs delta-sync pulls with a per-key server-time watermark. Cursors are kept in
 * local storage; a `null` `serverNow` means the server clock could not be read, so
 * the pull runs in full and no cursor is advanced.
 */
class SyncCursorTracker(
    private val cursorLocal: SyncCursorLocalRepository,
    private val changeRemote: SyncChangeRepository,
) {
    /** The server's current time, or null when it cannot be read (forces a full pull). */
    suspend fun serverNow(): Instant? =
        when (val result = changeRemote.fetchServerNow()) {
            is DataResult.Success -> result.data
            is DataResult.Error -> {
                Logger.log("SyncCursorTracker: server clock unavailable, pulling in full: ${result.message}", TAG)
                null
            }
        }

    /**
     * Clears all of the business's cursors so the next pulls run in full, once per
     * repair key: a marker cursor saved under `repairKey` records that it already ran.
     */
    suspend fun forceFullPullOnce(businessId: String, repairKey: String) {
        // A failed read also yields null here, so the clear and the marker save run again until
        // the marker can be read back.
        if (cursor(businessId, repairKey) != null) return
        cursorLocal.clearCursors(businessId)
        // The marker is saved after the clear so that the clear does not remove it; in the other
        // order every call would clear again.
        cursorLocal.saveCursor(
            SyncCursorDomain(
                businessId = businessId,
                tableName = repairKey,
                serverUpdatedAt = null,
                lastFullSyncAtMs = nowEpochMs(),
            ),
        )
        Logger.log("SyncCursorTracker: $repairKey cleared cursors for a full pull", TAG)
    }

    /**
     * Runs a pull that itself fetches its scoped data, delta-since when the planner
     * chooses a delta and full (`since` = null) otherwise. Returns the pull's result.
     * Advances the cursor only after a successful pull at a known serverNow.
     */
    suspend fun pullDelta(
        businessId: String,
        key: String,
        serverNow: Instant?,
        pull: suspend (since: Instant?) -> Boolean,
    ): Boolean {
        val previous = cursor(businessId, key)
        val mode = SyncPullPlanner.modeFor(previous, serverNow, nowEpochMs())
        Logger.log("SyncCursorTracker: $key mode=${label(mode)}", TAG)
        // A full mode gives `since` = null, which the pull treats as "fetch everything".
        val since = (mode as? PullMode.Delta)?.since
        val success = pull(since)
        // A failed pull leaves the old cursor, so the next run asks from the same watermark again.
        if (success && serverNow != null) {
            save(previous, businessId, key, mode, serverNow)
        }
        return success
    }

    /**
     * Runs a full pull unless the planner chooses a delta and none of `tables` has
     * changed since the watermark, in which case the pull is skipped and the cursor
     * advanced. Advances the cursor only after a successful pull at a known serverNow.
     */
    suspend fun pullIfChanged(
        businessId: String,
        key: String,
        tables: List<String>,
        serverNow: Instant?,
        pull: suspend () -> Boolean,
    ): Boolean {
        val previous = cursor(businessId, key)
        val mode = SyncPullPlanner.modeFor(previous, serverNow, nowEpochMs())
        // Without a server time there is no watermark to save, so the change check is not used and
        // a full pull runs.
        if (mode is PullMode.Delta && serverNow != null) {
            val changed = anyChanged(businessId, tables, mode.since)
            if (!changed) {
                Logger.log("SyncCursorTracker: $key unchanged, skipped", TAG)
                // Nothing changed: advance the cursor without pulling.
                save(previous, businessId, key, mode, serverNow)
                // This reports success even though `pull` never ran.
                return true
            }
        }
        Logger.log("SyncCursorTracker: $key mode=full", TAG)
        val success = pull()
        if (success && serverNow != null) {
            // This records Full even when the planner chose a delta, because a full pull ran once
            // a change was found.
            save(previous, businessId, key, PullMode.Full, serverNow)
        }
        return success
    }

    /** True when ANY table has a row changed after `since`. A failed check counts as
     *  changed so the pull still executes. */
    private suspend fun anyChanged(businessId: String, tables: List<String>, since: Instant): Boolean =
        coroutineScope {
            // All checks run at once. An empty `tables` list is never "changed", so the pull is
            // skipped and the cursor still advances.
            tables
                .map { table ->
                    async {
                        when (val result = changeRemote.hasChangesSince(table, businessId, since)) {
                            is DataResult.Success -> result.data
                            is DataResult.Error -> true
                        }
                    }
                }.awaitAll()
                .any { it }
        }

    /**
     * A storage error reads as "no cursor", so the planner treats the key as never synced.
     */
    private suspend fun cursor(businessId: String, key: String): SyncCursorDomain? =
        when (val result = cursorLocal.getCursor(businessId, key)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> null
        }

    private suspend fun save(
        previous: SyncCursorDomain?,
        businessId: String,
        key: String,
        mode: PullMode,
        serverNow: Instant,
    ) {
        val updated = SyncPullPlanner.advance(previous, businessId, key, mode, serverNow, nowEpochMs())
        cursorLocal.saveCursor(updated)
    }

    private fun nowEpochMs(): Long = OraClock.now().toEpochMilliseconds()

    private fun label(mode: PullMode): String =
        when (mode) {
            PullMode.Full -> "full"
            is PullMode.Delta -> "delta since=${mode.since}"
        }

    private companion object {
        const val TAG = "SyncCursorTracker"
    }
}
