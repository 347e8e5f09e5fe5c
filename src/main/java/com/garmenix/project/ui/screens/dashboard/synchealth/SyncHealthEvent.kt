/*
 * One-shot messages that the sync health model stores in its state's event field.
 */
package com.garmenix.project.ui.screens.dashboard.synchealth

import com.garmenix.project.ui.utils.UiEvent

sealed interface SyncHealthEvent : UiEvent {
    data class ShowSnackbar(val message: String) : SyncHealthEvent
}
