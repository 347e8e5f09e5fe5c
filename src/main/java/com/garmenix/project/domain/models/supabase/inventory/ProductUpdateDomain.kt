/*
 * A serializable record of one change to a product's stock, holding the quantity change, optional
 * previous and total quantities, the update type, optional variant and unit cost, and two
 * timestamps.
 */
package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.utils.InstantSerializer
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so decoding tolerates any missing field; both Instant fields are
 * converted through InstantSerializer.
 */
@Serializable
data class ProductUpdateDomain(
    val id: String = "",
    val businessId: String = "",
    val productId: String = "",
    val userId: String = "",
    val updatedBy: String? = null,
    val name: String = "",
    val quantityChange: Double = 0.0,
    val totalQuantity: Double? = null,
    @Serializable(with = InstantSerializer::class)
    val updateTime: Instant? = null,
    @Serializable(with = InstantSerializer::class)
    val createdAt: Instant? = null,
    val updateType: UpdateType = UpdateType.QUANTITY_UPDATED,
    val previousQuantity: Double? = null,
    val reason: String? = null,
    val variantId: String? = null,
    val variantLabel: String? = null,
    val unitCost: Double? = null,

)
