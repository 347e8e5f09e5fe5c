/*
 * Turns a pending customer-order request from the router into a started order. It waits for loaded
 * products and a matching customer, then consumes the router's request and starts the order with
 * the request's items and optional order id. If the request names a regular order, that order is
 * marked started. A snackbar then reports the customer's name and the count returned by
 * startOrderFor.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.RegularOrderItemDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductDomain
import com.garmenix.project.domain.services.CustomerOrderRouter
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerUiState
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersAction
import com.garmenix.project.ui.screens.catalog.regular.CatalogRegularOrdersScreenModel

internal suspend fun catalogUsualItemsEffect(
    orderRouter: CustomerOrderRouter,
    startOrderFor: (CustomerDomain, List<RegularOrderItemDomain>, String?) -> Int,
    snackbarHostState: SnackbarHostState,
    usualItemsMessage: (String, Int) -> String,
    pendingCustomerOrder: State<CustomerOrderStart?>,
    liveProducts: State<List<ProductDomain>>,
    customerPickerState: State<CustomerPickerUiState>,
    regularOrdersScreenModel: CatalogRegularOrdersScreenModel
) {
    // A null request means nothing is queued, so there is nothing to do.
    val request = pendingCustomerOrder.value ?: return
    // With no products yet, the request stays in the router for a later call.
    if (liveProducts.value.isEmpty()) return

    // If the customer cannot be found, leave the pending request untouched.
    val customer = customerPickerState.value.customers
        .firstOrNull { it.customerId == request.customerId } ?: return

    orderRouter.consume()
    // The returned count feeds the message. For example, a return of 2 produces
    // usualItemsMessage(fullName, 2).
    val missingItems = startOrderFor(customer, request.items, request.orderId)
    // Requests without a regular order id skip MarkStarted.
    request.regularOrderId?.let { regularOrderId ->
        regularOrdersScreenModel.onAction(CatalogRegularOrdersAction.MarkStarted(regularOrderId))
    }

    snackbarHostState.showSnackbar(
        usualItemsMessage(customer.fullName, missingItems)
    )
}
