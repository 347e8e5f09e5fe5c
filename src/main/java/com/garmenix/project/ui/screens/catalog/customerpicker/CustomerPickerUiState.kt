/*
 * Holds the customer picker's whole state as one immutable value: the loaded customers, the search
 * query with its matches, the selection and an optional form that may be saving.
 */
package com.garmenix.project.ui.screens.catalog.customerpicker

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.OrderCustomerMode
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiState

/**
 * Defaults describe a closed picker in START mode, with nothing loaded or chosen and the order
 * customer mode set to HIDE.
 */
data class CustomerPickerUiState(
    val isOpen: Boolean = false,
    val mode: CustomerPickerMode = CustomerPickerMode.START,
    val orderId: String? = null,
    val customers: List<CustomerDomain> = emptyList(),
    val query: String = "",
    val matches: List<CustomerDomain> = emptyList(),
    val selected: CustomerDomain? = null,
    val form: CustomerForm? = null,
    val isSaving: Boolean = false,
    val orderCustomerMode: OrderCustomerMode = OrderCustomerMode.HIDE,
    val event: CustomerPickerEvent? = null
) : UiState
