/*
 * Shows a dashboard error as a snackbar only when stats already exist, then dismisses the error
 * after the snackbar closes.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State

internal suspend fun showRefreshError(
    snackbarHostState: SnackbarHostState,
    dashboardScreenModel: AdminDashboardScreenModel,
    dashboardState: State<AdminDashboardUiState>
) {
    val refreshError = dashboardState.value.error
    // Without stats, the error stays in state untouched.
    if (refreshError != null && dashboardState.value.stats != null) {
        snackbarHostState.showSnackbar("Refresh failed: $refreshError")
        dashboardScreenModel.onAction(AdminDashboardAction.DismissError)
    }
}
