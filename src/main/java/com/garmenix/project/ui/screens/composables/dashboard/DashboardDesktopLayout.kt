/*
 * Lays out the desktop dashboard as two rows of side-by-side panels, where layout weights set each
 * panel's share of the row width. The first row pairs a revenue chart, wrapped in
 * PremiumFeatureOverlay with hasFullAccess, with a performance card wrapped in
 * PremiumFeatureOverlay with hasGrowthAccess. The second row pairs the orders overview with
 * inventory updates and a customers slot supplied by the caller. Data and callbacks pass straight
 * through to the child composables, and the layout keeps no state of its own.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.ui.screens.composables.dashboard.models.ProductPerformanceInsights
import com.garmenix.project.ui.screens.composables.premium.PremiumFeatureOverlay
import com.garmenix.project.ui.screens.dashboard.DashboardUiState
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_STOCK_TRACKER_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

/**
 * Emits two Rows with no enclosing container, so they stack only if the caller places this inside
 * a Column or similar parent. hasGrowthAccess is used twice: it gates the performance card and
 * also sets whether the revenue chart may show monthly mode.
 */
@Composable
fun DashboardDesktopLayout(
    completedOrders: List<OrderDomain>,
    orders: List<OrderDomain>,
    todayUpdates: List<ProductUpdateDomain>,
    productInsights: ProductPerformanceInsights,
    chartMode: ChartMode,
    dashboardState: DashboardUiState,
    hasFullAccess: Boolean,
    hasGrowthAccess: Boolean,
    userMap: Map<String, String>,
    businessType: BusinessType,
    onUpgradeStarterClick: () -> Unit,
    onUpgradeGrowthClick: () -> Unit,
    onLockedModeSelected: () -> Unit,
    onAccountsClick: () -> Unit,
    onProductInsightsClick: () -> Unit,
    onExpandChange: (Boolean) -> Unit,
    onModeSelected: (ChartMode) -> Unit,
    onInventoryUpdatesClick: () -> Unit,
    customersSection: @Composable (Modifier) -> Unit
) {
    // The weights 1.4 and 1 split the width left after the 16dp gap, giving the chart 1.4/2.4,
    // about 58%, and the right column about 42%.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        PremiumFeatureOverlay(
            requiredPlanLabel = "Starter",
            hasFullAccess = hasFullAccess,
            onUpgradeClick = onUpgradeStarterClick,
            modifier = Modifier.weight(1.4f)
        ) {
            RevenueTrendChart(
                completedOrders = completedOrders,
                modifier = Modifier.fillMaxWidth(),
                canViewMonthly = hasGrowthAccess,
                onLockedModeSelected = onLockedModeSelected
            )
        }
        // Header and card are spaced 16dp apart inside the remaining 1/2.4 share.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            DashboardSectionHeader(
                title = "Business Performance",
                actionContent = { DashboardViewAllLink(onClick = onAccountsClick) }
            )
            PremiumFeatureOverlay(
                requiredPlanLabel = "Growth",
                hasFullAccess = hasGrowthAccess,
                onUpgradeClick = onUpgradeGrowthClick
            ) {
                // The surrounding overlay already gates this card on Growth access. The narrow right
                // column stacks the two panels.
                BusinessPerformanceCard(
                    insights = productInsights,
                    stacked = true,
                    onAccountsClick = onAccountsClick,
                    onProductInsightsClick = onProductInsightsClick
                )
            }
        }
    }

    // The weights 1.1 and 1 give the orders overview about 52% of the width and the right column
    // about 48%.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Receives the same hasFullAccess flag and Starter upgrade callback as the revenue chart,
        // so both panels follow one access level.
        DashboardOrdersOverviewSection(
            chartMode = chartMode,
            dashboardState = dashboardState,
            hasFullAccess = hasFullAccess,
            orders = orders,
            onExpandChange = onExpandChange,
            onModeSelected = onModeSelected,
            onUpgradeClick = onUpgradeStarterClick,
            modifier = Modifier.weight(1.1f)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Tagged with DASHBOARD_STOCK_TRACKER_TARGET through tourTarget so the onboarding code
            // can find this section.
            InventoryUpdatesSection(
                updates = todayUpdates,
                modifier = Modifier
                    .fillMaxWidth()
                    .tourTarget(DASHBOARD_STOCK_TRACKER_TARGET),
                navigator = onInventoryUpdatesClick,
                userMap = userMap,
                businessType = businessType
            )
            // The caller decides what the customers slot shows; it gets a full-width modifier and
            // sits last in the right column.
            customersSection(Modifier.fillMaxWidth())
        }
    }
}
