/*
 * Declares local storage for a business's cash counts and cash movements. Screens read both as
 * Flows, and writes save rows as unsynced. A remote-sync caller fetches a business's unsynced
 * rows, marks each one synced or failed with an error string, and upserts rows received from the
 * remote.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface CashLocalRepository {
    // Reads
    fun observeCounts(businessId: String): Flow<List<CashCountDomain>>
    /**
     * Like observeCounts, this is keyed by businessId and returns a Flow rather than suspending.
     */
    fun observeMovements(businessId: String): Flow<List<CashMovementDomain>>

    // Writes
    suspend fun saveCountUnsynced(count: CashCountDomain): DataResult<Unit>
    /**
     * Takes only the count's id and who voided it, not a full count object, unlike
     * saveCountUnsynced.
     */
    suspend fun voidCount(countId: String, voidedBy: String): DataResult<Unit>
    /** Persists a movement as not yet synced. */
    suspend fun saveMovementUnsynced(movement: CashMovementDomain): DataResult<Unit>
    /** Deletes a local movement row. */
    suspend fun deleteMovement(movementId: String): DataResult<Unit>
    /**
     * Ensures a cash-tracking start exists for the business.
     */
    suspend fun ensureTrackingStart(businessId: String, userId: String): DataResult<Unit>

    // Remote sync
    suspend fun upsertCountsFromRemote(counts: List<CashCountDomain>): DataResult<Unit>
    suspend fun upsertMovementsFromRemote(movements: List<CashMovementDomain>): DataResult<Unit>
    /**
     * Each unsynced getter takes a businessId, so one call covers a single business's rows.
     */
    suspend fun getUnsyncedCounts(businessId: String): DataResult<List<CashCountDomain>>
    suspend fun getUnsyncedMovements(businessId: String): DataResult<List<CashMovementDomain>>
    /**
     * Called per id after an upload attempt. The failed variants take an extra error string that
     * describes the failure.
     */
    suspend fun markCountSynced(countId: String): DataResult<Unit>
    suspend fun markCountSyncFailed(countId: String, error: String): DataResult<Unit>
    suspend fun markMovementSynced(movementId: String): DataResult<Unit>
    suspend fun markMovementSyncFailed(movementId: String, error: String): DataResult<Unit>
}
