/*
 * Declares how product update records are stored on the device. It offers single, batch and
 * unsynced inserts, plus reads and Flow observers by product or by business. Sync starts from
 * getUnsyncedProductUpdates for a business, and each record id is then passed to
 * markProductUpdateSynced or markProductUpdateSyncFailed. No update or delete call is declared, so
 * records are only added and marked.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ProductUpdateLocalRepository {
    // Create operations
    suspend fun insertProductUpdate(productUpdate: ProductUpdateDomain): DataResult<Boolean>
    /**
     * One DataResult<Boolean> covers the whole list, so a caller gets a single outcome rather than
     * one per record, and an empty list is accepted by the type.
     */
    suspend fun insertProductUpdatesBatch(updates: List<ProductUpdateDomain>): DataResult<Boolean>
    suspend fun insertProductUpdateUnsynced(productUpdate: ProductUpdateDomain): DataResult<Boolean>

    // Read operations
    suspend fun getProductUpdatesByProductId(productId: String): DataResult<List<ProductUpdateDomain>>
    suspend fun getProductUpdatesByBusinessId(businessId: String): DataResult<List<ProductUpdateDomain>>

    // Sync operations
    suspend fun getUnsyncedProductUpdates(businessId: String): DataResult<List<ProductUpdateDomain>>
    suspend fun markProductUpdateSynced(productUpdateId: String): DataResult<Boolean>
    suspend fun markProductUpdateSyncFailed(productUpdateId: String, error: String): DataResult<Boolean>

    // Reactive operations
    fun observeProductUpdatesByBusinessId(businessId: String): Flow<List<ProductUpdateDomain>>
    fun observeProductUpdatesByProductId(productId: String): Flow<List<ProductUpdateDomain>>
}
