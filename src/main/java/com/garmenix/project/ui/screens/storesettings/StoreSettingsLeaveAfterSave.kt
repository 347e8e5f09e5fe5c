/*
 * Finishes a leave that was queued during a save: once saving stops, the queued value is consumed
 * and completeLeave runs only if none of its sections is still unsaved.
 */
package com.garmenix.project.ui.screens.storesettings

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsLeave
import com.garmenix.project.ui.screens.storesettings.models.StoreSettingsSection

/**
 * Completes a queued leave once saving has finished and none of its sections remain unsaved.
 */
internal fun StoreSettingsLeaveAfterSave(
    isSaving: Boolean,
    leaveAfterSave: MutableState<StoreSettingsLeave?>,
    unsavedSections: Set<StoreSettingsSection>,
    screenModel: StoreSettingsScreenModel,
    navigator: Navigator,
) {
    val queuedLeave = leaveAfterSave.value ?: return
    if (isSaving) return
    // Cleared before the unsaved check, so a leave whose sections remain unsaved is dropped rather
    // than retried.
    leaveAfterSave.value = null
    val remainingSectionsStillUnsaved = queuedLeave.sections.any { it in unsavedSections }
    if (remainingSectionsStillUnsaved) {
        return
    }

    completeLeave(screenModel, navigator, queuedLeave)
}
