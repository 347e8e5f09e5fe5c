/*
 * Defines a serializable raw-material inventory record that overrides the shared InventoryDomain
 * fields and adds quantity, unit, cost, reorder point and two flags.
 */
package com.garmenix.project.domain.models.supabase.inventory

import com.garmenix.project.domain.utils.InstantSerializer
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Every property has a default, so decoding still succeeds when any field is missing; both Instant
 * fields are encoded through InstantSerializer.
 */
@Serializable
data class RawMaterialDomain(
    override val businessId: String = "",
    override val name: String = "",
    override val id: String = "",
    val categoryId: String? = null,
    val quantity: Double = 0.0,
    val unitOfMeasure: String = "",
    val cost: Double = 0.0,
    val reorderPoint: Double = 0.0,
    @Serializable(InstantSerializer::class)
    override val lastUpdated: Instant? = null,
    @Serializable(InstantSerializer::class)
    override val createdAt: Instant? = null,
    override val image: String? = null,
    val isProduct: Boolean = false,
    val isExpense: Boolean = false
) : InventoryDomain()
