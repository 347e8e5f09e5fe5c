/*
 * Moves regular orders between domain and network form. push converts an order to a DTO and
 * upserts it, and fetch reads a business's orders from a given instant and maps each one back to
 * the domain type. Both methods keep only the error message and drop any cause.
 */
package com.garmenix.project.data.repositories.remote

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.domain.repositories.supabase.RegularOrderRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.customer.RegularOrderNetworkDataSource
import kotlin.time.Instant

class RegularOrderRepositoryImpl(
    private val network: RegularOrderNetworkDataSource
) : RegularOrderRepository {

    /**
     * Any data returned by the upsert is ignored, and success is reported as Unit.
     */
    override suspend fun push(order: RegularOrderDomain): DataResult<Unit> =
        when (val r = network.upsert(order.toDto())) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error   -> DataResult.Error(r.message)
        }

    /**
     * The since instant is passed to the data source unchanged, and the data source decides how it
     * bounds the results.
     */
    override suspend fun fetch(
        businessId: String,
        since: Instant
    ): DataResult<List<RegularOrderDomain>> =
        when (val r = network.fetch(businessId, since)) {
            is NetworkResult.Success -> DataResult.Success(r.data.map { it.toDomain() })
            is NetworkResult.Error   -> DataResult.Error(r.message)
        }
}
