package com.garmenix.project.ui.screens.inventory.facet

import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlinx.coroutines.flow.Flow

/**
 * Reactive Flow observers for SQLDelight facet data.
 * Exposes flows for real-time updates to the UI layer.
 */
interface FacetFlowObserver {
    /**
     * Returns a cold flow that emits the current cached facet flows,
     * then continues emitting on every SQLDelight write.
     */
    fun observe(businessId: String): Flow<List<FacetFlowDomain>>
}
