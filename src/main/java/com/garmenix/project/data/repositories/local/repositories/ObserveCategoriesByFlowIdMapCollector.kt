/*
 * Maps each list of category entities that an upstream flow emits into domain categories and
 * passes it to a wrapped collector; ObserveCategoriesByFlowIdMapFlow creates one per collection.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowCategoryDomain
import kotlinx.coroutines.flow.FlowCollector

class ObserveCategoriesByFlowIdMapCollector(
    private val downstream: FlowCollector<List<FacetFlowCategoryDomain>>,
) : FlowCollector<List<FacetFlowCategoryEntity>> {
    override suspend fun emit(value: List<FacetFlowCategoryEntity>) {
        // An empty entity list is forwarded as an empty list, not skipped.
        downstream.emit(value.map { it.toDomain() })
    }
}
