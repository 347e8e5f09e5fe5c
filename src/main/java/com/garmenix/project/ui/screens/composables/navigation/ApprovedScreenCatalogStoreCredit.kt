/*
 * Keeps the catalog tab selected while a store credit use is waiting; the pending value is only
 * read here, never cleared.
 */
package com.garmenix.project.ui.screens.composables.navigation

import androidx.compose.runtime.State
import cafe.adriel.voyager.navigator.tab.TabNavigator
import com.garmenix.project.domain.services.StoreCreditUse
import com.garmenix.project.ui.screens.composables.navigation.tabs.CatalogTab

/**
 * Switches to [CatalogTab] while a store credit use is pending.
 */
@Suppress("ModifierMissingCheck")
internal fun approvedScreenCatalogStoreCredit(
    tabNavigator: TabNavigator,
    pendingStoreCreditUse: State<StoreCreditUse?>,
) {
    // With no pending use the function returns without touching navigation.
    pendingStoreCreditUse.value ?: return
    // Skips the assignment when the catalog tab is already the current tab.
    if (tabNavigator.current != CatalogTab) {
        tabNavigator.current = CatalogTab
    }
}
