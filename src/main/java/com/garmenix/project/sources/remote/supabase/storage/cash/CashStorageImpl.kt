/*
 * Stores and loads cash count and cash movement records in two Supabase tables, one table per
 * record type. Each call runs inside safeApiCall with the token interceptor and hands back a
 * NetworkResult. Writes upsert one record keyed on its id, and reads return all rows for one
 * business_id. Calls share only the injected client and interceptor and need no fixed order.
 */
package com.garmenix.project.sources.remote.supabase.storage.cash

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.CashCountDto
import com.garmenix.project.sources.remote.supabase.models.CashMovementDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns

/**
 * Supabase-backed implementation of [CashStorage].
 *
 * Tables used:
 *   - `cash_counts`     – one row per cash count record
 *   - `cash_movements`  – one row per cash movement
 */
class CashStorageImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : CashStorage {

    /**
     * Each table name is used by both the upsert and the fetch for its record type.
     */
    private companion object {
        const val COUNTS    = "cash_counts"
        const val MOVEMENTS = "cash_movements"
    }

    override suspend fun upsertCount(count: CashCountDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            // Because of onConflict on id, a record whose id already exists updates that row
            // instead of adding a second one.
            supabase.from(COUNTS).upsert(listOf(count)) { onConflict = "id" }
        }

    override suspend fun upsertMovement(movement: CashMovementDto): NetworkResult<Unit> =
        safeApiCall(tokenInterceptor) {
            supabase.from(MOVEMENTS).upsert(listOf(movement)) { onConflict = "id" }
        }

    override suspend fun fetchCounts(
        businessId: String
    ): NetworkResult<List<CashCountDto>> =
        safeApiCall(tokenInterceptor) {
            // Loads every column of the rows whose business_id equals the argument. The query sets
            // no order, and a business with no rows gives an empty list.
            supabase.from(COUNTS)
                .select(Columns.ALL) { filter { eq("business_id", businessId) } }
                .decodeList<CashCountDto>()
        }

    override suspend fun fetchMovements(
        businessId: String
    ): NetworkResult<List<CashMovementDto>> =
        safeApiCall(tokenInterceptor) {
            supabase.from(MOVEMENTS)
                .select(Columns.ALL) { filter { eq("business_id", businessId) } }
                .decodeList<CashMovementDto>()
        }
}
