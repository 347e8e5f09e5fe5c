/*
 * Presents a nullable-entity flow as a nullable FacetFlowDomain flow by handing each collector to
 * ObserveFacetFlowMapCollector, which maps every value.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveFacetFlowMapFlow(
    private val upstream: Flow<FacetFlowCategoryEntity?>,
) : Flow<FacetFlowDomain?> {
    override suspend fun collect(collector: FlowCollector<FacetFlowDomain?>) {
        // Upstream emissions, completion and errors all reach the caller through this call.
        upstream.collect(ObserveFacetFlowMapCollector(collector))
    }
}
