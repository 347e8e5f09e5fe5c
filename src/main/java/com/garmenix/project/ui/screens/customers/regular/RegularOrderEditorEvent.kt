/*
 * One-time message for the editor screen, kept in state until ConsumeEvent clears it.
 */
package com.garmenix.project.ui.screens.customers.regular

import com.garmenix.project.ui.utils.UiEvent

sealed interface RegularOrderEditorEvent : UiEvent {
    data class ShowSnackbar(val message: String) : RegularOrderEditorEvent
}
