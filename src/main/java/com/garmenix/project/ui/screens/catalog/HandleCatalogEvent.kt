/*
 * Handles the one pending event held in the catalog UI state by either showing a snackbar or
 * opening the customer picker in CHANGE or START mode. Each branch tells the catalog screen model
 * to consume the event so it is not handled twice. Only the picker branches read the business
 * state and the user ID.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

import com.garmenix.project.ui.screens.business.BusinessUiState
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerAction
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerMode
import com.garmenix.project.ui.screens.catalog.customerpicker.CustomerPickerScreenModel

internal suspend fun handleCatalogEvent(
    catalogState: State<CatalogUiState>,
    businessState: State<BusinessUiState>,
    catalogScreenModel: CatalogScreenModel,
    snackbarHostState: SnackbarHostState,
    customerPickerScreenModel: CustomerPickerScreenModel,
    userId: String
) {
    // Returns at once when no event is pending, so calling this with an empty state does nothing.
    val event = catalogState.value.event ?: return

    when (event) {
        is CatalogEvent.ShowSnackbar -> {
            snackbarHostState.showSnackbar(
                message = event.message,
                duration = event.duration
            )
            // Consumed only after showSnackbar returns, which suspends until the snackbar is
            // dismissed or times out, so the event stays set while the message is visible.
            catalogScreenModel.onAction(CatalogAction.ConsumeEvent)
        }
        is CatalogEvent.PickCustomerForOrder -> {
            // Consumed before the business check, so the event is cleared even when no business ID
            // is set and the picker never opens.
            catalogScreenModel.onAction(CatalogAction.ConsumeEvent)
            val businessId = businessState.value.businessId ?: return
            customerPickerScreenModel.onAction(
                CustomerPickerAction.Open(
                    businessId = businessId,
                    userId = userId,
                    mode = CustomerPickerMode.CHANGE,
                    orderId = event.orderId,
                    currentCustomerId = event.currentCustomerId
                )
            )
        }
        // Matched without "is" because this event is a single object carrying no order or customer
        // IDs, so START mode opens with no order context.
        CatalogEvent.PickCustomerForNewOrder -> {
            catalogScreenModel.onAction(CatalogAction.ConsumeEvent)
            val businessId = businessState.value.businessId ?: return
            customerPickerScreenModel.onAction(
                CustomerPickerAction.Open(
                    businessId = businessId,
                    userId = userId,
                    mode = CustomerPickerMode.START
                )
            )
        }
    }
}
