/*
 * Holds one stored notification's fields, with the read flag as a Boolean.
 */
package com.garmenix.project.sources.local.notifications

data class NotificationHistoryCache(
    val id: String,
    val type: String,
    val title: String,
    val message: String,
    val createdAt: Long,
    val isRead: Boolean,
    val destination: String?,
)
