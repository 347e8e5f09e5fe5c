/*
 * Declares how raw materials are stored on the device. It covers create, update, read, delete and
 * quantity calls, three Flow observers and two separate sync queues, one for the materials and one
 * for their ledger rows. Each queue is read per business and reported back per id through its own
 * synced and failed methods. getRawMaterialById returns a nullable result for a missing material.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialLedgerRowDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

/**
 * Local repository for Raw Material operations.
 */
interface RawMaterialLocalRepository {
    suspend fun insertRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean>
    suspend fun insertRawMaterialsBatch(rawMaterials: List<RawMaterialDomain>): DataResult<Boolean>
    suspend fun updateRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean>
    suspend fun getRawMaterialById(rawMaterialId: String): DataResult<RawMaterialDomain?>
    suspend fun getRawMaterialsByBusinessId(businessId: String): DataResult<List<RawMaterialDomain>>
    /**
     * categoryId is nullable here, unlike getProductsByCategoryId, so callers may pass null; the
     * meaning of null is decided by the implementation.
     */
    suspend fun getRawMaterialsByCategoryId(categoryId: String?): DataResult<List<RawMaterialDomain>>
    suspend fun getLowStockRawMaterials(businessId: String): DataResult<List<RawMaterialDomain>>
    suspend fun deleteRawMaterial(rawMaterialId: String): DataResult<Boolean>
    suspend fun updateRawMaterialQuantity(rawMaterialId: String, quantity: Double, lastUpdated: String): DataResult<Boolean>

    // Reactive operations
    fun observeRawMaterial(rawMaterialId: String): Flow<RawMaterialDomain?>
    fun observeRawMaterialsByBusinessId(businessId: String): Flow<List<RawMaterialDomain>>
    fun observeLowStockRawMaterials(businessId: String): Flow<List<RawMaterialDomain>>

    // Sync operations
    suspend fun getUnsyncedRawMaterials(businessId: String): DataResult<List<RawMaterialDomain>>
    suspend fun markRawMaterialSynced(rawMaterialId: String): DataResult<Boolean>
    suspend fun markRawMaterialSyncFailed(rawMaterialId: String, error: String): DataResult<Boolean>
    /**
     * userId and reason default to null, so callers may pass only the material; these are the only
     * optional parameters in this interface.
     */
    suspend fun insertRawMaterialUnsynced(rawMaterial: RawMaterialDomain, userId: String? = null, reason: String? = null): DataResult<Boolean>

    // History/ledger sync operations
    suspend fun getUnsyncedLedgerRows(businessId: String): DataResult<List<RawMaterialLedgerRowDomain>>
    suspend fun markLedgerRowSynced(id: String): DataResult<Boolean>
    suspend fun markLedgerRowSyncFailed(id: String, error: String): DataResult<Boolean>
}
