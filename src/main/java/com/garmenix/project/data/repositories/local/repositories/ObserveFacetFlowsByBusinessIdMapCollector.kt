/*
 * Maps each emitted list of category entities into flow domain objects, from entity to category
 * domain to flow domain, keeping list order and size.
 */
package com.garmenix.project.data.repositories.local.repositories

import com.garmenix.project.data.mapper.toDomain
import com.garmenix.project.data.mapper.toFlowDomain
import com.garmenix.project.database.FacetFlowCategoryEntity
import com.garmenix.project.domain.models.supabase.FacetFlowDomain
import kotlinx.coroutines.flow.FlowCollector

class ObserveFacetFlowsByBusinessIdMapCollector(
    private val downstream: FlowCollector<List<FacetFlowDomain>>,
) : FlowCollector<List<FacetFlowCategoryEntity>> {
    override suspend fun emit(value: List<FacetFlowCategoryEntity>) {
        // The whole list is mapped before a single downstream emit, so each upstream emission
        // produces exactly one downstream emission.
        downstream.emit(value.map { it.toDomain().toFlowDomain() })
    }
}
