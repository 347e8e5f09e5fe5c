/*
 * Ties one returned order item to its return, order and business, with the returned quantity,
 * refund amount and disposition.
 */
package com.garmenix.project.domain.models

data class OrderReturnLineDomain(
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
    val disposition: ReturnDisposition,
)
