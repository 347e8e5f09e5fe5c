/*
 * Reads and writes regular orders in a Supabase table through Postgrest, with each request wrapped
 * in safeApiCall with the token interceptor so results and failures come back as a NetworkResult.
 * upsert writes one order keyed by id; fetch collects one business's orders page by page.
 */
package com.garmenix.project.sources.remote.supabase.storage.customer

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.RegularOrderDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

class RegularOrderNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor,
) : RegularOrderNetworkDataSource {

    companion object {
        private const val TABLE = "regular_orders"
    }

    override suspend fun upsert(order: RegularOrderDto): NetworkResult<Unit> = safeApiCall(tokenInterceptor) {
        // Rows whose id already exists are updated rather than rejected.
        supabase.from(TABLE).upsert(listOf(order)) { onConflict = "id" }
    }

    override suspend fun fetch(
        businessId: String,
        since: Instant?,
    ): NetworkResult<List<RegularOrderDto>> = safeApiCall(tokenInterceptor) {
        val allItems = mutableListOf<RegularOrderDto>()
        var offset = 0L
        val pageSize = 1000L
        // Read pages until a short page signals the end of the rows.
        while (true) {
            val batch = supabase.from(TABLE)
                .select {
                    filter {
                        eq("business_id", businessId)
                        // The comparison is strict, so rows stamped exactly at since are left out.
                        since?.let { gt("server_updated_at", it.toString()) }
                    }
                    // A fixed order by id keeps offset pages from skipping or repeating rows.
                    order("id", Order.ASCENDING)
                    // Both ends are inclusive, so offset 0 covers rows 0 through 999, exactly
                    // pageSize rows.
                    range(offset, offset + pageSize - 1)
                }
                .decodeList<RegularOrderDto>()
            allItems.addAll(batch)
            // With 2000 matching rows, a third request returns an empty page before the loop
            // stops.
            if (batch.size < pageSize) break
            offset += pageSize
        }
        allItems
    }
}
