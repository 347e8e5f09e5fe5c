/*
 * Declares how product selling units are stored on the device. It has two Flow observers, by
 * business or by product, and list-based saves for both local edits and remote pulls. Unlike the
 * id-based sibling repositories, markSynced takes the whole unit while markSyncFailed takes only
 * an id. Every write here returns DataResult<Unit> instead of a Boolean.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local-first store for product selling units.
 */
interface ProductSellingUnitLocalRepository {
    fun observeByBusiness(businessId: String): Flow<List<ProductSellingUnitDomain>>
    fun observeByProduct(productId: String): Flow<List<ProductSellingUnitDomain>>
    suspend fun saveUnsynced(units: List<ProductSellingUnitDomain>): DataResult<Unit>

    suspend fun getUnsynced(businessId: String): DataResult<List<ProductSellingUnitDomain>>
    suspend fun markSynced(unit: ProductSellingUnitDomain): DataResult<Unit>
    suspend fun markSyncFailed(id: String, error: String): DataResult<Unit>

    // Remote pulls
    suspend fun saveFromRemote(units: List<ProductSellingUnitDomain>): DataResult<Unit>
}
