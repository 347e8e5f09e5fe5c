/*
 * Declares two calls: one reads the server clock, and the other checks whether a named table
 * changed for a business since an Instant.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

interface SyncChangeRepository {
    suspend fun fetchServerNow(): DataResult<Instant>

    suspend fun hasChangesSince(
        table: String,
        businessId: String,
        since: Instant,
    ): DataResult<Boolean>
}
