/*
 * Maps a Voyager screen to one of five tab objects by checking its runtime type, so callers can
 * find the tab that hosts a given screen.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.tab.Tab

import com.garmenix.project.ui.screens.catalog.CatalogScreen
import com.garmenix.project.ui.screens.dashboard.DashboardScreen
import com.garmenix.project.ui.screens.inventory.InventoryScreen
import com.garmenix.project.ui.screens.orders.OrderScreen
import com.garmenix.project.ui.screens.profile.UserProfileScreen

/**
 * Resolves which tab should be active for the supplied Voyager screen.
 */
object PrimaryTabs {

    /**
     * Only the screen's class is matched, not its constructor values, and any other screen type
     * gives null.
     */
    fun defaultTabFor(screen: Screen): Tab? =
        when (screen) {
            is DashboardScreen -> DashboardTab
            is CatalogScreen -> CatalogTab
            is OrderScreen -> OrderTab
            is InventoryScreen -> InventoryTab
            is UserProfileScreen -> ProfileTab
            else -> null
        }
}
