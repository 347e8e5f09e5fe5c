package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.Logger
import com.garmenix.project.data.RetryManager
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlin.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val productObserver: ProductObserver,
    private val fetchGateway: ProductFetchGateway,
    private val productLocal: ProductLocalRepository,
    private val retryManager: RetryManager,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    private var productObservationJob: Job? = null
    private var observedProductsBusinessId: String? = null
    private var lastObservedProducts: List<ProductDomain>? = null

    internal fun fetchProductItems(businessId: String) {
        // An active observation for the same business is kept rather than restarted, so repeated
        // calls never stack duplicate collectors.
        if (productObservationJob?.isActive == true && observedProductsBusinessId == businessId) return
        productObservationJob?.cancel()
        observedProductsBusinessId = businessId
        productObservationJob = screenModelScope.launch {
            setLoading(true)
            try {
                productObserver.observe(businessId).collect { localProducts ->
                    emitProductsToState(localProducts, businessId)
                }
            } catch (e: CancellationException) {
                // Cleared so a later call for this business is not skipped by the guard above.
                observedProductsBusinessId = null
                // Rethrown because CancellationException is an Exception; otherwise the handler
                // below would swallow cancellation and enqueue a retry.
                throw e
            } catch (e: Exception) {
                observedProductsBusinessId = null
                // The retry re-enters this method, and the guard lets it through because the id
                // was just cleared.
                retryManager.enqueue { fetchProductItems(businessId) }
                handleError("Failed to load products:${e.message}", "fetchProductItems")
            }
        }
    }

    private fun fetchProductItem(productId: String) {
        screenModelScope.launch {
            when (val local = productLocal.getProductById(productId)) {
                is DataResult.Success -> updateState { it.copy(product = local.data) }
                is DataResult.Error ->
                    Logger.logError(
                        "ProductScreenModel: fetchProductItem($productId) failed: ${local.message}",
                        null,
                    )
            }
        }
    }

    internal suspend fun emitProductsToState(products: List<ProductDomain>, businessId: String) {
        lastObservedProducts = products
        val attrTypes = state.value.variantAttributeTypes
        // Hydration uses the attribute types in state at the moment of each emission.
        val productsWithVariants = fetchGateway.hydrateWithVariants(products, businessId, attrTypes)
        // Every emission clears both loading and any earlier error.
        updateState { it.copy(products = productsWithVariants, isLoading = false, error = null) }
    }

    /** Re-reads local products and re-hydrates them with variants; does nothing when none are stored. */
    private suspend fun refreshProductItems(businessId: String) {
        val localProducts = fetchGateway.getLocalProducts(businessId)
        if (localProducts.isEmpty()) return
        emitProductsToState(localProducts, businessId)
    }

    private fun updateInventoryItem(
        item: ProductDomain,
        imageByte: ByteArray?,
        updateType: UpdateType,
        reason: String?,
        requireApprovalForNegativeAdjustment: Boolean,
        lotNumber: String?,
        expiresAt: Instant?,
    ) {
        // Variants take a separate path that receives no image, approval flag, lot number or
        // expiry.
        if (item.variantParentId != null) {
            updateVariantItem(item, updateType, reason)
        } else updateProductItem(
            item,
            imageByte,
            updateType,
            reason,
            requireApprovalForNegativeAdjustment,
            lotNumber,
            expiresAt,
        )
    }

    /**
     * Example: previous 10, current stock 7, reason "damaged" gives true; with a blank reason or
     * no previous quantity it gives false.
     */
    private fun requiresApproval(
        productItem: ProductDomain,
        updateType: UpdateType,
        reason: String?,
        previousQuantity: Double?,
        requireApprovalForNegativeAdjustment: Boolean,
    ) =
        (requireApprovalForNegativeAdjustment &&
            updateType == UpdateType.QUANTITY_UPDATED &&
            previousQuantity != null) && productItem.currentStock < previousQuantity && !reason.isNullOrBlank()
}
