package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantityChange
import com.garmenix.project.ui.screens.inventory.CategoryBulkQuantitySaveSummary
import com.garmenix.project.ui.utils.BaseScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.json.JsonBuilder

class ProductScreenModel(
    private val mutationUseCase: ProductMutationUseCase,
) : BaseScreenModel<ProductUiState, ProductAction, ProductEvent>() {

    private var productObservationJob: Job? = null
    private var observedProductsBusinessId: String? = null
    private var productUpdatesObservationJob: Job? = null
    private var observedProductUpdatesBusinessId: String? = null

    /**
     * Applies stock-quantity changes for a whole category to the currently loaded products through the
     * mutation use case, publishes the updated products (if any) to the state and returns the
     * [CategoryBulkQuantitySaveSummary] of the save.
     */
    suspend fun applyBulkQuantityChanges(
        changes: List<CategoryBulkQuantityChange>,
    ): CategoryBulkQuantitySaveSummary {
        // The finally block always clears loading, even when the use case throws. The exception
        // still reaches the caller.
        setLoading(true)
        try {
            val businessId = getActiveOperatorId()
            // The state holds products as a flow, so this takes its first emitted list as the
            // current snapshot. If nothing is emitted, or the value is null, an empty list is used
            // instead.
            val products = state.value.productItemsList.firstOrNull().orEmpty()
            val applyResult = mutationUseCase.applyBulkQuantityChanges(
                changes = changes,
                products = products,
                businessId = businessId,
            )
            // A null updatedProducts leaves the state unchanged. Otherwise the new list replaces
            // the old one as a single-value flow.
            applyResult.updatedProducts?.let { updated ->
                updateState { copy(productItemsList = flowOf(updated)) }
            }
            return applyResult.summary
        } finally {
            setLoading(false)
        }
    }

    /**
     * Each job and its business id are cleared together, so a recorded id never outlives its
     * cancelled observation.
     */
    override fun onDispose() {
        super.onDispose()
        productUpdatesObservationJob?.cancel()
        productUpdatesObservationJob = null
        observedProductUpdatesBusinessId = null
        productObservationJob?.cancel()
        productObservationJob = null
        observedProductsBusinessId = null
    }

    /**
     * Extra JSON keys are ignored on decode, and properties left at their defaults are still
     * written on encode.
     */
    private val jsonConfig: JsonBuilder.() -> Unit = {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val selectImageUpdate: (ProductAction.SelectImage, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(showImageGallery = false, selectedImageUrl = action.imageUrl)
    }

    private val addBomItemUpdate: (ProductAction.AddBomItem, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = state.bomItems + action.item)
    }

    private val removeBomItemUpdate: (ProductAction.RemoveBomItem, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = state.bomItems - action.item)
    }

    private val replaceBomItemsUpdate: (ProductAction.UpdateBomItems, ProductUiState) -> ProductUiState = { action, state ->
        state.copy(bomItems = action.items)
    }

    private val clearErrorUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(errorMessage = null)
    }

    private val clearEventUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(event = null)
    }

    /**
     * Clears the selection together with the units, so no selection points into an old unit list.
     */
    private val observeSellingUnitsUpdate: (ProductUiState) -> ProductUiState = { state ->
        state.copy(selectedSellingUnit = null, sellingUnits = emptyList())
    }

    private fun setLoadingUpdate(isLoading: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(isLoading = isLoading, errorMessage = null)
    }

    /**
     * Clears loading and shows the same text both as errorMessage and as a snackbar event.
     */
    private fun handleErrorUpdate(friendly: String): (ProductUiState) -> ProductUiState =
        { state ->
            state.copy(
                isLoading = false,
                errorMessage = friendly,
                event = ProductEvent.ShowSnackbar(friendly),
            )
        }

    /**
     * Starting a save resets dismissAfterSave to false. Ending it keeps whatever value was set
     * during the save.
     */
    private fun setSavingUpdate(isSaving: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(
            isSaving = isSaving,
            dismissAfterSave = if (isSaving) false else state.dismissAfterSave,
            errorMessage = null,
        )
    }

    /**
     * Like handleErrorUpdate, but clears isSaving instead of isLoading.
     */
    private fun handleSaveErrorUpdate(friendly: String): (ProductUiState) -> ProductUiState = { state ->
        state.copy(
            isSaving = false,
            errorMessage = friendly,
            event = ProductEvent.ShowSnackbar(friendly),
        )
    }

    private fun emitSnackbarUpdate(message: String): (ProductUiState) -> ProductUiState = { state ->
        state.copy(event = ProductEvent.ShowSnackbar(message))
    }

    private fun updateBrowserPreferencesUpdate(
        updated: ProductBrowserPreferences,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(browserPreferences = updated)
    }

    private fun toggleImageGalleryUpdate(show: Boolean): (ProductUiState) -> ProductUiState = { state ->
        state.copy(showImageGallery = show)
    }

    /**
     * Toggles membership: a present id is removed and an absent one is added, so no id is added
     * twice.
     */
    private fun toggleProductExpandedUpdate(productId: String): (ProductUiState) -> ProductUiState = { state ->
        val currentExpanded = state.expandedProductIds
        val newExpanded = if (productId in currentExpanded) {
            currentExpanded - productId
        } else {
            currentExpanded + productId
        }
        state.copy(expandedProductIds = newExpanded)
    }

    private fun emitProductsToStateUpdate(
        productsWithVariants: List<com.garmenix.project.data.local.entities.ProductWithVariants>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(productsWithVariants), errorMessage = null)
    }

    /**
     * A null value drops the filter for that attribute. A non-null value sets it.
     */
    private fun setVariantFilterUpdate(
        value: String?,
        attribute: String,
    ): (ProductUiState) -> ProductUiState = { state ->
        val newFilter = if (value == null) {
            state.variantFilter - attribute
        } else {
            state.variantFilter + (attribute to value)
        }
        state.copy(variantFilter = newFilter)
    }

    private fun mergeProductsIntoVariantUpdate(
        refreshedProducts: List<com.garmenix.project.data.local.entities.ProductWithVariants>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(refreshedProducts))
    }

    private fun applyBulkQuantityChangesUpdate(
        products: List<com.garmenix.project.data.local.entities.ProductWithVariants>,
    ): (ProductUiState) -> ProductUiState = { state ->
        state.copy(productItemsList = flowOf(products))
    }
}
