/*
 * Sends the nudge model a Prepare action built from the dashboard's selected businesses and
 * segment key, plus a template key derived from stats, filters and selection at the current time.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.State
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.admin.models.templateKeyFor

internal suspend fun prepareNudgeEffect(
    nudgeScreenModel: AdminNudgeScreenModel,
    dashboardState: State<AdminDashboardUiState>
) {
    // Read once, so every field comes from one snapshot.
    val state = dashboardState.value
    nudgeScreenModel.onAction(
        AdminNudgeAction.Prepare(
            businessIds = state.selectedBusinessIds,
            segmentKey = state.filters.segmentKey,
            templateKey = state.stats.templateKeyFor(
                filters = state.filters,
                businessIds = state.selectedBusinessIds,
                nowMs = OraClock.now().toEpochMilliseconds()
            )
        )
    )
}
