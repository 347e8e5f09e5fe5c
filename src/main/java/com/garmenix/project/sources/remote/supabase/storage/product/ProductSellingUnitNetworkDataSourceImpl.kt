/*
 * Reads and writes rows of the product_selling_units table through the Supabase Postgrest client,
 * wrapping every call in safeApiCall with the token interceptor so that results come back as
 * NetworkResult. Writes are single-row upserts keyed on id. Reads page through one business's rows
 * in id order and gather every page into one list before returning.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductSellingUnitDto
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

class ProductSellingUnitNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : ProductSellingUnitNetworkDataSource {

    override suspend fun upsert(unit: ProductSellingUnitDto): NetworkResult<Unit> {
        return safeApiCall(tokenInterceptor) {
            // A row whose id already exists is updated in place rather than rejected as a
            // duplicate.
            supabase.from(TABLE).upsert(unit) { onConflict = "id" }
        }
    }

    override suspend fun fetch(
        businessId: String,
        since: kotlin.time.Instant?
    ): NetworkResult<List<ProductSellingUnitDto>> {
        return safeApiCall(tokenInterceptor) {
            val columns = Columns.ALL
            val pageSize = 1_000
            val ordering = "id"
            val results = mutableListOf<ProductSellingUnitDto>()
            var offset = 0L

            do {
                val page = supabase.from(TABLE)
                    .select(columns) {
                        filter {
                            eq("business_id", businessId)
                            if (since != null) {
                                // Only rows with server_updated_at strictly after since are
                                // returned; a null since fetches every row of the business.
                                gt("server_updated_at", since.toString())
                            }
                        }
                        // Sorting by id keeps the row order the same across requests, so
                        // consecutive offsets line up page after page.
                        order(ordering, Order.ASCENDING)
                        // Range bounds are inclusive, so offset 0 asks for rows 0 to 999 and the
                        // next pass asks for rows 1000 to 1999.
                        range(offset, offset + pageSize - 1)
                    }.decodeList<ProductSellingUnitDto>()

                results += page
                // The loop ends after the first page shorter than pageSize; a last page of exactly
                // 1,000 rows costs one more request that comes back empty.
                offset += pageSize
            } while (page.size >= pageSize)

            results
        }
    }

    private companion object {
        const val TABLE = "product_selling_units"
    }
}
