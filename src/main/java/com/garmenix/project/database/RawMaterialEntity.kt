/*
 * Immutable record of one raw material belonging to a business; edits go through copy(), and
 * equality compares every field.
 */
package com.garmenix.project.database

/**
 * isProduct, isExpense and is_synced are Long rather than Boolean, so code reading them must
 * compare numbers.
 */
data class RawMaterialEntity(
    val id: String,
    val businessId: String,
    val name: String,
    val categoryId: String?,
    val quantity: Double,
    val unitOfMeasure: String,
    val cost: Double,
    val reorderPoint: Double,
    val lastUpdated: String?,
    val createdAt: String?,
    val image: String?,
    val isProduct: Long,
    val isExpense: Long,
    val is_synced: Long,
    val sync_error: String?,
)
