/*
 * Acts on a pending AutoStart event from the regular-orders model. It waits until products are
 * loaded and the event's customer appears among the picker's customers. Then it consumes the
 * event, starts the order with the regular order's items and the event's order id, marks that
 * regular order started, and shows a snackbar. If either precondition fails, it returns with the
 * event still pending, so a later call can retry. The Int returned by startOrderFor is not used
 * here.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersAction
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersEvent
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersUiState

internal suspend fun catalogRegularOrdersAutoStart(
    regularOrdersScreenModel: CatalogRegularOrdersScreenModel,
    startOrderFor: (CustomerDomain, List<RegularOrderItemDomain>, String) -> Int,
    snackbarHostState: SnackbarHostState,
    regularOrdersState: State<CatalogRegularOrdersUiState>,
    liveProducts: State<List<ProductDomain>>,
    customerPickerState: State<CustomerPickerUiState>
) {
    when (val event = regularOrdersState.value.event) {
        is CatalogRegularOrdersEvent.AutoStart -> {
            // Returning here happens before ConsumeEvent, so the AutoStart event is kept for a
            // later attempt.
            if (liveProducts.value.isEmpty()) return
            val customer = customerPickerState.value.customers
                .firstOrNull { it.customerId == event.regularOrder.customerId }
                ?: return

            // The event is consumed before the order is started and before the snackbar suspends.
            regularOrdersScreenModel.onAction(CatalogRegularOrdersAction.ConsumeEvent)
            startOrderFor(customer, event.regularOrder.items, event.orderId)
            regularOrdersScreenModel.onAction(
                CatalogRegularOrdersAction.MarkStarted(event.regularOrder.id)
            )

            // showSnackbar suspends until the snackbar is dismissed or times out, so this function
            // does not return before then.
            snackbarHostState.showSnackbar(
                "${customer.fullName}'s regular order is ready to check out"
            )
        }

        // A null event means nothing is pending.
        null -> Unit
    }
}
