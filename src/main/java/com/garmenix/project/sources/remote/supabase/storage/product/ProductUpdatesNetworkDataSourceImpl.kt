/*
 * Reads and writes rows of the "product_updates" table through a Supabase client. Both writes
 * upsert on the id column; the batch write fills in a previous quantity and skips ids already
 * stored, while the single write returns the stored row. Reads filter by business, plus a product
 * or a server-update cutoff, and return the list newest createdAt first as a one-shot Flow inside
 * a NetworkResult from safeApiCall. The batch write is not wrapped in safeApiCall, so its
 * exceptions propagate to the caller.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductUpdateDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import kotlin.time.Instant

class ProductUpdatesNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : ProductUpdatesNetworkDataSource {

    override suspend fun createProductUpdates(productUpdateDomains: List<ProductUpdateDomain>) {
        // For example, totalQuantity 10 with quantityChange 3 gives previousQuantity 7.
        val productUpdates = productUpdateDomains.map { productUpdate ->
            // previousQuantity is derived from totalQuantity; it stays null when totalQuantity is unknown.
            val enriched = productUpdate.copy(
                previousQuantity = productUpdate.totalQuantity?.let { it - productUpdate.quantityChange }
            )
            enriched.toDto()
        }
        withContext(Dispatchers.Default) {
            supabase.from("product_updates")
                .upsert(productUpdates) {
                    onConflict = "id"
                    // Rows whose id already exists are left unchanged instead of being
                    // overwritten.
                    ignoreDuplicates = true
                }
        }
    }

    override suspend fun createProductUpdate(productUpdate: ProductUpdateDto) =
        safeApiCall(tokenInterceptor) {
            supabase.from("product_updates")
                .upsert(productUpdate) {
                    onConflict = "id"
                    // Asking for the written row back gives decodeSingle exactly one row to
                    // decode.
                    select()
                }
                .decodeSingle<ProductUpdateDto>()
        }

    override suspend fun fetchProductUpdates(
        businessId: String,
        productId: String
    ): NetworkResult<Flow<List<ProductUpdateDto>>> {
        // Sorting by createdAt is done in memory after decoding, not by the query.
        return safeApiCall(tokenInterceptor) {
            supabase.from("product_updates")
                .select {
                    filter {
                        eq("business_id", businessId)
                        eq("product_id", productId)
                    }
                }
                .decodeList<ProductUpdateDto>()
                .sortedByDescending { it.createdAt }
                .let { productUpdates ->
                    flowOf(productUpdates)
                }
        }
    }

    override suspend fun fetchAllProductUpdates(
        businessId: String,
        since: Instant?,
    ): NetworkResult<Flow<List<ProductUpdateDto>>> {
        return safeApiCall(tokenInterceptor) {
            // Pages of 1000 rows are read until a short page comes back, then merged.
            val pageSize = 1000L
            var offset = 0L
            val all = mutableListOf<ProductUpdateDto>()
            while (true) {
                val page = supabase.from("product_updates")
                    .select {
                        filter {
                            eq("business_id", businessId)
                            if (since != null) {
                                // The comparison is strict, so rows stamped exactly at the cutoff
                                // are excluded.
                                gt("server_updated_at", since.toString())
                            }
                        }
                        // A fixed id order keeps page boundaries stable between requests, so rows
                        // are neither skipped nor repeated.
                        order("id", Order.ASCENDING)
                        // The range is inclusive: offset 0 asks for rows 0 to 999, and the next
                        // request asks for rows 1000 to 1999.
                        range(offset, offset + pageSize - 1)
                    }
                    .decodeList<ProductUpdateDto>()
                all += page
                // When the total is an exact multiple of 1000, one more request returns an empty
                // page and ends the loop.
                if (page.size < pageSize) break
                offset += pageSize
            }
            flowOf(all.sortedByDescending { it.createdAt })
        }
    }

}
