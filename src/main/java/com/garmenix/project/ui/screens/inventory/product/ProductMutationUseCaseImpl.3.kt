package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.utils.DataResult
import kotlin.time.Instant

class ProductMutationUseCaseImpl(
    private val productRepository: ProductRepository,
    private val productLocal: ProductLocalRepository,
    private val mirrorSync: ProductRawMaterialMirrorSync,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager
) : ProductMutationUseCase {

    /**
     * Saves a product change locally, pushes it to the remote store when online, and records it.
     */
    override suspend fun update(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        imageByte: ByteArray?,
        updateType: UpdateType?,
        reason: String?,
        lotNumber: String?,
        expiresAt: Instant?,
        operatorId: String?
    ): ProductUpdateOutcome {
        val previousPending = currentProduct?.pendingImagePath
        var pendingImagePath = imageByte?.let {
            LocalProductImageStore.saveProductImage(
                businessId = productItem.businessId,
                productId = productItem.id,
                imageBytes = it
            )
        }

        // True when no new bytes arrive but the image reference differs from the current one, so
        // an already-stored image was chosen and any pending local file is dropped.
        val pickedExistingImage = imageByte == null &&
            productItem.image != null &&
            productItem.image != currentProduct?.image
        if (pickedExistingImage) {
            pendingImagePath = null
        } else if (pendingImagePath == null) {
            // Without new bytes, an earlier unsynced image path is carried over so a non-image
            // edit does not lose it.
            pendingImagePath = productItem.pendingImagePath ?: previousPending
        }

        val productToCache = if (pendingImagePath != null) {
            // While an image is pending, the cached row keeps the current remote image, falling
            // back to the item's own.
            productItem.copy(
                pendingImagePath = pendingImagePath,
                image = currentProduct?.image ?: productItem.image
            )
        } else {
            productItem.copy(pendingImagePath = null)
        }

        if (pickedExistingImage) {
            Logger.log(
                "picked existing image [product=${productItem.id}, image=${productItem.image}]",
                "ProductImage"
            )
        }

        // The old pending file is deleted only when it was replaced by new bytes or a picked image
        // and the path changed; otherwise it may still be the product's pending image.
        if ((imageByte != null || pickedExistingImage) &&
            !previousPending.isNullOrBlank() &&
            previousPending != pendingImagePath
        ) {
            LocalProductImageStore.delete(previousPending)
        }

        if (imageByte != null) {
            Logger.log(
                "saved pending image locally [product=${productItem.id}, path=$pendingImagePath]",
                "ProductImage"
            )
        }

        // Local-first: persist as unsynced before any remote call.
        productLocal.insertProductUnsynced(productToCache)

        // Offline: queue update (image stays local-only if present).
        if (!networkMonitor.isConnected.value) {
            if (pendingImagePath != null) {
                Logger.log(
                    "offline — image queued for sync [product=${productItem.id}]",
                    "ProductImage"
                )
            }
            // Offline, the update is recorded with the caller's type, which may be null.
            val update = recordProductUpdate(
                productToCache, currentProduct, previousQuantity,
                updateType, reason, operatorId
            )
            return ProductUpdateOutcome.SavedOffline(update)
        }

        // Online: push product (image upload when newImageByte is present).
        return when (val updatedProductResult = productRepository.updateProductItem(
            product = productToCache,
            newImageByte = imageByte,
            userId = operatorId,
            updateType = updateType,
            reason = reason,
            lotNumber = lotNumber,
            expiresAt = expiresAt,
            false
        )) {
            is DataResult.Error -> {
                if (pendingImagePath != null) {
                    Logger.log(
                        "remote update failed, image stays pending [product=${productItem.id}]: ${updatedProductResult.message}",
                        "ProductImage"
                    )
                }
                // The unsynced local row stays in place and is flagged with the remote error.
                productLocal.markProductSyncFailed(productItem.id, updatedProductResult.message)
                ProductUpdateOutcome.Error(updatedProductResult.message)
            }

            is DataResult.Success -> {
                // The caller's type wins, then one derived from the current product, then
                // PRODUCT_MODIFIED.
                val resolvedUpdateType = updateType
                    ?: currentProduct?.let { resolvedUpdateTypeFor(productItem, it) }
                    ?: UpdateType.PRODUCT_MODIFIED

                // The server result is cached with the locally computed stock, and its pending
                // path is cleared.
                val savedProduct = updatedProductResult.data.copy(
                    currentStock = productToCache.currentStock,
                    pendingImagePath = null
                )
                if (imageByte != null) {
                    Logger.log(
                        "remote update done [product=${productItem.id}, image=${savedProduct.image}]",
                        "ProductImage"
                    )
                }

                productLocal.insertProduct(savedProduct)
                // The local pending file is removed only after the saved product has been cached
                // without it.
                productToCache.pendingImagePath?.let { LocalProductImageStore.delete(it) }

                val update = recordProductUpdate(
                    savedProduct, currentProduct, previousQuantity,
                    resolvedUpdateType, reason, operatorId
                )

                // Only a nonzero stock change triggers an immediate background push.
                if (update.quantityChange != 0.0) {
                    backgroundSyncManager.requestPushNow("product stock change")
                }
                if (productItem.isRawMaterial) {
                    mirrorSync.sync(productItem, false)
                }

                ProductUpdateOutcome.Success(resolvedUpdateType, savedProduct, update)
            }
        }
    }
}
