package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.domain.models.supabase.inventory.UpdateType
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    private fun updateVariantItem(
        variantItem: ProductDomain,
        updateType: UpdateType,
        reason: String?
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                // Reads only the first emission of productItemsList; if the flow ends without one,
                // the update runs against an empty list.
                val currentProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
                val activeOperatorId = getActiveOperatorId()

                when (val result = mutationUseCase.updateVariant(
                    variantItem = variantItem,
                    currentProducts = currentProducts,
                    updateType = updateType,
                    reason = reason,
                    activeOperatorId = activeOperatorId
                )) {
                    is DataResult.Success -> {
                        fetchProductItems(variantItem.businessId)
                    }

                    is DataResult.Error -> {
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling screenModelScope ends the coroutine instead of being
                // reported through handleError as a failure.
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Clears loading on success, error and cancellation alike.
                setLoading(false)
            }
        }
    }

    private fun bulkUpdateVariantPrices(
        parentProductId: String,
        businessId: String,
        buyingPrice: Double?,
        sellingPrice: Double?
    ) {
        screenModelScope.launch {
            setLoading(true)
            try {
                when (val result = mutationUseCase.bulkUpdateVariantPrices(
                    parentProductId = parentProductId,
                    buyingPrice = buyingPrice,
                    sellingPrice = sellingPrice
                )) {
                    is DataResult.Success -> {
                        fetchProductItems(businessId)
                    }

                    is DataResult.Error -> {
                        handleError(result.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                setLoading(false)
            }
        }
    }

    private fun revertProductCorrection(update: ProductUpdateDomain) {
        // With no previous quantity there is nothing to restore, so no coroutine is launched.
        val prev = update.previousQuantity ?: return
        screenModelScope.launch {
            val currentProducts = state.value.productItemsList.firstOrNull() ?: emptyList()
            // If the product is no longer in the current list, the revert is silently dropped.
            val product = currentProducts.firstOrNull { it.id == update.productId } ?: return@launch

            val reverted = product.copy(
                quantity = prev,
                updatedAt = OraClock.now()
            )
            updateProductItem(
                productItem = reverted,
                imageByte = null,
                updateType = UpdateType.QUANTITY_UPDATED,
                reason = "Owner reverted correction" + (update.reason?.takeIf { it.isNotBlank() }?.let { ": $it" } ?: ""),
                requireApprovalForNegativeAdjustment = false,
                lotNumber = null,
                expiresAt = null
            )
        }
    }
}
