/*
 * Adapts a local supplier store to the supplier repository contract by turning each DataResult
 * into a Kotlin Result, so callers see either success or a failure holding an Exception. Reads
 * pass through unchanged, while writes first stamp times taken from OraClock as strings. Create
 * and update both call the same unsynced insert and differ only in which fields they set before
 * it. Observation is the one path that returns a Flow without wrapping.
 */
package com.garmenix.project.business.supermarket.data.repository

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.business.supermarket.domain.repository.SupplierRepository
import com.garmenix.project.domain.repositories.sqldelight.SupplierLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.Flow

class SupplierRepositoryImpl(
    private val supplierLocal: SupplierLocalRepository,
) : SupplierRepository {

    override suspend fun getAllSuppliers(businessId: String): Result<List<SupplierDomain>> {
        // The failure Exception is built from the error's message alone, the same mapping every
        // Result-returning method here uses.
        return when (val result = supplierLocal.getSuppliersByBusinessId(businessId)) {
            is DataResult.Success -> Result.success(result.data)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    override suspend fun getSupplierById(id: String): Result<SupplierDomain?> {
        // A success that carries a null supplier stays a success, so callers must handle null
        // apart from failure.
        return when (val result = supplierLocal.getSupplierById(id)) {
            is DataResult.Success -> Result.success(result.data)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    override suspend fun createSupplier(supplier: SupplierDomain): Result<Unit> {
        // One timestamp feeds both createdAt and updatedAt, so a new supplier starts with the two
        // equal.
        val now = OraClock.now().toString()
        // A blank id such as "" or "  " is replaced with a random UUID, while a non-blank id like
        // "s-1" is kept.
        val newSupplier = supplier.copy(
            id = supplier.id.ifBlank { Uuid.random().toString() },
            createdAt = now,
            updatedAt = now,
        )
        return when (val result = supplierLocal.insertSupplierUnsynced(newSupplier)) {
            is DataResult.Success -> Result.success(Unit)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    override suspend fun updateSupplier(supplier: SupplierDomain): Result<Unit> {
        // Only updatedAt is refreshed here, and createdAt and id stay as the caller passed them.
        val updated = supplier.copy(updatedAt = OraClock.now().toString())
        return when (val result = supplierLocal.insertSupplierUnsynced(updated)) {
            is DataResult.Success -> Result.success(Unit)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    override suspend fun deleteSupplier(id: String): Result<Unit> {
        // The soft delete is given the current time along with the id.
        val now = OraClock.now().toString()
        return when (val result = supplierLocal.softDeleteSupplier(id, now)) {
            is DataResult.Success -> Result.success(Unit)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    override suspend fun getActiveSuppliers(businessId: String): Result<List<SupplierDomain>> {
        return when (val result = supplierLocal.getActiveSuppliers(businessId)) {
            is DataResult.Success -> Result.success(result.data)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }

    /**
     * Unlike the other reads, this is not wrapped in Result, so the store's list reaches
     * callers as is.
     */
    override fun observeSuppliers(businessId: String): Flow<List<SupplierDomain>> {
        return supplierLocal.observeSuppliers(businessId)
    }

    override suspend fun searchSuppliers(businessId: String, query: String): Result<List<SupplierDomain>> {
        // The query is passed to the store as is, with no trimming or blank check here.
        return when (val result = supplierLocal.searchSuppliers(businessId, query)) {
            is DataResult.Success -> Result.success(result.data)
            is DataResult.Error -> Result.failure(Exception(result.message))
        }
    }
}
