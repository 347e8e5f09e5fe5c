/*
 * Immutable record of one notification entry, with an optional destination.
 */
package com.garmenix.project.database

/**
 * is_read and created_at are Longs, not a Boolean or date type.
 */
data class NotificationHistoryEntity(
    val id: String,
    val type: String,
    val title: String,
    val message: String,
    val created_at: Long,
    val is_read: Long,
    val destination: String?,
)
