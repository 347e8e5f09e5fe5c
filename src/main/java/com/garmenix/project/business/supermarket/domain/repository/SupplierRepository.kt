/*
 * Declares supplier storage with create, read, update and delete, filtered queries and an
 * observable feed; all calls except observeSuppliers suspend and return a Result.
 */
package com.garmenix.project.business.supermarket.domain.repository

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import kotlinx.coroutines.flow.Flow

interface SupplierRepository {
    // Basic CRUD operations
    suspend fun getAllSuppliers(businessId: String): Result<List<SupplierDomain>>
    suspend fun getSupplierById(id: String): Result<SupplierDomain?>
    suspend fun createSupplier(supplier: SupplierDomain): Result<Unit>
    suspend fun updateSupplier(supplier: SupplierDomain): Result<Unit>
    suspend fun deleteSupplier(id: String): Result<Unit>

    // Special queries
    suspend fun getActiveSuppliers(businessId: String): Result<List<SupplierDomain>>
    /**
     * Neither suspending nor wrapped in a Result, so any failure has to surface through the
     * returned Flow.
     */
    fun observeSuppliers(businessId: String): Flow<List<SupplierDomain>>
    suspend fun searchSuppliers(businessId: String, query: String): Result<List<SupplierDomain>>
}
