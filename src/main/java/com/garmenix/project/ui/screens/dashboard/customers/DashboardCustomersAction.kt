/*
 * Closed set of dashboard-customers actions; Observe carries the business id, ConsumeEvent carries
 * nothing.
 */
package com.garmenix.project.ui.screens.dashboard.customers

import com.garmenix.project.ui.utils.UiAction

sealed interface DashboardCustomersAction : UiAction {
    data class Observe(val businessId: String) : DashboardCustomersAction
    data object ConsumeEvent : DashboardCustomersAction
}
