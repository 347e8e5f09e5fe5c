/*
 * Holds one stock adjustment request as a serializable value: the item, who asked and who decided,
 * the quantities, the reason, a status and optional decision timestamps.
 */
package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.utils.InstantSerializer
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so decoding tolerates omitted fields; the four Instant fields use
 * InstantSerializer, and deltaQuantity is stored as given, not derived from the other quantities.
 */
@Serializable
data class StockAdjustmentRequestDomain(
    val id: String = "",
    val businessId: String = "",
    val itemId: String = "",
    val itemName: String = "",
    val itemType: StockAdjustmentItemType = StockAdjustmentItemType.PRODUCT,
    val requestedBy: String = "",
    val approvedBy: String? = null,
    val previousQuantity: Double = 0.0,
    val requestedQuantity: Double = 0.0,
    val deltaQuantity: Double = 0.0,
    val reason: String = "",
    val status: StockAdjustmentStatus = StockAdjustmentStatus.PENDING,
    val decisionNote: String? = null,
    @Serializable(with = InstantSerializer::class)
    val requestedAt: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val approvedAt: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val rejectedAt: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val revertedAt: Instant? = null,
)
