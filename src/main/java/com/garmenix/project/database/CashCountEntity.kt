package com.garmenix.project.database

/**
 * Cash count / drawer-balance snapshot.
 * Records the counted and the expected cash amount of a business at a moment,
 * with optional void information.
 */
data class CashCountEntity(
    val id: String,
    val businessId: String,
    val kind: String,
    val countedAmount: Double,
    val expectedAmount: Double,
    val note: String?,
    val denominations: String?,
    val countedBy: String,
    val deviceId: String?,
    val countedAt: String,
    val voidedAt: String?,
    val voidedBy: String?,
    val updatedAt: String?,
    val is_synced: Long,
    val sync_error: String?
)
