/*
 * Collects product update lists from a flow, shows each list in the screen state and saves every
 * update in the local repository.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import kotlinx.coroutines.flow.FlowCollector

internal class ProductUpdateHistoryCollector(
    private val screenModel: ProductScreenModel,
) : FlowCollector<List<ProductUpdateDomain>> {
    override suspend fun emit(value: List<ProductUpdateDomain>) {
        // The whole list replaces the shown updates, so an empty list clears them.
        screenModel.updateState {
            it.copy(
                productUpdates = value,
            )
        }
        // Cache each received update locally
        value.forEach {
            screenModel.productUpdateLocalRepository.insertProductUpdate(it)
        }
    }
}
