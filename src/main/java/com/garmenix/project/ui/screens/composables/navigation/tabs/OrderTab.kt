/*
 * Declares the Orders tab at index 2, hosting its screens through TabRootNavigator rooted at
 * OrderScreen, with no pending-request handling.
 */
package com.garmenix.project.ui.screens.composables.navigation.tabs

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabOptions
import com.garmenix.project.ui.screens.orders.OrderScreen

object OrderTab : Tab {

    override val options: TabOptions
        @Composable
        get() = TabOptions(
            index = 2u,
            title = "Orders"
        )

    @Composable
    override fun Content() {
        TabRootNavigator(tab = this, rootScreen = { OrderScreen() })
    }

}
