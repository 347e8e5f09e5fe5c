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
            // Consumed before showSnackbar suspends, so the event is not re-read while the
            // snackbar is showing.
            nudgeScreenModel.onAction(AdminNudgeAction.ConsumeEvent)
            snackbarHostState.showSnackbar(event.message)
        }
        is AdminNudgeEvent.Sent -> {
            // The sheet closes before the message shows.
            showComposerSheet.value = false
            nudgeScreenModel.onAction(AdminNudgeAction.ConsumeEvent)
            dashboardScreenModel.onAction(AdminDashboardAction.NudgeSent)
            snackbarHostState.showSnackbar(event.message)
        }
    }
}
