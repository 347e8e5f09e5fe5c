package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.domain.models.supabase.FacetFlowDomain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes every list emitted by the source flow on to the downstream collector.
 */
class FacetFlowMappingFlow(
    private val flow: Flow<List<FacetFlowDomain>>
) : Flow<List<FacetFlowDomain>> {
    /**
     * Forwards each list unchanged, in source order; the source waits until each downstream emit
     * returns.
     */
    override suspend fun collect(collector: FlowCollector<List<FacetFlowDomain>>) {
        flow.collect {
            collector.emit(it)
        }
    }
}
