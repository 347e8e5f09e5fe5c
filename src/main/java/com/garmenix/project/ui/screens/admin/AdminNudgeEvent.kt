/*
 * Two UiEvent outcomes, each carrying a message string: a snackbar notice or a sent result.
 */
package com.garmenix.project.ui.screens.admin

import com.garmenix.project.ui.utils.UiEvent

sealed interface AdminNudgeEvent : UiEvent {
    data class ShowSnackbar(val message: String) : AdminNudgeEvent
    data class Sent(val message: String) : AdminNudgeEvent
}
