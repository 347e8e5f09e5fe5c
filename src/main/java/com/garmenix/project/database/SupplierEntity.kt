/*
 * Holds one supplier record for a business, with contact and payment details, plus fields for sync
 * status and soft deletion.
 */
package com.garmenix.project.database

/**
 * The flags isActive, is_synced and is_deleted are Long, not Boolean; only rating, sync_error and
 * deleted_at may be null.
 */
data class SupplierEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val contactPerson: String,
    val email: String,
    val phone: String,
    val address: String,
    val taxId: String,
    val paymentTerms: Long,
    val rating: Double?,
    val isActive: Long,
    val notes: String,
    val createdAt: String,
    val updatedAt: String,
    // Sync tracking
    val is_synced: Long,
    val sync_error: String?,
    // Soft delete tracking
    val is_deleted: Long,
    val deleted_at: String?
)
