/*
 * Marks the expense setup nudge as dismissed by saving a true preference flag.
 */
package com.garmenix.project.ui.screens.composables.accounts.dashboard

import com.garmenix.project.domain.preference.AppPreferenceManager

private suspend fun dismissExpenseSetupNudge(prefs: AppPreferenceManager) {
    prefs.saveExpenseSetupNudgeDismissed(true)
}
