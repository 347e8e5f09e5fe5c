/*
 * Immutable state for the customer profile screen, replaced as a whole by the screen model through
 * copy.
 */
package com.garmenix.project.ui.screens.customers.profile

import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.domain.models.supabase.CustomerTopItemDomain
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.RegularOrderDomain
import com.garmenix.project.ui.screens.customers.form.CustomerForm
import com.garmenix.project.ui.utils.UiState

/**
 * Defaults describe a loading screen with nothing shown; a non-null form means edit mode, and
 * event holds at most one pending one-shot message.
 */
data class CustomerProfileUiState(
    val isLoading: Boolean = true,
    val summary: CustomerSummaryDomain? = null,
    val customerCount: Int = 0,
    val recentOrders: List<OrderDomain> = emptyList(),
    val topItems: List<CustomerTopItemDomain> = emptyList(),
    val regularOrder: RegularOrderDomain? = null,
    val form: CustomerForm? = null,
    val isSaving: Boolean = false,
    val confirmDelete: Boolean = false,
    val event: CustomerProfileEvent? = null,
) : UiState
