/*
 * Reacts to the one-shot event in the return screen's UI state. A snackbar event shows its
 * message. An exchange-started event closes the order details sheet, requests the user's orders in
 * the catalog, selects the exchange order and switches to the catalog tab. The return screen model
 * is told to consume each handled event so it is not handled again.
 */
package com.garmenix.project.ui.screens.orders

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.ui.screens.catalog.CatalogAction
import com.garmenix.project.ui.screens.catalog.CatalogScreenModel
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.orders.returns.OrderReturnAction
import com.garmenix.project.ui.screens.orders.returns.OrderReturnEvent
import com.garmenix.project.ui.screens.orders.returns.OrderReturnScreenModel
import com.garmenix.project.ui.screens.orders.returns.OrderReturnUiState

internal suspend fun orderReturnEventEffect(
    returnScreenModel: OrderReturnScreenModel,
    returnSnackbarHostState: SnackbarHostState,
    orderScreenModel: OrderScreenModel,
    catalogScreenModel: CatalogScreenModel,
    tabNavigator: TabNavigator,
    returnState: State<OrderReturnUiState>,
) {
    // Binding the event to a val lets each branch smart-cast it and read its fields.
    when (val event = returnState.value.event) {
        is OrderReturnEvent.ShowSnackbar -> {
            // The event is consumed last because showSnackbar suspends until the snackbar is
            // dismissed, and consuming first would cancel it.
            returnSnackbarHostState.showSnackbar(event.message)
            returnScreenModel.onAction(OrderReturnAction.ConsumeEvent)
        }
        is OrderReturnEvent.ExchangeStarted -> {
            // This branch consumes the event first because none of its steps suspend.
            returnScreenModel.onAction(OrderReturnAction.ConsumeEvent)
            orderScreenModel.onAction(OrderAction.ToggleDetailsBottomSheet(false))
            catalogScreenModel.onAction(CatalogAction.FetchOrdersForUser(event.businessId, event.userId))
            catalogScreenModel.onAction(CatalogAction.SelectCustomer(event.exchangeOrderId))
            tabNavigator.current = CatalogTab
        }
        // With no pending event, nothing happens.
        null -> Unit
    }
}
