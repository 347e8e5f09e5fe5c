/*
 * Stores the chosen sales period in app preferences as a string, using its name rather than the
 * object itself.
 */
package com.garmenix.project.ui.screens.profile.composables.businessManagement

import com.garmenix.project.domain.preference.AppPreferenceManager

/**
 * Persists the selected [period].
 */
internal suspend fun saveSalesPeriod(
    preferenceManager: AppPreferenceManager,
    period: StoreSalesPeriod,
) {
    preferenceManager.saveStoreSalesPeriod(period.name)
}
