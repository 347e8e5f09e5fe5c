package com.garmenix.project.business.supermarket.domain

/**
 * Inventory Movement Audit Trail - Records all stock movements
 */
data class InventoryMovementDomain(
    val id: String = "",
    val businessId: String = "",
    val productId: String = "",
    val productName: String = "",

    // Movement details
    val movementType: MovementType = MovementType.STOCK_IN,
    val quantity: Int = 0,

    // Location tracking
    val fromLocation: String = "",
    val toLocation: String = "",

    // Context
    val reason: String = "",
    val reference: String = "",

    // User tracking
    val userId: String = "",
    val userName: String = "",

    // Valuation
    val costPrice: Double? = null,

    // Time tracking
    val timestamp: String = "",

    // Additional data
    val notes: String = ""
)
