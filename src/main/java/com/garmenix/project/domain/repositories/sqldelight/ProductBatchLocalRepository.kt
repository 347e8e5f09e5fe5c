/*
 * Declares how product batches are stored on the device. Writes, reads and sync-queue calls are
 * suspend functions that each return a DataResult, and observeBatchesByProductId returns a Flow of
 * lists. For sync, a caller reads getUnsyncedBatches for a business, then passes each batch id to
 * markBatchSynced or markBatchSyncFailed.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ProductBatchDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ProductBatchLocalRepository {
    suspend fun insertProductBatch(batch: ProductBatchDomain): DataResult<Boolean>
    suspend fun insertProductBatchesBatch(batches: List<ProductBatchDomain>): DataResult<Boolean>
    suspend fun insertProductBatchUnsynced(batch: ProductBatchDomain): DataResult<Boolean>

    /**
     * The quantity and the String timestamp are taken exactly as the caller passes them, and the
     * call is keyed by batch id rather than product id.
     */
    suspend fun updateBatchQuantity(batchId: String, remainingQuantity: Double, updateAt: String): DataResult<Boolean>

    suspend fun getBatchesByProductId(productId: String): DataResult<List<ProductBatchDomain>>
    suspend fun getBatchesByBusinessId(businessId: String): DataResult<List<ProductBatchDomain>>

    suspend fun getUnsyncedBatches(businessId: String): DataResult<List<ProductBatchDomain>>
    suspend fun markBatchSynced(batchId: String): DataResult<Boolean>
    suspend fun markBatchSyncFailed(batchId: String, error: String): DataResult<Boolean>

    fun observeBatchesByProductId(productId: String): Flow<List<ProductBatchDomain>>
}
