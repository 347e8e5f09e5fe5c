/*
 * Requests product loading for the restock builder once a business is known, passing the screen's
 * product ids and its low-stock preselection flag.
 */
package com.garmenix.project.ui.screens.inventory.restock

import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.business.BusinessUiState

internal class ContentLoadProducts(
    private val businessState: State<BusinessUiState>,
    private val screenModel: RestockBuilderScreenModel,
    private val screen: RestockBuilderScreen
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        val bid = businessState.value.businessId
        // While the business id is null, no action is sent and the products stay unloaded.
        if (bid != null) {
            screenModel.onAction(
                RestockBuilderAction.LoadProducts(
                    screen.productIds, bid, screen.preselectLowStock
                )
            )
        }
    }
}
