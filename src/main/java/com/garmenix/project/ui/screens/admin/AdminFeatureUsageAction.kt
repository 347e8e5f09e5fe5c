/*
 * Actions the admin feature-usage screen sends: load, choose a day window, and acknowledge the
 * pending event.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.ui.utils.UiAction

sealed interface AdminFeatureUsageAction : UiAction {
    data object Load : AdminFeatureUsageAction
    data class SelectDays(val days: Int) : AdminFeatureUsageAction
    data object ConsumeEvent : AdminFeatureUsageAction
}
