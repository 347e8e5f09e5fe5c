/*
 * Reads and writes product variants and variant attribute types in two Supabase tables, and every
 * query is scoped by a business id. Each method runs its request inside safeApiCall with the token
 * interceptor, so callers get a NetworkResult rather than a thrown exception. Writes yield true
 * once the request returns. Variant pulls are paged and can be limited to rows changed after a
 * given instant, while attribute types are fetched in a single request.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.clients.supabase.interceptor.SupabaseTokenInterceptor
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.models.safeApiCall
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductVariantDto
import com.garmenix.project.sources.remote.supabase.models.inventory.VariantAttributeTypeDto
import com.garmenix.project.sources.remote.supabase.sync.selectExistingIds
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import kotlin.time.Instant

/**
 * Supabase implementation for product variation data operations
 */
class ProductVariantNetworkDataSourceImpl(
    private val supabase: SupabaseClient,
    private val tokenInterceptor: SupabaseTokenInterceptor
) : ProductVariantNetworkDataSource {

    companion object {
        private const val VARIANT_TABLE = "product_variants"
        private const val ATTRIBUTE_TABLE = "variant_attribute_types"

        // Page size for paged variant pulls.
        private const val PULL_PAGE_SIZE = 1000L
    }

    // ============================================
    // Products Variants
    // ============================================

    override suspend fun upsertVariant(
        variant: ProductVariantDto
    ): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // Setting onConflict to id makes a row whose id already exists get updated instead of
        // being rejected as a duplicate.
        supabase.from(VARIANT_TABLE).upsert(listOf(variant)) {
            onConflict = "id"
        }
        true
    }

    override suspend fun fetchVariants(
        businessId: String,
        since: Instant?
    ): NetworkResult<List<ProductVariantDto>> = safeApiCall(tokenInterceptor) {
        // Offset pagination ordered by `id`; a page shorter than the page size is the last one.
        val out = ArrayList<ProductVariantDto>()
        var offset = 0L
        while (true) {
            val page = supabase.from(VARIANT_TABLE).select(columns = Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                    // This filter is added only when since is non-null. The comparison is strictly
                    // greater, so a row stamped exactly at since is not returned again.
                    since?.let { gt("server_updated_at", it.toString()) }
                }
                // A fixed order by id keeps consecutive pages from overlapping or skipping rows,
                // provided the table does not change during the pull.
                order(column = "id", order = Order.ASCENDING)
                // The range is inclusive at both ends, so the first page covers rows 0 to 999 and
                // the next starts at 1000.
                range(offset, offset + PULL_PAGE_SIZE - 1)
            }.decodeList<ProductVariantDto>()
            out += page
            // For example, 2,500 matching rows come back as pages of 1000, 1000 and 500, and the
            // 500 ends the loop. An exact multiple of 1000 costs one extra empty request.
            if (page.size < PULL_PAGE_SIZE) break
            offset += PULL_PAGE_SIZE
        }
        out
    }

    override suspend fun fetchExistingVariantIds(
        businessId: String,
        variantIds: Collection<String>,
    ): NetworkResult<Set<String>> = safeApiCall(tokenInterceptor) {
        // The lookup logic lives in selectExistingIds, and this method only wraps it in the token
        // and error handling.
        supabase.selectExistingIds(VARIANT_TABLE, businessId, variantIds)
    }

    override suspend fun deleteVariant(
        id: String,
        businessId: String
    ): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // Both filters must match, so an id owned by another business deletes nothing, yet the
        // block still yields true.
        supabase.from(VARIANT_TABLE).delete {
            filter {
                eq("id", id)
                eq("business_id", businessId)
            }
        }
        true
    }

    // ============================================
    // Variant Attribute Types
    // ============================================

    override suspend fun upsertAttributeType(
        attributeType: VariantAttributeTypeDto
    ): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        supabase.from(ATTRIBUTE_TABLE).upsert(listOf(attributeType)) {
            onConflict = "id"
        }
        true
    }

    override suspend fun fetchAttributeTypes(
        businessId: String
    ): NetworkResult<List<VariantAttributeTypeDto>> = safeApiCall(tokenInterceptor) {
        // There is no paging or ordering here, so every matching row arrives in one response in
        // whatever order the server returns.
        supabase.from(ATTRIBUTE_TABLE)
            .select(columns = Columns.ALL) {
                filter {
                    eq("business_id", businessId)
                }
            }
            .decodeList<VariantAttributeTypeDto>()
    }

    override suspend fun deleteAttributeType(
        id: String,
        businessId: String
    ): NetworkResult<Boolean> = safeApiCall(tokenInterceptor) {
        // As with variants, an id and business pair that matches no row still yields true.
        supabase.from(ATTRIBUTE_TABLE).delete {
            filter {
                eq("id", id)
                eq("business_id", businessId)
            }
        }
        true
    }
}
