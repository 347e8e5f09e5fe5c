/*
 * Handles the customer picker's pending event by starting a new order, with or without the
 * customer's usual items, by reassigning an existing order's customer, or by showing a message. It
 * reads the event and the regular orders from the given states and calls into the catalog and
 * regular-orders models. Every handled event is then consumed.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerEvent
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersAction
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersUiState

internal suspend fun customerPickerEventEffect(
    startOrderFor: (
        customer: CustomerDomain?,
        regularItems: List<RegularOrderItemDomain>,
        sessionId: String?,
    ) -> Int,
    regularOrdersScreenModel: CatalogRegularOrdersScreenModel,
    snackbarHostState: SnackbarHostState,
    usualItemsMessage: (customerName: String, missingItemCount: Int) -> String,
    customerPickerScreenModel: CustomerPickerScreenModel,
    catalogScreenModel: CatalogScreenModel,
    customerPickerState: State<CustomerPickerUiState>,
    regularOrdersState: State<CatalogRegularOrdersUiState>,
) {
    when (val event = customerPickerState.value.event) {
        is CustomerPickerEvent.StartOrder -> {
            // Finds the customer's regular order by customerId; this is null when the event has no
            // customer or that customer has no regular order.
            val regular = event.customer?.let {
                regularOrdersState.value.byCustomer[it.customerId]
            }
            // Usual items are added only when they were requested and a regular order was found.
            // For example, if withUsualItems is true but no regular order exists, the else branch
            // starts an empty order.
            if (event.withUsualItems && regular != null && event.customer != null) {
                // The returned count goes to usualItemsMessage as the missing item count, and the
                // regular order is then marked started by its id.
                val missing = startOrderFor(event.customer, regular.items, null)
                regularOrdersScreenModel.onAction(
                    CatalogRegularOrdersAction.MarkStarted(regular.id),
                )
                snackbarHostState.showSnackbar(
                    usualItemsMessage(event.customer.fullName, missing),
                )
            } else {
                startOrderFor(event.customer, emptyList(), null)
                event.message?.let { snackbarHostState.showSnackbar(it) }
            }
            // showSnackbar suspends until the snackbar is dismissed, so the event is consumed only
            // after any message has gone away.
            customerPickerScreenModel.onAction(CustomerPickerAction.ConsumeEvent)
        }
        is CustomerPickerEvent.ChangeOrderCustomer -> {
            catalogScreenModel.onAction(
                CatalogAction.SetOrderCustomer(event.orderId, event.customer),
            )
            event.message?.let { snackbarHostState.showSnackbar(it) }
            customerPickerScreenModel.onAction(CustomerPickerAction.ConsumeEvent)
        }
        is CustomerPickerEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(event.message)
            customerPickerScreenModel.onAction(CustomerPickerAction.ConsumeEvent)
        }
        // With no pending event, nothing is done and nothing is consumed.
        null -> Unit
    }
}
