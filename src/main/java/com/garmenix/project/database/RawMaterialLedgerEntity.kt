/*
 * Immutable record of one quantity change to a raw material, linked by rawMaterialId, with amounts
 * kept as Double like the material's own quantity.
 */
package com.garmenix.project.database

/**
 * userId, previousQuantity and newQuantity may be null, while createdAt is non-null.
 */
data class RawMaterialLedgerEntity(
    val id: String,

    val businessId: String,

    val rawMaterialId: String,

    val userId: String?,

    val name: String,

    val quantityChange: Double,

    val previousQuantity: Double?,

    val newQuantity: Double?,

    val updateType: String,

    val reason: String?,

    val createdAt: String,

    val is_synced: Long,

    val sync_error: String?
)
