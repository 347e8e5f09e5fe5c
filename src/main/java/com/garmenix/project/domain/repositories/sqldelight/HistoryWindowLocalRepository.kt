package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local cache for the business-wide history retention window. Reads are
 * reactive; writes replace the stored copy.
 */
interface HistoryWindowLocalRepository {
    /**
     * The element type is nullable, so collectors must handle a window that is not stored yet.
     */
    fun observeWindow(businessId: String): Flow<HistoryWindowDomain?>
    /**
     * Replaces the stored copy. Call pruneBefore separately to drop history older than the cutoff.
     */
    suspend fun saveWindow(window: HistoryWindowDomain): DataResult<Unit>
    /**
     * Deletes this device's local history older than [window]'s cutoff.
     */
    suspend fun pruneBefore(window: HistoryWindowDomain): DataResult<Unit>
}
