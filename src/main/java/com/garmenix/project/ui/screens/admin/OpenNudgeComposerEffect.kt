/*
 * Turns the dashboard's OpenNudgeComposer event into a Prepare action on the nudge model, carrying
 * the event's business ids, segment key and template key, then consumes the dashboard event. A
 * null event does nothing.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal suspend fun openNudgeComposerEffect(
    nudgeScreenModel: AdminNudgeScreenModel,
    isDesktop: Boolean,
    dashboardScreenModel: AdminDashboardScreenModel,
    dashboardState: State<AdminDashboardUiState>,
    showComposerSheet: MutableState<Boolean>
) {
    val state = dashboardState.value
    when (val dashboardEvent = state.event) {
        null -> Unit
        is AdminDashboardEvent.OpenNudgeComposer -> {
            nudgeScreenModel.onAction(
                AdminNudgeAction.Prepare(
                    businessIds = dashboardEvent.businessIds,
                    segmentKey = dashboardEvent.segmentKey,
                    templateKey = dashboardEvent.templateKey
                )
            )
            // The sheet opens only off desktop; on desktop it is set to false.
            showComposerSheet.value = !isDesktop
            dashboardScreenModel.onAction(AdminDashboardAction.ConsumeEvent)
        }
    }
}
