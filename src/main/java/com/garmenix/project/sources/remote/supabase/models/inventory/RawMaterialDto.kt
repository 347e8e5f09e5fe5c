package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlin.time.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode records that omit fields
 * instead of throwing on a missing field.
 */
@Serializable
data class RawMaterialDto(
    override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    val categoryId:String? = null,
    val quantity: Double = 0.0,
    val unitOfMeasure: String = "",
    val cost: Double = 0.0,
    val reorderPoint: Double = 0.0,
    @Contextual
    override val updatedAt: Instant? = null,
    override val createdAt: Instant? = null,
    override val image: String? = null,
    val isProduct:Boolean = false,
    val isExpense:Boolean = false
) : InventoryDto()
