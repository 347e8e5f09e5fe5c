/*
 * Turns the days left before trial expiry into a bucketed threshold and stores it as the dismissed
 * nudge threshold.
 */
package com.garmenix.project

import com.garmenix.project.common.utils.daysUntilEpochMillis
import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.ui.screens.profile.SubscriptionUiState

private suspend fun AppPreferenceManager.saveTrialNudgeThreshold(
    state: SubscriptionUiState,
) {
    val threshold =
        state.status.trialExpirationDateMillis?.let { expirationMillis ->
            val remainingDays = daysUntilEpochMillis(expirationMillis)
            // Anything up to 1 day, negatives included, gives 1; 2 or 3 gives 3; 5 gives 7; 8 or
            // more gives 0, as does a missing expiration.
            when {
                remainingDays <= 1 -> 1
                remainingDays <= 3 -> 3
                remainingDays <= 7 -> 7
                else -> 0
            }
        } ?: 0
    saveTrialNudgeDismissedThreshold(threshold)
}
