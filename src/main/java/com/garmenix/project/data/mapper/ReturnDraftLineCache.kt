/*
 * A flat serializable record holding one return draft line's fields.
 */
package com.garmenix.project.data.mapper

import kotlinx.serialization.Serializable

/**
 * Only variantId has a default, so it alone may be absent when decoding.
 */
@Serializable
data class ReturnDraftLineCache(
    val id: String,
    val orderItemId: String,
    val productId: String,
    val variantId: String? = null,
    val name: String,
    val quantity: Double,
    val refundAmount: Double,
    val disposition: String
)
