/*
 * Marks the expense setup nudge as dismissed by saving true through the given preference manager.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import com.garmenix.project.domain.preference.AppPreferenceManager

internal suspend fun
dismissExpenseSetupNudge(
    prefs: AppPreferenceManager
) {
    prefs.saveExpenseSetupNudgeDismissed(true)
}
