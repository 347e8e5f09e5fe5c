/*
 * Builds the dashboard's orders overview: a header above an order tracking chart, both placed
 * inside a premium overlay labelled for the Starter plan. The caller owns the chart mode and
 * expansion state. This composable passes them down and sends mode and expand changes back up
 * through callbacks.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.ui.screens.composables.premium.PremiumFeatureOverlay
import com.garmenix.project.ui.screens.dashboard.DashboardUiState

@Composable
fun DashboardOrdersOverviewSection(
    chartMode: ChartMode,
    dashboardState: DashboardUiState,
    hasFullAccess: Boolean,
    orders: List<OrderDomain>,
    onExpandChange: (Boolean) -> Unit,
    onModeSelected: (ChartMode) -> Unit,
    onUpgradeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The overlay gets the access flag and upgrade callback unchanged. The header and chart are
    // its content.
    PremiumFeatureOverlay(
        requiredPlanLabel = "Starter",
        hasFullAccess = hasFullAccess,
        onUpgradeClick = onUpgradeClick,
        modifier = modifier,
    ) {
        // The caller's modifier goes on the overlay, so the column and chart each use their own
        // fillMaxWidth.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OrdersOverviewHeader(
                chartMode = chartMode,
                dashboardState = dashboardState,
                onExpandChange = onExpandChange,
                onModeSelected = onModeSelected,
            )
            // The header and chart read the same chartMode. They stay in step only if the caller
            // updates chartMode from onModeSelected.
            OrderTrackingChart(
                orders = orders,
                modifier = Modifier.fillMaxWidth(),
                chartMode = chartMode,
            )
        }
    }
}
