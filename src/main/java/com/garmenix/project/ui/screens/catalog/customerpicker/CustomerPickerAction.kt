/*
 * Lists every input the customer picker's screen model accepts: opening, searching, choosing,
 * skipping or creating a customer. Each one is routed through that model's onAction.
 */
package com.garmenix.project.ui.screens.catalog.customerpicker

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiAction

sealed interface CustomerPickerAction : UiAction {
    data class Observe(val businessId: String) : CustomerPickerAction

    /**
     * currentCustomerId preselects that customer, at once if it is already loaded or later when
     * the list arrives. orderId is read only in CHANGE mode.
     */
    data class Open(
        val businessId: String,
        val userId: String,
        val mode: CustomerPickerMode,
        val orderId: String? = null,
        val currentCustomerId: String? = null,
    ) : CustomerPickerAction

    data object Dismiss : CustomerPickerAction

    data class QueryChanged(val query: String) : CustomerPickerAction

    data class Select(val customer: CustomerDomain) : CustomerPickerAction

    data class SelectWithUsualItems(val customer: CustomerDomain) : CustomerPickerAction

    data object ClearSelection : CustomerPickerAction

    data object StartNewCustomer : CustomerPickerAction
    data class FormChanged(val form: CustomerForm) : CustomerPickerAction
    data object CancelNewCustomer : CustomerPickerAction
    data object SaveNewCustomer : CustomerPickerAction

    data object Skip : CustomerPickerAction

    /**
     * Clears the pending one-shot event from state after the screen has handled it.
     */
    data object ConsumeEvent : CustomerPickerAction
}
