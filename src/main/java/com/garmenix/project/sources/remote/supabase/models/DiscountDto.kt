/*
 * Serializable discount record; every field has a default, so absent keys decode to a zero-value
 * percentage discount with no reason or item.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Serializable

@Serializable
data class DiscountDto(
    val type: DiscountTypeDto = DiscountTypeDto.PERCENTAGE,
    val value: Double = 0.0,
    val reason: String? = null,
    val appliesToItemId: String? = null
)
