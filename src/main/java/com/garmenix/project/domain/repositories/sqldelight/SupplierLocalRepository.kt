/*
 * Declares local supplier storage with sync bookkeeping. It has reads and a Flow for one business,
 * two insert variants for unsynced or synced rows, and both soft and hard deletion. Queries list
 * the rows that still need pushing or deleting, and the mark calls then report the outcome for
 * each row.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface SupplierLocalRepository {
    suspend fun getSupplierById(id: String): DataResult<SupplierDomain?>
    suspend fun getSuppliersByBusinessId(businessId: String): DataResult<List<SupplierDomain>>
    suspend fun getActiveSuppliers(businessId: String): DataResult<List<SupplierDomain>>
    suspend fun searchSuppliers(businessId: String, query: String): DataResult<List<SupplierDomain>>
    fun observeSuppliers(businessId: String): Flow<List<SupplierDomain>>
    suspend fun insertSupplierUnsynced(supplier: SupplierDomain): DataResult<Boolean>
    suspend fun insertSupplierSynced(supplier: SupplierDomain): DataResult<Boolean>
    /**
     * Takes the deletion timestamp from the caller as a string, while deleteSupplier takes only
     * the id.
     */
    suspend fun softDeleteSupplier(id: String, deletedAt: String): DataResult<Boolean>
    suspend fun deleteSupplier(id: String): DataResult<Boolean>
    suspend fun getUnsyncedSuppliers(businessId: String): DataResult<List<SupplierDomain>>
    suspend fun getPendingDeleteSuppliers(businessId: String): DataResult<List<SupplierDomain>>
    suspend fun markSupplierSynced(id: String): DataResult<Boolean>
    suspend fun markSupplierSyncFailed(id: String, error: String): DataResult<Boolean>
}
