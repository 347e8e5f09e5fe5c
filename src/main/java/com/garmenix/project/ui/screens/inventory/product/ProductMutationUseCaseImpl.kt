/*
 * Creates, updates and deletes inventory products and their variants, with the local database as
 * the first store and the remote repository as an optional second step. Every stock or price
 * change also writes a ProductUpdateDomain history row through productUpdateLocalRepository, and
 * many paths then ask backgroundSyncManager to push pending rows. Product photos are cached by
 * LocalProductImageStore under a pendingImagePath until a remote call succeeds, and the cached
 * file is then deleted. Variant changes are followed by resyncParentStockLocally, so the parent's
 * currentStock stays the sum of its variants' stock. Callers are expected to run createLocal
 * before syncCreateToRemote, and createMergedVariants before syncMergedParent.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.Logger
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.background.BackgroundSyncManager
import com.garmenix.project.data.storage.LocalProductImageStore
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductVariantDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductUpdateLocalRepository
import com.garmenix.project.domain.repositories.sqldelight.ProductVariantLocalRepository
import com.garmenix.project.domain.repositories.supabase.product.ProductRepository
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.domain.utils.Quantity
import com.garmenix.project.domain.utils.deterministicUuid
import com.garmenix.project.domain.utils.friendlyErrorMessage
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.delay
import com.garmenix.project.ui.screens.composables.inventory.table.utils.variantLabel

/**
 * Implements ProductMutationUseCase on top of three local repositories and one remote repository.
 * mirrorSync is only called for raw-material products after a successful online update. The class
 * holds no mutable state of its own, so each call works only from its arguments and what the
 * repositories return.
 */
class ProductMutationUseCaseImpl(
    private val productRepository: ProductRepository,
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val mirrorSync: ProductRawMaterialMirrorSync,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager,
) : ProductMutationUseCase {
    /**
     * Saves a new product and its prepared variants locally, without any remote call. The returned
     * result is the result of the parent insert, so a failed variant insert or a failed history
     * insert does not change what the caller sees. If the parent insert fails, the method returns
     * before any variant or history row is written.
     */
    override suspend fun createLocal(
        productItem: ProductDomain,
        preparedVariants: List<ProductVariantDomain>,
        operatorId: String,
        imageByte: ByteArray?,
    ): DataResult<Boolean> {
        // Cache the product photo locally and stash its path on the row.
        val pendingImagePath = imageByte?.let {
            LocalProductImageStore.saveProductImage(
                businessId = productItem.businessId,
                productId = productItem.id,
                imageBytes = it,
            )
        }
        if (pendingImagePath != null) {
            Logger.log(
                "new product: saved pending image locally [product=${productItem.id}, path=$pendingImagePath]",
                "ProductImage",
            )
        }

        // Retried because a concurrent sync writer can briefly lock SQLite. With the default
        // settings the insert is attempted at most three times.
        val localResult = retryOnSqliteBusy(
            operationName = "createProductItem.parent",
            entityId = productItem.id,
        ) {
            productLocal.insertProductUnsynced(
                // Prefer the freshly-saved image path; otherwise keep whatever the
                // caller already set on the row.
                productItem.copy(
                    pendingImagePath = pendingImagePath ?: productItem.pendingImagePath,
                ),
            )
        }
        if (localResult !is DataResult.Success) return localResult

        // Variant history rows are written only after the batch insert succeeds, so history never
        // names variants that were not stored.
        if (preparedVariants.isNotEmpty()) {
            val localVariantResult = productVariantLocalRepository.insertVariants(preparedVariants)
            // Record the variant creation once the variants are stored locally.
            if (localVariantResult is DataResult.Success) {
                recordVariantCreation(
                    variants = preparedVariants,
                    parentName = productItem.name,
                    operatorId = operatorId,
                )
            }
        }

        // Only non-service products without variants get a NEW_PRODUCT stock row.
        if (!productItem.isService && preparedVariants.isEmpty()) {
            // One instant is shared by both timestamp fields, so the creation row carries matching
            // times. The id comes from deterministicUuid over the product id, so creating the same
            // product id twice yields the same history id instead of a second distinct row.
            val now = OraClock.now()
            productUpdateLocalRepository.insertProductUpdateUnsynced(
                ProductUpdateDomain(
                    deterministicUuid("stock-new", productItem.id),
                    productItem.businessId,
                    productItem.id,
                    operatorId,
                    operatorId,
                    productItem.name,
                    productItem.currentStock,
                    productItem.currentStock,
                    now,
                    now,
                    UpdateType.NEW_PRODUCT,
                    0.0,
                ),
            )
        }

        // Success here only reflects the parent insert; the remote create is a separate step in
        // syncCreateToRemote.
        return localResult
    }

    /**
     * Runs block and retries only when the error text mentions SQLITE_BUSY or "database is
     * locked", ignoring case. With maxAttempts 3 and initialDelayMs 50, a busy error waits 50 ms,
     * a second busy error waits 100 ms, and a third is logged as "failed after 3 attempts" and
     * returned. Any other error is returned on the first attempt with attempt still at 1.
     */
    private suspend fun retryOnSqliteBusy(
        operationName: String,
        entityId: String,
        maxAttempts: Int = 3,
        initialDelayMs: Long = 50L,
        block: suspend () -> DataResult<Boolean>,
    ): DataResult<Boolean> {
        var attempt = 1
        var delayMs = initialDelayMs
        while (true) {
            // Thrown exceptions are turned into DataResult.Error so the busy-text check can also
            // see exceptions thrown by the SQLite driver.
            val result = try {
                block()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine stops, rather than being
                // treated as a failed insert and retried.
                throw error
            } catch (error: Exception) {
                // A null exception message becomes the text "null", which never matches the busy
                // patterns and so is not retried.
                DataResult.Error(error.message.toString())
            }
            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    // Detection relies only on the message text, so an error whose wording differs
                    // from these two phrases is treated as a permanent failure.
                    val isBusy = result.message.contains("SQLITE_BUSY", ignoreCase = true) ||
                        result.message.contains("database is locked", ignoreCase = true)
                    // The attempt counter is checked before sleeping, so the last attempt never
                    // pays a delay that would lead to no further try.
                    if (isBusy && attempt < maxAttempts) {
                        delay(delayMs.toDuration(DurationUnit.MILLISECONDS))
                        attempt++
                        delayMs *= 2
                        continue
                    }
                    // The log is reached both for non-busy errors and for busy errors that used up
                    // every attempt.
                    Logger.logError(
                        "ProductMutationUseCase: $operationName failed after $attempt attempts [entityId=$entityId]: ${result.message}",
                    )
                    return result
                }
            }
        }
    }

    /**
     * Pushes a product already saved by createLocal to the remote repository and updates its local
     * sync state from the outcome. On success the remote copy is returned; on failure the error is
     * returned and the row is marked with the error message so a later sync can retry it.
     */
    override suspend fun syncCreateToRemote(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?
    ): DataResult<ProductDomain> {
        if (imageByte != null) {
            Logger.log(
                "create started [product=${productItem.id}, imageBytes=${imageByte?.size}]",
                tag = "ProductImage"
            )
        }
        // The image bytes are sent together with the product, so the remote repository handles the
        // upload and returns the stored image reference in remote.data.image.
        return when (val remote = productRepository.createProductItem(productItem, businessId, userId, imageByte)) {
            is DataResult.Success -> {
                if (imageByte != null) {
                    Logger.log(
                        "create done [product=${productItem.id}, image=${remote.data.image}]",
                        tag = "ProductImage"
                    )
                    // The cached file path is rebuilt from businessId and the product id, the same
                    // two values createLocal passed to saveProductImage.
                    val productImagePath = LocalProductImageStore.productImagePath(businessId, productItem.id).toString()

                    // The remote row replaces the local one so the local copy gets the uploaded
                    // image reference, while currentStock is kept from the local item so a stock
                    // value from the remote response cannot overwrite local stock.
                    productLocal.insertProduct(
                        remote.data.copy(currentStock = productItem.currentStock)
                    )

                    //delete local image stored here
                    LocalProductImageStore.delete(productImagePath)
                }
                // Marked synced on both the image and the no-image path, after the remote call has
                // succeeded.
                productLocal.markProductSynced(productItem.id)

                // Triggers a push so history rows queued by createLocal are sent without waiting
                // for the next scheduled sync.
                backgroundSyncManager.requestPushNow("product created")
                remote
            }

            is DataResult.Error -> {
                if (imageByte != null) {
                    Logger.log(
                        "create failed [product=${productItem.id}]: ${remote.message}",
                        tag = "ProductImage"
                    )
                }
                // The cached image file is kept on failure, so it is still available for a later
                // upload.
                productLocal.markProductSyncFailed(productItem.id, remote.message)
                remote
            }
        }
    }

    /**
     * Returns the product with currentStock replaced by the sum of its locally stored variants,
     * for example 3.0 and 4.5 giving 7.5. Products without variants, or whose variants cannot be
     * loaded, are returned unchanged; an empty variant list yields 0.0.
     */
    override suspend fun refreshVariantStock(productItem: ProductDomain): ProductDomain {
        if (!productItem.hasVariants) return productItem
        // A load error becomes null and falls into the early return, so the caller keeps the stock
        // it already had.
        val variants = when (val result = productVariantLocalRepository.getVariantsByProductId(productItem.id)) {
            is DataResult.Success -> result.data
            is DataResult.Error -> null
        } ?: return productItem
        return productItem.copy(
            currentStock = variants.sumOf { it.currentStock }
        )
    }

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
        // Captured before anything is saved, so a replaced cached image can still be found and
        // deleted below.
        val previousPending = currentProduct?.pendingImagePath
        // New image bytes are written to the local cache at once, so the photo survives even if
        // the remote update never happens.
        var pendingImagePath = imageByte?.let {
            LocalProductImageStore.saveProductImage(
                businessId = productItem.businessId,
                productId = productItem.id,
                imageBytes = it
            )
        }

        // True when the user chose an image reference the product already had elsewhere instead of
        // uploading bytes: no bytes, a non-null image, and an image different from the current
        // product's. In that case no cached upload is needed, so the pending path is cleared.
        val pickedExistingImage = imageByte == null &&
            productItem.image != null &&
            productItem.image != currentProduct?.image
        // Without new bytes and without a picked image, an earlier pending path is carried
        // forward, first from the incoming item and then from the current product, so an upload
        // that has not been sent yet is not lost.
        if (pickedExistingImage) {
            pendingImagePath = null
        } else if (pendingImagePath == null) {
            pendingImagePath = productItem.pendingImagePath ?: previousPending
        }

        // While an upload is pending, the image field keeps the current product's remote image, so
        // the row does not point at an image that has not been uploaded yet.
        val productToCache = if (pendingImagePath != null) {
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

        // The old cached file is deleted only when it is being replaced, by new bytes or by a
        // picked image, and only when its path differs from the new pending path, so the file in
        // use is never removed.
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
            // updateType may be null here; recordProductUpdate then derives it from currentProduct
            // or falls back to PRODUCT_MODIFIED.
            val update = recordProductUpdate(
                productToCache, currentProduct, previousQuantity,
                updateType, reason, operatorId.orEmpty()
            )
            return ProductUpdateOutcome.SavedOffline(update)
        }

        // Online: push product (image upload when newImageByte is present).
        return when (val updatedProductResult = productRepository.updateProductItem(
            productItem = productToCache,
            imageByte = imageByte,
            userId = operatorId.orEmpty(),
            updateType = updateType,
            reason = reason,
            lotNumber = lotNumber,
            expiresAt = expiresAt,
            trackUpdate = false
        )) {
            is DataResult.Error -> {
                // On remote failure the local row stays as saved above, including the pending
                // image, and is only marked failed with the error message.
                if (pendingImagePath != null) {
                    Logger.log(
                        "remote update failed, image stays pending [product=${productItem.id}]: ${updatedProductResult.message}",
                        "ProductImage"
                    )
                }
                // The history row is not written on this path, so the returned Error outcome
                // carries no update.
                productLocal.markProductSyncFailed(productItem.id, updatedProductResult.message)
                ProductUpdateOutcome.Error(updatedProductResult.message)
            }

            is DataResult.Success -> {
                // Resolved once here so the same type is both stored in the history row and
                // returned in the Success outcome.
                val resolvedUpdateType = updateType
                    ?: currentProduct?.let { resolvedUpdateTypeFor(productItem, it) }
                    ?: UpdateType.PRODUCT_MODIFIED

                // The remote response is the source of the saved row, but stock comes from the
                // locally edited item and the pending path is cleared because the upload has been
                // done.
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

                // Overwrites the unsynced row written earlier with the remote version.
                productLocal.insertProduct(savedProduct)
                // Uses productToCache's path, so a pending image carried over from an earlier edit
                // is also removed once the remote update succeeds.
                productToCache.pendingImagePath?.let { LocalProductImageStore.delete(it) }

                val update = recordProductUpdate(
                    savedProduct, currentProduct, previousQuantity,
                    resolvedUpdateType, reason, operatorId.orEmpty()
                )

                // A push is requested only for stock changes; a price-only or detail edit leaves
                // its history row for the regular background sync.
                if (update.quantityChange != 0.0) {
                    backgroundSyncManager.requestPushNow("product stock change")
                }
                // The mirror sync runs only after the remote update and the history row have both
                // been written.
                if (productItem.isRawMaterial) {
                    mirrorSync.sync(productItem, false)
                }

                ProductUpdateOutcome.Success(resolvedUpdateType, savedProduct, update)
            }
        }
    }

    /**
     * Saves the edited product and its history row locally without checking the network or calling
     * the remote repository, and always returns SavedOffline. No image handling is done on this
     * path.
     */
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
        // The insert result above is not checked, so the history row is written even if the
        // product insert failed.
        val update = recordProductUpdate(
            productItem,
            currentProduct,
            previousQuantity,
            updateType,
            reason,
            operatorId,
        )
        return ProductUpdateOutcome.SavedOffline(update)
    }

    /** Derives the [UpdateType] from what changed between the current and the updated product. */
    private fun resolvedUpdateTypeFor(updatedProduct: ProductDomain, currentProduct: ProductDomain): UpdateType {
        // Only buying and selling price count as a price change here; wholesale and reseller
        // prices are not compared.
        val priceChanged = updatedProduct.buyingPrice != currentProduct.buyingPrice ||
            updatedProduct.sellingPrice != currentProduct.sellingPrice
        // The delta is rounded before comparison, so tiny floating-point differences from
        // subtraction count as no quantity change.
        val quantityDelta = Quantity.round(updatedProduct.currentStock - currentProduct.currentStock)
        // Quantity wins over price: 10 to 12 gives QUANTITY_ADDED even if the price also changed;
        // 10 to 10 with a new selling price gives PRICE_UPDATED. The else branch is reached only
        // when the delta is neither zero, positive nor negative.
        return when {
            quantityDelta == 0.0 && priceChanged -> UpdateType.PRICE_UPDATED
            quantityDelta == 0.0 -> UpdateType.PRODUCT_MODIFIED
            quantityDelta > 0.0 -> UpdateType.QUANTITY_ADDED
            quantityDelta < 0.0 -> UpdateType.QUANTITY_USED
            else -> UpdateType.QUANTITY_UPDATED
        }
    }

    /**
     * Builds and stores one history row for a product edit and returns it, so callers can place it
     * in their outcome and check its quantityChange. Each call uses a random id, so repeated calls
     * always add new rows.
     */
    private suspend fun recordProductUpdate(
        productItem: ProductDomain,
        currentProduct: ProductDomain?,
        previousQuantity: Double?,
        updateType: UpdateType?,
        reason: String?,
        userId: String,
    ): ProductUpdateDomain {
        // An explicit type is used as given; otherwise the type is derived against currentProduct,
        // and without one the edit is recorded as PRODUCT_MODIFIED.
        val resolvedType = updateType
            ?: currentProduct?.let { resolvedUpdateTypeFor(productItem, it) }
            ?: UpdateType.PRODUCT_MODIFIED

        // With a previous quantity, record the delta from it; without one, the change is 0.0.
        val quantityChanged = previousQuantity?.let {
            // For example, a previous quantity of 8.0 and a current stock of 5.0 record -3.0.
            Quantity.round(productItem.currentStock - it)
        } ?: 0.0

        // A blank or whitespace-only reason is stored as null. The operator id fills both
        // userId and updatedBy.
        val productUpdate = ProductUpdateDomain(
            id = Uuid.random().toString(),
            businessId = productItem.businessId,
            productId = productItem.id,
            userId = userId,
            updatedBy = userId,
            name = productItem.name,
            quantityChange = quantityChanged,
            totalQuantity = productItem.currentStock,
            updateTime = OraClock.now(),
            createdAt = OraClock.now(),
            updateType = resolvedType,
            previousQuantity = previousQuantity,
            reason = reason?.trim()?.takeIf { it.isNotEmpty() },
        )

        // The insert result is not checked; the built row is returned either way.
        productUpdateLocalRepository.insertProductUpdateUnsynced(productUpdate)

        return productUpdate
    }

    /**
     * Soft-deletes a product locally and records the stock it held as removed. A missing product
     * or a service product still gets soft-deleted, but no history row is written.
     */
    override suspend fun deleteLocal(productItemId: String, operatorId: String): DataResult<Boolean> {
        // Look up before the delete so the stock record can still reference the quantity.
        val product = (productLocal.getProductById(productItemId) as? DataResult.Success)?.data
        // The same instant is used for the soft-delete time and both timestamps of the history
        // row, so they line up.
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
                    userId = operatorId,
                    updatedBy = operatorId,
                    name = product.name,
                    quantityChange = -product.currentStock,
                    totalQuantity = 0.0,
                    updateTime = deletedAt,
                    createdAt = deletedAt,
                    updateType = UpdateType.PRODUCT_DELETED,
                    previousQuantity = product.currentStock,
                    reason = "Product deleted",
                ),
            )
        }
        // The push is requested after any successful soft-delete, whether or not a history row was
        // written.
        if (result is DataResult.Success) backgroundSyncManager.requestPushNow("product deleted")
        return result
    }

    /**
     * Only the variant row is soft-deleted here; the parent's stock is not recomputed and no
     * history row is written.
     */
    override suspend fun softDeleteVariant(variantId: String): DataResult<Boolean> =
        productVariantLocalRepository.softDeleteVariant(variantId)

    /**
     * Saves edits to one variant locally, writes a history row against the parent product,
     * recomputes the parent's stock and requests a push. If the variant cannot be loaded, a blank
     * variant built from the ids serves as the old state, so the delta is measured from that blank
     * variant's stock.
     */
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
        // An empty attribute list on the incoming item keeps the stored attributes, so an edit
        // that does not send attributes does not wipe them.
        val attrs = variantItem.variantAttributes.ifEmpty { currentVariant.attributes }

        // The sku is always kept from the stored variant; stock, prices and barcode come from the
        // incoming item.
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
            updatedAt = OraClock.now().toString()
        )
        // Persist the updated variant
        val variantResult = productVariantLocalRepository.insertVariant(updatedVariant)
        // On a failed insert no history row, stock resync or push happens.
        if (variantResult !is DataResult.Success) return variantResult

        val now = OraClock.now()
        // The name comes from the parent in currentProducts when present, so history groups
        // variant changes under the parent product's name.
        val parentName = currentProducts.find { it.id == updatedVariant.parentProductId }?.name ?: variantItem.name
        // The delta is not rounded here, unlike the product paths that use Quantity.round. For
        // example, 5.0 to 3.0 gives -2.0.
        val delta = updatedVariant.currentStock - currentVariant.currentStock

        // All four prices are compared, so a wholesale-only change also counts as a price update.
        val priceChanged = (updatedVariant.buyingPrice != currentVariant.buyingPrice ||
                updatedVariant.sellingPrice != currentVariant.sellingPrice ||
                updatedVariant.wholesalePrice != currentVariant.wholesalePrice ||
                updatedVariant.resellerPrice != currentVariant.resellerPrice)

        // Quantity takes precedence: 5 to 3 with a new price is recorded as QUANTITY_USED, and
        // price alone gives PRICE_UPDATED.
        val effectiveUpdateType = updateType ?: when {
            delta > 0 -> UpdateType.QUANTITY_ADDED
            delta < 0 -> UpdateType.QUANTITY_USED
            priceChanged -> UpdateType.PRICE_UPDATED
            else -> UpdateType.PRODUCT_MODIFIED
        }

        productUpdateLocalRepository.insertProductUpdateUnsynced(
            ProductUpdateDomain(
                id = Uuid.random().toString(),
                businessId = updatedVariant.businessId,
                productId = updatedVariant.parentProductId,
                userId = operatorId.orEmpty(),
                name = parentName,
                quantityChange = delta,
                totalQuantity = updatedVariant.currentStock,
                createdAt = now,
                updateTime = now,
                updateType = effectiveUpdateType,
                previousQuantity = currentVariant.currentStock,
                reason = reason,
                variantId = updatedVariant.id,
                variantLabel = updatedVariant.variantLabel()
            )
        )

        // Keep the parent product's denormalized stock in sync
        resyncParentStockLocally(updatedVariant.parentProductId)
        // Requested after every successful variant update, including price-only edits.
        backgroundSyncManager.requestPushNow("variant updated")

        return variantResult
    }

    /**
     * Applies the given buying and/or selling price to every variant of one parent; a null
     * argument keeps each variant's own value. Runs locally only and writes no history rows.
     */
    override suspend fun bulkUpdateVariantPrices(
        parentProductId: String,
        buyingPrice: Double?,
        sellingPrice: Double?
    ): DataResult<Boolean> {
        // A failure to load the variants is returned directly, before anything is written.
        val variantsResult = productVariantLocalRepository.getVariantsByProductId(parentProductId)
        val variants = when (variantsResult) {
            is DataResult.Success -> variantsResult.data
            is DataResult.Error -> return variantsResult
        }

        val now = OraClock.now().toString()
        // Variants are written one at a time, and the loop stops at the first failed insert, so
        // variants written earlier in the loop keep their new prices.
        for (variant in variants) {
            val bp = buyingPrice ?: variant.buyingPrice
            val sp = sellingPrice ?: variant.sellingPrice
            val updated = variant.copy(
                buyingPrice = bp,
                sellingPrice = sp,
                updatedAt = now
            )
            val result = productVariantLocalRepository.insertVariant(updated)
            if (result !is DataResult.Success) return result
        }
        // Prices do not change stock, but the parent is still rewritten with a new lastUpdated as
        // part of the resync.
        resyncParentStockLocally(parentProductId)
        return DataResult.Success(true)
    }

    /**
     * Recomputes the parent product's [ProductDomain.currentStock] as the SUM of all its
     * child variants' stock and writes the updated parent row to the local store, flagged
     * as unsynced. Does nothing if the parent or its variants can't be loaded.
     */
    override suspend fun resyncParentStockLocally(parentProductId: String) {
        // Both loads use a safe cast, so any result other than Success ends the method without a
        // write.
        val parent = (productLocal.getProductById(parentProductId) as? DataResult.Success)?.data
            ?: return
        val variants = (productVariantLocalRepository.getVariantsByProductId(parentProductId) as? DataResult.Success)?.data
            ?: return

        // An empty variant list sums to 0.0 and zeroes the parent's stock. Variants holding 2.5
        // and 4.0 give 6.5. Unlike quantityChange, this sum is not passed through Quantity.round.
        val summedStock = variants.sumOf { it.currentStock }
        // The copy keeps every other parent field. Only stock and lastUpdated change.
        productLocal.insertProductUnsynced(
            parent.copy(
                currentStock = summedStock,
                lastUpdated = OraClock.now(),
            )
        )
    }

    /**
     * Writes a [ProductUpdateDomain] audit row for a change to a single variant's stock,
     * under the parent product's name and linked to the specific variant row.
     */
    @OptIn(ExperimentalUuidApi::class)
    override suspend fun recordVariantStockChange(
        variant: ProductVariantDomain,
        parentName: String,
        previousStock: Double,
        newStock: Double,
        updateType: UpdateType,
        reason: String,
        operatorId: String
    ): DataResult<Boolean> {
        // createdAt and updateTime share this one instant.
        val now = OraClock.now()
        // quantityChange is signed, so 10.0 to 7.0 records -3. productId takes the parent's id,
        // and operatorId fills both userId and updatedBy.
        return productUpdateLocalRepository.insertProductUpdateUnsynced(
            ProductUpdateDomain(
                id = Uuid.random().toString(),
                businessId = variant.businessId,
                productId = variant.parentProductId,
                userId = operatorId,
                updatedBy = operatorId,
                name = parentName,
                quantityChange = Quantity.round(newStock - previousStock),
                totalQuantity = newStock,
                createdAt = now,
                updateTime = now,
                updateType = updateType,
                previousQuantity = previousStock,
                reason = reason,
                variantId = variant.id,
                variantLabel = variant.variantLabel(),
            )
        )
    }

    /**
     * Applies pure local quantity/price changes from the category bulk editor —
     * no lifecycle, label, category or unit fields are ever part of
     * [changes]/accepted by this method by construction.
     */
    override suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
        currentProducts: List<ProductDomain>,
        operatorId: String
    ): BulkQuantityChangeOutcome {
        // Rows whose item is not a ProductDomain are dropped and do not count toward any total.
        val productChanges = changes.filter { it.item is ProductDomain }
        // With nothing to apply, the summary is all zeros and updatedProducts is null, so the
        // caller has no list to refresh.
        if (productChanges.isEmpty()) {
            return BulkQuantityChangeOutcome(
                CategoryBulkQuantitySaveSummary(0, 0, 0),
                null
            )
        }

        // One batch instant is used for every row, and it also feeds the deterministic history
        // ids, so each product or variant gets one id per batch.
        val now = OraClock.now()
        val failures = mutableListOf<String>()
        var successCount = 0
        var failedCount = 0
        // An in-memory copy of the product list is updated after each saved change, so later
        // changes in the same batch start from earlier results and the caller can refresh without
        // reloading.
        var updatedProducts = currentProducts
        var updated = false

        productChanges.forEach { change ->
            val product = change.item as ProductDomain
            val parentProductId = product.variantParentId

            if (parentProductId != null) {
                // Variant row: persist against the variant table and write an
                // associated ProductUpdate so the change appears in history.
                val existingVariant =
                    (productVariantLocalRepository.getVariantById(product.id) as? DataResult.Success)?.data
                        ?: ProductVariantDomain(
                            id = product.id,
                            parentProductId = parentProductId,
                            businessId = product.businessId,
                        )
                // A new quantity is rounded and then clamped at zero, so -2.0 becomes 0.0; a null
                // quantity keeps the stored stock.
                val nextQuantity = change.newQuantity
                    ?.let { Quantity.round(it).coerceAtLeast(0.0) }
                    ?: existingVariant.currentStock
                val nextVariant = existingVariant.copy(
                    currentStock = nextQuantity,
                    buyingPrice = change.newBuyingPrice ?: existingVariant.buyingPrice,
                    sellingPrice = change.newSellingPrice ?: existingVariant.sellingPrice,
                    wholesalePrice = change.newWholesalePrice ?: existingVariant.wholesalePrice,
                    resellerPrice = change.newResellerPrice ?: existingVariant.resellerPrice,
                    updatedAt = now.toString(),
                )
                // Each change is saved on its own, so one failure is counted and reported while
                // the other changes still go through.
                when (val variantResult = productVariantLocalRepository.insertVariant(nextVariant)) {
                    is DataResult.Success -> {
                        // The parent's name is looked up in the in-memory list; if the parent is
                        // not there, the variant's own name is used.
                        val parent = updatedProducts.firstOrNull { it.id == parentProductId }
                        val parentName = parent?.name ?: product.name
                        // This delta is not rounded, while the plain-product branch below rounds
                        // its delta.
                        val quantityDelta = nextVariant.currentStock - existingVariant.currentStock
                        val priceChanged =
                            nextVariant.buyingPrice != existingVariant.buyingPrice ||
                                nextVariant.sellingPrice != existingVariant.sellingPrice ||
                                nextVariant.wholesalePrice != existingVariant.wholesalePrice ||
                                nextVariant.resellerPrice != existingVariant.resellerPrice
                        val updateType = when {
                            quantityDelta > 0 -> UpdateType.QUANTITY_ADDED
                            quantityDelta < 0 -> UpdateType.QUANTITY_USED
                            priceChanged -> UpdateType.PRICE_UPDATED
                            else -> UpdateType.PRODUCT_MODIFIED
                        }
                        productUpdateLocalRepository.insertProductUpdateUnsynced(
                            ProductUpdateDomain(
                                id = deterministicUuid("stock-bulk", nextVariant.id, now.toEpochMilliseconds().toString()),
                                businessId = nextVariant.businessId,
                                productId = nextVariant.parentProductId,
                                userId = operatorId,
                                updatedBy = operatorId,
                                name = parentName,
                                quantityChange = quantityDelta,
                                totalQuantity = nextVariant.currentStock,
                                createdAt = now,
                                updateTime = now,
                                updateType = updateType,
                                previousQuantity = existingVariant.currentStock,
                                reason = "Category bulk edit",
                                variantId = nextVariant.id,
                                variantLabel = nextVariant.variantLabel(),
                            )
                        )
                        resyncParentStockLocally(nextVariant.parentProductId)
                        // Mirrors the resync in memory: the variant replaces its old entry in the
                        // parent's list, or is appended if absent, and the parent's stock becomes
                        // the sum. For example, variants at 2.0 and 3.0 with the first changed to
                        // 6.0 give the parent 9.0.
                        updatedProducts = updatedProducts.map { candidate ->
                            if (candidate.id != parentProductId) return@map candidate
                            val nextVariants = candidate.variants
                                .map { variant -> if (variant.id == nextVariant.id) nextVariant else variant }
                                .let { variants ->
                                    if (variants.any { it.id == nextVariant.id }) variants else variants + nextVariant
                                }
                            candidate.copy(
                                currentStock = nextVariants.sumOf { it.currentStock },
                                lastUpdated = now,
                                variants = nextVariants,
                            )
                        }
                        updated = true
                        successCount++
                    }
                    is DataResult.Error -> {
                        failedCount++
                        failures += "${product.name}: ${friendlyErrorMessage(variantResult.message)}"
                    }
                }
            } else {
                // Parent/plain product row: save locally through insertProductUnsynced.
                val existing = updatedProducts.firstOrNull { it.id == product.id } ?: product
                // Same clamping as the variant branch: a negative new quantity is stored as 0.0.
                val nextQuantity = change.newQuantity
                    ?.let { Quantity.round(it).coerceAtLeast(0.0) }
                    ?: existing.currentStock
                val nextProduct = existing.copy(
                    currentStock = nextQuantity,
                    buyingPrice = change.newBuyingPrice ?: existing.buyingPrice,
                    sellingPrice = change.newSellingPrice ?: existing.sellingPrice,
                    resellerPrice = change.newResellerPrice ?: existing.resellerPrice,
                    wholesalePrice = change.newWholesalePrice ?: existing.wholesalePrice,
                    lastUpdated = now
                )
                // Rounded, so a stock change of 5.0 to 5.0 records exactly 0.0 and is not classed
                // as a quantity change.
                val realDelta = Quantity.round(nextProduct.currentStock - existing.currentStock)
                val priceChanged =
                    nextProduct.buyingPrice != existing.buyingPrice ||
                        nextProduct.sellingPrice != existing.sellingPrice ||
                        nextProduct.wholesalePrice != existing.wholesalePrice ||
                        nextProduct.resellerPrice != existing.resellerPrice
                val updateType = when {
                    realDelta > 0 -> UpdateType.QUANTITY_ADDED
                    realDelta < 0 -> UpdateType.QUANTITY_USED
                    priceChanged -> UpdateType.PRICE_UPDATED
                    else -> UpdateType.PRODUCT_MODIFIED
                }
                // The history row is written only after the product row has been saved.
                when (val saved = productLocal.insertProductUnsynced(nextProduct)) {
                    is DataResult.Success -> {
                        productUpdateLocalRepository.insertProductUpdateUnsynced(
                            ProductUpdateDomain(
                                id = deterministicUuid("stock-bulk", nextProduct.id, now.toEpochMilliseconds().toString()),
                                businessId = nextProduct.businessId,
                                productId = nextProduct.id,
                                userId = operatorId,
                                updatedBy = operatorId,
                                name = nextProduct.name,
                                quantityChange = realDelta,
                                totalQuantity = nextProduct.currentStock,
                                createdAt = now,
                                updateTime = now,
                                updateType = updateType,
                                previousQuantity = existing.currentStock,
                                reason = "Category bulk edit",
                            )
                        )
                        // Replaces only the entry with the same id; a product not in the list
                        // stays absent from it even though it was saved.
                        updatedProducts = updatedProducts.map { candidate ->
                            if (candidate.id == nextProduct.id) nextProduct else candidate
                        }
                        updated = true
                        successCount++
                    }
                    is DataResult.Error -> {
                        failedCount++
                        failures += "${nextProduct.name}: ${friendlyErrorMessage(saved.message)}"
                    }
                }
            }
        }

        // totalChanges always equals successfulChanges plus failedChanges, and the product list is returned only when
        // at least one row was saved.
        return BulkQuantityChangeOutcome(
            summary = CategoryBulkQuantitySaveSummary(
                totalChanges = productChanges.size,
                successfulChanges = successCount,
                failedChanges = failedCount,
                failureMessages = failures,
            ),
            updatedProducts = if (updated) updatedProducts else null,
        )
    }

    /**
     * Stores the new variants in one batch and then writes a NEW_PRODUCT history row for each. The
     * returned result is that of the batch insert, and on failure no history row is written.
     */
    override suspend fun createMergedVariants(
        allNewVariants: List<ProductVariantDomain>,
        parentName: String,
        operatorId: String
    ): DataResult<Boolean> {
        val result = productVariantLocalRepository.insertVariants(allNewVariants)
        if (result is DataResult.Success) {
            recordVariantCreation(allNewVariants, parentName, operatorId)
        }
        return result
    }

    /**
     * Pushes the merged parent to the remote repository first and stores locally from the outcome.
     * trackUpdate is false, so no history row is created by this method.
     */
    override suspend fun syncMergedParent(
        updatedParent: ProductDomain,
        operatorId: String
    ): DataResult<Boolean> {
        // imageByte is null, so this call never uploads a photo for the parent.
        val parentUpdateResult = productRepository.updateProductItem(
            productItem = updatedParent,
            imageByte = null,
            userId = operatorId,
            updateType = UpdateType.PRODUCT_MODIFIED,
            reason = "Merged into variant product",
            trackUpdate = false
        )
        // On success the remote row is stored with the local stock kept. On failure the local
        // parent is saved and marked failed with the error message, so a later sync can retry it.
        when (parentUpdateResult) {
            is DataResult.Success -> {
                productLocal.insertProduct(
                    parentUpdateResult.data.copy(currentStock = updatedParent.currentStock),
                )
                return DataResult.Success(true)
            }
            is DataResult.Error -> {
                productLocal.insertProductUnsynced(updatedParent)
                productLocal.markProductSyncFailed(updatedParent.id, parentUpdateResult.message)
                return parentUpdateResult
            }
        }
    }

    /**
     * Writes one NEW_PRODUCT history row per variant under the parent's id and name, with
     * previousQuantity and totalQuantity both set to the starting stock and a zero change. Every
     * row shares one instant.
     */
    private suspend fun recordVariantCreation(
        variants: List<ProductVariantDomain>,
        parentName: String,
        operatorId: String
    ) {
        val now = OraClock.now()
        // Ids derive from the variant id with the same "stock-new" prefix that createLocal uses
        // for products, so recording the same variant again reuses its history id.
        variants.forEach { variant ->
            productUpdateLocalRepository.insertProductUpdateUnsynced(
                ProductUpdateDomain(
                    id = deterministicUuid("stock-new", variant.id),
                    businessId = variant.businessId,
                    productId = variant.parentProductId,
                    updatedBy = operatorId,
                    userId = operatorId,
                    name = parentName,
                    previousQuantity = variant.currentStock,
                    totalQuantity = variant.currentStock,
                    createdAt = now,
                    updateTime = now,
                    updateType = UpdateType.NEW_PRODUCT,
                    quantityChange = 0.0,
                    variantId = variant.id,
                    variantLabel = variant.variantLabel()
                )
            )
        }
    }
}
