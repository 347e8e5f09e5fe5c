/*
 * Adapts the remote restock-request data source to the domain repository contract, converting
 * domain models to DTOs on the way out and back to domain models on the way in. Every method makes
 * one data-source call and translates its NetworkResult into a DataResult. A success carries the
 * mapped payload and an error carries only the message. Request headers and their line items
 * travel through separate calls.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.RestockLineItem
import com.garmenix.project.domain.models.RestockRequestDomain
import com.garmenix.project.domain.repositories.supabase.RestockRequestRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.restock.RestockRequestNetworkDataSource

/**
 * Holds no state of its own beyond the data source, so each call is independent.
 */
class RestockRequestRepositoryImpl(
    private val restockRequestNetworkDataSource: RestockRequestNetworkDataSource,
) : RestockRequestRepository {
    override suspend fun createRestockRequest(request: RestockRequestDomain): DataResult<RestockRequestDomain> =
        when (val r = restockRequestNetworkDataSource.create(request.toDto())) {
            is NetworkResult.Success -> DataResult.Success(r.data.toDomain(request.items))
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * Passes the data source's Boolean through unchanged.
     */
    override suspend fun updateRestockRequest(request: RestockRequestDomain): DataResult<Boolean> =
        when (val r = restockRequestNetworkDataSource.update(request.toDto())) {
            is NetworkResult.Success -> DataResult.Success(r.data)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    override suspend fun deleteRestockRequest(
        id: String,
        businessId: String,
    ): DataResult<Boolean> =
        when (val r = restockRequestNetworkDataSource.delete(id, businessId)) {
            is NetworkResult.Success -> DataResult.Success(r.data)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    override suspend fun fetchRestockRequests(businessId: String): DataResult<List<RestockRequestDomain>> =
        when (val r = restockRequestNetworkDataSource.fetch(businessId)) {
            is NetworkResult.Success -> DataResult.Success(r.data.map { it.toDomain() })
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * Sends only the request's items, each converted to a DTO, and none of the request's other
     * fields; an empty item list is passed on as an empty list.
     */
    override suspend fun syncRestockRequestLines(request: RestockRequestDomain): DataResult<Boolean> =
        when (val r = restockRequestNetworkDataSource.upsertLines(request.items.map { it.toDto() })) {
            is NetworkResult.Success -> DataResult.Success(r.data)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * Keeps the map's keys as they are and converts each list of lines to domain items.
     */
    override suspend fun fetchRestockRequestLinesBatch(requestIds: List<String>): DataResult<Map<String, List<RestockLineItem>>> =
        when (val r = restockRequestNetworkDataSource.fetchLinesBatch(requestIds)) {
            is NetworkResult.Success -> DataResult.Success(
                r.data.mapValues { (_, lines) -> lines.map { it.toDomain() } },
            )
            is NetworkResult.Error -> DataResult.Error(r.message)
        }
}
