/*
 * Fetches a business's history window through the network data source and turns the NetworkResult
 * into a DataResult, keeping only the error message on failure.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.domain.models.HistoryWindowDomain
import com.garmenix.project.domain.repositories.supabase.HistoryWindowRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.history.HistoryWindowNetworkDataSource

class HistoryWindowRepositoryImpl(
    private val network: HistoryWindowNetworkDataSource
) : HistoryWindowRepository {

    /**
     * The businessId is passed into the mapper along with the DTO, and a null DTO yields
     * Success(null) rather than an error.
     */
    override suspend fun fetchWindow(businessId: String): DataResult<HistoryWindowDomain?> = when (val r = network.fetchWindow(businessId)) {
        is NetworkResult.Success -> DataResult.Success(r.data?.toDomain(businessId))
        is NetworkResult.Error -> DataResult.Error(r.message)
    }
}
