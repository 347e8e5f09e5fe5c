package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>(
    initialState = ProductUiState()
) {

    private fun deleteVariantItem(variantId: String, businessId: String) {
        screenModelScope.launch {
            setLoading(true)
            try {
                val result = mutationUseCase.softDeleteVariant(variantId)
                when (result) {
                    is DataResult.Success -> {
                        // Reads only the first list the flow emits; with no emission the update
                        // works on an empty list.
                        val productsBefore = state.value.productItemsList.firstOrNull().orEmpty()

                        val affectedProductId = productsBefore
                            .firstOrNull { product -> product.variants.any { it.id == variantId } }
                            ?.id

                        // Drop the deleted variant and recompute the parent's stock from what remains
                        val updatedProductsList = productsBefore.map { product ->
                            if (product.variants.any { it.id == variantId }) {
                                val updatedVariants = product.variants.filterNot { it.id == variantId }
                                // Parent stock becomes the sum of the remaining variants, e.g. 3
                                // and 5 give 8; with no variants left it is 0.
                                product.copy(
                                    variants = updatedVariants,
                                    currentStock = updatedVariants.sumOf { it.currentStock }
                                )
                            } else {
                                product
                            }
                        }

                        updateState { current ->
                            current.copy(
                                productItemsList = flowOf(updatedProductsList)
                            )
                        }

                        affectedProductId?.let { productId ->
                            mutationUseCase.resyncParentStockLocally(productId)
                        }
                    }

                    is DataResult.Error -> handleError(result.message)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops and it is not reported
                // through handleError like a failure.
                throw e
            } catch (e: Exception) {
                handleError(e.message)
            } finally {
                // Clears loading on success, error and cancellation alike.
                setLoading(false)
            }
        }
    }
}
