/*
 * Maps one flow record to and from JSON using snake_case keys. Every field has a default, so
 * missing keys decode to an empty-string ID, a fixed PRODUCT flow and current-time stamps.
 */
package com.garmenix.project.sources.remote.supabase.models

import com.garmenix.project.domain.time.OraClock
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two timestamp defaults each read the clock separately, so they can differ slightly.
 */
@Serializable
data class FacetFlowDto(
    @SerialName("flow_id") @Contextual
    val flowId: String = "",
    @SerialName("business_id")
    val businessId: String = "",
    @SerialName("name")
    val name: String = "",
    @SerialName("facet_type")
    val facetType: FacetTypeDto = FacetTypeDto.PRODUCT,
    @SerialName("is_fixed_flow")
    val isFixedFlow: Boolean = true,
    @SerialName("created_at")
    val createdAt: Long = OraClock.now().toEpochMilliseconds(),
    @SerialName("updated_at")
    val updatedAt: Long = OraClock.now().toEpochMilliseconds()
)
