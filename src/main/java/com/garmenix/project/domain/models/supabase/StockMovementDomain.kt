/*
 * Describes one change to an inventory item's stock: its item, business, movement type, quantity,
 * optional reference and performer.
 */
package com.garmenix.project.domain.models.supabase

import kotlin.time.Instant
import kotlinx.serialization.Contextual

/**
 * Every field has a default, so an empty instance can be built.
 */
data class StockMovementDomain(
     val movementId: String = "",
     val inventoryId: String = "",
     val businessId: String = "",
     val type: StockMovementTypeDomain = StockMovementTypeDomain.SALE,
     val quantity: Double = 0.0,
     val referenceId: String? = null,
     val performedBy: String = "",
     @Contextual
     val createdAt: Instant? = null
)
