/*
 * Serializable discount rule for one product of a business; every field has a default, so absent
 * keys decode to it.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
data class DiscountPolicy(
    val discountId: String = "",

    val businessId: String = "",

    val productId: String = "",

    val type: DiscountType = DiscountType.FIXED,

    val minimumAllowedPrice: Double? = null,

    val allowNegotiation: Boolean = false
)
