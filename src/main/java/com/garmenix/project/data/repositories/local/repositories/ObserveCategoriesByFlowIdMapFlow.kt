/*
 * Wraps an entity-list flow so that collecting it yields lists of domain categories. Nothing runs
 * until collect is called.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveCategoriesByFlowIdMapFlow(
    private val upstream: Flow<List<FacetFlowCategoryEntity>>,
) : Flow<List<FacetFlowCategoryDomain>> {
    override suspend fun collect(collector: FlowCollector<List<FacetFlowCategoryDomain>>) {
        // Each collect call collects upstream again through a new mapping collector.
        upstream.collect(ObserveCategoriesByFlowIdMapCollector(collector))
    }
}
