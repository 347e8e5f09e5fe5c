/*
 * Maps customer pushes and fetches between domain objects and network DTOs, translating each
 * network result into a data result by hand in each method.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.repositories.supabase.CustomerRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.customer.CustomerNetworkDataSource
import kotlin.time.Instant

/**
 * Adapter d'[CustomerRepository] sur [CustomerNetworkDataSource] : mappe
 * DTO ↔ domaine et [NetworkResult] ↔ [DataResult].
 */
class CustomerRepositoryImpl(
    private val network: CustomerNetworkDataSource,
) : CustomerRepository {

    /**
     * Any success payload from the upsert is ignored; the caller gets only Success(Unit) or the
     * error message.
     */
    override suspend fun pushCustomer(customer: CustomerDomain): DataResult<Unit> =
        when (val r = network.upsertCustomer(customer.toDto())) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error -> DataResult.Error(r.message)
        }

    /**
     * since is passed to the data source unchanged; on success each returned DTO is mapped to the
     * domain, so an empty response gives an empty list.
     */
    override suspend fun fetchCustomers(
        businessId: String,
        since: Instant,
    ): DataResult<List<CustomerDomain>> = when (val r = network.fetchCustomers(businessId, since)) {
        is NetworkResult.Success -> DataResult.Success(r.data.map { it.toDomain() })
        is NetworkResult.Error -> DataResult.Error(r.message)
    }
}
