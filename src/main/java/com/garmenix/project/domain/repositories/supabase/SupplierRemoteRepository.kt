/*
 * Declares remote create, update, delete and list calls for a business's suppliers, using a
 * supplier type from the supermarket business package; writes report only a Boolean inside
 * DataResult.
 */
package com.garmenix.project.domain.repositories.supabase

import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.domain.utils.DataResult

interface SupplierRemoteRepository {
    suspend fun createSupplier(supplier: SupplierDomain): DataResult<Boolean>
    suspend fun updateSupplier(supplier: SupplierDomain): DataResult<Boolean>
    suspend fun deleteSupplier(id: String, businessId: String): DataResult<Boolean>
    suspend fun fetchSuppliers(businessId: String): DataResult<List<SupplierDomain>>
}
