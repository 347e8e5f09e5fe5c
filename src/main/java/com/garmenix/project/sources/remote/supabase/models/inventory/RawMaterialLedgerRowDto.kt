/*
 * Maps one raw-material ledger row from snake_case JSON keys to Kotlin properties with
 * kotlinx.serialization. The created_at timestamp stays a plain String and is not parsed.
 */
package com.garmenix.project.sources.remote.supabase.models.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RawMaterialLedgerRowDto(
    val id: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("raw_material_id") val rawMaterialId: String,
    @SerialName("user_id") val userId: String? = null,
    val name: String,
    @SerialName("quantity_change") val quantityChange: Double,
    @SerialName("previous_quantity") val previousQuantity: Double? = null,
    @SerialName("new_quantity") val newQuantity: Double? = null,
    @SerialName("update_type") val updateType: String,
    val reason: String? = null,
    @SerialName("created_at") val createdAt: String
)
