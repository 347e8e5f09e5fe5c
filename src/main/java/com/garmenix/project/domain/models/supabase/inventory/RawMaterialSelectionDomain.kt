/*
 * Pairs a raw material with a chosen quantity, serializable through kotlinx.serialization.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
data class RawMaterialSelectionDomain(
    val rawMaterial: RawMaterialDomain,
    val quantity: Double
)
