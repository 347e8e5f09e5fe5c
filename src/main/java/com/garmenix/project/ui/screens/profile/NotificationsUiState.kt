/*
 * Holds the screen's state; isLoading starts true and becomes false only when the first
 * notification list arrives.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.ui.utils.UiState

data class NotificationsUiState(
    val isLoading: Boolean = true,
    val notifications: List<NotificationHistoryDomain> = emptyList(),
    val event: NotificationsEvent? = null,
) : UiState
