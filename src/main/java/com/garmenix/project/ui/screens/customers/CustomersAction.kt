/*
 * Sealed set of UI actions for the customers screen, all implementing UiAction. They cover
 * starting with business and user ids, search text and search mode, the chosen filter, a nullable
 * customer selection, dismissing a suggestion, the add-customer form, and consuming an event.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiAction

sealed interface CustomersAction : UiAction {
    data class Start(val businessId: String, val userId: String) : CustomersAction
    data class SetQuery(val query: String) : CustomersAction
    data class SetSearching(val searching: Boolean) : CustomersAction
    data class SetFilter(val filter: CustomerFilter) : CustomersAction
    data class Select(val customerId: String?) : CustomersAction
    data object DismissSuggestion : CustomersAction
    /** Open the add-customer form. */
    data object StartAdd : CustomersAction
    /**
     * Carries the whole edited form each time, not just the changed field.
     */
    data class FormChanged(val form: CustomerForm) : CustomersAction
    data object CancelAdd : CustomersAction
    /** Save the new customer. */
    data object SaveNew : CustomersAction
    data object ConsumeEvent : CustomersAction
}
