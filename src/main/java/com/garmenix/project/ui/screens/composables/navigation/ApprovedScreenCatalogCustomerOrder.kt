/*
 * Brings the catalog tab to the front whenever a customer order start is waiting, and leaves that
 * pending value in place for its owner to clear.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.services.CustomerOrderStart
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab

/**
 * Switches to [CatalogTab] while a customer order start is pending.
 */
@Suppress("ModifierMissingCheck")
internal fun approvedScreenCatalogCustomerOrder(
    tabNavigator: TabNavigator,
    pendingCustomerOrder: State<CustomerOrderStart?>,
) {
    // A null value means no order is pending, so the current tab stays as it is.
    pendingCustomerOrder.value ?: return
    // Only assign when another tab is showing, so an already selected catalog is not reassigned.
    if (tabNavigator.current != CatalogTab) {
        tabNavigator.current = CatalogTab
    }
}
