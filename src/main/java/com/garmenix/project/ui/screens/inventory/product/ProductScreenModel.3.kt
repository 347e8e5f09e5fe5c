package com.garmenix.project.ui.screens.inventory.product

import cafe.adriel.voyager.core.model.screenModelScope
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.repositories.sqldelight.ProductLocalRepository
import com.garmenix.project.domain.utils.DataResult
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ProductScreenModel(
    private val productLocal: ProductLocalRepository,
    private val fetchGateway: ProductFetchGateway,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    private fun fetchAvailableImages(businessId: String) {
        screenModelScope.launch {
            try {
                when (val res = fetchGateway.fetchAllProductImages(businessId = businessId)) {
                    is DataResult.Success<List<ProductDomain>> -> {
                        updateState {
                            it.copy(productImages = res.data)
                        }
                    }

                    is DataResult.Error -> {
                        handleError("Failed to load images: ${res.message}")
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling screenModelScope is not caught below
                // and reported as an image load error.
                throw e
            } catch (e: Exception) {
                handleError("Failed to load images: ${e.message}")
            }
        }
    }

    /**
     * Collects distinct product images for the gallery via local SQL storage.
     */
    private fun observeProductImagesRealtime(businessId: String) {
        productLocal.observeProductsByBusinessId(businessId)
            .onEach { products ->
                updateState {
                    // Products without an image are dropped, and repeated image values collapse to
                    // one entry.
                    it.copy(
                        productImages = products
                            .mapNotNull { p -> p.image }
                            .distinct()
                    )
                }
            }.launchIn(screenModelScope)
    }

    /**
     * Toggle image gallery visibility
     *
     * When opening, starts a realtime subscription scoped to [businessId].
     */
    private fun toggleImageGallery(show: Boolean, businessId: String) {
        updateState { state -> state.copy(isImageGalleryVisible = show) }
        // A subscription is started only when the gallery opens. Closing it only hides the
        // gallery.
        if (show) observeProductImagesRealtime(businessId)
    }

    /**
     * Expands the given product card, or collapses it if it is already expanded.
     */
    private fun toggleProductExpanded(productId: String) {
        // Tapping the card that is already expanded clears the id, so at most one card is expanded
        // at a time.
        updateState { state ->
            state.copy(
                expandedProductId = if (state.expandedProductId == productId) null else productId
            )
        }
    }

    /**
     * Toggles a card's favorite flag optimistically and persists to
     * the local SQL store.
     *
     * If the local write fails, the UI value rolls back to the original.
     */
    private fun toggleFavorite(productId: String) {
        screenModelScope.launch {
            // Only the first emission of the current list is read. A missing emission gives an
            // empty list, so an unknown id returns without changing anything.
            val allProducts = state.value.productItemsList.firstOrNull().orEmpty()
            val product = allProducts.firstOrNull { it.id == productId } ?: return@launch
            val newValue = !product.isFavorite

            // Optimistic update
            updateState {
                // The flow is replaced by a single-value flowOf built from the snapshot read
                // above.
                it.copy(productItemsList = flowOf(
                    allProducts.map { p ->
                        if (p.id == productId) p.copy(isFavorite = newValue) else p
                    }
                ))
            }

            when (val result = productLocal.updateProductFavorite(productId = productId, isFavorite = newValue)) {
                is DataResult.Success -> Unit // value already applied optimistically
                is DataResult.Error -> {
                    // Roll back on failure
                    handleError("Failed to update favorite:${result.message}")
                    // The rollback rebuilds from that same snapshot, with this product's flag set
                    // back to its value before the toggle.
                    updateState {
                        it.copy(productItemsList = flowOf(
                            allProducts.map { p ->
                                if (p.id == productId) p.copy(isFavorite = product.isFavorite) else p
                            }
                        ))
                    }
                }
            }
        }
    }

    /**
     * Mute or unmute stock alerts for one product until the operator changes
     * stock, then persist to local SQL and surface a contextual snackbar.
     */
    private fun setStockAlertsMuted(productId: String, productName: String, muted: Boolean) {
        screenModelScope.launch {
            // Both outcomes end in a snackbar. On failure the message only says the update did not
            // go through.
            val message = when (productLocal.updateProductStockAlertsMuted(productId, muted)) {
                is DataResult.Success -> {
                    if (muted) "Stock alerts muted for $productName until you restock"
                    else "Stock alerts back on for $productName"
                }
                is DataResult.Error -> "Couldn't update stock alerts for $productName"
            }
            updateState { it.copy(snackbarEvent = ProductEvent.ShowSnackbar(message)) }
        }
    }
}
