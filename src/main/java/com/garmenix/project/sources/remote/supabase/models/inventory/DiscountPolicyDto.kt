/*
 * Describes one product's discount rule, mapped to snake_case keys through kotlinx.serialization.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to empty ids, the FIXED type, no minimum
 * price and no negotiation.
 */
@Serializable
data class DiscountPolicyDto(
    @SerialName(value = "discount_id")
    val discountId: String = "",

    @SerialName(value = "business_id")
    val businessId: String = "",

    @SerialName(value = "product_id")
    val productId: String = "",

    val type: DiscountTypeDto = DiscountTypeDto.FIXED,

    @SerialName(value = "minimum_allowed_price")
    val minimumAllowedPrice: Double? = null,

    @SerialName(value = "allow_negotiation")
    val allowNegotiation: Boolean = false
)
