/*
 * Passes the mode string to the preference repository's saveInventoryViewMode and suspends until
 * that call returns.
 */
package com.garmenix.project.ui.screens.composables.inventory

import com.garmenix.project.domain.repositories.PreferenceRepository

internal suspend fun saveInventoryViewModeB(
    preferenceRepository: PreferenceRepository,
    mode: String
) {
    preferenceRepository.saveInventoryViewMode(mode)
}
