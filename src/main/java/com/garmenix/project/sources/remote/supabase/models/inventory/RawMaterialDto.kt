/*
 * Describes one raw-material inventory record as exchanged in JSON, mapping snake_case keys to
 * Kotlin properties and overriding the shared identity, name, image and timestamp fields declared
 * by InventoryDto.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing a key still decodes; an absent quantity
 * becomes 0.0. The updatedAt value is read by whatever contextual serializer the Json instance
 * registers.
 */
@Serializable
data class RawMaterialDto(
    @SerialName("business_id") override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    @SerialName("category_id") val categoryId:String? = null,
    val quantity: Double = 0.0,
    @SerialName("unit_of_measure") val unitOfMeasure: String = "",
    val cost: Double = 0.0,
    @SerialName("reorder_point") val reorderPoint: Double = 0.0,
    @SerialName("updated_at") @Contextual
    override val updatedAt: Instant? = null,
    @SerialName("created_at") override val createdAt: Instant? = null,
    override val image: String? = null,
    @SerialName("is_product") val isProduct:Boolean = false,
    @SerialName("is_expense") val isExpense:Boolean = false
) : InventoryDto()
