/*
 * Receives each emitted list of facet flows and hands it to the screen model with the business id.
 * It then clears the loading flag after every emission.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlinx.coroutines.flow.FlowCollector

class FetchFacetFlowsCollector(
    private val model: FacetFlowScreenModel,
    private val businessId: String
) : FlowCollector<List<FacetFlowDomain>> {
    override suspend fun emit(flows: List<FacetFlowDomain>) {
        model.applyFetchedFlows(flows, businessId)
        model.setLoading(false)
    }
}
