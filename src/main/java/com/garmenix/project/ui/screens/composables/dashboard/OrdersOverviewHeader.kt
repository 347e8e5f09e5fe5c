/*
 * Shows the "Orders Overview" section header with a chart-mode dropdown in its trailing slot.
 * Whether the dropdown is open comes from showChartMode in DashboardUiState, and expand and
 * selection events go straight to the caller's callbacks.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.runtime.Composable
import com.garmenix.project.ui.screens.dashboard.DashboardUiState

@Composable
fun OrdersOverviewHeader(
    chartMode: ChartMode,
    dashboardState: DashboardUiState,
    onExpandChange: (Boolean) -> Unit,
    onModeSelected: (ChartMode) -> Unit,
) {
    DashboardSectionHeader(
        title = "Orders Overview",
    ) {
        ChartModeDropdown(
            chartMode = chartMode,
            isExpanded = dashboardState.showChartMode,
            onExpandChange = onExpandChange,
            onModeSelected = onModeSelected
        )
    }
}
