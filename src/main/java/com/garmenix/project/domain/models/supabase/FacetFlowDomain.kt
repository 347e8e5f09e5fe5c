/*
 * Groups a flow's top-level category nodes with its business, facet type and fixed-flow flag; both
 * timestamps default to the current OraClock time in epoch milliseconds.
 */
package com.garmenix.project.domain.models.supabase

import com.garmenix.project.domain.time.OraClock

data class FacetFlowDomain(
    val flowId: String = "",
    val businessId: String = "",
    val name: String = "",
    val facetType: FacetType = FacetType.PRODUCT,
    val isFixedFlow: Boolean = false,
    val categories: List<FacetFlowCategoryDomain> = emptyList(),
    val createdAt: Long = OraClock.now().toEpochMilliseconds(),
    val updatedAt: Long = OraClock.now().toEpochMilliseconds()
)
