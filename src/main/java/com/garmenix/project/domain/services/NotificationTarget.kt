/*
 * Pairs a notification type with an optional nudge destination, which defaults to null.
 */
package com.garmenix.project.domain.services

import com.garmenix.project.domain.models.notifications.NotificationType
import com.garmenix.project.domain.models.notifications.NudgeDestination

data class NotificationTarget(
    val type: NotificationType,
    val destination: NudgeDestination? = null,
)
