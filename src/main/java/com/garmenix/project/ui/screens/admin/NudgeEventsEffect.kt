/*
 * Handles the nudge model's one-shot event by showing its message in a snackbar and then sending
 * ConsumeEvent. A Sent event also hides the composer sheet and tells the dashboard model NudgeSent
 * before the snackbar appears.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun handleNudgeEvents(
    nudgeScreenModel: AdminNudgeScreenModel,
    snackbarHostState: SnackbarHostState,
    dashboardScreenModel: AdminDashboardScreenModel,
    nudgeState: State<AdminNudgeUiState>,
    showComposerSheet: MutableState<Boolean>
) {
    when (val event = nudgeState.value.event) {
        null -> Unit
        is AdminNudgeEvent.ShowSnackbar -> {
            // Consumed after showSnackbar returns; clearing first would restart the effect and
            // cancel the snackbar.
            snackbarHostState.showSnackbar(event.message)
            nudgeScreenModel.onAction(AdminNudgeAction.ConsumeEvent)
        }
        is AdminNudgeEvent.Sent -> {
            // The sheet closes and the dashboard is told before showSnackbar, which suspends until
            // the snackbar is dismissed.
            showComposerSheet.value = false
            dashboardScreenModel.onAction(AdminDashboardAction.NudgeSent)
            snackbarHostState.showSnackbar(event.message)
            nudgeScreenModel.onAction(AdminNudgeAction.ConsumeEvent)
        }
    }
}
