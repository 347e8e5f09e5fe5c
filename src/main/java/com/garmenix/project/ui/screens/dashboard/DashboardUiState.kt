/*
 * Immutable dashboard state; by default the date is "today", the filter is "all", and calendar,
 * filters and chart mode are off.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.utils.UiState

data class DashboardUiState(
    val selectedDate: String = "today",
    val showCalendar: Boolean = false,
    val timeFilter: String = "all",
    val showFilters: Boolean = false,
    val inventoryUpdates: List<InventoryUpdateItem> = emptyList(),
    val showChartMode: Boolean = false,
    val event: DashboardEvent? = null
) : UiState
