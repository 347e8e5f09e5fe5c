package com.garmenix.project.data.repositories.remote.product

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toDto
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.repositories.supabase.product.ProductVariantsRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.storage.product.ProductVariantNetworkDataSource
import kotlin.time.Instant

/**
 * Remote implementation of ProductVariantsRepository over ProductVariantNetworkDataSource,
 * keeping only the error message of a failed call.
 */
class ProductVariantsRepositoryImpl(
    private val network: ProductVariantNetworkDataSource
) : ProductVariantsRepository {

    override suspend fun upsertProductVariant(variant: ProductVariantDomain): DataResult<Boolean> =
        network.upsertVariant(variant.toDto()).toDataResult { it }

    override suspend fun fetchProductVariants(businessId: String, since: Instant?): DataResult<List<ProductVariantDomain>> =
        network.fetchVariants(businessId, since).toDataResult { list -> list.map { it.toDomain() } }

    override suspend fun fetchExistingVariantIds(businessId: String, variantIds: Collection<String>): DataResult<Set<String>> =
        network.fetchExistingVariantIds(businessId, variantIds).toDataResult { it }

    override suspend fun deleteProductVariant(variantId: String, businessId: String): DataResult<Boolean> =
        network.deleteVariant(variantId, businessId).toDataResult { it }

    override suspend fun upsertVariantAttributeType(attributeType: VariantAttributeTypeDomain): DataResult<Boolean> =
        network.upsertAttributeType(attributeType.toDto()).toDataResult { it }

    override suspend fun fetchVariantAttributeTypes(businessId: String): DataResult<List<VariantAttributeTypeDomain>> =
        network.fetchAttributeTypes(businessId).toDataResult { list -> list.map { it.toDomain() } }

    private inline fun <T, R> NetworkResult<T>.toDataResult(transform: (T) -> R): DataResult<R> = when (this) {
        is NetworkResult.Success -> DataResult.Success(transform(data))
        is NetworkResult.Error -> DataResult.Error(message)
    }
}
