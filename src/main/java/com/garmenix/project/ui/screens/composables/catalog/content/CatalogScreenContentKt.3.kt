package com.garmenix.project.ui.screens.composables.catalog.content

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garmenix.project.domain.models.PriceTier
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.catalog.CatalogUiState

// This file holds one part of the catalog screen content. It builds the top bar's
// callbacks and state and passes them to the catalog top bar.
@Composable
private fun catalogScreenContentLambda38_4(
    catalogState: CatalogUiState,
    businessType: BusinessType?,
    isLargeScreen: Boolean,
    selectedFlow: FacetFlowDomain?,
    categoryPath: List<CategoryBreadcrumbItem>,
    currentOrder: OrderDomain?,
    currentOrderHasItems: Boolean,
    canSwitchItemType: Boolean,
    currentUserId: String?,
    businessId: String?,
    catalogScreenModel: CatalogScreenModel,
    printerStatusButton: @Composable () -> Unit,
    showServices: MutableState<Boolean>,
    searchExpanded: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    pendingPriceTierChange: MutableState<PriceTier?>,
    showBarcodeScanner: MutableState<Boolean>,
) {
    // State values are read here, so changing any of them recomposes the top bar. Typing only
    // updates the local query, and the model receives it only on submit. The services toggle sets
    // the local flag and the model's facet flow together: on is SERVICE, off is PRODUCT, so the
    // switch and the listing stay in step. Choosing a price tier only stores it as pending and
    // does not call the model.
    CatalogContentTopBar(
        state = catalogState,
        businessType = businessType,
        isLargeScreen = isLargeScreen,
        facetFlow = selectedFlow,
        categoryPath = categoryPath,
        showServices = showServices.value,
        searchExpanded = searchExpanded.value,
        onSearchExpandedChange = { value -> searchExpanded.value = value },
        searchQuery = searchQuery.value,
        onSearchQueryChange = { searchQuery.value = it },
        currentOrder = currentOrder,
        currentOrderHasItems = currentOrderHasItems,
        canSwitchItemType = canSwitchItemType,
        currentUserId = currentUserId,
        businessId = businessId,
        onSearchSubmit = catalogScreenModel::setSearchQuery,
        onCategorySelect = { catalogScreenModel.selectCategoryBreadcrumb(it.id, it.level) },
        onProductSelect = { catalogScreenModel.goToProductDetails(it.productVariantId) },
        onServicesChange = { enabled ->
            showServices.value = enabled
            catalogScreenModel.setFacetFlow(
                if (enabled) FacetFlowDomain.SERVICE else FacetFlowDomain.PRODUCT,
            )
        },
        onPriceTierSelect = { pendingPriceTierChange.value = it },
        onBarcodeScannerOpen = { showBarcodeScanner.value = true },
        printerStatusButton = printerStatusButton,
    )
}
