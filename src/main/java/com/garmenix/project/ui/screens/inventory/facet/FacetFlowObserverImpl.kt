/*
 * Builds a cold facet-flow stream for one business: a one-time read from the local repository,
 * then the repository's own observation stream.
 */
package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import com.garmenix.project.domain.repositories.sqldelight.FacetFlowLocalRepository
import com.garmenix.project.domain.utils.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

/**
 * Default implementation of FacetFlowObserver using SQLDelight's reactive flows.
 */
class FacetFlowObserverImpl(
    private val facetFlowLocalRepository: FacetFlowLocalRepository
) : FacetFlowObserver {
    override fun observe(businessId: String): Flow<List<FacetFlowDomain>> = flow {
        // A failed initial read is treated as an empty cache instead of ending the flow.
        facetFlowLocalRepository.getFacetFlowsByBusinessId(businessId).let { initialResult ->
            val initialCache = if (initialResult is DataResult.Success) initialResult.data else emptyList()
            // An empty cache emits nothing here, so collectors wait for the observation stream's
            // first value.
            if (initialCache.isNotEmpty()) emit(initialCache)
        }
        emitAll(facetFlowLocalRepository.observeFacetFlowsByBusinessId(businessId))
    }
}
