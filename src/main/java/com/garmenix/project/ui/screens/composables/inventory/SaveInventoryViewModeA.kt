/*
 * Suspends while the given view mode string is saved through the preference repository.
 */
package com.garmenix.project.ui.screens.composables.inventory

import com.garmenix.project.domain.repositories.PreferenceRepository

internal suspend fun saveInventoryViewModeA(
    preferenceRepository: PreferenceRepository,
    mode: String
) {
    preferenceRepository.saveInventoryViewMode(mode)
}
