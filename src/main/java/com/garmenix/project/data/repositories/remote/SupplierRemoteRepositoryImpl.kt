package com.garmenix.project.data.repositories.remote

import com.garmenix.project.business.supermarket.data.mapper.toDomain
import com.garmenix.project.business.supermarket.data.mapper.toDto
import com.garmenix.project.business.supermarket.domain.SupplierDomain
import com.garmenix.project.domain.repositories.supabase.SupplierRemoteRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.supplier.SupplierNetworkDataSource

class SupplierRemoteRepositoryImpl(
    private val supplierNetworkDataSource: SupplierNetworkDataSource
) : SupplierRemoteRepository {
    override suspend fun createSupplier(supplier: SupplierDomain): DataResult<Boolean> {
        // The Boolean from the data source passes through unchanged, so a false result still comes
        // back as a Success rather than an Error.
        return when (val response = supplierNetworkDataSource.create(supplier.toDto())) {
            is NetworkResult.Success -> DataResult.Success(response.data)
            is NetworkResult.Error -> DataResult.Error(response.message)
        }
    }

    override suspend fun updateSupplier(supplier: SupplierDomain): DataResult<Boolean> {
        return when (val response = supplierNetworkDataSource.update(supplier.toDto())) {
            is NetworkResult.Success -> DataResult.Success(response.data)
            is NetworkResult.Error -> DataResult.Error(response.message)
        }
    }

    /**
     * No domain conversion is needed here because the supplier is identified only by the two
     * strings, which are forwarded in the same order.
     */
    override suspend fun deleteSupplier(id: String, businessId: String): DataResult<Boolean> {
        return when (val response = supplierNetworkDataSource.delete(id,businessId)) {
            is NetworkResult.Success -> DataResult.Success(response.data)
            is NetworkResult.Error -> DataResult.Error(response.message)
        }
    }

    /**
     * The list is mapped item by item, so an empty list from the network becomes an empty Success
     * list rather than an Error.
     */
    override suspend fun fetchSuppliers(businessId: String): DataResult<List<SupplierDomain>> {
        return when (val response = supplierNetworkDataSource.fetch(businessId)) {
            is NetworkResult.Success -> DataResult.Success(response.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(response.message)
        }
    }
}
