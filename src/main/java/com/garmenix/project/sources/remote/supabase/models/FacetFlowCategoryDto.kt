/*
 * Defines the serializable record for a flow category, mapping snake_case keys to Kotlin
 * properties. A nullable parent id, level and order index place each category. Every field has a
 * default, so kotlinx.serialization can decode input that leaves any of them out.
 */
package com.garmenix.project.sources.remote.supabase.models

import com.garmenix.project.domain.time.OraClock
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing timestamps default to OraClock.now() when the object is built, so they record decode
 * time, not stored time. The two defaults are read separately and may differ slightly.
 */
@Serializable
data class FacetFlowCategoryDto(
    @Contextual val id: String = "", @SerialName("flow_id") val flowId: String = "",
    @SerialName("business_id") val businessId: String = "", @SerialName("category_name") val categoryName: String = "",
    @SerialName("parent_category_id") val parentCategoryId: String? = null, val level: Int = 0,
    @SerialName("order_index") val orderIndex: Int = 0, @SerialName("facet_type") val facetType: FacetTypeDto = FacetTypeDto.PRODUCT,
    @SerialName("is_flow_root") val isFlowRoot: Boolean = false,
    @SerialName("created_at") val createdAt: Long = OraClock.now().toEpochMilliseconds(), @SerialName("updated_at") val updatedAt: Long = OraClock.now().toEpochMilliseconds(),
    @SerialName("counts_in_profit") val countsInProfit: Boolean = true,
    @SerialName("default_coverage") val defaultCoverage: String? = null,
)
