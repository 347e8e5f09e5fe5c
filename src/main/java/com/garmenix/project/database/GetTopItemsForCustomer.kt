/*
 * Holds one product's name, order count and a quantity that may be null.
 */
package com.garmenix.project.database

data class GetTopItemsForCustomer (
    val productId: String,
    val name: String,
    val orderCount: Long,
    val quantity: Double?
)
