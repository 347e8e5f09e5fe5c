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
import com.garmenix.project.domain.utils.deterministicUuid
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

class ProductMutationUseCaseImpl(
    private val productRepository: ProductRepository,
    private val productLocal: ProductLocalRepository,
    private val productVariantLocalRepository: ProductVariantLocalRepository,
    private val productUpdateLocalRepository: ProductUpdateLocalRepository,
    private val mirrorSync: ProductRawMaterialMirrorSync,
    private val networkMonitor: NetworkMonitor,
    private val backgroundSyncManager: BackgroundSyncManager,
) : ProductMutationUseCase {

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
                bytes = it,
            )
        }
        if (pendingImagePath != null) {
            Logger.log(
                "new product: saved pending image locally [product=${productItem.id}, path=$pendingImagePath]",
                "ProductImage",
            )
        }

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
        // If the parent row was not stored, the variants and the stock row are skipped, so neither
        // is written without its product.
        if (localResult !is DataResult.Success) return localResult

        if (preparedVariants.isNotEmpty()) {
            // A failed variant insert only skips recordVariantCreation. The returned result still
            // reflects the parent insert alone.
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
            val now = OraClock.now()
            // The row id is derived from the product id, with the current stock on both stock
            // fields and a 0.0 value in the last field.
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

        // Success here means only that the parent product row was written.
        return localResult
    }

    /**
     * Runs block up to maxAttempts times, retrying only when the error text mentions SQLITE_BUSY
     * or "database is locked". With the defaults that means waits of 50 ms and then 100 ms, so at
     * most three attempts.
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
            val result = try {
                block()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so a cancelled coroutine stops instead of being retried
                // or turned into an Error.
                throw error
            } catch (error: Exception) {
                // A null exception message becomes the text "null", which never matches the busy
                // checks, so it is not retried.
                DataResult.Error(error.message.toString())
            }
            when (result) {
                is DataResult.Success -> return result
                is DataResult.Error -> {
                    val isBusy = result.message.contains("SQLITE_BUSY", ignoreCase = true) ||
                        result.message.contains("database is locked", ignoreCase = true)
                    // Any other error, or a busy error on the last attempt, falls through to be
                    // logged and returned.
                    if (isBusy && attempt < maxAttempts) {
                        delay(delayMs.toDuration(DurationUnit.MILLISECONDS))
                        attempt++
                        delayMs *= 2
                        continue
                    }
                    Logger.logError(
                        "ProductMutationUseCase: $operationName failed after $attempt attempts [entityId=$entityId]: ${result.message}",
                    )
                    return result
                }
            }
        }
    }

}
