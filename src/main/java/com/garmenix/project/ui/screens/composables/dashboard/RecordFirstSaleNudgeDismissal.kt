/*
 * Records one more dismissal of the first-sale nudge by reading the current time and the shown
 * count, then saving both in a single preference call.
 */
package com.garmenix.project.ui.screens.composables.dashboard

import androidx.compose.runtime.State

import com.garmenix.project.domain.preference.AppPreferenceManager
import com.garmenix.project.domain.time.OraClock

internal suspend fun recordFirstSaleNudgeDismissal(
    prefs: AppPreferenceManager,
    firstSaleNudgeDismissCount: State<Int>
) {
    val currentTimeMillis = OraClock.now().toEpochMilliseconds()
    // The new count is taken from the current State value, so a count of 2 saves 3, and the State
    // itself is not written here.
    val nextDismissCount = firstSaleNudgeDismissCount.value + 1
    prefs.saveFirstSaleNudgeDismissal(
        currentTimeMillis,
        nextDismissCount,
    )
}
