/*
 * Holds the settings screen state. Its defaults (default preferences, not loading, no pending
 * event) make a bare constructor call a valid starting state.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.models.notifications.NotificationPreferences
import com.garmenix.project.ui.utils.UiState

data class NotificationSettingsUiState(
    val preferences: NotificationPreferences = NotificationPreferences(),
    val isLoading: Boolean = false,
    val event: NotificationSettingsEvent? = null
) : UiState
