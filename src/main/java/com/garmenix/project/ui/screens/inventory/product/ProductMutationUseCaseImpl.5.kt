package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import kotlin.uuid.Uuid

class ProductMutationUseCaseImpl(
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
) : ProductMutationUseCase {

    override suspend fun updateVariant(
        variantItem: ProductDomain,
        currentProducts: List<ProductDomain>,
        updateType: UpdateType?,
        reason: String?,
        operatorId: String?
    ): DataResult<Boolean> {
        // Fetch the current variant to compute stock delta
        val currentVariant = (productVariantLocalRepository.getVariantById(variantItem.id) as? DataResult.Success<ProductVariantDomain?>)?.data
            ?: ProductVariantDomain(
                id = variantItem.id,
                businessId = variantItem.businessId,
                parentProductId = variantItem.variantParentId ?: "",
            )
        // Build the updated variant from the given item
        val parentId = variantItem.variantParentId ?: currentVariant.parentProductId
        val bizId = variantItem.businessId
        // An empty attribute list keeps the stored attributes, so attributes cannot be cleared
        // through this path.
        val attrs = variantItem.variantAttributes.ifEmpty { currentVariant.attributes }

        val updatedVariant = currentVariant.copy(
            parentProductId = parentId,
            businessId = bizId,
            attributes = attrs,
            currentStock = variantItem.currentStock,
            buyingPrice = variantItem.buyingPrice,
            sellingPrice = variantItem.sellingPrice,
            wholesalePrice = variantItem.wholesalePrice,
            resellerPrice = variantItem.resellerPrice,
            barcode = variantItem.barcode,
            sku = currentVariant.sku,
            isSynced = true,
            updatedAt = OraClock.now().toString()
        )
        // Persist the updated variant
        val variantResult = productVariantLocalRepository.insertVariant(updatedVariant)
        // A failed save returns before any history entry is written or the parent is resynced.
        if (variantResult !is DataResult.Success) return variantResult

        val now = OraClock.now()
        // Falls back to the item's own name when the parent is not in currentProducts.
        val parentName = currentProducts.find { it.id == updatedVariant.parentProductId }?.name ?: variantItem.name
        // Measured against the stored variant, or against the fallback's default stock when none
        // was read. Example: stored 10, new 7 gives -3 and QUANTITY_USED.
        val delta = updatedVariant.currentStock - currentVariant.currentStock

        val priceChanged = (updatedVariant.buyingPrice != currentVariant.buyingPrice ||
                updatedVariant.sellingPrice != currentVariant.sellingPrice ||
                updatedVariant.wholesalePrice != currentVariant.wholesalePrice ||
                updatedVariant.resellerPrice != currentVariant.resellerPrice)

        // An explicit updateType always wins. Otherwise a stock change outranks a price change, so
        // an edit that changes both is logged as a quantity type.
        val effectiveUpdateType = updateType ?: when {
            delta > 0 -> UpdateType.QUANTITY_ADDED
            delta < 0 -> UpdateType.QUANTITY_USED
            priceChanged -> UpdateType.PRICE_UPDATED
            else -> UpdateType.PRODUCT_MODIFIED
        }

        // The outcome of this insert does not change the returned result.
        productUpdateLocalRepository.insertProductUpdateUnsynced(
            ProductUpdateDomain(
                id = Uuid.random().toString(),
                businessId = updatedVariant.businessId,
                productId = updatedVariant.parentProductId,
                operatorId = operatorId,
                productName = parentName,
                quantityChanged = delta,
                quantityAfter = updatedVariant.currentStock,
                createdAt = now,
                timestamp = now,
                updateType = effectiveUpdateType,
                previousQuantity = currentVariant.currentStock,
                initiator = reason,
                variantId = updatedVariant.id,
                variantName = variantLabel(updatedVariant)
            )
        )

        // Keep the parent product's denormalized stock in sync
        resyncParentStockLocally(updatedVariant.parentProductId)

        return variantResult
    }

    override suspend fun bulkUpdateVariantPrices(
        parentProductId: String,
        buyingPrice: Double?,
        sellingPrice: Double?
    ): DataResult<Boolean> {
        val variantsResult = productVariantLocalRepository.getVariantsByProductId(parentProductId)
        val variants = when (variantsResult) {
            is DataResult.Success -> variantsResult.data
            is DataResult.Error -> return variantsResult
        }

        // One timestamp is shared by every variant in the batch.
        val now = OraClock.now().toString()
        for (variant in variants) {
            // A null price keeps each variant's existing value. If both prices are null, only
            // updatedAt changes.
            val bp = buyingPrice ?: variant.buyingPrice
            val sp = sellingPrice ?: variant.sellingPrice
            val updated = variant.copy(
                buyingPrice = bp,
                sellingPrice = sp,
                updatedAt = now
            )
            val result = productVariantLocalRepository.insertVariant(updated)
            // Stops at the first failure. Variants already written stay written, and the parent
            // resync is skipped.
            if (result !is DataResult.Success) return result
        }
        // Runs once, after all variants are saved.
        resyncParentStockLocally(parentProductId)
        return DataResult.Success(true)
    }

}
