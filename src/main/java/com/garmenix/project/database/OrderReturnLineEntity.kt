/*
 * Describes one returned order item, tied to its return by returnId, with quantity, refund amount
 * and disposition.
 */
package com.garmenix.project.database

data class OrderReturnLineEntity(
    val id: String,
    val returnId: String,
    val businessId: String,
    val orderId: String,
    val orderItemId: String,
    val productId: String,
    val variantId: String?,
    val name: String,
    val quantity: Double,
    val refundAmount: Double,
    val disposition: String,
)
