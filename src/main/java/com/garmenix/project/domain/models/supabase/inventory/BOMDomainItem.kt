/*
 * Serializable bill-of-materials line naming one raw material with its quantity and unit; every
 * field has a default.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
data class BOMDomainItem(
    val id: String = "",
    val businessId: String = "",
    val bomId: String = "",
    val rawMaterialId: String = "",
    val quantity: Double = 0.0,
    val unit: String = ""
)
