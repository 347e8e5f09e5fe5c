/*
 * Serializable BOM line giving one raw material's quantity and unit.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BOMDtoItem(
    val id: String = "",
    @SerialName("business_id") val businessId: String = "",
    @SerialName("bom_id") val bomId: String? = "",
    @SerialName("raw_material_id") val rawMaterialId: String = "",
    val quantity: Double = 0.0,
    val unit: String = ""
)
