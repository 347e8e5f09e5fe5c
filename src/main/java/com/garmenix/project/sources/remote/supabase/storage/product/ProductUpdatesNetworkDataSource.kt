/*
 * Declares the remote operations on product updates: creating updates in a batch or one at a time,
 * and reading them as a Flow of row lists, either for one product or for a whole business,
 * optionally limited by since.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductUpdateDto
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface ProductUpdatesNetworkDataSource {
    /**
     * Unlike the other members, the batch create returns no NetworkResult, so callers receive no
     * result value from it.
     */
    suspend fun createProductUpdates(productUpdateDomains: List<ProductUpdateDomain>)

    suspend fun createProductUpdate(productUpdate: ProductUpdateDto): NetworkResult<ProductUpdateDto>

    suspend fun fetchProductUpdates(
        businessId: String,
        productId: String
    ): NetworkResult<Flow<List<ProductUpdateDto>>>

    suspend fun fetchAllProductUpdates(
        businessId: String,
        since: kotlin.time.Instant? = null
    ): NetworkResult<Flow<List<ProductUpdateDto>>>
}
