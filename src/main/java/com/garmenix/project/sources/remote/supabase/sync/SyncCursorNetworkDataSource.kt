package com.garmenix.project.sources.remote.supabase.sync

import com.garmenix.project.sources.remote.models.NetworkResult
import kotlin.time.Instant

/**
 * Cheap, read-only cursor probes against the server clock.
 */
interface SyncCursorNetworkDataSource {

    /** Server's current `now()`, used as the pull cursor. */
    suspend fun fetchServerNow(): NetworkResult<Instant>

    /**
     * True when [table] has at least one row with `server_updated_at` strictly after
     * [since] for [businessId].
     */
    suspend fun hasChangesSince(table: String, businessId: String, since: Instant): NetworkResult<Boolean>
}
