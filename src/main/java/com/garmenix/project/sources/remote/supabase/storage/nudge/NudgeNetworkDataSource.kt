package com.garmenix.project.sources.remote.supabase.storage.nudge

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.NudgeDeliveryDto

/**
 * Remote access to nudge delivery rows: a row stays pending until delivered_at is stamped, and
 * opened_at is stamped separately for a single row.
 */
interface NudgeNetworkDataSource {
    /** Undelivered rows for [userId] (delivered_at is null), oldest first. */
    suspend fun fetchPendingDeliveries(userId: String): NetworkResult<List<NudgeDeliveryDto>>

    /** Stamps delivered_at = now for the given row ids; an empty list succeeds without a request. */
    suspend fun markDelivered(ids: List<String>): NetworkResult<Boolean>

    /** Stamps opened_at = now — nudge opened. */
    suspend fun markOpened(id: String): NetworkResult<Boolean>
}
