/*
 * One-off events for the team screen: snackbar messages, a member-added notice, and leaving the
 * business.
 */
package com.garmenix.project.ui.screens.team

import com.garmenix.project.ui.utils.UiEvent

sealed interface TeamEvent : UiEvent {
    data class ShowSnackbar(val message: String, val isError: Boolean = false) : TeamEvent
    data class MemberAdded(val message: String) : TeamEvent
    data object LeftBusiness : TeamEvent
}
