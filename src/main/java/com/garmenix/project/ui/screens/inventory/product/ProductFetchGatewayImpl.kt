/*
 * Gathers inventory product data from local storage and the remote product repository behind one
 * gateway. Local reads turn any DataResult.Error into an empty list, so callers cannot tell a
 * failed read from one that found no rows. Locally read products can be passed through
 * hydrateWithVariants, which loads a business's variants once and attaches them. Remote fetches
 * write each returned product into local storage before handing the list back.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.inventory.table.utils.sortedByAttributeOrder
import kotlinx.coroutines.flow.firstOrNull

/**
 * Holds no state of its own; each call goes straight to the injected repositories.
 */
class ProductFetchGatewayImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val productRepository: ProductRepository
) : ProductFetchGateway {

    override suspend fun getLocalProducts(businessId: String): List<ProductDomain> {
        return when (val result = productLocal.getProductsByBusinessId(businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }
    }

    override suspend fun hydrateWithVariants(
        products: List<ProductDomain>,
        businessId: String,
        attributeTypes: List<VariantAttributeTypeDomain>
    ): List<ProductDomain> {
        // Loads every variant of the business in one query and matches them to products in memory;
        // if that load fails, every product comes back unchanged.
        val allVariants = when (val result = productVariantLocalRepository.getVariantsByBusinessId(businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }

        return products.map { product ->
            val variants = allVariants.filter { it.parentProductId == product.id }
            // Products without matching variants keep their own stock and hasVariants. With two
            // variants holding 3 and 5 units, the copy gets hasVariants true, variants ordered by
            // attributeTypes, and currentStock 8.
            if (variants.isEmpty()) product
            else product.copy(
                hasVariants = true,
                variants = variants.sortedByAttributeOrder(attributeTypes),
                currentStock = variants.sumOf { it.currentStock },
            )
        }
    }

    override suspend fun fetchAndCacheRemoteProducts(businessId: String): DataResult<List<ProductDomain>?> {
        return when (val result = productRepository.fetchProductItems(businessId)) {
            is DataResult.Success -> {
                // Only the first emission of the fetched flow is used; if the flow ends without
                // emitting, Success(null) is returned and nothing is cached.
                val remoteProducts = result.data.firstOrNull() ?: return DataResult.Success(null)
                // Cache each remote product locally, then flag it as synced.
                remoteProducts.forEach { product ->
                    productLocal.insertProductUnsynced(product)
                    // The insert and the mark are awaited in turn, so a product is marked only
                    // after its insert call has returned.
                    productLocal.markProductSynced(product.id)
                }
                // Returns the remote list itself, not a fresh read of local storage.
                DataResult.Success(remoteProducts)
            }
            is DataResult.Error -> DataResult.Error(result.message)
        }
    }

    /**
     * An error gives an empty list, the same as a product with no updates.
     */
    override suspend fun getLocalProductUpdates(productItemId: String): List<ProductUpdateDomain> =
        when (val result = productUpdateLocalRepository.getProductUpdatesByProductId(productItemId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }

    override suspend fun getLocalAllProductUpdates(businessId: String): List<ProductUpdateDomain> =
        when (val result = productUpdateLocalRepository.getProductUpdatesByBusinessId(businessId)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> emptyList()
        }

    /**
     * Passes the remote result through unchanged, errors included, and writes nothing locally.
     */
    override suspend fun fetchAllProductImages(businessId: String): DataResult<List<String>> =
        productRepository.fetchAllProductImages(businessId)
}
