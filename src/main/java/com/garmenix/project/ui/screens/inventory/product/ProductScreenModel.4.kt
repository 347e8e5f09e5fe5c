package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.analytics.AnalyticsEvent
import com.garmenix.project.analytics.AnalyticsTracker
import com.garmenix.project.data.NetworkMonitor
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
    private val mirrorSync: ProductRawMaterialMirrorSync,
    private val retryManager: RetryManager,
    private val networkMonitor: NetworkMonitor,
    private val analyticsTracker: AnalyticsTracker
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>(ProductUiState(), ProductEvent) {

    /**
     * Saves a new product: inserts it locally, then pushes it to the remote store when online.
     * Failures are queued with the retry manager.
     */
    private fun createProductItem(
        productItem: ProductDomain,
        businessId: String,
        userId: String,
        imageByte: ByteArray?
    ) {
        if (state.value.isSaving) {
            Logger.log(
                "ProductScreenModel: createProductItem SKIPPED — a save is already in flight " +
                        "[name=${productItem.name}]",
                "ProductScreenModel"
            )
            return
        }
        Logger.log(
            "ProductScreenModel: createProductItem START name=${productItem.name} id=${productItem.id}",
            "ProductScreenModel"
        )
        // NonCancellable lets the local insert and remote push finish even if the screen model
        // scope is cancelled, for example when the screen closes after dismissAfterSave.
        screenModelScope.launch(NonCancellable) {
            setSaving(true)
            try {
                // Variants are kept only when hasVariants is set, and each is stamped with this
                // product's id and the business id.
                val preparedVariants = if (productItem.hasVariants) {
                    productItem.variants.map { v ->
                        v.copy(
                            productId = productItem.id,
                            businessId = businessId
                        )
                    }
                } else emptyList()

                // The parent's stock is the total of its variants' stock.
                val localParent = if (preparedVariants.isNotEmpty()) {
                    // Example: variants with stock 3 and 5 give a parent stock of 8.
                    productItem.copy(currentStock = preparedVariants.sumOf { it.currentStock })
                } else {
                    productItem
                }
                when (val localResult =
                    mutationUseCase.createLocal(localParent, preparedVariants, userId, imageByte)
                ) {
                    is DataResult.Success -> {
                        analyticsTracker.track(
                            AnalyticsEvent.InventoryItemCreated(
                                category = productItem.categoryId ?: "",
                                hasVariants = productItem.hasVariants,
                                isExpense = productItem.isExpense
                            )
                        )
                        Logger.log(
                            "ProductScreenModel: createProductItem local insert SUCCESS " +
                                    "id=${localParent.id} -> dismissAfterSave=true",
                            "ProductScreenModel"
                        )
                        updateState {
                            copy(dismissAfterSave = true, lastSavedProduct = localParent)
                        }
                        // Saving is cleared once the local insert succeeds, so the remote push
                        // below runs after the form is already released.
                        setSaving(false)

                        refreshProductItems(businessId)
                    }

                    is DataResult.Error -> {
                        // The retry replays the whole create from the original productItem, so
                        // variants and parent stock are derived again.
                        retryManager.enqueue {
                            createProductItem(productItem, businessId, userId, imageByte)
                        }
                        handleSaveError(localResult.message)
                        return@launch
                    }
                }

                emitSnackbar("\"${productItem.name}\" created successfully")

                if (productItem.isRawMaterial) {
                    // This runs before the connectivity check, so the raw-material mirror is
                    // updated offline too.
                    mirrorSync.sync(localParent, isNew = true)
                }

                // When offline, the product stays local only, and this path queues no remote push.
                if (!networkMonitor.isConnected().value) return@launch

                when (val remoteResult =
                    mutationUseCase.syncCreateToRemote(localParent, businessId, userId, imageByte)) {
                    is DataResult.Success -> updateState {
                        copy(lastSavedProduct = remoteResult.data)
                    }

                    is DataResult.Error -> Unit
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is never treated as a save failure and queued for
                // retry.
                throw e
            } catch (e: Exception) {
                retryManager.enqueue {
                    createProductItem(productItem, businessId, userId, imageByte)
                }
                handleSaveError(e.message)
            }
        }
    }

}
