/*
 * Holds a customer's repeating order: items kept as one JSON string, schedule text and times, an
 * active flag and sync status.
 */
package com.garmenix.project.database

data class RegularOrderEntity(
    val id: String,
    val businessId: String,
    val customerId: String,
    val itemsJson: String,
    val frequency: String,
    val dueAction: String,
    val nextDueAt: String?,
    val lastStartedAt: String?,
    val is_active: Long,
    val createdBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
