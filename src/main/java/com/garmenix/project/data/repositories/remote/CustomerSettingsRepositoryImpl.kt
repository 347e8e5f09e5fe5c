/*
 * Sends customer settings to a remote data source and reads them back, converting between domain
 * models and DTOs at this boundary. Each network result is turned into a DataResult, and an error
 * keeps only its message. Pushing converts before upserting; fetching converts after reading by
 * business id.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.CustomerSettingsDomain
import com.garmenix.project.domain.repositories.supabase.CustomerSettingsRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerSettingsNetworkDataSource

/**
 * Remote (Supabase) implementation of [CustomerSettingsRepository].
 *
 * This repository only interacts with the remote source/network data source.
 *
 * Bridges the network layer results with the domain-level
 * [DataResult] wrappers.
 */
class CustomerSettingsRepositoryImpl(
    private val network: CustomerSettingsNetworkDataSource
) : CustomerSettingsRepository {

    override suspend fun pushSettings(
        settings: CustomerSettingsDomain
    ): DataResult<Unit> {
        val dto = settings.toDto()

        // Any payload from the upsert is dropped, so callers learn only whether the upsert
        // succeeded or the error message.
        return when (val result = network.upsertSettings(dto)) {
            is NetworkResult.Success ->
                DataResult.Success(Unit)

            is NetworkResult.Error ->
                DataResult.Error(result.message)
        }
    }

    override suspend fun fetchSettings(
        businessId: String
    ): DataResult<CustomerSettingsDomain?> {

        return when (val result = network.fetchSettings(businessId)) {

            is NetworkResult.Success -> {
                val dto = result.data
                // A null payload becomes Success(null), not an Error, so callers must tell a
                // missing record apart from a failed fetch.
                DataResult.Success(dto?.toDomain())
            }

            is NetworkResult.Error ->
                DataResult.Error(result.message)
        }
    }
}
