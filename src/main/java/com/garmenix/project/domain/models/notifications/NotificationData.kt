/*
 * Immutable notification with type, text, creation time and string extras.
 */
package com.garmenix.project.domain.models.notifications

import com.garmenix.project.domain.time.OraClock

/**
 * Omitting timestamp uses OraClock's current epoch milliseconds at construction.
 */
data class NotificationData(
    val id: String,
    val type: NotificationType,
    val title: String,
    val message: String,
    val timestamp: Long = OraClock.now().toEpochMilliseconds(),
    val data: Map<String, String> = emptyMap(),
)
