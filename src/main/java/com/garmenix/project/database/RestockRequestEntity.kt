/*
 * Holds one restock request record: supplier, need-by date, status and requester, plus sync state
 * and soft-delete fields.
 */
package com.garmenix.project.database

/**
 * is_synced and is_deleted are stored as Long, not Boolean, and supplier details may all be null.
 */
data class RestockRequestEntity(
    val id: String,
    val businessId: String,
    val supplierId: String?,
    val supplierName: String?,
    val supplierPhone: String?,
    val businessName: String,
    val needByDate: String?,
    val notes: String?,
    val status: String,
    val requestedBy: String,
    val createdAt: String?,
    val updatedAt: String?,
    val receivedAt: String?,
    val is_synced: Long,
    val sync_error: String?,
    val is_deleted: Long,
    val deleted_at: String?
)
