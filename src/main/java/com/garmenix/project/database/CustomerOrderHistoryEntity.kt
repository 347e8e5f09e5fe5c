/*
 * Read-only record tying a customer to one order, with the order's total amount and an optional
 * creation time.
 */
package com.garmenix.project.database

data class CustomerOrderHistoryEntity(
    val id: String,
    val customerId: String,
    val orderId: String,
    val totalAmount: Double,
    val createdAt: String?
)
