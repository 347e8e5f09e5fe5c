/*
 * Turns pending filters into dashboard actions once stats are loaded: it applies the filters and,
 * when any nudgeable business matches them at the current time, selects those businesses and
 * nudges them, then consumes the router's intent.
 */
package com.garmenix.project.ui.screens.admin

import androidx.compose.runtime.State
import com.garmenix.project.domain.time.OraClock
import com.garmenix.project.ui.screens.admin.models.GrowthConsoleIntentRouter
import com.garmenix.project.ui.screens.admin.models.GrowthFilters

internal suspend fun applyPendingNudge(
    dashboardScreenModel: AdminDashboardScreenModel,
    intentRouter: GrowthConsoleIntentRouter,
    pendingNudge: State<GrowthFilters?>,
    dashboardState: State<AdminDashboardUiState>
) {
    // Either early return skips intentRouter.consume(), so nothing is applied or consumed until
    // both values are present.
    val filters = pendingNudge.value ?: return
    val stats = dashboardState.value.stats ?: return
    val now = OraClock.now().toEpochMilliseconds()
    val businessIds = stats.businesses
        .filter { it.canNudge && filters.matches(business = it, nowMs = now) }
        .map { it.businessId }
        .toSet()
    dashboardScreenModel.onAction(AdminDashboardAction.ApplyFilters(filters))
    if (businessIds.isNotEmpty()) {
        dashboardScreenModel.onAction(AdminDashboardAction.SelectBusinesses(businessIds))
        dashboardScreenModel.onAction(AdminDashboardAction.NudgeBusinesses(businessIds))
    }
    intentRouter.consume()
}
