/*
 * Snapshot rendered by the dashboard: top holds at most four summaries while customerCount holds
 * the full total, and event stays set until ConsumeEvent.
 */
package com.garmenix.project.ui.screens.dashboard.customers

import com.garmenix.project.domain.models.supabase.CustomerSummaryDomain
import com.garmenix.project.ui.utils.UiState

data class DashboardCustomersUiState(
    val top: List<CustomerSummaryDomain> = emptyList(),
    val due: List<DueRegularOrder> = emptyList(),
    val customerCount: Int = 0,
    val event: DashboardCustomersEvent? = null,
) : UiState
