/*
 * Four independent flags, one for each dashboard setup nudge.
 */
package com.garmenix.project.ui.screens.composables.dashboard

data class DashboardSetupNudges(
    val showInventoryNudge: Boolean,
    val showFirstSaleNudge: Boolean,
    val showFlowCategoryNudge: Boolean,
    val showExpenseNudge: Boolean,
)
