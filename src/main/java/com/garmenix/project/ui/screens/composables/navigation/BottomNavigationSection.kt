/*
 * Builds the phone's bottom navigation bar from the signed-in role. Each section is added only
 * when AccessManagerUseCase allows its matching action, and Profile is always added last. The list
 * is rebuilt on every recomposition, so the bar follows the role it is given. The selected item is
 * found by comparing each entry's tab with the TabNavigator's current tab, and a tap switches that
 * tab.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.models.supabase.AccessAction
import com.garmenix.project.domain.models.supabase.RoleDomain
import com.garmenix.project.domain.usecases.AccessManagerUseCase
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.DashboardTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.InventoryTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.OrderTab
import com.garmenix.project.ui.screens.composables.navigation.tabs.ProfileTab
import com.garmenix.project.ui.theme.CatalogFilled
import com.garmenix.project.ui.theme.CatalogOutline
import com.garmenix.project.ui.theme.DashboardFilled
import com.garmenix.project.ui.theme.DashboardOutline
import com.garmenix.project.ui.theme.InventoryFilled
import com.garmenix.project.ui.theme.InventoryOutline
import com.garmenix.project.ui.theme.NavIcons
import com.garmenix.project.ui.theme.OrdersFilled
import com.garmenix.project.ui.theme.OrdersOutline
import com.garmenix.project.ui.theme.ProfileFilled
import com.garmenix.project.ui.theme.ProfileOutline

/**
 * Pairs a tab with its label and the two icons that AnimatedNavIcon switches between on selection.
 */
private class BottomEntry(val tab: Tab, val label: String, val outlined: ImageVector, val filled: ImageVector)

/**
 * Phone bottom bar: the same role-filtered sections as the rail, in the same order, then Profile,
 * which every role sees.
 */
@Composable
fun BottomNavigationSection(
    tabNavigator: TabNavigator,
    role: RoleDomain,
    accessManager: AccessManagerUseCase,
) {
    /**
     * Order is fixed: Dashboard is gated by VIEW_REPORTS, Catalog by MANAGE_SALES, Orders by
     * MANAGE_ORDERS and Inventory by MANAGE_INVENTORY. A role allowed none of these gets a bar
     * with Profile alone.
     */
    val entries = buildList {
        if (accessManager.canPerformAction(role, AccessAction.VIEW_REPORTS))
            add(BottomEntry(DashboardTab, "Dashboard", NavIcons.DashboardOutline, NavIcons.DashboardFilled))
        if (accessManager.canPerformAction(role, AccessAction.MANAGE_SALES))
            add(BottomEntry(CatalogTab, "Catalog", NavIcons.CatalogOutline, NavIcons.CatalogFilled))
        if (accessManager.canPerformAction(role, AccessAction.MANAGE_ORDERS))
            add(BottomEntry(OrderTab, "Orders", NavIcons.OrdersOutline, NavIcons.OrdersFilled))
        if (accessManager.canPerformAction(role, AccessAction.MANAGE_INVENTORY))
            add(BottomEntry(InventoryTab, "Inventory", NavIcons.InventoryOutline, NavIcons.InventoryFilled))
        add(BottomEntry(ProfileTab, "Profile", NavIcons.ProfileOutline, NavIcons.ProfileFilled))
    }
    NavigationBar {
        entries.forEach { entry ->
            val selected = tabNavigator.current == entry.tab
            // A tap on the tab already shown does nothing, so reselecting never reassigns the
            // navigator. The icon has no description because the label text sits beside it.
            NavigationBarItem(
                selected = selected,
                onClick = { if (!selected) tabNavigator.current = entry.tab },
                icon = { AnimatedNavIcon(selected, entry.outlined, entry.filled, contentDescription = null) },
                label = { Text(entry.label) },
            )
        }
    }
}
