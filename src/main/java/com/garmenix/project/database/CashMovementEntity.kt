package com.garmenix.project.database

/**
 * Cash movement (money in / money out) ledger entry.
 * A discrete cash event; `kind` tells its type. Soft-deleted via deletedAt.
 */
data class CashMovementEntity(
    val id: String,
    val businessId: String,
    val kind: String,
    val amount: Double,
    val note: String?,
    val createdBy: String,
    val occurredAt: String,
    val deletedAt: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?,
    val fromAccount: String?,
    val toAccount: String?,
    val reference: String?
)
