/*
 * Uploads a batch of feature visits for a business. Each domain visit becomes a DTO tagged with
 * the device id, and the whole batch goes out in one call. On success the data source's Int is
 * passed through; on failure both the message and the cause are kept.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.FeatureVisitDomain
import com.garmenix.project.domain.repositories.supabase.FeatureUsageRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.featureusage.FeatureUsageNetworkDataSource

class FeatureUsageRepositoryImpl(
    private val networkDataSource: FeatureUsageNetworkDataSource
) : FeatureUsageRepository {

    override suspend fun uploadVisits(
        businessId: String,
        deviceId: String,
        visits: List<FeatureVisitDomain>
    ): DataResult<Int> {
        // An empty visits list still makes the network call, with an empty batch.
        val dtos = visits.map { it.toDto(deviceId) }
        return when (val result = networkDataSource.recordFeatureVisits(businessId, dtos)) {
            is NetworkResult.Success -> DataResult.Success(result.data)
            is NetworkResult.Error -> DataResult.Error(result.message, result.cause)
        }
    }
}
