/*
 * Suspend contract for writing cash counts and movements remotely and reading them back per
 * business, each result wrapped in NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.cash

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.CashCountDto
import com.garmenix.project.sources.remote.supabase.models.CashMovementDto

interface CashStorage {

    suspend fun upsertCount(count: CashCountDto): NetworkResult<Unit>
    suspend fun upsertMovement(movement: CashMovementDto): NetworkResult<Unit>

    /**
     * Fetches take only a business id, with no paging or filter parameter.
     */
    suspend fun fetchCounts(businessId: String): NetworkResult<List<CashCountDto>>
    suspend fun fetchMovements(businessId: String): NetworkResult<List<CashMovementDto>>
}
