/*
 * Adapts the remote raw-material data source to the domain repository, converting domain models to
 * DTOs going out and DTOs back to domain models coming in. Each suspend operation makes one
 * data-source call and turns NetworkResult.Error into DataResult.Error with the same message, and
 * Success into DataResult.Success. The fetch and observe calls return flows whose items are
 * converted only as they are collected.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.RawMaterialDomain
import com.garmenix.project.domain.repositories.supabase.RawMaterialRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.rawmaterial.RawMaterialNetworkDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RawMaterialRepositoryImpl(
    private val rawMaterialNetworkDataSource: RawMaterialNetworkDataSource
): RawMaterialRepository {

    override suspend fun createRawMaterial(rawMaterial: RawMaterialDomain, businessId: String): DataResult<RawMaterialDomain> {
        // The caller gets the data source's returned record converted back to a domain model, not
        // the object it passed in.
        return when (val result = rawMaterialNetworkDataSource.createRawMaterial(rawMaterial.toDto(), businessId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data.toDomain())
        }
    }

    override suspend fun updateRawMaterial(rawMaterial: RawMaterialDomain): DataResult<Boolean> {
        // The Boolean from the data source is passed through unchanged.
        return when (val result = rawMaterialNetworkDataSource.updateRawMaterial(rawMaterial.toDto())){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun deleteRawMaterial(rawMaterialId: String, businessId: String): DataResult<Boolean> {
        return when(val result = rawMaterialNetworkDataSource.deleteRawMaterial(rawMaterialId, businessId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> DataResult.Success(result.data)
        }
    }

    override suspend fun fetchRawMaterials(businessId: String): DataResult<Flow<List<RawMaterialDomain>>> {

        return when (val result = rawMaterialNetworkDataSource.fetchBusinessRawMaterials(businessId)){
            is NetworkResult.Error -> DataResult.Error(result.message)
            is NetworkResult.Success -> {
                // The outer map is Flow.map and the inner one is List.map, so each emitted list is
                // converted only when collected. Failures raised during collection are not turned
                // into DataResult.Error.
                val data = result.data.map { it.map { rm -> rm.toDomain() } }
                DataResult.Success(data)
            }
        }
    }

    override fun observeRawMaterial(
        rawMaterialId: String,
        businessId: String,
    ): Flow<RawMaterialDomain?> {
        // A null emission stays null instead of being converted.
        return rawMaterialNetworkDataSource.observeMaterialById(rawMaterialId, businessId).map { it?.toDomain() }
    }

}
