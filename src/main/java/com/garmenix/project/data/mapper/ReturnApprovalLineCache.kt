/*
 * Serializable record of one return approval line; variantId and isService may be omitted and then
 * take their defaults.
 */
package com.garmenix.project.data.mapper

import kotlinx.serialization.Serializable

@Serializable
data class ReturnApprovalLineCache(
    val orderItemId: String,
    val productId: String,
    val variantId: String? = null,
    val name: String,
    val quantity: Double,
    val value: Double,
    val disposition: String,
    val isService: Boolean = false,
)
