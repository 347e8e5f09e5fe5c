package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.utils.InstantSerializer
import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so records missing a field still decode. With default Json settings,
 * fields equal to their defaults are left out when encoding.
 */
@Serializable
data class RawMaterialUpdateDomain(
    val id: String = "",
    val businessId: String = "",
    val rawMaterialId: String = "",
    val userId: String = "",
    val name: String = "",
    val quantityChange: Int = 0, // Positive or negative change
    val totalQuantity: Int? = null, // Optional: quantity after update
    @Serializable(with = InstantSerializer::class)
    val updateTime: Instant? = null, // When the update occurred
    @Serializable(with = InstantSerializer::class)
    val createdAt: Instant? = null,
    val updateType: UpdateType = UpdateType.QUANTITY_UPDATED, // Type of update
    val previousQuantity: Int? = null, // Quantity before update
    val reason: String? = null // Optional reason for update
)
