/*
 * Encodes the given preset list into one string and stores it through the preference repository's
 * inventory bulk mapping setter, suspending until that call returns.
 */
package com.garmenix.project.ui.screens.composables.inventory.dialog.components

import com.garmenix.project.domain.repositories.PreferenceRepository
import com.garmenix.project.ui.screens.composables.inventory.dialog.models.BulkMappingPreset
import com.garmenix.project.ui.screens.composables.inventory.dialog.utils.encodeBulkMappingPresets

internal suspend fun saveBulkExpensePresets(
    repository: PreferenceRepository,
    updatedPresets: List<BulkMappingPreset>,
) {
    val json = encodeBulkMappingPresets(updatedPresets)
    repository.saveInventoryBulkMappings(json)
}
