/*
 * Loops until its coroutine is cancelled; the delay comes first, so no Load runs at start.
 */
package com.garmenix.project.ui.screens.admin

import kotlinx.coroutines.delay

/**
 * Reloads the dashboard once every minute.
 */
internal suspend fun periodicDashboardLoad(dashboardScreenModel: AdminDashboardScreenModel) {
    while (true) {
        delay(60_000L)
        dashboardScreenModel.onAction(AdminDashboardAction.Load)
    }
}
