/*
 * Serializable bill of materials grouping component lines under one bomId and business.
 */
package com.garmenix.project.domain.models.supabase.inventory

import kotlinx.serialization.Serializable

@Serializable
data class BOMDomain(
    val bomId: String = "",
    val businessId: String = "",
    val components: List<BOMDomainItem> = emptyList()
)
