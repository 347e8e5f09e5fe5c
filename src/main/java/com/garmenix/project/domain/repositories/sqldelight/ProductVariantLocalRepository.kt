/*
 * Declares how product variants are stored on the device. It has plain, list and synced inserts,
 * lookups by product, business or variant id, a stock update, three delete forms and a sync queue.
 * getVariantById returns a nullable result, so an absent variant can come back as success with
 * null. Only variants of one product can be observed as a Flow.
 */
package com.garmenix.project.domain.repositories.sqldelight

import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow

interface ProductVariantLocalRepository {
    suspend fun insertVariant(variant: ProductVariantDomain): DataResult<Boolean>
    suspend fun insertVariants(variants: List<ProductVariantDomain>): DataResult<Boolean>
    /**
     * Takes the same list as insertVariants, so the two differ only in name at the type level.
     */
    suspend fun insertVariantsSynced(variants: List<ProductVariantDomain>): DataResult<Boolean>

    suspend fun getVariantsByProductId(productId: String): DataResult<List<ProductVariantDomain>>
    suspend fun getVariantsByBusinessId(businessId: String): DataResult<List<ProductVariantDomain>>
    suspend fun getVariantById(variantId: String): DataResult<ProductVariantDomain?>

    suspend fun updateVariantStock(variantId: String, stock: Double, updatedAt: String): DataResult<Boolean>
    /**
     * Keyed by productId rather than a variant id, with one DataResult for the whole call.
     */
    suspend fun deleteVariantsForProduct(productId: String): DataResult<Boolean>
    suspend fun deleteVariant(variantId: String): DataResult<Boolean>
    /** Mark a variant as deleted without removing the row. */
    suspend fun softDeleteVariant(variantId: String): DataResult<Boolean>

    suspend fun getUnsyncedVariants(businessId: String): DataResult<List<ProductVariantDomain>>
    suspend fun markVariantSynced(variantId: String): DataResult<Boolean>
    suspend fun markVariantSyncFailed(variantId: String, error: String): DataResult<Boolean>

    fun observeVariantsByProductId(productId: String): Flow<List<ProductVariantDomain>>
}
