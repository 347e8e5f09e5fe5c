/*
 * Declares suspend product lookups: the getLocal methods return plain lists, while the fetch
 * methods wrap their results in DataResult for callers to unwrap.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.utils.DataResult

interface ProductFetchGateway {
    suspend fun getLocalProducts(businessId: String): List<ProductDomain>
    suspend fun hydrateWithVariants(products: List<ProductDomain>, businessId: String, attributeTypes: List<VariantAttributeTypeDomain>): List<ProductDomain>
    /**
     * Its success payload is nullable, so callers must tell a null list from an empty one.
     */
    suspend fun fetchAndCacheRemoteProducts(businessId: String): DataResult<List<ProductDomain>?>
    suspend fun getLocalProductUpdates(productItemId: String): List<ProductUpdateDomain>
    suspend fun getLocalAllProductUpdates(businessId: String): List<ProductUpdateDomain>
    suspend fun fetchAllProductImages(businessId: String): DataResult<List<String>>
}
