package com.garmenix.project.domain.models.notifications

/**
 * Domain model for a notification history record.
 *
 * @property destination Navigation target of the notification, or null if there is none.
 */
data class NotificationHistoryDomain(
    val id: String,
    val type: NotificationType,
    val title: String,
    val message: String,
    val createdAt: Long,
    val isRead: Boolean,
    val destination: NudgeDestination? = null,
)
