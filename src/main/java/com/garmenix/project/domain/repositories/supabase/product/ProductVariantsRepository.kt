/*
 * Declares upserting, fetching and deleting a business's product variants, and checking which
 * variant ids exist. It also declares upserting and fetching variant attribute types. Writes
 * report a Boolean in DataResult, and reads return plain lists rather than Flows.
 */
package com.garmenix.project.domain.repositories.supabase.product

import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.VariantAttributeTypeDomain
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

interface ProductVariantsRepository {
    suspend fun upsertProductVariant(variant: ProductVariantDomain): DataResult<Boolean>

    suspend fun fetchProductVariants(businessId: String, since: Instant? = null): DataResult<List<ProductVariantDomain>>

    /**
     * Returns a Set, so repeated ids in the input collapse to one entry.
     */
    suspend fun fetchExistingVariantIds(businessId: String, variantIds: Collection<String>): DataResult<Set<String>>

    suspend fun deleteProductVariant(variantId: String, businessId: String): DataResult<Boolean>

    suspend fun upsertVariantAttributeType(attributeType: VariantAttributeTypeDomain): DataResult<Boolean>

    /**
     * Unlike fetchProductVariants, this takes no since cutoff.
     */
    suspend fun fetchVariantAttributeTypes(businessId: String): DataResult<List<VariantAttributeTypeDomain>>
}
