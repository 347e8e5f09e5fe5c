/*
 * Declares the Catalog tab as a singleton Voyager Tab that shows CatalogScreen through
 * TabRootNavigator, passing itself as the owning tab.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.garmenix.project.ui.screens.catalog.CatalogScreen

object CatalogTab : Tab {
    override val options: TabOptions
        /**
         * Index 1u is kept distinct from DashboardTab's 0u.
         */
        @Composable
        get() = TabOptions(index = 1u, title = "Catalog")

    @Composable
    override fun Content() {
        TabRootNavigator(this) { CatalogScreen() }
    }
}
