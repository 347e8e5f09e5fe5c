package com.garmenix.project.database

/**
 * Data class for order statistics per customer.
 */
data class GetCustomerOrderStats(
    val customerId: String,
    val visits: Long,
    val spent: Double?,
    val firstVisitAt: String?,
    val lastVisitAt: String?
)
