/*
 * Connects the product-update network data source to the domain repository contract. Domain models
 * become DTOs before sending, and returned DTOs become domain models. Each method makes one
 * data-source call and turns its NetworkResult into a DataResult: an error keeps only its message,
 * and a success is mapped. Both fetch methods return flows, so their mapping runs lazily on each
 * emitted list rather than once up front.
 */
package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.repositories.supabase.product.ProductUpdatesRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductUpdatesNetworkDataSource
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Holds no state of its own, and every call goes straight to the injected data source.
 */
class ProductUpdatesRepositoryImpl(
    private val productUpdatesNetworkDataSource: ProductUpdatesNetworkDataSource,
) : ProductUpdatesRepository {

    override suspend fun createProductUpdate(productUpdateDomain: ProductUpdateDomain): DataResult<ProductUpdateDomain> {
        val productUpdateDto = productUpdateDomain.toDto()
        // Only the failure message carries over into DataResult.Error.
        return when (val before = productUpdatesNetworkDataSource.createProductUpdate(productUpdateDto)) {
            is NetworkResult.Error -> {
                DataResult.Error(before.message)
            }

            is NetworkResult.Success -> {
                // Converts the DTO returned by the data source, not the input, so the caller gets
                // whatever record the data source sent back.
                val newProductUpdate = before.data.toDomain()
                DataResult.Success(newProductUpdate)
            }
        }
    }

    override suspend fun fetchProductItemUpdates(businessId: String, productId: String): DataResult<Flow<List<ProductUpdateDomain>>> {
        return when (val before = productUpdatesNetworkDataSource.fetchProductUpdates(businessId, productId)) {
            is NetworkResult.Error -> {
                DataResult.Error(before.message)
            }

            is NetworkResult.Success -> {
                // Flow.map converts each emitted list only when the flow is collected, and an
                // empty list maps to an empty list.
                val productUpdates = before.data.map { productUpdates ->
                    productUpdates.map { productUpdatesDto ->
                        productUpdatesDto.toDomain()
                    }
                }
                DataResult.Success(productUpdates)
            }
        }
    }

    /**
     * A null since is passed on unchanged, and the data source decides how it is handled.
     */
    override suspend fun fetchAllProductUpdates(businessId: String, since: Instant?): DataResult<Flow<List<ProductUpdateDomain>>> {
        return when (val result = productUpdatesNetworkDataSource.fetchAllProductUpdates(businessId, since)) {
            is NetworkResult.Error -> {
                DataResult.Error(result.message)
            }

            is NetworkResult.Success -> {
                val productUpdates = result.data.map { updatesList ->
                    updatesList.map { productUpdatesDto ->
                        productUpdatesDto.toDomain()
                    }
                }
                DataResult.Success(productUpdates)
            }
        }
    }
}
