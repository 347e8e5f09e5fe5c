/*
 * Declares the contract for reading and changing a business's product batches. Batches can be read
 * for one product as a Flow, or for the whole business as a list with an optional since cutoff.
 * Stock can be deducted across batches under a costing method, and single batches can be pushed.
 * Every member except createDefaultBatchForProduct wraps its result in DataResult.
 */
package com.garmenix.project.domain.repositories.supabase.product

import com.garmenix.project.domain.models.supabase.inventory.CostingMethod
import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

interface ProductBatchRepository {
    /**
     * The Flow comes wrapped in DataResult, while fetchBusinessProductBatches returns a plain
     * list.
     */
    suspend fun fetchProductBatches(businessId: String, productId: String): DataResult<Flow<List<ProductBatchDomain>>>

    suspend fun fetchBusinessProductBatches(
        businessId: String,
        since: Instant? = null
    ): DataResult<List<ProductBatchDomain>>

    /**
     * Callers that leave out costingMethod get CostingMethod.FIFO.
     */
    suspend fun deductFromBatches(
        businessId: String,
        productId: String,
        quantity: Double,
        costingMethod: CostingMethod = CostingMethod.FIFO
    ): DataResult<Double>

    suspend fun pushProductBatch(
        batch: ProductBatchDomain
    ): DataResult<Boolean>

    /**
     * Returns Unit rather than a DataResult, so it gives the caller no result value.
     */
    suspend fun createDefaultBatchForProduct(
        product: ProductDomain,
        businessId: String
    )
}
