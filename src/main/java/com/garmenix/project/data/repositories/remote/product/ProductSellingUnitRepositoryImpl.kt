/*
 * Connects the selling-unit repository to its network data source. A push maps a domain unit to a
 * DTO and upserts it. A fetch maps each returned DTO back to a domain object. Each NetworkResult
 * becomes a DataResult, and the error message is carried over unchanged.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductSellingUnitDomain
import com.garmenix.project.domain.repositories.supabase.product.ProductSellingUnitRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductSellingUnitNetworkDataSource
import kotlin.time.Instant

class ProductSellingUnitRepositoryImpl(
    private val network: ProductSellingUnitNetworkDataSource
) : ProductSellingUnitRepository {

    override suspend fun push(unit: ProductSellingUnitDomain): DataResult<Unit> {
        val dto = unit.toDto()
        // On success, any upsert payload is dropped and Unit is reported.
        return when (val r = network.upsert(dto)) {
            is NetworkResult.Success -> DataResult.Success(Unit)
            is NetworkResult.Error   -> DataResult.Error(r.message)
        }
    }

    /**
     * businessId and since go unchanged to the data source. An empty response yields Success with
     * an empty list.
     */
    override suspend fun fetch(
        businessId: String,
        since: Instant
    ): DataResult<List<ProductSellingUnitDomain>> =
        when (val r = network.fetch(businessId, since)) {
            is NetworkResult.Success -> DataResult.Success(r.data.map { it.toDomain() })
            is NetworkResult.Error   -> DataResult.Error(r.message)
        }
}
