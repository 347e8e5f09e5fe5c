/*
 * Declares the Dashboard tab as a singleton Voyager Tab that shows DashboardScreen through
 * TabRootNavigator, passing itself as the owning tab.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.garmenix.project.ui.screens.dashboard.DashboardScreen

object DashboardTab : Tab {
    override val options: TabOptions
        /**
         * Index 0u is kept distinct from CatalogTab's 1u.
         */
        @Composable
        get() = TabOptions(index = 0u, title = "Dashboard")

    @Composable
    override fun Content() {
        TabRootNavigator(this) { DashboardScreen() }
    }
}
