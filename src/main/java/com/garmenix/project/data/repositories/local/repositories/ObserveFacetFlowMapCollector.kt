/*
 * Converts each nullable category entity from upstream into a flow domain object in two steps:
 * first entity to category domain, then category domain to flow domain.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toFlowDomain
import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlinx.coroutines.flow.FlowCollector

class ObserveFacetFlowMapCollector(
    private val downstream: FlowCollector<FacetFlowDomain?>,
) : FlowCollector<FacetFlowCategoryEntity?> {
    override suspend fun emit(value: FacetFlowCategoryEntity?) {
        // A null entity is forwarded as null rather than dropped, so observers see that the record
        // is absent.
        downstream.emit(value?.toDomain()?.toFlowDomain())
    }
}
