/*
 * Lists the notification list screen's requests: marking every entry read, opening one history
 * item, and acknowledging an event.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.models.notifications.NotificationHistoryDomain
import com.garmenix.project.ui.utils.UiAction

sealed interface NotificationsAction : UiAction {
    data object MarkAllRead : NotificationsAction
    data class OpenNotification(val item: NotificationHistoryDomain) : NotificationsAction
    data object ConsumeEvent : NotificationsAction
}
