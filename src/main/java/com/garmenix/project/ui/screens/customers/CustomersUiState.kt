/*
 * Holds everything the customers screen shows as one immutable value implementing UiState. The
 * defaults describe the screen before any data arrives: loading is on, every list and set is
 * empty, the filter is ALL, and nothing is selected, suggested, open in a form or pending as an
 * event.
 */
package com.garmenix.project.ui.screens.customers

import com.garmenix.project.domain.models.supabase.CustomerDomain
import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiState

/**
 * The summaries and visible lists are held as separate fields. The two id collections are Sets, so
 * repeated ids collapse into one entry.
 */
data class CustomersUiState(
    val isLoading: Boolean = true,
    val summaries: List<CustomerSummaryDomain> = emptyList(),
    val visible: List<CustomerSummaryDomain> = emptyList(),
    val query: String = "",
    val isSearching: Boolean = false,
    val filter: CustomerFilter = CustomerFilter.ALL,
    val regularCount: Int = 0,
    val selectedCustomerId: String? = null,
    val regularOrderCustomerIds: Set<String> = emptySet(),
    val dismissedSuggestions: Set<String> = emptySet(),
    val suggestion: CustomerDomain? = null,
    val form: CustomerForm? = null,
    val isSaving: Boolean = false,
    val event: CustomersEvent? = null
): UiState
