package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.domain.models.CashCountDomain
import com.garmenix.project.domain.models.CashMovementDomain
import com.garmenix.project.domain.utils.DataResult

/**
 * Remote (Supabase) access to cash tracking — cash counts and
 * cash movements.
 */
interface CashRepository {
    /** Push a cash count. */
    suspend fun pushCount(count: CashCountDomain): DataResult<Unit>

    /** Push a cash movement. */
    suspend fun pushMovement(movement: CashMovementDomain): DataResult<Unit>

    /** Fetch cash counts for [businessId]. */
    suspend fun fetchCounts(businessId: String): DataResult<List<CashCountDomain>>

    /** Fetch cash movements for [businessId]. */
    suspend fun fetchMovements(businessId: String): DataResult<List<CashMovementDomain>>
}
