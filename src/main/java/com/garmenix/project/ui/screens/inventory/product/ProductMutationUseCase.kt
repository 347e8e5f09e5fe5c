package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import kotlin.time.Instant

/**
 * App-level mutations over the product aggregate (products and their variants).
 */
interface ProductMutationUseCase {
    /** Local insert of a new product together with its prepared variants. */
    suspend fun createLocal(
        productItem: ProductDomain,
        preparedVariants: List<ProductVariantDomain>,
        operatorId: String,
        imageByte: ByteArray? = null,
    ): DataResult<Boolean>

    /** Remote create sync of a product for the given business. */
    suspend fun syncCreateToRemote(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?,
    ): DataResult<ProductDomain>

    /** Re-read variants and roll their stocks up into the product. */
    suspend fun refreshVariantStock(productItem: ProductDomain): ProductDomain

    /** Save a product edit and report how it was applied. */
    suspend fun update(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        imageByte: ByteArray?,
        updateType: UpdateType?,
        reason: String?,
        lotNumber: String?,
        expiresAt: Instant?,
        operatorId: String?,
    ): ProductUpdateOutcome

    /** Save a product edit locally only. */
    suspend fun updateLocalOnly(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        updateType: UpdateType?,
        reason: String?,
        operatorId: String,
    ): ProductUpdateOutcome

    /** Local delete of a product. */
    suspend fun deleteLocal(productItemId: String, operatorId: String): DataResult<Boolean>

    /** Soft-delete a variant. */
    suspend fun softDeleteVariant(variantId: String): DataResult<Boolean>

    /** Update a variant's data. */
    suspend fun updateVariant(
        variantItem: ProductDomain,
        currentProducts: List<ProductDomain>,
        updateType: UpdateType?,
        reason: String?,
        operatorId: String?,
    ): DataResult<Boolean>

    /** Apply buying/selling price to every variant of a parent. */
    suspend fun bulkUpdateVariantPrices(
        parentProductId: String,
        buyingPrice: Double?,
        sellingPrice: Double?,
    ): DataResult<Boolean>

    /** Re-derive and store the local parent's stock from its variants. */
    suspend fun resyncParentStockLocally(parentProductId: String)

    /** Record a quantity change of a variant. */
    suspend fun recordVariantStockChange(
        variant: ProductVariantDomain,
        parentName: String,
        previousStock: Double,
        newStock: Double,
        updateType: UpdateType,
        reason: String,
        operatorId: String,
    ): DataResult<Boolean>

    /** Bulk stock changes across products. */
    suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
        currentProducts: List<ProductDomain>,
        operatorId: String,
    ): BulkQuantityChangeOutcome

    /** Insert merge-created variants. */
    suspend fun createMergedVariants(
        allNewVariants: List<ProductVariantDomain>,
        parentName: String,
        operatorId: String,
    ): DataResult<Boolean>

    /** Sync the parent produced by a merge. */
    suspend fun syncMergedParent(updatedParent: ProductDomain, operatorId: String): DataResult<Boolean>
}

/**
 * File-private, so this tag string is visible only inside this file.
 */
private const val TAG = "ProductMutationUseCase"
