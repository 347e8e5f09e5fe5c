/*
 * Collects product lists from a flow, clears the loading flag on the first list, then hands each
 * list and the business id to the screen model.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import kotlinx.coroutines.flow.FlowCollector

internal class ProductItemsCollector(
    private val screenModel: ProductScreenModel,
    private val businessId: String,
) : FlowCollector<List<ProductDomain>> {
    override suspend fun emit(value: List<ProductDomain>) {
        // Checking first skips a state update on later emissions once loading is already false.
        if (screenModel.state.value.isLoading) screenModel.updateState { copy(isLoading = false) }
        screenModel.emitProductsToState(value, businessId)
    }
}
