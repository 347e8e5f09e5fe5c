/*
 * Serializable record of one product batch, tracking original and remaining quantity with unit and
 * total cost, plus an optional lot number and expiry.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding succeeds even when fields are absent.
 */
@Serializable
data class ProductBatchDomain(
    val batchId: String = "",
    val businessId: String = "",
    val productId: String = "",
    val batchNumber: Int = 0,
    val originalQuantity: Double = 0.0,
    val remainingQuantity: Double = 0.0,
    val unitCost: Double = 0.0,
    val totalCost: Double = 0.0,
    val createdAt: String = "",
    val updateAt: String = "",
    val lotNumber: String? = null,
    val expiresAt: Instant? = null
)
