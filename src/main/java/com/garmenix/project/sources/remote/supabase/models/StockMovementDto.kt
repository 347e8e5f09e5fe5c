/*
 * Describes one stock movement with its kind, quantity and optional reference; every field has a
 * default, so a no-argument instance is a zero-quantity SALE.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.Contextual
import kotlin.time.Instant

data class StockMovementDto(
    val movementId: String = "",
    val inventoryId: String = "",
    val businessId: String = "",
    val type: StockMovementTypeDto = StockMovementTypeDto.SALE,
    val quantity: Double = 0.0,
    val referenceId: String? = null,
    val performedBy: String = "",
    @Contextual val createdAt: Instant? = null,
)
