package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.deterministicUuid
import kotlin.uuid.Uuid

class ProductMutationUseCaseImpl(
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val backgroundSyncManager: BackgroundSyncManager,
) : ProductMutationUseCase {

    override suspend fun updateLocalOnly(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        updateType: UpdateType?,
        reason: String?,
        operatorId: String,
    ): ProductUpdateOutcome {
        // Local-first: save the product as unsynced, then record the change.
        productLocal.insertProductUnsynced(productItem)
        val update = recordProductUpdate(
            productItem,
            currentProduct,
            previousQuantity,
            updateType,
            reason,
            operatorId,
        )
        // This path never requests a push; it always reports SavedOffline.
        return ProductUpdateOutcome.SavedOffline(update)
    }

    /** Derives the [UpdateType] from what changed between the current and the updated product. */
    private fun resolvedUpdateTypeFor(updatedProduct: ProductDomain, currentProduct: ProductDomain): UpdateType {
        val priceChanged = updatedProduct.buyingPrice != currentProduct.buyingPrice ||
            updatedProduct.sellingPrice != currentProduct.sellingPrice
        // The delta is compared only after Quantity.round, so the type is decided on the rounded
        // difference.
        val quantityDelta = Quantity.round(updatedProduct.currentStock - currentProduct.currentStock)
        return when {
            // A price change counts only when stock is unchanged. A stock change with a new price
            // is still recorded as a quantity type.
            quantityDelta == 0.0 && priceChanged -> UpdateType.PRICE_UPDATED
            quantityDelta == 0.0 -> UpdateType.PRODUCT_MODIFIED
            quantityDelta > 0.0 -> UpdateType.QUANTITY_ADDED
            // The else branch is reached only when the delta is NaN, since every comparison with
            // NaN is false.
            quantityDelta < 0.0 -> UpdateType.QUANTITY_USED
            else -> UpdateType.QUANTITY_UPDATED
        }
    }

    private suspend fun recordProductUpdate(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        updateType: UpdateType?,
        reason: String?,
        userId: String,
    ): ProductUpdateDomain {
        // An explicit type always wins. Without one, it is derived from the current product, and
        // PRODUCT_MODIFIED is the fallback when there is no current product either.
        val resolvedType = updateType
            ?: currentProduct?.let { resolvedUpdateTypeFor(productItem, it) }
            ?: UpdateType.PRODUCT_MODIFIED

        // With a previous quantity, record the delta from it; without one, the change is 0.0.
        val quantityChanged = previousQuantity?.let {
            // For example, stock 12.5 with previous 10.0 records 2.5. The base is
            // previousQuantity, not currentProduct's stock, so this can disagree with the delta
            // that picked the type.
            Quantity.round(productItem.currentStock - it)
        } ?: 0.0

        // A blank or whitespace-only reason is stored as null. The operator id fills both
        // actionById and byUser.
        val productUpdate = ProductUpdateDomain(
            id = Uuid.random().toString(),
            businessId = productItem.businessId,
            productId = productItem.id,
            actionById = userId,
            byUser = userId,
            productName = productItem.name,
            quantityChanged = quantityChanged,
            afterQuantity = productItem.currentStock,
            transactionDate = OraClock.now(),
            createdAt = OraClock.now(),
            updateType = resolvedType,
            previousQuantity = previousQuantity,
            reason = reason?.trim()?.takeIf { it.isNotEmpty() },
        )

        productUpdateLocalRepository.insertProductUpdateUnsynced(productUpdate)

        return productUpdate
    }

    override suspend fun deleteLocal(productItemId: String, operatorId: String): DataResult<Boolean> {
        // Look up before the delete so the stock record can still reference the quantity.
        val product = (productLocal.getProductById(productItemId) as? DataResult.Success)?.data
        // If the lookup failed, product is null. The soft delete still runs, but no stock record
        // is written.
        val deletedAt = OraClock.now()
        // Soft-delete locally with the deletion time.
        val result = productLocal.softDeleteProduct(
            productId = productItemId,
            deletedAt = deletedAt.toString(),
        )
        // Record the deletion as a stock update that takes the quantity to zero. The id is derived
        // from the product id, so the same deletion always gets the same id.
        if (result is DataResult.Success && product != null && !product.isService) {
            productUpdateLocalRepository.insertProductUpdateUnsynced(
                ProductUpdateDomain(
                    id = deterministicUuid("stock-deleted", productItemId),
                    businessId = product.businessId,
                    productId = productItemId,
                    actionById = operatorId,
                    byUser = operatorId,
                    productName = product.name,
                    quantityChanged = -product.currentStock,
                    afterQuantity = 0.0,
                    transactionDate = deletedAt,
                    createdAt = deletedAt,
                    updateType = UpdateType.PRODUCT_DELETED,
                    previousQuantity = product.currentStock,
                    reason = "Product deleted",
                ),
            )
        }
        // A push is requested only after a successful delete. On failure, the result is returned
        // without syncing.
        if (result is DataResult.Success) backgroundSyncManager.requestPushNow("product deleted")
        return result
    }

    override suspend fun softDeleteVariant(variantId: String): DataResult<Boolean> =
        productVariantLocalRepository.softDeleteVariant(variantId)
}
