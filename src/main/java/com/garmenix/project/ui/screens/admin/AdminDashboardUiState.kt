/*
 * Immutable state for the admin dashboard: it starts loading, with no stats or error, default
 * growth filters, no selected businesses and no pending one-shot event.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.domain.models.admin.AdminStatsDomain
import com.garmenix.project.ui.screens.admin.models.GrowthFilters
import com.garmenix.project.ui.utils.UiState

data class AdminDashboardUiState(
    val isLoading: Boolean = true,
    val stats: AdminStatsDomain? = null,
    val error: String? = null,
    val filters: GrowthFilters = GrowthFilters(),
    val selectedBusinessIds: Set<String> = emptySet(),
    val event: AdminDashboardEvent? = null
) : UiState
