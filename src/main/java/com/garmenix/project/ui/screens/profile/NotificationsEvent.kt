/*
 * Defines the notifications screen's navigation events: going back, or going to a target picked by
 * notification type.
 */
package com.garmenix.project.ui.screens.profile

import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination
import com.garmenix.project.ui.utils.UiEvent

sealed interface NotificationsEvent : UiEvent {
    data object NavigateBack : NotificationsEvent
    /**
     * The destination may be null, which leaves only the type to pick the target.
     */
    data class NavigateToTarget(
        val type: NotificationType,
        val destination: NudgeDestination?
    ) : NotificationsEvent
}
