/*
 * Per-product discount rule for a business, with a type, a nullable minimum allowed price and a
 * negotiation setting.
 */
package com.garmenix.project.database

data class DiscountPolicyEntity(
    val discountId: String,
    val businessId: String,
    val productId: String,
    val type: String,
    val minimumAllowedPrice: Double?,
    val allowNegotiation: Long
)
