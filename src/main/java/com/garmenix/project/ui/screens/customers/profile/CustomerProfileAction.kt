/*
 * Defines the closed set of actions a customer profile screen can send; being sealed, a `when`
 * over them must cover every case, and each case carries only the data its handler receives.
 */
package com.garmenix.project.ui.screens.customers.profile

import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiAction

/** Actions do perfil de cliente. */
sealed interface CustomerProfileAction : UiAction {
    /**
     * Carries both ids, so a customer is always addressed within one business.
     */
    data class Start(val businessId: String, val customerId: String) : CustomerProfileAction
    data class SetRegular(val regular: Boolean) : CustomerProfileAction
    data object StartEdit : CustomerProfileAction
    /**
     * Carries the whole form rather than one changed field.
     */
    data class FormChanged(val form: CustomerForm) : CustomerProfileAction
    data object CancelEdit : CustomerProfileAction
    data object SaveEdit : CustomerProfileAction
    data class SetConfirmDelete(val show: Boolean) : CustomerProfileAction
    data object Delete : CustomerProfileAction
    data object ConsumeEvent : CustomerProfileAction
}
