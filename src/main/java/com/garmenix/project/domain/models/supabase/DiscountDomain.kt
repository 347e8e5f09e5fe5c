/*
 * Describes one serializable discount; every field has a default, so decoding tolerates missing
 * keys.
 */
package com.garmenix.project.domain.models.supabase

import kotlinx.serialization.Serializable

@Serializable
data class DiscountDomain(
    val type: DiscountTypeDomain = DiscountTypeDomain.PERCENTAGE,
    val value: Double = 0.0,
    val reason: String? = null,
    val appliesToItemId: String? = null,
)
