/*
 * Declares suspend create, update, delete and fetch calls for supplier records, each returning a
 * NetworkResult; delete and fetch take a business id to pick the records.
 */
package com.garmenix.project.sources.remote.supabase.storage.supplier

import com.garmenix.project.business.supermarket.data.dto.SupplierDto
import com.garmenix.project.sources.remote.models.NetworkResult

interface SupplierNetworkDataSource {
    suspend fun create(item: SupplierDto): NetworkResult<Boolean>
    suspend fun update(item: SupplierDto): NetworkResult<Boolean>
    suspend fun delete(id: String, businessId: String): NetworkResult<Boolean>
    suspend fun fetch(businessId: String): NetworkResult<List<SupplierDto>>
}
