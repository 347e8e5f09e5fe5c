/*
 * Defines the intents the admin dashboard dispatches as UiAction values: loading, applying growth
 * filters, changing the business selection, nudging businesses, and clearing errors or consumed
 * events.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.ui.screens.admin.models.GrowthFilters
import com.garmenix.project.ui.utils.UiAction

/** Intents dispatched from the admin dashboard. */
sealed interface AdminDashboardAction : UiAction {
    data object Load : AdminDashboardAction
    data class ApplyFilters(val filters: GrowthFilters) : AdminDashboardAction
    data class ToggleBusiness(val businessId: String) : AdminDashboardAction
    /**
     * Takes a whole set of ids, where ToggleBusiness names just one.
     */
    data class SelectBusinesses(val businessIds: Set<String>) : AdminDashboardAction
    data object ClearSelection : AdminDashboardAction
    data class NudgeBusinesses(val businessIds: Set<String>) : AdminDashboardAction
    data object NudgeSent : AdminDashboardAction
    data object DismissError : AdminDashboardAction
    data object ConsumeEvent : AdminDashboardAction
}
