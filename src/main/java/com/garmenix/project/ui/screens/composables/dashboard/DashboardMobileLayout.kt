/*
 * Stacks the mobile dashboard in a fixed order: revenue trend, business performance, orders
 * overview, stock tracker, then the customers slot the caller supplies. Subscription flags decide
 * which sections are gated. hasFullAccess pairs with the Starter upgrade callback, for the revenue
 * chart and the orders overview. hasGrowthAccess pairs with the Growth upgrade callback, for the
 * performance card. No state is held here, since every list, flag and callback is passed straight
 * through. The stock tracker also carries the onboarding tour target.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garmenix.project.domain.models.supabase.BusinessType
import com.garmenix.project.domain.models.supabase.OrderDomain
import com.garmenix.project.domain.models.supabase.inventory.ProductUpdateDomain
import com.garmenix.project.ui.screens.composables.dashboard.models.ProductPerformanceInsights
import com.garmenix.project.ui.screens.composables.premium.PremiumFeatureOverlay
import com.garmenix.project.ui.screens.dashboard.DashboardUiState
import com.garmenix.project.ui.screens.onboarding.DASHBOARD_STOCK_TRACKER_TARGET
import com.garmenix.project.ui.screens.onboarding.tourTarget

/**
 * Emits its sections without a wrapping layout, so their stacking and spacing come from the
 * composable the caller places it in.
 */
@Composable
fun DashboardMobileLayout(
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
    // 1. Revenue Flow
    PremiumFeatureOverlay(
        "Starter",
        hasFullAccess,
        onUpgradeStarterClick,
        modifier = Modifier.fillMaxWidth()
    ) {
        // Sits under the Starter gate but takes canViewMonthly from the Growth flag, so a
        // Starter-only user sees the chart while picking the locked mode routes to
        // onLockedModeSelected.
        RevenueTrendChart(
            completedOrders = completedOrders,
            modifier = Modifier.fillMaxWidth(),
            canViewMonthly = hasGrowthAccess,
            onLockedModeSelected = onLockedModeSelected
        )
    }

    // 2. Growth Intelligence
    DashboardSectionHeader(
        title = "Business Performance",
        actionContent = {
            DashboardViewAllLink(onClick = onAccountsClick)
        }
    )
    // onAccountsClick is wired to both the header's view-all link and the card below, so both
    // reach the same action.
    PremiumFeatureOverlay(
        "Growth",
        hasGrowthAccess,
        onUpgradeGrowthClick,
        modifier = Modifier.fillMaxWidth()
    ) {
        // stacked is fixed to false in this layout, and the card receives the same performance
        // insights that the caller computed.
        BusinessPerformanceCard(
            modifier = Modifier.fillMaxWidth(),
            insights = productInsights,
            stacked = false,
            onAccountsClick = onAccountsClick,
            onProductInsightsClick = onProductInsightsClick
        )
    }

    // 3. Chart
    DashboardOrdersOverviewSection(
        chartMode = chartMode,
        dashboardState = dashboardState,
        hasFullAccess = hasFullAccess,
        orders = orders,
        onExpandChange = onExpandChange,
        onModeSelected = onModeSelected,
        onUpgradeClick = onUpgradeStarterClick,
        modifier = Modifier.fillMaxWidth()
    )

    // 4. Stock Tracker
    InventoryUpdatesSection(
        updates = todayUpdates,
        modifier = Modifier
            .fillMaxWidth()
            .tourTarget(DASHBOARD_STOCK_TRACKER_TARGET),
        navigator = onInventoryUpdatesClick,
        userMap = userMap,
        businessType = businessType
    )

    // 5. Customers
    customersSection(Modifier.fillMaxWidth())
}
