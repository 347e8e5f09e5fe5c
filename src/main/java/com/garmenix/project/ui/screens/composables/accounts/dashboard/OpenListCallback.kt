/*
 * Builds a callback that opens the list for a chosen insight tab, capturing the navigator,
 * subtitle and dashboard data.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.accounts.AccountsDashboardUi
import com.garmenix.project.ui.screens.accounts.InsightTab

private fun openListCallback(
    navigator: Navigator,
    listSubtitle: String,
    ui: AccountsDashboardUi
): (InsightTab) -> Unit =
    { tab ->
        openList(navigator, listSubtitle, ui, tab)
    }
