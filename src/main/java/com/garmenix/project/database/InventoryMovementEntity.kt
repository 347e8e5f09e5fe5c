/*
 * Holds one movement record as a data class value: quantity is a Long, costPrice is a nullable
 * Double, and every other field is a non-null String.
 */
package com.garmenix.project.database

data class InventoryMovementEntity(
    val id: String,
    val businessId: String,
    val productId: String,
    val productName: String,
    val movementType: String,
    val quantity: Long,
    val fromLocation: String,
    val toLocation: String,
    val reason: String,
    val reference: String,
    val userId: String,
    val userName: String,
    val costPrice: Double?,
    val timestamp: String,
    val notes: String
)
