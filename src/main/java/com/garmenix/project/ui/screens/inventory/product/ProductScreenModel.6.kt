package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlin.time.Instant
import java.util.concurrent.CancellationException

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
    private val analyticsTracker: AnalyticsTracker,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>(ProductUiState()) {
    private var updateProductJob: Job? = null
    /**
     * Together with updateProductJob, this tracks the single update in flight. It is cleared in
     * finally, but only while it still names that job's product.
     */
    private var updatingProductId: String? = null

    // Refreshes stock, checks whether approval is needed, runs the update and reports the outcome
    private fun updateProductItem(
        productItem: ProductDomain,
        imageByte: ByteArray? = null,
        updateType: UpdateType? = null,
        reason: String? = null,
        requireApprovalForNegativeAdjustment: Boolean = false,
        lotNumber: String? = null,
        expiresAt: Instant? = null,
    ) {
        // Prevent duplicate concurrent updates for the same product
        if (updatingProductId == productItem.id && updateProductJob?.isActive == true) {
            Logger.log("ProductScreenModel: updateProductItem skipped — already updating [id=${productItem.id}]", tag = "ProductScreenModel")
            return
        }
        // Reaching here means the tracked job is for another product or is no longer active. A new
        // update replaces it.
        updateProductJob?.cancel()
        updatingProductId = productItem.id

        // NonCancellable detaches the job from the cancellation of screenModelScope
        updateProductJob = screenModelScope.launch(NonCancellable) {
            try {
                setLoading(true)
                // Reset first so observers see a fresh false-to-true change when this update
                // succeeds or is saved offline.
                updateState {
                    copy(
                        isProductUpdated = false,
                    )
                }

                // The approval check and the update both use the refreshed item, not the one
                // passed in.
                val refreshedProductItem = mutationUseCase.refreshVariantStock(productItem)
                // Only the first list in productItemsList is searched. The observed product is
                // used only if its id matches. If neither matches, previousQuantity is null.
                val currentProduct = state.value.productItemsList
                    .firstOrNull()
                    ?.find { it.id == refreshedProductItem.id }
                    ?: state.value.productItemObserved?.takeIf { it.id == refreshedProductItem.id }
                val previousQuantity = currentProduct?.currentStock

                val needsApproval = requiresApproval(
                    productItem = refreshedProductItem,
                    updateType = updateType,
                    reason = reason,
                    previousQuantity = previousQuantity,
                    requireApprovalForNegativeAdjustment = requireApprovalForNegativeAdjustment,
                )
                // No update runs here. The request is parked in state as pendingApprovalEvent.
                // Loading is cleared now because returning skips the outcome branches, though
                // finally still runs.
                if (needsApproval) {
                    setLoading(false)
                    updateState {
                        copy(
                            pendingApprovalEvent = ProductEvent.RequiresApproval(
                                productItemId = refreshedProductItem.id,
                                productItemName = refreshedProductItem.name,
                                businessId = refreshedProductItem.businessId,
                                previousQuantity = previousQuantity ?: 0.0,
                                newQuantity = refreshedProductItem.currentStock,
                                reason = reason ?: "",
                            ),
                        )
                    }
                    return@launch
                }

                val operatorId = getActiveOperatorId()
                if (imageByte != null) {
                    Logger.log("update started [product=${productItem.id}, imageBytes=${imageByte.size}]", tag = "ProductImage")
                }
                when (
                    val outcome = mutationUseCase.update(
                        productItem = refreshedProductItem,
                        currentProduct = currentProduct,
                        previousQuantity = previousQuantity,
                        imageByte = imageByte,
                        updateType = updateType,
                        reason = reason,
                        lotNumber = lotNumber,
                        expiresAt = expiresAt,
                        operatorId = operatorId,
                    )
                ) {
                    is ProductUpdateOutcome.Success -> {
                        analyticsTracker.track(AnalyticsEvent.InventoryItemUpdated(listOf("name", "price", "stock")))
                        if (updateType == UpdateType.QUANTITY_ADDED || updateType == UpdateType.QUANTITY_USED) {
                            // Only QUANTITY_ADDED maps to "in"; QUANTITY_USED maps to "out".
                            val direction = if (updateType == UpdateType.QUANTITY_ADDED) "in" else "out"
                            analyticsTracker.track(AnalyticsEvent.StockAdjusted(direction, reason ?: ""))
                        }
                        updateState {
                            copy(
                                isProductUpdated = true,
                                productUpdates = listOf(outcome.recordedUpdate) + productUpdates
                                    .filterNot { update -> update.id == outcome.recordedUpdate.id },
                            )
                        }
                        // The wording follows the update type actually applied, which can differ
                        // from the requested updateType.
                        val message = if (outcome.appliedUpdateType == UpdateType.PRICE_UPDATED) {
                            "Price for \"${productItem.name}\" updated successfully"
                        } else {
                            "Product \"${productItem.name}\" updated successfully"
                        }
                        emitSnackbar(message)
                        setLoading(false)
                    }

                    is ProductUpdateOutcome.SavedOffline -> {
                        updateState {
                            copy(
                                isProductUpdated = true,
                                productUpdates = listOf(outcome.recordedUpdate) + productUpdates
                                    .filterNot { update -> update.id == outcome.recordedUpdate.id },
                            )
                        }
                        emitSnackbar("\"${productItem.name}\" saved offline — will sync when reconnected")
                        setLoading(false)
                    }

                    is ProductUpdateOutcome.Error -> {
                        handleError(outcome.message)
                    }
                }
            } catch (e: CancellationException) {
                if (imageByte != null) {
                    Logger.log("update cancelled before finishing [product=${productItem.id}]: ${e.message}", tag = "ProductImage")
                }
                // Rethrow so cancellation propagates. This catch must stay before catch Exception,
                // or cancellation would be reported through handleError.
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // A newer call for a different product may already have set the id. Clearing it
                // then would remove that job's duplicate guard.
                if (updatingProductId == productItem.id) updatingProductId = null
            }
        }
    }

}
