/*
 * Declares the remote contract for product batch rows. It covers single-batch create, update and
 * upsert, a read for one product, and a read across a whole business. Every call suspends and
 * wraps its outcome in NetworkResult.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.sources.remote.models.NetworkResult
import io.github.jan.supabase.postgrest.result.PostgrestResult
import kotlinx.coroutines.flow.Flow
import kotlin.time.Instant

interface ProductBatchNetworkDataSource {
    suspend fun createProductBatch(batch: ProductBatchDomain): NetworkResult<PostgrestResult>
    suspend fun updateProductBatch(batch: ProductBatchDomain): NetworkResult<Boolean>
    suspend fun upsertProductBatch(batch: ProductBatchDomain): NetworkResult<Boolean>
    suspend fun fetchProductBatches(
        businessId: String,
        productId: String
    ): NetworkResult<Flow<List<ProductBatchDomain>>>
    /**
     * Leaving since null asks for every batch of the business rather than an incremental slice.
     */
    suspend fun fetchBusinessProductBatches(
        businessId: String,
        since: Instant? = null
    ): NetworkResult<List<ProductBatchDomain>>
}
