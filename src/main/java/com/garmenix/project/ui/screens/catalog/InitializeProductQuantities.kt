/*
 * Sends the live product list to the catalog screen model to set up item quantities for the active
 * customer, and returns without acting when nothing can be set up.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.runtime.State

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.business.BusinessUiState

internal suspend fun initializeProductQuantities(
    catalogState: State<CatalogUiState>,
    businessState: State<BusinessUiState>,
    catalogScreenModel: CatalogScreenModel,
    liveProducts: State<List<ProductDomain>>
) {
    val stateForProductInit = catalogState.value
    if (stateForProductInit.activeCustomerId == null) {
        return
    }

    val customerIdForInit = stateForProductInit.activeCustomerId
    val currentBusinessIdForInit = businessState.value.businessId

    // The business ID is only checked, never passed on, and an empty product list also skips the
    // call.
    if (currentBusinessIdForInit == null || liveProducts.value.isEmpty()) {
        return
    }

    catalogScreenModel.onAction(
        CatalogAction.InitializeProductItemQuantities(
            customerIdForInit,
            liveProducts.value
        )
    )
}
