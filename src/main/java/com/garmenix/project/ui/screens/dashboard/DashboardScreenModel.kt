/*
 * Holds the dashboard UI state, which starts from a default DashboardUiState and changes only
 * through onAction, which either sets chart mode or clears the pending event.
 */
package com.garmenix.project.ui.screens.dashboard

import com.garmenix.project.ui.utils.BaseScreenModel

class DashboardScreenModel :
  BaseScreenModel<DashboardUiState, DashboardAction, DashboardEvent>() {
  override fun initState() = DashboardUiState()

  override fun onAction(action: DashboardAction) {
    when (action) {
      is DashboardAction.ToggleShowChartMode -> toggleShowChartMode(action.show)
      is DashboardAction.ConsumeEvent -> updateState { it.copy(event = null) }
    }
  }

  private fun toggleShowChartMode(show: Boolean) {
    updateState { it.copy(showChartMode = show) }
  }
}
