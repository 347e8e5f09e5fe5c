/*
 * Applies each subscription status to the screen model by storing its history window in days,
 * reflecting it in state, and restarting any active product update observation for the observed
 * business.
 */
package com.garmenix.project.ui.screens.inventory.product

import com.garmenix.project.domain.repositories.SubscriptionStatus
import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionStatusCollector(
    private val screenModel: ProductScreenModel,
) : FlowCollector<SubscriptionStatus> {
    override suspend fun emit(value: SubscriptionStatus) {
        val days = value.historyWindowDays
        screenModel.historyWindowDays = days
        screenModel.updateState {
            it.copy(
                isProductUpdatesLimited = days != null,
                productUpdatesHistoryWindowDays = days,
            )
        }
        // Re-subscribe with the new history window if updates are already being observed
        screenModel.observedProductUpdatesBusinessId?.let { observedBusinessId ->
            screenModel.observeProductUpdates(observedBusinessId)
        }
    }
}
