package com.garmenix.project.database

/**
 * Stock movements table entity
 */
data class StockMovementEntity(
    val movementId: String,
    val inventoryId: String,
    val businessId: String,
    val type: String,
    val quantity: Double,
    val referenceId: String?,
    val performedBy: String,
    val createdAt: String?
)
