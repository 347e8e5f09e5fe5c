/*
 * Sealed set of dashboard actions that are UiAction values; because it is sealed, a Kotlin `when`
 * over them can be checked for exhaustiveness.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.utils.UiAction

sealed interface DashboardAction : UiAction {
    data object ConsumeEvent : DashboardAction
    data class ToggleShowChartMode(val show: Boolean) : DashboardAction
}
