/*
 * Declares the remote operations on product variants and their attribute types, each scoped by a
 * business id and answered as a NetworkResult. Variants can be fetched incrementally through an
 * optional since, while attribute types are fetched without one.
 */
package com.garmenix.project.sources.remote.supabase.storage.product

import com.garmenix.project.sources.remote.models.NetworkResult
import com.garmenix.project.sources.remote.supabase.models.inventory.ProductVariantDto
import com.garmenix.project.sources.remote.supabase.models.inventory.VariantAttributeTypeDto
import kotlin.time.Instant

interface ProductVariantNetworkDataSource {
    suspend fun upsertVariant(variant: ProductVariantDto): NetworkResult<Boolean>
    suspend fun fetchVariants(businessId: String, since: Instant? = null): NetworkResult<List<ProductVariantDto>>
    /**
     * Takes a collection of candidate variant ids for one business and answers with a set of ids.
     */
    suspend fun fetchExistingVariantIds(businessId: String, variantIds: Collection<String>): NetworkResult<Set<String>>
    /**
     * Both deletes take the business id alongside the row id.
     */
    suspend fun deleteVariant(id: String, businessId: String): NetworkResult<Boolean>
    suspend fun upsertAttributeType(attributeType: VariantAttributeTypeDto): NetworkResult<Boolean>
    suspend fun fetchAttributeTypes(businessId: String): NetworkResult<List<VariantAttributeTypeDto>>
    suspend fun deleteAttributeType(id: String, businessId: String): NetworkResult<Boolean>
}
