/*
 * Events the catalog screen emits through UiEvent: a snackbar message, which defaults to short
 * duration, a request to pick a customer for a new order, or a request to pick one for an existing
 * order given its current customer id.
 */
package com.garmenix.project.ui.screens.catalog

import androidx.compose.material3.SnackbarDuration
import com.garmenix.project.ui.utils.UiEvent

sealed interface CatalogEvent : UiEvent {
    data class ShowSnackbar(
        val message: String,
        val duration: SnackbarDuration = SnackbarDuration.Short
    ) : CatalogEvent

    data object PickCustomerForNewOrder : CatalogEvent

    data class PickCustomerForOrder(
        val orderId: String,
        val currentCustomerId: String?
    ) : CatalogEvent
}
